/*
 * Supplies drawables for image tags in HTML chat text. It resolves a source first as the
 * high-league tag, then as a smiley key, then as a medal name.
 */
package org.zalvario.games.backgammon.web.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

import org.zalvario.games.backgammon.R;

public class SmileGetter implements Html.ImageGetter {

    public static final String HIGHT_LEAGUE = "<HighLeague>";

    private static SmileGetter instance;

    private Resources mResources;

    /**
     * Must run before get() is used; until then get() returns null.
     */
    public static void init(Resources res) {
        instance = new SmileGetter(res);
    }

    public static SmileGetter get() {
        return instance;
    }

    private SmileGetter(Resources res) {
        this.mResources = res;
    }

    @Override
    public Drawable getDrawable(String source) {
        int id;

        if (HIGHT_LEAGUE.equals(source)) {
            id = R.drawable.aa_high_league_star;
        } else {
            id = Smile.getSmileID(source);
        }

        if (id == 0) {
            id = MedalResolver.get().getIdByName(source);
        }

        // A source that matches nothing gives null rather than a drawable.
        if (id == 0) {
            return null;
        }

        Drawable d = mResources.getDrawable(id);
        // Bounds at intrinsic size give the image a size when it is drawn.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

}
