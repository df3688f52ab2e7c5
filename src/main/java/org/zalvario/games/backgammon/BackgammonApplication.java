/*
 * Sets up process-wide services when the app process starts: preferences and language, fonts,
 * config, the game session service, the rules' random source, piece settings, backgrounds,
 * smileys, the image loader, sounds, ad rates and activity lifecycle logging. Static fields expose
 * the app version, a main-thread event bus, a shared drawable and the advertising ID. A pool
 * thread fills in the advertising ID after onCreate returns, so readers can see null until then.
 * attachBaseContext swaps in a localised context before onCreate runs, and a static initializer
 * plants a Timber tree that forwards non-debug logs to Crashlytics.
 */
package org.zalvario.games.backgammon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.zalvario.games.backgammon.ad.AdRateLoader;
import org.zalvario.games.backgammon.ad.AdsController;
import org.zalvario.games.backgammon.engine.Rules;
import org.zalvario.games.backgammon.settings.BackgroundManager;
import org.zalvario.games.backgammon.settings.FishkaSettings;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.settings.TypefaceManager;
import org.zalvario.games.backgammon.utils.AvatarCacheNameGenerator;
import org.zalvario.games.backgammon.utils.Config;
import org.zalvario.games.backgammon.utils.SoundManager;
import org.zalvario.games.backgammon.web.chat.SmileGetter;
import org.zalvario.games.backgammon.web.service.SessionService;

import timber.log.Timber;

public class BackgammonApplication extends MultiDexApplication {
    public static String VERSION;
    public static Drawable drawable;

    /**
     * Otto's MAIN enforcer throws if a subscriber registers or an event is posted off the main
     * thread, so every use of this bus must stay on the UI thread.
     */
    public static Bus bus = new Bus(ThreadEnforcer.MAIN);

    /**
     * Volatile because the pool thread writes it and other threads read it; it stays null until
     * the lookup finishes, and stays null if the lookup fails.
     */
    public static volatile String advertisementId;

    private AdsController adsController;

    /**
     * Runs on a pool thread because Play services refuse the advertising ID lookup on the main
     * thread. Any caught failure, including a null info object, leaves the ID null instead of
     * crashing.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String id;
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(BackgammonApplication.this);
                id = info.getId();
            } catch (IOException | NullPointerException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | SecurityException ex) {
                ex.printStackTrace();
                id = null;
            }
            // A single write after the try means readers only ever see the final result, never a
            // partial value.
            advertisementId = id;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        PreferenceUtils.init(this);
        PreferenceUtils.setupLang(this);

        TypefaceManager.init(this);


        Config.init(this);
        // The game server's address; the system property points runs and tests at the stand-in server.
        SessionService.init(System.getProperty("backgammon.server.url", "https://games.example/backgammon/"), this);
        Rules.initRandom(this);

        // The piece settings read the default shared preferences together with the app resources.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        FishkaSettings.loadPreference(sp, getResources());

        BackgroundManager.init(this);

        // Stays null if the package manager cannot find this package.
        VERSION = obtainApplicationVersion();

        // The ID lookup is handed to AsyncTask's shared pool so onCreate never blocks on Play
        // services.
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(runnable);

        SmileGetter.init(getResources());

        // The loader uses one download thread and 12% of memory for its cache, and keeps only one
        // size of each image in memory. It holds at most 20 disk files named by
        // AvatarCacheNameGenerator, and the decoder logs only in debug builds.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(BackgammonApplication.this)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSizePercentage(12)
                .diskCacheFileCount(20)
                .diskCacheFileNameGenerator(new AvatarCacheNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(BuildConfig.DEBUG))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .threadPoolSize(1)
                .build();
        // Universal Image Loader rejects display calls made before init, so this must finish
        // before any screen loads images.
        ImageLoader.getInstance().init(config);

        SoundManager.init(this);
        // Only activities created after this point reach the callbacks.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);


        AdRateLoader.init();

        Timber.d("Application created");

        // Loaded once here and shared through the static field instead of per screen.
        drawable = getResources().getDrawable(R.drawable.test_gradient);
    }

    /**
     * Logs each activity lifecycle step. On creation it also reapplies the saved language to the
     * activity's base context, so a language change takes effect for each new screen.
     */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Timber.i(activity.getClass().getSimpleName() + " created");
            PreferenceUtils.setupLang(activity.getBaseContext());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Timber.i(activity + " started");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Timber.i(activity.getClass().getSimpleName() + " resumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Timber.i(activity.getClass().getSimpleName() + " paused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Timber.i(activity.getClass().getSimpleName() + " stopped");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Timber.i(activity.getClass().getSimpleName() + " Saved Instance State");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Timber.i(activity.getClass().getSimpleName() + " Destroyed");
        }
    };

    static {
        // A static initializer runs when the class loads, before onCreate, so the tree already
        // receives the logs written during setup.
        Timber.plant(new CrashReportingTree());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context here applies the saved locale to every resource the
        // application reads afterwards.
        super.attachBaseContext(PreferenceUtils.getLocalisedContext(base));
    }

    private String obtainApplicationVersion() {
        String result = null;

        try {
            result = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** A tree which logs important information for crash reporting. */
    private static class CrashReportingTree extends Timber.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Verbose and debug messages are dropped, so the "Application created" debug line
            // never reaches crash reports.
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }


            // Each forwarded message becomes a crash-report log line, and an attached throwable is
            // also recorded as a non-fatal exception.
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(message);

            if (t != null) {
                crashlytics.recordException(t);
            }
        }
    }

}
