/*
 * Shared constants for the REST client: the server and avatar base addresses, the session cookie
 * header names, the API version and a league rating threshold.
 */
package org.zalvario.games.backgammon.web;

public interface RestConstants {

    String OS = "Android";

    String SERVER_URL = "https://game-server.example/backgammon/";
    String AVATAR_URL = "https://game-server.example/avas/";
    String AVATAR_BANNED = "banned.png";

    int HIGH_LEAGUE_START_RATING = 1550;

    String SESSION_HEADER_NAME = "JSESSIONID";
    String COOKIE = "Cookie";
    String COOKIE_HEADER_NAME = "Set-Cookie";

    String API_VERSION = "1";

    String ADS_RATES_URL = "https://game-studio.example/";

    String PROFILE = "profile";

}
