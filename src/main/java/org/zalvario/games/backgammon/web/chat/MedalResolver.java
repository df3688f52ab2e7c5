/*
 * Decides which medal icons go before a player's name in chat, and builds text with those icons as
 * image spans. One shared instance keeps rating thresholds from setTop and lower-cased names from
 * setSprinters. getMedals combines these with fixed rating bands, and constructString turns the
 * medal list into a SpannableString. Until setTop and setSprinters have run, DIAMOND, CROWN and
 * RED_DICE are never given.
 */
package org.zalvario.games.backgammon.web.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.db.model.TopListUser;
import org.zalvario.games.backgammon.model.SprinterInfo;

public class MedalResolver {

    public static enum MEDAL {
        COOPER(R.drawable.medal_cooper),

        DIAMOND(R.drawable.medal_diamond),

        GOLD(R.drawable.medal_gold),

        SILVER(R.drawable.medal_silver),

        RED_DICE(R.drawable.medal_reddice),

        STAR(R.drawable.medal_star),

        CROWN(R.drawable.medal_crown),

        PREMIUM(R.drawable.vip);

        private int resId;

        MEDAL(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }

    private int top10Rating;

    private int minTopRating;

    private Map<String, SprinterInfo> periodUsers = new HashMap<String, SprinterInfo>(15);

    private static MedalResolver instance;

    public static MedalResolver get() {
        if (instance == null) {
            instance = new MedalResolver();
        }
        return instance;
    }

    private MedalResolver() {
    }

    /**
     * Matches the constant's name without regard to case, so "gold" gives GOLD's drawable. No
     * match, null included, gives 0.
     */
    public int getIdByName(String name) {
        for (MEDAL m : MEDAL.values()) {
            if (m.name().equalsIgnoreCase(name)) {
                return m.getResId();
            }
        }
        return 0;
    }

    public void setSprinters(SprinterInfo[] users) {
        periodUsers.clear();
        for (SprinterInfo u : users) {
            // Keys are lower-cased here and at each lookup, so names match without regard to case.
            periodUsers.put(u.username.toLowerCase(), u);
        }
    }

    public void setTop(List<TopListUser> u) {
        if (u == null || u.size() == 0) {
            return;
        }

        // Only a list of more than ten entries sets the diamond threshold, taken from the tenth
        // entry. The crown threshold always comes from the last entry's rating.
        if (u.size() > 10) {
            top10Rating = u.get(9).rating;
        }
        minTopRating = u.get(u.size() - 1).rating;
    }

    public List<MEDAL> getMedals(String username, int rating) {
        List<MEDAL> medals = new ArrayList<MEDAL>(4);

        // Only ratings above 1550 can earn these three medals. Example: rating 2400 with
        // top10Rating 2300 and minTopRating 1900 gives DIAMOND, CROWN, then SILVER.
        if (rating > 1550) {
            if (top10Rating > 0 && rating >= top10Rating) {
                medals.add(MEDAL.DIAMOND);
            }

            if (periodUsers.containsKey(username.toLowerCase())) {
                medals.add(MEDAL.RED_DICE);
            }

            // minTopRating stays 0 until setTop gets a non-empty list, and the second test keeps
            // CROWN off until then.
            if (rating >= minTopRating && minTopRating > 0) {
                medals.add(MEDAL.CROWN);
            }

        }

        MEDAL m = getMedalByRating(rating);
        if (m != null) {
            medals.add(m);
        }

        return medals;
    }

    public CharSequence constructString(String message, String nick, int rating, boolean isUserVip, Resources res) {
        List<MEDAL> medals = getMedals(nick, rating);
        if (medals.isEmpty() && !isUserVip) {
            return message;
        }

        if (isUserVip) {
            medals.add(0, MEDAL.PREMIUM);
        }

        // one placeholder character per medal icon, prepended to the message
        char[] chars = new char[medals.size()];
        java.util.Arrays.fill(chars, ' ');

        // Example: two medals turn "hi" into two spaces plus "hi". The loop then puts the first
        // icon over index 0 and the second over index 1.
        message = new String(chars) + message;

        SpannableString ss = new SpannableString(message);
        for (int i = 0; i < medals.size(); i++) {
            ImageSpan span = getSpan(MedalResolver.get().getIdByName(medals.get(i).name()), res);
            ss.setSpan(span, i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    /**
     * Each id in turn covers the next "{}" with its icon. Ids beyond the last "{}" are dropped,
     * and unused "{}" stay as text. Example: "a{}b{}" with one id gets an icon over the first "{}"
     * only.
     */
    public CharSequence getSpannableText(Resources res, String text, int... ids) {
        SpannableString _text = new SpannableString(text);
        int start = 0;
        for (int id : ids) {
            int index = text.indexOf("{}", start);
            if (index != -1) {
                _text.setSpan(getSpan(id, res), index, index + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                start = index + 2;
            } else {
                break;
            }
        }
        return _text;
    }

    @SuppressWarnings("deprecation")
    private static ImageSpan getSpan(int drawableResId, Resources resources) {
        Drawable d = resources.getDrawable(drawableResId);
        // Without bounds the drawable would have zero size, and the span would draw nothing.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan img = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
        return img;
    }

    /**
     * Bands: below 1550 gives none, 1550 to 2049 STAR, 2050 to 2349 COOPER, 2350 to 2549 SILVER,
     * and 2550 and up GOLD. So exactly 1550 gets STAR but none of the other three medals in
     * getMedals.
     */
    private MEDAL getMedalByRating(int rating) {
        if (rating < 1550) {
            return null;
        }
        if (rating < 2050) {
            return MEDAL.STAR;
        }
        if (rating < 2350) {
            return MEDAL.COOPER;
        }
        if (rating < 2550) {
            return MEDAL.SILVER;
        }
        return MEDAL.GOLD;
    }

    public SprinterInfo.Period getPeriod(String username) {
        SprinterInfo info = periodUsers.get(username.toLowerCase());
        if (info == null) {
            return null;
        }
        return info.period;
    }
}
