/*
 * Mutable holder of desc and dices byte arrays, single state and color bytes, and a list of
 * integer moves; toString prints the contents of each array.
 */
package org.zalvario.games.backgammon.model.bluetooth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class State {

    public byte[] desc = new byte[28];

    public byte[] dices = new byte[4];

    public byte state;
    public byte color;

    /**
     * Raw ArrayList with an initial capacity of 8, which is no limit; the list grows as needed.
     */
    public List<Integer> moves = new ArrayList(8);

    @Override
    public String toString() {
        return "State{" +
                "desc=" + Arrays.toString(desc) +
                ", dices=" + Arrays.toString(dices) +
                ", color=" + color +
                ", state=" + state +
                ", moves=" + moves +
                '}';
    }
}
