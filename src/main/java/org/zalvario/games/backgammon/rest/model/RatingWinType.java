/*
 * Win kinds; their order matters because RatingHistory maps codes by ordinal.
 */
package org.zalvario.games.backgammon.rest.model;

public enum RatingWinType {
    STANDARD,
    MARS,
    KOKS,
    HOME_MARS,
    LEAVE,
    RESET
}
