/*
 * Error payload with a numeric code and a description, plus known code values such as BANNED.
 */
package org.zalvario.games.backgammon.rest.model;

public class ErrorResponse {

    public int code;

    public String description;

    public static final int USERNAME_ALREADY_EXISTS = 0;

    public static final int LOW_API = 3;

    public static final int BANNED = 4;


}
