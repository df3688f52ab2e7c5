/*
 * Keeps one client-side session for all server traffic. It builds a single OkHttp/Retrofit stack:
 * one interceptor attaches the stored JSESSIONID cookie to every request, and another captures new
 * session ids from Set-Cookie headers and saves them in SharedPreferences. Login, registration,
 * profile, chat polling, rating and game-move calls all go through the service proxies made from
 * that stack, mostly as RxJava observables subscribed on io and observed on the main thread. init
 * must run before get, because the cookie interceptor reaches the singleton through get. Responses
 * update the shared profile, username and session id, and registered listeners hear about
 * connection, session-timeout, user-conflict and profile changes.
 */
package org.zalvario.games.backgammon.web.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.zalvario.games.backgammon.BackgammonApplication;
import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.db.UserProvider;
import org.zalvario.games.backgammon.db.model.TopListUser;
import org.zalvario.games.backgammon.model.chat.ChatMessage;
import org.zalvario.games.backgammon.model.chat.ChatUserInfo;
import org.zalvario.games.backgammon.rest.model.ErrorResponse;
import org.zalvario.games.backgammon.rest.model.RatingHistory;
import org.zalvario.games.backgammon.rest.model.UserProfile;
import org.zalvario.games.backgammon.utils.Utils;
import org.zalvario.games.backgammon.web.callback.BaseCallback;
import org.zalvario.games.backgammon.web.callback.BaseObserver;
import org.zalvario.games.backgammon.web.callback.CredentialsCallback;
import org.zalvario.games.backgammon.web.callback.LoginCallback;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Process-wide singleton: every method works on the one client, preference file and listener
 * collections built in the constructor.
 */
public class SessionService {

    private final static String PREF_USERNAME = "username";
    private final static String PREF_PASSWORD = "password";
    private static final String SHARED_PREF_PROFILE = "SessionService";
    private static final String SHARED_PREF_SESSION = "Session Id";
    /**
     * Pause before each retry in retry(); with the default of three retries, a request that keeps
     * failing waits up to 30 extra seconds before the error reaches the observer.
     */
    private static final long RETRY_DELAY_SECONDS = 10;

    /**
     * Null until init runs, so get() returns null before then.
     */
    private static SessionService instance;
    public Context mContext;
    private String mServerUrl;
    private SharedPreferences mPref;
    private UserProfile mCurrentUser;
    /**
     * Empty until setUserProfile or a successful sendUsername sets it; requestLoginEmail does not
     * change it.
     */
    private String currentUsername = "";
    private Retrofit mRetrofit;
    private WebService mWebService;
    private GameRoomWebService mGameRoomWebService;
    private ChatService mChatService;
    private RestGameService mRestGameService;
    /**
     * Loaded from preferences in the constructor, so a session from a previous run is sent again
     * at once. It is replaced whenever a response sets a new JSESSIONID cookie.
     */
    private String mSessionID;
    private Handler mHandler;
    private boolean mConnectionLost;
    /**
     * A HashSet, so adding the same listener twice registers it once, while the profile ArrayList
     * below would notify a duplicate twice. Both are iterated directly, so a listener must not add
     * or remove listeners from inside a callback.
     */
    private Set<WebChangeListener> mWebListeners;
    private List<OnProfileLoadListener> mProfileListeners;

    /**
     * Builds the HTTP stack, creates the service proxies and restores the saved session id. The
     * preferences are read after setRestAdapter, but no request can start before the constructor
     * returns.
     */
    private SessionService(String serverUrl, Context context) {
        mContext = context;
        mServerUrl = serverUrl;
        // OkHttp runs application interceptors in the order they are added: SessionInterceptor
        // adds the cookie first, and ReceivedCookiesInterceptor, added last, is the first to see
        // each response.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Add SessionInterceptor interceptor and set connect and read timeouts.
        httpClient.addInterceptor(new SessionInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(1, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true);
        // HTTP logging is disabled.
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // At level NONE the logging interceptor passes requests and responses through unchanged.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient httpClientWithLogger = httpClient
                .addInterceptor(logging)
                .addInterceptor(new ReceivedCookiesInterceptor())
                .build();
        // Dates in request and response JSON are written and parsed with this day-only pattern.
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

        // Call callbacks touch views: they run on the main thread, as Retrofit's Android default
        // has it, also where Retrofit does not see Android (a host JVM would use OkHttp's threads).
        Handler mainThread = new Handler(Looper.getMainLooper());
        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .callbackExecutor(mainThread::post)
                .client(httpClientWithLogger)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // Creates all four service interfaces from the adapter, so every getter below returns a
        // proxy bound to this client and its cookie interceptors.
        setRestAdapter(adapter);

        // Private preference file that holds both the saved credentials and the session id.
        mPref = mContext.getSharedPreferences(SHARED_PREF_PROFILE, Context.MODE_PRIVATE);
        mSessionID = mPref.getString(SHARED_PREF_SESSION, null);

        // Main-thread handler used by postOnUiThread and by sendUsername to move work off the io
        // thread.
        mHandler = new Handler(mContext.getMainLooper());
        mWebListeners = new HashSet<>();
        mProfileListeners = new ArrayList<>();
    }

    public String getCurrentUsername() {
        return currentUsername;
    }

    /**
     * Each call builds a new instance with a new HTTP client and empty listener collections;
     * listeners registered on the old instance are not carried over.
     */
    public static void init(String url, Context context) {
        instance = new SessionService(url, context);
    }

    public static SessionService get() {
        return instance;
    }

    /**
     * Replaces all four proxies together. Callers that kept a proxy from an earlier getter still
     * hold the one built on the previous Retrofit.
     */
    public void setRestAdapter(Retrofit restAdapter) {
        mRetrofit = restAdapter;
        mWebService = mRetrofit.create(WebService.class);
        mChatService = mRetrofit.create(ChatService.class);
        mGameRoomWebService = mRetrofit.create(GameRoomWebService.class);
        mRestGameService = mRetrofit.create(RestGameService.class);
    }

    public RestGameService getGameService() {
        return mRestGameService;
    }

    /**
     * Dereferences the profile, so it must not be null; the cached username follows it.
     */
    public void setUserProfile(UserProfile profile) {
        mCurrentUser = profile;
        currentUsername = profile.username;
    }

    public ChatService getChatService() {
        return mChatService;
    }

    public GameRoomWebService getGameRoomWebService() {
        return mGameRoomWebService;
    }

    /**
     * Email login: the email value is used as the login name. Credentials are cached and saved
     * before the request, and the result goes to the callback on the main thread.
     */
    public void requestLoginEmail(final LoginCallback callback) {
        Timber.d("request login");
        final String username = callback.getEmail();
        final String password = callback.getPass();
        // Sends an empty string when no advertisement id is known.
        final String advertisementNumber = !TextUtils.isEmpty(BackgammonApplication.advertisementId) ? BackgammonApplication.advertisementId : "";
        String currentLang = Locale.getDefault().getLanguage();
        // Rebuilds the profile when none exists, when its username differs from the email value,
        // or when its password differs. Otherwise the existing profile, with its stats, is kept.
        if(mCurrentUser == null || mCurrentUser.username == null || !mCurrentUser.username.equals(username) || !mCurrentUser.password.equals(password)) {
            setActiveUser(callback.getUsername(), callback.getEmail(), password);
        }
        // Saved before the server answers, so failed logins also leave these credentials in
        // preferences.
        saveProfileToPreferences();

        // Arguments are positional; the three empty strings fill parameters this path does not
        // supply.
        mWebService.loginEmail(username, password, "Android",
                advertisementNumber,
                "",
                "",
                "",
                getBuildString(),
                currentLang, BackgammonApplication.VERSION)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(callback);
    }

    /**
     * Token login. Unlike requestLoginEmail, the advertisement id is passed as is and may be null,
     * and no profile is cached or saved here.
     */
    public void requestLoginGoogle(final LoginCallback logcallback) {
        String token = logcallback.getToken();
        String adv = BackgammonApplication.advertisementId;
        String lang = Locale.getDefault().getLanguage();
        // The device id comes from Settings.Secure.ANDROID_ID and is sent with the device
        // description and MAC address.
        final String deviceId = android.provider.Settings.Secure.getString(mContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        mWebService.loginWithGoogle(token,
                "Android",
                lang, BackgammonApplication.VERSION, adv, deviceId, Utils.getMACAddress(), "", getBuildString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(logcallback);
    }

    /**
     * Same request shape as requestLoginGoogle but sent to the other token endpoint; the result
     * goes to the callback on the main thread.
     */
    public void requestLoginFacebook(final LoginCallback logcallback) {
        String token = logcallback.getToken();
        String adv = BackgammonApplication.advertisementId;
        String lang = Locale.getDefault().getLanguage();
        final String deviceId = android.provider.Settings.Secure.getString(mContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        mWebService.loginWithFacebook(token,
                "Android",
                lang, BackgammonApplication.VERSION, adv, deviceId, Utils.getMACAddress(), "", getBuildString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(logcallback);
    }

    /**
     * Does nothing without a cached profile. apply() updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    public void saveProfileToPreferences() {
        if(mCurrentUser == null) return;

        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_USERNAME, mCurrentUser.username);
        editor.putString(PREF_PASSWORD, mCurrentUser.password);
        editor.apply();
    }

    /**
     * Starts a fresh profile holding only username and password; its counters stay null until
     * getCurrentUser fills them with zero.
     */
    private void setActiveUser(String username, String email, String password) {
        UserProfile profile = new UserProfile();
        profile.username = username;
        profile.password = password;
        mCurrentUser = profile;
    }

    /**
     * Stores the id in preferences and in memory; the next request's SessionInterceptor picks it
     * up through getSessionID.
     */
    public void setSessionId(String sessionId) {
        mPref.edit().putString(SHARED_PREF_SESSION, sessionId).apply();
        mSessionID = sessionId;
    }

    public boolean isConnectionLost() {
        return mConnectionLost;
    }

    /**
     * Listeners are notified on every call, even when the value did not change, so repeated true
     * calls from retry() reach them each time.
     */
    public void setConnectionLost(boolean connectionLost) {
        if(connectionLost != mConnectionLost) {
            mConnectionLost = connectionLost;
        }
        for (WebChangeListener listener : mWebListeners) {
            listener.onConnectChanged(connectionLost);
        }
    }

    /**
     * Replaces null counters with 0 on the stored profile itself, so callers can unbox them
     * without null checks. Returns null when no profile is cached.
     */
    public UserProfile getCurrentUser() {
        if(mCurrentUser != null) {
            if (mCurrentUser.loses == null) mCurrentUser.loses = 0;
            if (mCurrentUser.wins == null) mCurrentUser.wins = 0;
            if (mCurrentUser.winsMars == null) mCurrentUser.winsMars = 0;
            if (mCurrentUser.winsHomeMars == null) mCurrentUser.winsHomeMars = 0;
            if (mCurrentUser.winsKoks == null) mCurrentUser.winsKoks = 0;
            if (mCurrentUser.leaves == null) mCurrentUser.leaves = 0;
        }
        return mCurrentUser;
    }

    /**
     * Describes the device as a JSON string, sent with login and registration. If a put throws,
     * the exception is printed and the keys added so far are still returned.
     */
    public String getBuildString(){
        JSONObject build = new JSONObject();
        try {
            build.put("BOARD", Build.BOARD);
            build.put("BOOTLOADER", Build.BOOTLOADER);
            build.put("BRAND", Build.BRAND);
            build.put("DEVICE", Build.DEVICE);
            build.put("DISPLAY", Build.DISPLAY);
            build.put("FINGERPRINT", Build.FINGERPRINT);
            build.put("HARDWARE", Build.HARDWARE);
            build.put("HOST", Build.HOST);
            build.put("HARDWARE", Build.HARDWARE);
            build.put("ID", Build.ID);
            build.put("MANUFACTURER", Build.MANUFACTURER);
            build.put("DUMP", "");
            build.put("IS_DUMP", false);
            build.put("MODEL", Build.MODEL);
            build.put("PRODUCT", Build.PRODUCT);
            build.put("SERIAL", Build.SERIAL);
            build.put("SDK", Build.VERSION.SDK_INT);
            build.put("TAGS", Build.TAGS);
            build.put("TYPE", Build.TYPE);
            build.put("USER", Build.USER);
            build.put("EMEI", "NaN");
        } catch (JSONException e){
            e.printStackTrace();
        }
        return build.toString();
    }

    /**
     * Reads session cookies from every response and saves them through the singleton, not through
     * the outer instance.
     */
    public class ReceivedCookiesInterceptor implements Interceptor {

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Response originalResponse = chain.proceed(chain.request());

            // Responses without Set-Cookie headers pass through without touching the stored
            // session.
            if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                HashSet<String> cookies = new HashSet<>();

                for (String header : originalResponse.headers("Set-Cookie")) {
                    cookies.add(header);
                }

                // store the session id sent by the server
                for (String cookie : originalResponse.headers("Set-Cookie")) {
                    String activityId = obtainSessionIdFromCookie(cookie);

                    if (!activityId.isEmpty()) {
                        SessionService.get().setSessionId(activityId);
                    }
                }
            }

            return originalResponse;
        }

        /**
         * Returns the JSESSIONID value, or "" when the prefix is absent. Example: "JSESSIONID=abc;
         * Path=/" gives sessionIndex 0, start 11 and ';' at 14, so it returns "abc". Without a ';'
         * the value runs to the end of the string.
         */
        private String obtainSessionIdFromCookie(String responseCookie) {

            String prefix = "JSESSIONID=";

            final int sessionIndex = responseCookie.indexOf(prefix);
            if (sessionIndex == -1) {
                return "";
            } else {
                final int start = sessionIndex + prefix.length();
                // The search starts inside the prefix, and the prefix has no ';', so the first ';'
                // found is the one that ends the value.
                final int sessionColonIndex = responseCookie.indexOf(";", sessionIndex + 10);
                final int end;
                if (sessionColonIndex == -1) {
                    end = responseCookie.length();
                } else {
                    end = sessionColonIndex;
                }
                return responseCookie.substring(start, end);
            }

        }
    }

    public String getSessionID() {
        return mSessionID;
    }

    /**
     * Adds the session cookie to every outgoing request through this instance's getSessionID.
     * addHeader appends, so a Cookie header already on the request is kept alongside this one.
     */
    public class SessionInterceptor implements Interceptor {

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();

            Request.Builder builder = originalRequest.newBuilder()
                    .addHeader("Cookie", "JSESSIONID=" + getSessionID());

            Request newRequest = builder.build();
            return chain.proceed(newRequest);
        }
    }

    /**
     * Runs the runnable on the main looper. Code on io threads, such as sendUsername's observer,
     * uses this route to touch views.
     */
    public void postOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Passes a session timeout on to every registered web listener; nothing in this class calls
     * it.
     */
    public void onSessionTimeOut() {
        for (WebChangeListener listener : mWebListeners) {
            listener.onSessionTimeOut();
        }
    }

    /**
     * Passes a user conflict on to every registered web listener, in HashSet order.
     */
    public void onUserConflict() {
        for (WebChangeListener listener : mWebListeners) {
            listener.onUserConflict();
        }
    }

    public interface WebChangeListener {
        void onConnectChanged(boolean isFailed);
        void onSessionTimeOut();
        void onUserConflict();
    }

    public void addWebListener(WebChangeListener listener) {
        mWebListeners.add(listener);
    }

    public void removeWebListener(WebChangeListener listener) {
        mWebListeners.remove(listener);
    }

    /**
     * Caches the new credentials without saving them to preferences, then sends the sign-up
     * request. The result goes to the callback on the main thread.
     */
    public void requestRegistration(final CredentialsCallback callback) {
        final String username = callback.getUsername();
        final String password = callback.getPass();
        final String advertisementNumber = !TextUtils.isEmpty(BackgammonApplication.advertisementId) ? BackgammonApplication.advertisementId : "";
        final String deviceId = android.provider.Settings.Secure.getString(mContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        setActiveUser(callback.getUsername(), username, password);
        mWebService.signUp(callback.getUsername(),
                callback.getEmail(),
                password,
                Locale.getDefault().getLanguage(),
                "Android",
                advertisementNumber,
                deviceId,
                Utils.getMACAddress(),
                "",
                getBuildString(), BackgammonApplication.VERSION)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Subscribes with retries. Only IOExceptions are retried, each after a delay, and each retry
     * marks the connection as lost; nothing here marks it restored. The counter is made once per
     * subscription. Example with maxTimes 3: counts 0, 1 and 2 pass, so three retries run, and the
     * fourth IOException ends with an error. There is no observeOn, so the callback runs off the
     * main thread.
     */
    public static <T> void retry(Observable<T> observable, BaseObserver<T> callback, int maxTimes) {
        observable.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Observable<Throwable> attempts) {
                final AtomicInteger counter = new AtomicInteger();
                return attempts.flatMap(new Function<Throwable, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Throwable throwable) {
                        // retry network errors until the limit is reached
                        if(throwable instanceof IOException && counter.getAndIncrement() < maxTimes) {
                            SessionService.get().setConnectionLost(true);
                            // delay before retry
                            return Observable.timer(RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
                        } else {
                            // finish with error
                            return Observable.error(throwable);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(callback);
    }

    /**
     * Fire-and-forget form: three retries, with a plain BaseObserver taking the result.
     */
    public static <T> void retry(Observable<T> observable) {
        retry(observable, new BaseObserver<T>(), 3);
    }

    /**
     * Returns the call without starting it; the caller decides whether to execute it synchronously
     * or enqueue it.
     */
    public Call<ResponseBody> uploadAvatar(MultipartBody.Part file) {
        return mWebService.uploadAvatar(file);
    }

    public interface OnProfileLoadListener {
        void onProfileLoaded(UserProfile profile);
    }

    /**
     * Listeners in this list hear about profile fetches, rating resets and username changes.
     */
    public void registerOnProfileListener(OnProfileLoadListener listener) {
        mProfileListeners.add(listener);
    }

    public void unregisterOnProfileListener(OnProfileLoadListener listener) {
        mProfileListeners.remove(listener);
    }

    /**
     * Polls chat every 5 seconds, starting at once. Each tick fetches synchronously on the thread
     * that emits it and emits only messages newer than the last seen index of their type, newest
     * first. A failed fetch ends the stream, and an empty reply emits nothing for that tick.
     */
    public Observable<List<ChatMessage>> getChatMessageObservable(final int globalIndex, final int privateIndex) {
        return Observable.interval(0L, 5L, TimeUnit.SECONDS).flatMap(new Function<Long, ObservableSource<List<ChatMessage>>>() {
            // These cursors belong to the function object, so they carry over between ticks and
            // are shared by every subscriber to the returned observable.
            private int gi = globalIndex, pi = privateIndex;

            @Override
            public ObservableSource<List<ChatMessage>> apply(Long aLong) {
                Response<ChatMessage[]> response;
                try {
                    response = mChatService.getFetchMessages(gi, pi).execute();
                } catch (Throwable e) {
                    return Observable.error(e);
                }

                ChatMessage responses[] = response.body();
                if (responses == null || responses.length == 0) {
                    return Observable.empty();
                }
                List<ChatMessage> messages = new ArrayList<>();
                for (ChatMessage message : responses) {
                    boolean add = false;
                    // Order matters: with gi 5 and a reply of GLOBAL 7 then 6, 7 moves gi to 7 and
                    // 6 is skipped. A reply of 6 then 7 keeps both, listed as [7, 6].
                    if (message.getType() == ChatMessage.MessageType.GLOBAL) {
                        if (gi < message.getIndex()) {
                            gi = message.getIndex();
                            add = true;
                        }
                    }

                    if (message.getType() == ChatMessage.MessageType.PRIVATE) {
                        if (pi < message.getIndex()) {
                            pi = message.getIndex();
                            add = true;
                        }
                    }
                    if (add) {
                        message.setupHtml();
                        // Inserting at index 0 reverses the reply order in the emitted list.
                        messages.add(0, message);
                    }
                }
                return Observable.just(messages);
            }
        });
    }

    /**
     * Fetches the global chat user list every 20 seconds; one error ends the polling.
     */
    public Observable<ChatUserInfo[]> getGlobalChatUsers() {
        return Observable.interval(0L, 20L, TimeUnit.SECONDS).flatMap(new Function<Long, ObservableSource<ChatUserInfo[]>>() {
            @Override
            public ObservableSource<ChatUserInfo[]> apply(Long aLong) {
                return mChatService.getGlobalUsers();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Nothing is sent until the caller subscribes; results are delivered on the main thread.
     */
    public Observable<ResponseBody> sendGlobal(String text) {
        return mChatService.globalSend(text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBody> sendPrivate(String username, String text) {
        return mChatService.privateSend(username, text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shows a confirmation toast on success; errors are left to BaseObserver's default handling.
     */
    public void sendComplain(String complain) {
        mWebService.sendComplain(complain)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody value) {
                        super.onNext(value);
                        Toast.makeText(mContext, R.string.web_profile_claim_success, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Passes the fetched profile to the profile listeners without storing it as the current user.
     */
    public void updateUserProfile(final String username) {
        mWebService.getUserProfile(username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserProfile>() {
                    @Override
                    public void onNext(UserProfile value) {
                        super.onNext(value);
                        for (OnProfileLoadListener listener : mProfileListeners) {
                            listener.onProfileLoaded(value);
                        }
                    }
                });
    }

    /**
     * Has no observeOn, so onNext runs on an io thread, which keeps the content-provider write off
     * the main thread. Each row is stamped with the requested username before conversion, and
     * empty results write nothing.
     */
    public void requestLastGamesUpdate(final String username) {
        mWebService.getLastGames(username)
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<RatingHistory[]>() {
                    @Override
                    public void onNext(RatingHistory[] value) {
                        if(value == null || value.length == 0) return;
                        ContentValues[] values = new ContentValues[value.length];
                        for (int i = 0; i < value.length; i++) {
                            value[i].player = username;
                            values[i] = cupboard().withEntity(RatingHistory.class).toContentValues(value[i]);
                        }
                        mContext.getContentResolver().bulkInsert(UserProvider.GAMES_HISTORY_URI, values);
                    }
                });
    }

    /**
     * The caller gets the Disposable and must dispose it to drop a pending result; results arrive
     * on the main thread.
     */
    public Disposable requestLastGamesUpdate(final String username, BaseObserver<RatingHistory[]> observer) {
        return mWebService.getLastGames(username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }

    /**
     * Runs through Retrofit's callback executor, so the bulk insert happens on the main thread. A
     * null body is ignored; an empty array inserts zero rows.
     */
    private BaseCallback<TopListUser[]> mTopListCallback = new BaseCallback<TopListUser[]>() {
        @Override
        public void success(Response<TopListUser[]> response) {
            TopListUser[] users = response.body();
            if(users == null) {
                return;
            }
            ContentValues[] values = new ContentValues[users.length];
            for (int i = 0; i < users.length; i++) {
                values[i] = cupboard().withEntity(TopListUser.class).toContentValues(users[i]);
            }
            mContext.getContentResolver().bulkInsert(UserProvider.TOP_LIST_URI, values);
        }
    };

    /**
     * Asynchronous; the callback field above stores the result in the top-list table.
     */
    public void requestTopListUpdate() {
        mWebService.getTopList(1)
                .enqueue(mTopListCallback);
    }

    public void cancelFindRatingGame(BaseObserver<ResponseBody> observer) {
        mRestGameService.cancelFindRatingGame()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }

    /**
     * Turns the move array into a JSON-style list: {3,5} becomes "[3,5]" after the trailing comma
     * is removed, and an empty array becomes "[]".
     */
    public void sendMove(int move[], BaseCallback<ResponseBody> moveCallback, int waitCount, String id) {
        StringBuilder moveString = new StringBuilder("[");
        if(move.length > 0) {
            for (int m : move) {
                moveString.append(m);
                moveString.append(",");
            }
            moveString.deleteCharAt(moveString.length() - 1);
        }
        moveString.append("]");

        mRestGameService.sendMove(moveString.toString(), waitCount, id)
                .enqueue(moveCallback);
    }

    /**
     * The result is handled only by BaseCallback's default behavior.
     */
    public void sendGameExit(String gameID) {
        mRestGameService.requestExit(gameID).enqueue(new BaseCallback<ResponseBody>() {});
    }

    /**
     * After the server confirms, sets the cached rating to the value written here without fetching
     * the profile again, then notifies listeners. A cached profile must exist.
     */
    public void sendRatingReset() {
        mWebService.resetRating()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody value) {
                        super.onNext(value);
                        mCurrentUser.rating = 1000;
                        for (OnProfileLoadListener listener : mProfileListeners) {
                            listener.onProfileLoaded(mCurrentUser);
                        }
                    }
                });
    }

    private void showNetworkErrorToast() {
        Toast.makeText(mContext, R.string.connection_lost, Toast.LENGTH_SHORT).show();
    }

    /**
     * Has no observeOn, so the observer runs on an io thread, and every state change and toast is
     * posted to the main thread through mHandler.
     */
    public Disposable sendUsername(String username) {
        return mWebService.setLogin(username)
                .subscribeOn(Schedulers.io())
                .subscribeWith(new BaseObserver<ResponseBody>() {
                    @Override
                    public void onNext(final ResponseBody value) {
                        super.onNext(value);
                        mHandler.post(() -> {
                            mCurrentUser.username = username;
                            currentUsername = username;
                            for (OnProfileLoadListener listener : mProfileListeners) {
                                listener.onProfileLoaded(mCurrentUser);
                            }
                            Toast.makeText(mContext, R.string.web_profile_reset_username_success, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onBadRequestError(ResponseBody errorBody) {
                        super.onBadRequestError(errorBody);
                        ErrorResponse response;
                        try {
                            String asString = errorBody.string();
                            response = new Gson().fromJson(asString, ErrorResponse.class);
                            if (response == null) throw new IOException("empty body");
                        } catch (IOException | com.google.gson.JsonSyntaxException e) {
                            mHandler.post(() -> showNetworkErrorToast());
                            e.printStackTrace();
                            return;
                        }
                        mHandler.post(() ->
                            Toast.makeText(mContext, response.description, Toast.LENGTH_SHORT).show()
                        );
                    }
                });
    }
}
