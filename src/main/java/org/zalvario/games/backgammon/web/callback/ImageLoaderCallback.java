/*
 * Loads an image with Universal Image Loader at the square avatar size and shows it as a circle in
 * an ImageView, or a no-avatar picture if loading fails. An optional progress wheel is stopped
 * either way. The view and wheel are held weakly, and each callback returns early once the view is
 * gone or cancel was called. An image loaded from a local file is also written to the disk cache
 * under the current user's avatar URL.
 */
package org.zalvario.games.backgammon.web.callback;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.todddavies.components.progressbar.ProgressWheel;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.web.service.SessionService;

public class ImageLoaderCallback extends SimpleImageLoadingListener {

    /**
     * Weak references let the views be garbage collected while a load is still pending.
     */
    private WeakReference<ImageView> mImageViewRef;
    private WeakReference<ProgressWheel> mProgressRef;
    private ImageSize mAvatarSize;

    /**
     * Set by cancel. The load itself keeps running; only its result is no longer shown.
     */
    private boolean isCancelled;

    public ImageLoaderCallback(ImageView imageView) {
        // Used for both width and height, so the loader targets a square.
        int dimen = imageView.getResources().getDimensionPixelSize(R.dimen.avatar_size);
        mAvatarSize = new ImageSize(dimen, dimen);
        mImageViewRef = new WeakReference<ImageView>(imageView);
    }

    public ImageLoaderCallback(ImageView imageView, ProgressWheel wheel) {
        this(imageView);
        mProgressRef = new WeakReference<ProgressWheel>(wheel);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
        if (isCancelled) return;
        ImageView imageView = mImageViewRef.get();
        if (imageView == null) return;

        imageView.setImageResource(R.drawable.aa_web_no_avatar);

        // mProgressRef is null when the one-argument constructor was used.
        if (mProgressRef != null) stopSpin();
    }

    private void stopSpin() {
        ProgressWheel wheel = mProgressRef.get();
        if (wheel != null) {
            wheel.stopSpinning();
            wheel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        if (isCancelled) return;
        ImageView imageView = mImageViewRef.get();
        if (imageView == null) return;

        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), loadedImage);
        // Using the shorter side as the diameter gives a circle: a 200 by 160 bitmap gets radius
        // 80, and an odd side rounds down, so 161 gives 80.
        int size = Math.min(roundedBitmapDrawable.getIntrinsicWidth(), roundedBitmapDrawable.getIntrinsicHeight());
        roundedBitmapDrawable.setCornerRadius(size/2);
        roundedBitmapDrawable.setAntiAlias(true);
        roundedBitmapDrawable.setFilterBitmap(true);
        imageView.setImageDrawable(roundedBitmapDrawable);

        // a locally picked image is stored in the disk cache under the user's avatar url
        if (imageUri.startsWith("file")) {
            Uri.parse(imageUri);
            // The save runs on a new thread to keep disk writes off the callback thread, and it
            // stores the picked bitmap under the avatar URL as its key.
            String newUri = SessionService.get().getCurrentUser().avatarUrl;
            new Thread(new CacheDiskBitmapRunnable(loadedImage, newUri)).start();
        }

        if (mProgressRef != null) stopSpin();
    }

    /**
     * The cache flag turns memory and disk caching on or off together, and considerExifParams
     * makes the loader honour the image's EXIF orientation. Results come back to this object's
     * listener methods.
     */
    public void loadImage(String imageUrl, boolean cache) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(cache)
                .cacheOnDisk(cache)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().loadImage(imageUrl, mAvatarSize, options, this);
    }

    public void cancel() {
        isCancelled = true;
    }

    private static class CacheDiskBitmapRunnable implements Runnable {

        private Bitmap mBitmap;
        private String mUri;

        public CacheDiskBitmapRunnable(Bitmap bitmap, String uri) {
            mBitmap = bitmap;
            mUri = uri;
        }

        @Override
        public void run() {
            try {
                // A failed save is ignored, and the image already shown is left in place.
                ImageLoader.getInstance().getDiskCache().save(mUri, mBitmap);
            } catch (IOException e) {

            }
        }
    }
}
