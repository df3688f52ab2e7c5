/*
 * A settings row that lets the user pick a chat font size with a seek bar and previews it on a
 * sample line styled with the chosen typeface, background and shadow. onBindView reads the
 * minimum, maximum and default sizes from dimension resources and restores the stored size under
 * this preference's key. It maps the seek bar's zero-based progress onto that range, then applies
 * any background or shadow set before the view existed. Each progress change writes the new size
 * back to shared preferences at once. The typeface comes from the font name stored under the
 * dependency's key and is reloaded when that dependency changes.
 */
package org.zalvario.games.backgammon.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.web.chat.ChatColorResolver;

import timber.log.Timber;

/**
 * Font Size Preference & Preview
 */
public class FontSizePreference extends Preference
{

	/**
	 * Looked up again on every bind, so it always refers to the currently bound row view.
	 */
	private SeekBar mSeekBar;

	/**
	 * Pixel bounds read from resources on each bind; the seek bar's maximum is their difference.
	 */
	private int mSizeMin, mSizeMax;

    private int mCurrentSize;

    /**
     * Kept so a background set before binding can be applied once the sample view exists; 0 means
     * no background.
     */
    private int mBackgroundDrawableId;

    private Typeface mTypeface;

    private boolean mIsShadow;

    private TextView mSampleTextView;

    private ChatColorResolver mColorResolver;

    public FontSizePreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FontSizePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public FontSizePreference(Context context)
    {
        super(context);
        init();
    }

    /**
     * Every constructor ends here, so the custom layout and colour resolver are set however the
     * preference is created.
     */
    private void init() {
        setLayoutResource(R.layout.aa_settings_font_size_layout);
        mColorResolver = new ChatColorResolver(getContext().getResources());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // obtain resources
        Resources resources = getContext().getResources();
        // getDimension returns pixels, and the int cast truncates any fraction.
        mSizeMin = (int) resources.getDimension(R.dimen.settings_chat_font_size_min);
        mSizeMax = (int) resources.getDimension(R.dimen.settings_chat_font_size_max);
        int sizeDefault = (int) resources.getDimension(R.dimen.settings_chat_font_size_default);

        // restore
        mCurrentSize = getSharedPreferences().getInt(getKey(), sizeDefault);

        // seek bar
        mSeekBar = (SeekBar) view.findViewById(R.id.settings_font_size_seek_bar);
        // Progress always starts at 0, so the range is shifted by the minimum; with min 12 and max
        // 30 the bar runs 0..18, and a stored size of 20 becomes progress 8.
        mSeekBar.setMax(mSizeMax - mSizeMin);
        mSeekBar.setProgress(mCurrentSize - mSizeMin);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reverse of the shift above: progress 8 with min 12 gives 20 px.
                setFontSize(mSizeMin + progress);
            }
        });

        // sample text view
        mSampleTextView = (TextView)view.findViewById(R.id.settings_font_size_sample);
        // Pixel unit matches the dimensions, which getDimension already converted to pixels.
        mSampleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCurrentSize);
        // Replays state that setters may have stored while mSampleTextView was still null.
        enableShadow(mIsShadow);
        setTextBackground(mBackgroundDrawableId);
        loadTypeface();

        Timber.d("onBindView");
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);
        // The font name may have changed in the preference this one depends on, so the typeface is
        // looked up again.
        loadTypeface();
    }

    @Override
    protected void onPrepareForRemoval() {
        Timber.d("onPrepareForRemoval");
        super.onPrepareForRemoval();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Timber.d("onSaveInstanceState");
        return super.onSaveInstanceState();
    }

    private void setFontSize(int size)
    {
        mSampleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // apply() writes asynchronously; every progress step while dragging stores a value.
        getSharedPreferences().edit().putInt(getKey(), size).apply();
    }

    public void setTextBackground(int drawableId) {
        mBackgroundDrawableId = drawableId;
        // A zero id is skipped, so the sample keeps its current background; the text colour is
        // chosen to stay readable on the new background.
        if (mSampleTextView != null && drawableId != 0) {
            mSampleTextView.setBackgroundResource(drawableId);
            mSampleTextView.setTextColor(mColorResolver.getColorByBackground(mBackgroundDrawableId));
        }
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        if (mSampleTextView != null) {
            mSampleTextView.setTypeface(typeface);
        }
    }

    private void loadTypeface() {
        String dependencyKey = getDependency();
        SharedPreferences prefs = getSharedPreferences();
        // Falls back to the name "Default" when no font has been stored yet.
        String fontName = prefs.getString(dependencyKey, "Default");
        mTypeface = TypefaceManager.get().getTypeface(fontName);
        setTypeface(mTypeface);
    }

    public void enableShadow(boolean enable) {
        mIsShadow = enable;
        if (mSampleTextView != null) {
            if (enable) {
                // Radius 2 with a 2 px offset down and right; a zero radius below removes the
                // shadow.
                mSampleTextView.setShadowLayer(2, 2, 2, Color.BLACK);
            } else {
                mSampleTextView.setShadowLayer(0, 0, 0, 0);
            }
        }
    }
}
