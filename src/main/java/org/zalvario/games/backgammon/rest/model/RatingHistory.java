/*
 * One rating change against an opponent, decoded from short JSON keys and passed between
 * components as a Parcelable. The type code maps to a RatingWinType by ordinal through getWinType.
 */
package org.zalvario.games.backgammon.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RatingHistory implements Parcelable {

    public String player;

    @SerializedName("p")
    public String opponent;

    @SerializedName("r")
    public int ratingDiff;

    @SerializedName("d")
    public long timestamp;

    @SerializedName("t")
    public int type;

    public RatingHistory() {
    }

    /**
     * player is not parceled, so it is null after reading back; the other four fields follow
     * writeToParcel's order.
     */
    public RatingHistory(Parcel in) {
        opponent = in.readString();
        ratingDiff = in.readInt();
        timestamp = in.readLong();
        type = in.readInt();
    }

    public static final Creator<RatingHistory> CREATOR = new Creator<RatingHistory>() {
        @Override
        public RatingHistory createFromParcel(Parcel in) {
            return new RatingHistory(in);
        }

        @Override
        public RatingHistory[] newArray(int size) {
            return new RatingHistory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(opponent);
        dest.writeInt(ratingDiff);
        dest.writeLong(timestamp);
        dest.writeInt(type);
    }

    /**
     * Treats type as an ordinal: 2 gives KOKS, while -1 or 7, outside the six constants, fall back
     * to STANDARD.
     */
    public RatingWinType getWinType() {
        if (type >= 0 && type < RatingWinType.values().length)
            return RatingWinType.values()[type];
        else
            return RatingWinType.STANDARD;
    }
}
