/*
 * Base class for an achievement that holds a name and an unlock time. Subclasses supply resource
 * IDs and may override the game start, move and game over hooks. The hooks do nothing by default,
 * and those that return a boolean return false. Achievements sort by unlock time, then by name.
 */
package org.zalvario.games.backgammon.achiev;

import java.util.ArrayList;

import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public abstract class Achievement implements Comparable<Achievement> {
    private String name;
    private long date;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(Achievement another) {
        // Earlier times sort first. Two unobtained achievements both have time 0, so their names
        // decide the order, and a name must be set whenever times tie.
        int result = Long.compare(date, another.getDate());
        if (result == 0) {
            return name.compareTo(another.getName());
        }
        return result;
    }

    public abstract int getKeyId();

    /**
     * The name, label and icon IDs are passed straight to setText and getDrawable by the
     * achievements list, so they must be valid resource IDs.
     */
    public abstract int getNameId();

    public abstract int getLabelId();

    public abstract int getIconId();

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Returns false unless a subclass overrides it. The subclass receives the winner, win type,
     * move history, final cells, bot statistics and the recorded board states.
     */
    public boolean onGameOver(int player,
                              DescUtils.WinType winType,
                              ArrayList<GameMove> gameMoves,
                              int[] currentCells,
                              BotStatisticManager botStatisticManager,
                              ArrayList<BotAchieveManager.DescState> descStates) {

        return false;
    }

    public void onGameStart(int player) {
    }

    public boolean onMove(int player,
                          ArrayList<GameMove> gameMoves,
                          int[] lastCellsState,
                          int[] currentCells) {
        return false;
    }
}
