/*
 * Base renderer for a native ad placed into a layout chosen by size. The factory builds b only
 * when the requested size equals g (300 by 250) and c otherwise. Subclasses supply the layout
 * resource, icon margin and guide offsets; a(ImageView, int) inflates that layout into the
 * container b_3, fills title, description, call to action and advertiser, places the icon and
 * media views and registers them with the ad. The ad image comes from memory, the disk cache or
 * the network and is kept in i, and a tinted default image is built once into e_3. h releases
 * views and context, after which inflation and guide clearing do nothing.
 */
package sg.bigo.ads.ac;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.ads.R;
import sg.bigo.ads.an.p;
import sg.bigo.ads.an.q;
import sg.bigo.ads.api.AdOptionsView;
import sg.bigo.ads.api.MediaView;
import sg.bigo.ads.api.core.i;
import sg.bigo.ads.bg.d;
import sg.bigo.ads.bi.e;
import sg.bigo.ads.bi.f;
import sg.bigo.ads.bi.g;
import sg.bigo.ads.common.utils.r;
import sg.bigo.ads.common.utils.v;

public abstract class a_2 {
    public static final q f_2 = new q(320, 50);
    public static final q g = new q(300, 250);
    protected final sg.bigo.ads.y.b a;
    protected FrameLayout b_3;
    protected Context c;
    protected MediaView d_3;
    /**
     * Last bitmap produced by any load path; it is read back only by loads that skip the disk
     * cache.
     */
    private Bitmap i;
    protected Bitmap e_3;
    a_3 h;

    protected a_2(sg.bigo.ads.y.b adInfo, Context context) {
        this.a = adInfo;
        this.c = context;
        // d() runs before subclass constructor bodies and field initialisers, so overrides must
        // not rely on subclass fields set there.
        d();
    }

    public static a_2 a(sg.bigo.ads.y.b adInfo, Context context, i.b sizeSpec) {
        int height;
        // A null spec leaves width and height at 0.
        int width = 0;
        if (sizeSpec != null) {
            width = sizeSpec.a();
            height = sizeSpec.b();
        } else {
            height = 0;
        }
        q adSize = new q(width, height);
        if (g.equals(adSize)) {
            return new b(adInfo, context);
        }
        return new c(adInfo, context);
    }

    /**
     * Text wins over fallback; if both are empty the view keeps its previous text, and a null view
     * is ignored.
     */
    protected static void a(TextView textView, String text, String fallback) {
        if (textView != null) {
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
            } else if (!TextUtils.isEmpty(fallback)) {
                textView.setText(fallback);
            }
        }
    }

    public abstract int i();

    public abstract int j();

    // Right margin applied to the icon view.
    public abstract int b();

    // Layout resource inflated into the ad container.
    public abstract int a();

    // Called from the constructor.
    public abstract void d();

    /**
     * Network load of the material's image URL: the callback gets null when r.a rejects the URL or
     * the error method fires, and on success the bitmap is also stored in i.
     */
    private synchronized void a(final sg.bigo.ads.cm.a_2 material, final ValueCallback<Bitmap> callback) {
        String imageUrl = material.aU();
        if (r.a((CharSequence) imageUrl)) {
            callback.onReceiveValue(null);
        } else {
            g listener = new g() {
                @Override
                public final void a(Bitmap bitmap, f result) {
                    a_2.this.i = bitmap;
                    callback.onReceiveValue(bitmap);
                }

                @Override
                public final void a(int code, String message, f result) {
                    callback.onReceiveValue(null);
                }
            };
            e.a(this.a.b_3.e, imageUrl, material.am(), listener);
        }
    }

    public final void a(int mode) {
        b(mode);
    }

    public final void a(View view, boolean flag) {
        if (this.b_3 != null && view != null) {
            sg.bigo.ads.ab.a_2.a(this.b_3, view, flag);
        }
    }

    // Delivers the ad image, from memory or the network when skipDiskCache is set, else from the disk cache first.
    public final synchronized void a(final ValueCallback<Bitmap> callback, boolean skipDiskCache) {
        // The memory copy is checked only here, so with skipDiskCache false every call decodes
        // again even when i is already set.
        if (skipDiskCache) {
            final Bitmap bitmap = this.i;
            if (bitmap != null) {
                callback.onReceiveValue(bitmap);
                return;
            }
        }
        final sg.bigo.ads.cm.a_2 material = this.a.f();
        if (skipDiskCache) {
            a(material, callback);
            return;
        }
        String cachedPath = p.b(this.a.b_3.e, material.aO());
        // With no usable cached path the image is fetched from the network instead.
        if (r.a((CharSequence) cachedPath)) {
            a(material, callback);
            return;
        }
        final String path = Uri.parse(cachedPath).getPath();
        // Decoding is handed to d.a as a Runnable, so callers must not assume the callback has run
        // when this method returns.
        d.a(3, new Runnable() {
            @Override
            public final void run() {
                Bitmap decoded = sg.bigo.ads.common.utils.e.a(Uri.parse(path).getPath(), a_2.this.a.b_3.e);
                // A failed decode falls back to the network load, so a stale cache entry still
                // ends in a bitmap or null.
                if (decoded == null) {
                    a_2.this.a(material, callback);
                    return;
                }
                a_2.this.i = decoded;
                callback.onReceiveValue(decoded);
            }
        });
    }

    public final void a(final ImageView iconView, final int viewMode) {
        if (this.b_3 != null) {
            // Inflation attaches the layout to b_3 on the calling thread, while binding the views
            // is deferred through d.b.
            final View inflated = sg.bigo.ads.common.utils.a_2.a(this.c, a(), this.b_3, true);
            d.b(new Runnable() {
                @Override
                public final void run() {
                    if (inflated != null) {
                        a_2 renderer = a_2.this;
                        View view = inflated;
                        MediaView mediaView = renderer.d_3;
                        List<View> clickableViews = new ArrayList<>();
                        TextView titleView = (TextView) view.findViewById(R.id.inter_title);
                        if (titleView != null) {
                            // Each text view found gets a numeric tag and is added to
                            // clickableViews, which is passed to registerViewForInteraction at the
                            // end.
                            titleView.setTag(Integer.valueOf(2));
                            a_2.a(titleView, renderer.a.getTitle(), "");
                            clickableViews.add(titleView);
                        }
                        TextView descriptionView = (TextView) view.findViewById(R.id.inter_description);
                        if (descriptionView != null) {
                            descriptionView.setTag(Integer.valueOf(6));
                            a_2.a(descriptionView, renderer.a.getDescription(), "");
                            clickableViews.add(descriptionView);
                        }
                        TextView ctaView = (TextView) view.findViewById(R.id.inter_btn_cta);
                        if (ctaView != null) {
                            ctaView.setTag(Integer.valueOf(7));
                            a_2.a(ctaView, renderer.a.getCallToAction(), "");
                            clickableViews.add(ctaView);
                        }
                        TextView advertiserView = (TextView) view.findViewById(R.id.inter_advertiser);
                        // The advertiser view is never added to clickableViews, and it is hidden
                        // when r.a rejects the text.
                        if (advertiserView != null) {
                            String advertiser = renderer.a.getAdvertiser();
                            if (!r.a((CharSequence) advertiser)) {
                                advertiserView.setText(advertiser);
                            } else {
                                advertiserView.setVisibility(8);
                            }
                        }
                        if (iconView != null) {
                            // The cast throws when the icon's params are not margin params; that
                            // is swallowed so the rest of the binding still runs.
                            try {
                                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
                                if (marginLayoutParams != null) {
                                    marginLayoutParams.rightMargin = renderer.b();
                                }
                                iconView.setLayoutParams(marginLayoutParams);
                            } catch (Exception ignored) {
                            }
                            v.a(iconView, (ViewGroup) view.findViewById(R.id.inter_rounded_icon_layout), null, -1);
                        }
                        AdOptionsView adOptionsView = (AdOptionsView) view.findViewById(R.id.inter_options);
                        if (mediaView != null) {
                            v.a(mediaView, (ViewGroup) view.findViewById(R.id.inter_media_layout), null, -1);
                        }
                        // H is set before registration so the view mode is already in place when
                        // registerViewForInteraction runs.
                        renderer.a.H = viewMode;
                        renderer.a.registerViewForInteraction(renderer.b_3, mediaView, iconView, adOptionsView, clickableViews);
                    }
                }
            });
        }
    }

    public final void a(boolean flag) {
        a(this.d_3, flag);
    }

    /**
     * The CTA button step is posted to the main looper; mode 1 and mode 2 then call the guide
     * helper on b_3 with 2000L and different arguments, mode 2 also passing the subclass offsets
     * from c(), and any other mode does only the button step.
     */
    protected void b(int mode) {
        FrameLayout frameLayout = this.b_3;
        if (frameLayout != null) {
            Button button = (Button) frameLayout.findViewById(R.id.inter_btn_cta);
            if (button != null) {
                new Handler(Looper.getMainLooper()).post(new sg.bigo.ads.ab.a_2$1(button));
            }
        }
        if (mode == 1) {
            sg.bigo.ads.ab.a_2.a(this.b_3, 2000L, 6);
        } else if (mode != 2) {
        } else {
            sg.bigo.ads.ab.a_2.a(this.b_3, 2000L, 3, c());
        }
    }

    // Offsets passed to the guide animation.
    public abstract int[] c();

    public final View e() {
        return this.b_3;
    }

    public final void f() {
        FrameLayout frameLayout = this.b_3;
        if (frameLayout != null) {
            View guideView = frameLayout.findViewById(R.id.inter_banner_click_guide_contain);
            if (guideView != null) {
                guideView.clearAnimation();
                v.b(guideView);
            }
        }
    }

    // Default base image tinted with the ad's color, cached after the first call.
    protected final Bitmap g() {
        Bitmap bitmap = this.e_3;
        if (bitmap != null) {
            return bitmap;
        }
        BitmapDrawable bitmapDrawable = (BitmapDrawable) sg.bigo.ads.common.utils.a_2.a(this.c, R.drawable.bigo_ad_default_base_image);
        if (bitmapDrawable == null) {
            return null;
        }
        Bitmap base = bitmapDrawable.getBitmap();
        if (base == null || base.getHeight() <= 0 || base.getWidth() <= 0) {
            return null;
        }
        Bitmap tinted = sg.bigo.ads.common.utils.e.a(base.getWidth(), base.getHeight(), base.getConfig());
        if (tinted == null) {
            return null;
        }
        Canvas canvas = new Canvas(tinted);
        canvas.drawBitmap(base, 0.0f, 0.0f, null);
        Paint paint = new Paint();
        float[] hsv = new float[3];
        sg.bigo.ads.y.d adStyle = this.a;
        // When K() is true the ad's own color N is ignored; either way a missing color falls back
        // to the parsed default string.
        Integer color = adStyle.K() ? null : adStyle.N;
        if (color == null) {
            color = Integer.valueOf(r.b("#009dff", -16776961));
        }
        // Alpha is forced to 255, and saturation and value are set to 100, well above the
        // documented 0 to 1 range, so only the hue comes from the ad color.
        Color.colorToHSV(Color.argb(255, Color.red(color.intValue()), Color.green(color.intValue()), Color.blue(color.intValue())), hsv);
        hsv[1] = 100.0f;
        hsv[2] = 100.0f;
        paint.setColor(Color.HSVToColor(hsv));
        paint.setStyle(Paint.Style.FILL);
        // MULTIPLY over the copied base tints it with that hue while keeping its shading, and the
        // rectangle covers the whole bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0.0f, 0.0f, (float) base.getWidth(), (float) base.getHeight(), paint);
        // The tinted copy is kept for the object's lifetime; h does not clear it.
        this.e_3 = tinted;
        return tinted;
    }

    /**
     * After this, a(ImageView, int) and f do nothing and e returns null.
     */
    public final void h() {
        if (this.b_3 != null) {
            v.b(this.b_3);
            this.b_3 = null;
        }
        if (this.d_3 != null) {
            v.b(this.d_3);
            this.d_3.c();
            this.d_3 = null;
        }
        this.c = null;
    }

    // Image view that takes exactly the size offered by its parent.
    final class a_3 extends ImageView {
        public a_3(Context context) {
            super(context);
        }

        @Override
        protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The mode of each spec is ignored, so even a wrap-content request yields the full
            // size offered.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
    }
}
