/*
 * Represents one game event as a type, an int payload and a player color. The event is a single
 * die, a pair of dice, or a checker move given as a sequence of positions. The factory methods
 * build each kind with a non-null data array. The Parcelable code carries a move between
 * components, and equals and hashCode compare it by content.
 */
package org.zalvario.games.backgammon.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

public class GameMove implements Parcelable {

    public static final int MOVE_TYPE_ONE_DICE = 0;
    public static final int MOVE_TYPE_TWO_DICES = 1;
    public static final int MOVE_TYPE_FISHKA_MOVE = 2;

    public int type;
    public int[] data;
    public int color;

    public static GameMove diceThrow(int color, int dice) {
        GameMove move = new GameMove();
        move.type = MOVE_TYPE_ONE_DICE;
        move.data = new int[]{dice};
        move.color = color;
        return move;
    }

    public static GameMove dicesThrow(int color, int dice1, int dice2) {
        GameMove move = new GameMove();
        move.type = MOVE_TYPE_TWO_DICES;
        move.data = new int[]{dice1, dice2};
        move.color = color;
        return move;
    }

    /**
     * Stores the given array itself, so later changes to an array passed in explicitly show up in
     * the move; a null array becomes an empty one.
     */
    public static GameMove move(int color, int... positions) {
        GameMove move = new GameMove();
        move.type = MOVE_TYPE_FISHKA_MOVE;
        if (positions == null) {
            move.data = new int[0];
        } else {
            move.data = positions;
        }
        move.color = color;
        return move;
    }

    /**
     * Copies and unboxes the list into a new array; for example [3, 5] gives data {3, 5}, and a
     * null or empty list gives an empty array.
     */
    public static GameMove move(int color, ArrayList<Integer> moveslist) {
        GameMove move = new GameMove();
        move.type = MOVE_TYPE_FISHKA_MOVE;

        if (moveslist != null && !moveslist.isEmpty()) {
            move.data = new int[moveslist.size()];
            for (int i = 0; i < moveslist.size(); i++)
                move.data[i] = moveslist.get(i);
        } else {
            move.data = new int[0];
        }

        move.color = color;

        return move;
    }

    public GameMove() {
    }

    /**
     * Mirrors writeToParcel: color, then type, then a count, and the values only when the count is
     * positive. A count of 0 skips the array read entirely.
     */
    public GameMove(Parcel in) {
        Timber.i("unparcel GameMove");
        color = in.readInt();
        type = in.readInt();

        int size = in.readInt();

        if (size > 0) {
            data = new int[size];
            in.readIntArray(data);
        } else {
            data = new int[0];
        }
    }

    public static final Creator<GameMove> CREATOR = new Creator<GameMove>() {
        @Override
        public GameMove createFromParcel(Parcel in) {
            return new GameMove(in);
        }

        @Override
        public GameMove[] newArray(int size) {
            return new GameMove[size];
        }
    };

    public boolean isMove() {
        return type == MOVE_TYPE_FISHKA_MOVE;
    }

    public boolean isDices() {
        return type == MOVE_TYPE_TWO_DICES;
    }

    public boolean isDice() {
        return type == MOVE_TYPE_ONE_DICE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(color);
        dest.writeInt(type);
        // The count goes first so the reader can allocate a matching array, because
        // Parcel.readIntArray needs the destination length to equal the written one.
        dest.writeInt(data.length);

        if (data.length > 0)
            dest.writeIntArray(data);
    }

    @Override
    public String toString() {
        return "{\"type\":" + type +
                ",\"data\":" + Arrays.toString(data) +
                " ,\"color\":" + color +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameMove gameMove = (GameMove) o;

        if (type != gameMove.type) return false;
        if (color != gameMove.color) return false;
        return Arrays.equals(data, gameMove.data);
    }

    /**
     * Combines the same three fields that equals compares, so equal moves always get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + Arrays.hashCode(data);
        result = 31 * result + color;
        return result;
    }
}
