package org.zalvario.games.backgammon.ui.views;

/**
 * The players' panel of a game screen. Colours and player numbers: 0 = white, 1 = black.
 */
public interface StatusBar {

    /** White's name, then black's. */
    void setNames(String your, String opponent);

    void setName(int playerNumber, String name);

    /** The pip count of the colour. */
    void setScore(int color, int pips);

    /** Marks the side to move. */
    void setActive(int color);
}
