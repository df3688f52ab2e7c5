/*
 * Collects a source, an output, a square flag and a maximum size through chained setters, which
 * may be called in any order. start then builds the android-crop request from them and launches
 * its screen from the given fragment, whose onActivityResult later receives the answer under
 * requestCode.
 */
package crop;

import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Builder of a crop request in the app's early form of android-crop's Crop. It hands the request
 * on to the served library's crop screen; the result carries the output as MediaStore.EXTRA_OUTPUT.
 */
public class Crop {
    private final Uri mSource;
    private Uri mOutput;
    private boolean mSquare;
    private int mMaxWidth;
    private int mMaxHeight;

    public Crop(Uri source) {
        mSource = source;
    }

    public Crop output(Uri output) {
        mOutput = output;
        return this;
    }

    public Crop asSquare() {
        mSquare = true;
        return this;
    }

    public Crop withMaxSize(int width, int height) {
        mMaxWidth = width;
        mMaxHeight = height;
        return this;
    }

    public void start(Fragment fragment, int requestCode) {
        com.soundcloud.android.crop.Crop crop = com.soundcloud.android.crop.Crop.of(mSource, mOutput);
        if (mSquare) {
            crop.asSquare();
        }
        // A width of 0 or less, the default, sends no maximum size whatever the height, so
        // withMaxSize(0, 500) leaves the size unbounded.
        if (mMaxWidth > 0) {
            crop.withMaxSize(mMaxWidth, mMaxHeight);
        }
        fragment.startActivityForResult(crop.getIntent(fragment.getContext()), requestCode);
    }
}
