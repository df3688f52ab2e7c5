/*
 * A single-line TextView that builds its own text at construction: "AAStudio" in bold, with "AA"
 * red and "Studio" nearly black, then a space and the current year in black.
 */
package org.zalvario.games.backgammon.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A single-line TextView showing "ZalvaRio" followed by the current year.
 */
public class ZalvaRioView extends TextView {
    private static final String AA_TEXT = "AA";
    private static final String STUDIO_TEXT = "Studio";


    public ZalvaRioView(Context context) {
        super(context);
        init();
    }

    public ZalvaRioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZalvaRioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {


        // Span indices match the constants: 0 to 2 covers "AA" and 2 to 8 covers "Studio", so
        // changing either constant means changing these ranges.
        SpannableString aa = new SpannableString(AA_TEXT + STUDIO_TEXT);
        aa.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Fully opaque, nearly black.
        aa.setSpan(new ForegroundColorSpan(0xFF010101), 2, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Bold covers the whole 8-character word.
        aa.setSpan(new StyleSpan(Typeface.BOLD), 0, aa.length(), 0);

        // The year is read once, at construction, and is not refreshed afterwards.
        String year = getYear();
        Spannable dot = new SpannableString(year);
        dot.setSpan(new ForegroundColorSpan(Color.BLACK), 0, year.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // TextUtils.concat keeps the spans of both parts in the combined text.
        setText(TextUtils.concat(aa, " ", dot));

        setSingleLine(true);
    }

    private String getYear() {
        Date date = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        // The year comes from Calendar in the default time zone and locale.
        return String.valueOf(c.get(Calendar.YEAR));
    }

}
