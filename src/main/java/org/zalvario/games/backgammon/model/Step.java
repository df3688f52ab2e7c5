/*
 * Holds a from and to pair of ints; the empty constructor leaves both at 0.
 */
package org.zalvario.games.backgammon.model;

public class Step {

    public int from;
    public int to;

    public Step() {
    }

    public Step(int from, int to) {
        this.from = from;
        this.to = to;
    }
}
