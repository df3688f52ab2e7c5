/*
 * Snapshot of one game decoded from JSON: phase, whose turn it is, dice, two 24-slot board arrays,
 * optional clocks, the outcome and both players. It is built from JSON by Gson through from. It is
 * passed between components as a Parcelable, whose write and read sides must list the fields in
 * the same order.
 */
package org.zalvario.games.backgammon.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;

import java.util.Arrays;

import org.json.JSONObject;

public class GameState implements Parcelable {

    public static final int GAME_STATE_WAIT = 0;
    public static final int GAME_STATE_DISPUTE = 1;
    public static final int GAME_STATE_GAME = 2;
    public static final int GAME_STATE_OVER = 3;

    public int state;
    public int color;

    public RatingWinType winType;

    public int winner;

    public int diff;

    public boolean timer;

    public boolean active;
    public int turn;

    public int[] dices = new int[2];
    public int[] descBefore = new int[24];
    public int[] descCurrent = new int[24];
    public int[] timeleft = new int[2];
    public int[] timeturn = new int[2];

    public GameMove[] moves;
    public RatingWinType[] surrenders;

    public String guid;

    public String player1;

    public String player2;

    public GameState() {
    }

    /**
     * Reads into the preallocated arrays, so each written array must have the same length: 24 for
     * each board and 2 for dices and each clock. moves, surrenders and guid are not parceled and
     * come back null.
     */
    public GameState(Parcel in) {
        state = in.readInt();
        active = in.readInt() == 1;
        turn = in.readInt();

        in.readIntArray(descBefore);
        in.readIntArray(descCurrent);

        in.readIntArray(dices);

        timer = in.readInt() == 1;

        // The timer flag comes before the clock arrays; when it is false neither side touches
        // them, and the clocks stay at their default zeros.
        if (timer) {
            in.readIntArray(timeleft);
            in.readIntArray(timeturn);
        }

        color = in.readInt();
        winner = in.readInt();

        String wn = in.readString();

        // winType travels as its enum name; an absent or empty name leaves it null instead of
        // calling valueOf.
        if (!TextUtils.isEmpty(wn))
            winType = RatingWinType.valueOf(wn);


        diff = in.readInt();

        player1 = in.readString();
        player2 = in.readString();
    }

    public static final Creator<GameState> CREATOR = new Creator<GameState>() {
        @Override
        public GameState createFromParcel(Parcel in) {
            return new GameState(in);
        }

        @Override
        public GameState[] newArray(int size) {
            return new GameState[size];
        }
    };

    /**
     * Round-trips through the JSON text with a new Gson, and this class has no SerializedName
     * annotations, so JSON keys must match the field names exactly.
     */
    public static GameState from(JSONObject json) {
        return new GsonBuilder().create()
                .fromJson(json.toString(), GameState.class);
    }


    public String toString() {
        return " state:" + state + " active:" + active + " turn:" + turn
                + "\n desc:" + Arrays.toString(descCurrent)
                + "\n time:" + Arrays.toString(timeleft)
                + "\n moves:" + Arrays.toString(moves)
                + "\n winType:" + winType + " winner:" + winner
                + "\n surr:" + Arrays.toString(surrenders);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeInt(active ? 1 : 0);
        dest.writeInt(turn);

        dest.writeIntArray(descBefore);
        dest.writeIntArray(descCurrent);

        dest.writeIntArray(dices);

        dest.writeInt(timer ? 1 : 0);

        if (timer) {
            dest.writeIntArray(timeleft);
            dest.writeIntArray(timeturn);
        }

        dest.writeInt(color);
        dest.writeInt(winner);
        // Writes null when winType is absent, and the reader turns that back into a null field.
        dest.writeString(winType == null ? null : winType.toString());
        dest.writeInt(diff);

        dest.writeString(player1);
        dest.writeString(player2);
    }

}
