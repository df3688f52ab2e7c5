/*
 * Wraps the app's default SharedPreferences and a private store named by PREFS_NAME behind one
 * process-wide instance that init, getOrCreate or get hand out. The constructor reads every
 * preference key from string resources and writes a default AI level. It also registers a listener
 * that drops settings from a map of ones flagged as new once the user changes them away from their
 * recorded default; a stored marker keeps them dropped across runs. Getters read each flag with a
 * fixed fallback, the private store counts dice faces, and three methods apply a stored language
 * as a Locale to resources or to a context.
 */
package org.zalvario.games.backgammon.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.zalvario.games.backgammon.R;

public class PreferenceUtils {

	/**
	 * Prefix for per-setting markers: a key K in the new-settings map counts as seen once
	 * NEW_SETTINGS_SEEN_KEY+K exists in the default store.
	 */
	public static final String NEW_SETTINGS_SEEN_KEY = "NEW_SETTINGS_SEEN_KEY";

	/**
	 * Name of the private store returned by getLibPreferences; within this class it holds only the
	 * dice counters, keyed "d" plus the face.
	 */
	public static final String PREFS_NAME = "hitable";

	/** Key to save information about accepting the terms of use of the application */
	public static final String TERMS_OF_USE_AGREED = "689d222020242ac120002";

	/**
	 * Replaces any existing instance unconditionally; getOrCreate calls it only while instance is
	 * null, and get returns null until one of the two has run.
	 */
	public static void init(Context context) {
		instance = new PreferenceUtils(context);
	}

	private static PreferenceUtils instance;

	private SharedPreferences mSharedPreferences;
	private SharedPreferences mSharedPreferencesLib;
	private String mPlayerPositionKey;
	private String mDiceButtonKey;
	private String mHitsKey;
	private String mLevelAIKey;
	private String mVibroKey;
	private String mPlayerColorKey;
	private int mDefaultPlayerColor;
	private String mHighLeagueNotification;
	private String mShadowKey;
	private String mSlideMenuKey;
	private String mSoundKey;
	private String mLangKey;
	private String mLangDefault;
	static final public String ENG_LANG="en";
	static final public String RU_LANG="ru";
	private String mChatPrivateKey;
	private String mGameChatKey;
	private String mChatBackgroundKey;
	public static int CHAT_BACKGROUND_DEFAULT=1;
	private String mAvailableMarksOnBorderKey;
	private String mStrokeTrianglesKey;
	private String mBlockingRuleKey;
	private String mHighLightOwnMsgs;

	private SharedPreferences.OnSharedPreferenceChangeListener mListener;
	/**
	 * Maps each setting key still shown as new to its default value; the listener compares changes
	 * against that value and drops the key once the stored value differs from it.
	 */
	private Map<String, Object> mNewSettings = new HashMap<>();
	private static final String SPRINTERS_KEY = "Sprinters key";
	private boolean gameChatEnabled;

	/**
	 * The key strings must be read before initDefaults and before the listener is built, since
	 * both use them.
	 */
	public PreferenceUtils(Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mSharedPreferencesLib = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		Resources res = context.getResources();

		mPlayerPositionKey = res.getString(R.string.setting_player_position_key);
		mDiceButtonKey = res.getString(R.string.settings_dice_button_key);
		mHitsKey = res.getString(R.string.settings_hints_key);
		mLevelAIKey = res.getString(R.string.settings_level_ai_key);
		mVibroKey = res.getString(R.string.settings_vibrate_key);
		mPlayerColorKey = res.getString(R.string.settings_player_color_key);
		mDefaultPlayerColor = res.getInteger(R.integer.settings_player_color_default);
		mHighLeagueNotification = res.getString(R.string.notification_high_league);
		mShadowKey = res.getString(R.string.settings_shadow_key);
		mSlideMenuKey = res.getString(R.string.setting_slide_menu_key);
		mSoundKey = res.getString(R.string.settings_sound_key);
		mLangKey = res.getString(R.string.settings_lang_key);
		mLangDefault = res.getString(R.string.settings_default_lang);
		mChatPrivateKey = res.getString(R.string.settings_private_msg_key);
		mGameChatKey = res.getString(R.string.settings_game_chat_key);
		mChatBackgroundKey = res.getString(R.string.settings_chat_background_key);
		mAvailableMarksOnBorderKey = res.getString(R.string.settings_available_border_key);
		mStrokeTrianglesKey = res.getString(R.string.settings_stroke_triangle_key);
		mBlockingRuleKey = res.getString(R.string.settings_blocking_key);
		// Runs before the listener is registered, so the default AI level written here never
		// reaches it.
		initDefaults(context);

		// Fires for changes made through any editor of the default store. A changed
		// stroke-triangle flag calls BackgroundManager.get().invalidateClassic(). For a flagged
		// key only Boolean defaults are handled, and the current value is read with the default as
		// fallback, so an absent key never counts as changed. Example: blocking rule recorded as
		// true, the user unchecks it, getBoolean returns false, the key is dropped and its seen
		// marker written.
		mListener = (sharedPreferences, key) -> {
            Log.d("APAI", key);
            if (mStrokeTrianglesKey.equals(key)) {
                BackgroundManager.get().invalidateClassic();
            }
            if (mNewSettings.keySet().contains(key)) {
                Object vNew = mNewSettings.get(key);

                if (vNew instanceof Boolean) {
                    Boolean vNewB = (Boolean) vNew;
                    // vNewB is unboxed here, so the comparison is by value and not by reference.
                    if (vNewB != sharedPreferences.getBoolean(key, vNewB)) {
                        mNewSettings.remove(key);
                        mSharedPreferences.edit().putBoolean(NEW_SETTINGS_SEEN_KEY+key, true).apply();
                    }
                }
            }
        };

		// The field keeps a strong reference, as SharedPreferences holds registered listeners only
		// weakly.
		mSharedPreferences.registerOnSharedPreferenceChangeListener(mListener);
		// The blocking rule is the only setting flagged as new; its resource default is the value
		// a change must differ from.
		mNewSettings.put(mBlockingRuleKey, res.getBoolean(R.bool.settings_blocking_rule_default));
		// Drops keys whose seen marker was written in an earlier run; removal goes through the
		// iterator to avoid a ConcurrentModificationException while walking the key set.
		Iterator<String> iterator = mNewSettings.keySet().iterator();
		while (iterator.hasNext()) {
			String next = iterator.next();
			if (mSharedPreferences.contains(NEW_SETTINGS_SEEN_KEY+next)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Stored by constant name; getLevelAI parses it back with valueOf.
	 */
	public enum LevelAI {Normal, Hard}

	public boolean isSettingsNew(String key) {
		return mNewSettings.keySet().contains(key);
	}

	public boolean isAnySettingsNew() {
		return !mNewSettings.isEmpty();
	}

	/**
	 * Returns the live key view, so keys the listener removes later vanish from it too.
	 */
	public Set<String> getNewSettings() {
		return mNewSettings.keySet();
	}

	/**
	 * Reads the language through the singleton, creating it if needed. Null, empty or the
	 * default-language value (case-insensitive) leave resources untouched; otherwise the JVM
	 * default Locale is set and the application resources' current configuration is updated with
	 * it.
	 */
	public static void setupLang(Context context) {
		Resources res = context.getApplicationContext().getResources();
		String lang = getOrCreate(context).getPreferences().getString(res.getString(R.string.settings_lang_key), null);
		if (TextUtils.isEmpty(lang)) return;
		if (context.getString(R.string.settings_default_lang).equalsIgnoreCase(lang)) return;

		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = res.getConfiguration();
		config.setLocale(locale);
		context.getApplicationContext().getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	/**
	 * Accepts only ENG_LANG or RU_LANG; anything else stores nothing and returns null. The value
	 * is committed synchronously, and a configuration comes back only when it differs from what
	 * was stored: stored en with argument ru returns the new configuration, argument en returns
	 * null.
	 */
	public Configuration setLang(String language, Context context){
		if(ENG_LANG.equals(language)||RU_LANG.equals(language)){
			String current = mSharedPreferences.getString(mLangKey, mLangDefault);
			mSharedPreferences.edit().putString(mLangKey, language).commit();
			if(!current.equals(language)){
				return changeLang( language, context);
			}

		}
		return null;
	}

	/**
	 * Unlike setupLang, builds a fresh Configuration holding only the locale. When language equals
	 * the default-language resource value, the system locale is used instead of a Locale built
	 * from that string.
	 */
	public Configuration changeLang(String language, Context context){

		Locale locale = null;
		if (mLangDefault.equals(language)) {
			locale = Resources.getSystem().getConfiguration().locale;
		} else {
			locale = new Locale(language);
		}
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.setLocale(locale);
		context.getApplicationContext().getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		Log.d("APAI_LANG", "changeLang:"+language);
		return config;
	}

	/**
	 * Reads the default store directly, not through the singleton, so it works before init. For a
	 * stored non-default language it sets the default Locale and returns a new context from
	 * createConfigurationContext; otherwise the given context comes back as is.
	 */
	public static Context getLocalisedContext(Context context) {

		Resources res = context.getResources();
		String lang = PreferenceManager.getDefaultSharedPreferences(context).getString(res.getString(R.string.settings_lang_key), null);
		if (TextUtils.isEmpty(lang)) return context;
		if (context.getString(R.string.settings_default_lang).equalsIgnoreCase(lang)) return context;
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = res.getConfiguration();
		config.setLocale(locale);
		Log.d("APAI_LANG", "getLocalisedContext:"+lang);
		return context.createConfigurationContext(config);
	}

	public SharedPreferences getPreferences() {
		return mSharedPreferences;
	}

	/**
	 * Creates the instance lazily; unlike get, never returns null.
	 */
	public static PreferenceUtils getOrCreate(Context context) {
		if (instance == null) {
			init(context);
		}
		return instance;
	}

	/**
	 * Writes LevelAI.Normal only when no level is stored, committed synchronously so later reads
	 * see it.
	 */
	private void initDefaults(Context context) {
		if (!mSharedPreferences.contains(mLevelAIKey)) {
			String value = LevelAI.Normal.toString();
			mSharedPreferences.edit().putString(mLevelAIKey, value).commit();
		}
	}

	public boolean isHighLeagueNotification() {
		return mSharedPreferences.getBoolean(mHighLeagueNotification, false);
	}

	public void setHighLeagueNotification() {
		mSharedPreferences.edit().putBoolean(mHighLeagueNotification, true).apply();
	}

	public static PreferenceUtils get() {
		return instance;
	}

	public boolean isDiceButton() {
		return mSharedPreferences.getBoolean(mDiceButtonKey, false);
	}

	public boolean isHints() {
		return mSharedPreferences.getBoolean(mHitsKey, true);
	}

	public boolean isVibro() {
		return mSharedPreferences.getBoolean(mVibroKey, false);
	}

	/**
	 * The stored string must match a LevelAI constant name exactly; valueOf throws
	 * IllegalArgumentException for any other value.
	 */
	public LevelAI getLevelAI() {
		return LevelAI.valueOf(mSharedPreferences.getString(mLevelAIKey, LevelAI.Normal.toString()));
	}

	/**
	 * Position is stored as a string; only "0" or an absent value gives true.
	 */
	public boolean isPlayerHomeBottom() {
		return "0".equals(mSharedPreferences.getString(mPlayerPositionKey, "0"));
	}

	public int getPlayerColor() {
		return mSharedPreferences.getInt(mPlayerColorKey, mDefaultPlayerColor);
	}

	public boolean isFishkaShadows() {
		return mSharedPreferences.getBoolean(mShadowKey, true);
	}

	public boolean isSlideMenu() {
		return mSharedPreferences.getBoolean(mSlideMenuKey, true);
	}

	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	public SharedPreferences getLibPreferences() {
		return mSharedPreferencesLib;
	}

	/**
	 * Increments the counter for face i in the private store, keyed "d" + i.
	 */
	public void saveDiceStat(int i) {
		getLibPreferences().edit().putLong("d" + i, getDiceStat(i) + 1).apply();
	}

	/**
	 * Doubles count twice on one key. The branch is needed because both puts would read the old
	 * count: with d3 at 5 and a roll of 3 and 3, the else path would write 6 twice, while this
	 * path writes 7.
	 */
	public void saveDices(int i, int j) {

		if (i == j) {
			getLibPreferences().edit().putLong("d" + i, getDiceStat(i) + 2).apply();
		} else {
			getLibPreferences().edit().putLong("d" + i, getDiceStat(i) + 1)
			                         .putLong("d" + j, getDiceStat(j) + 1)
			                         .apply();
		}
	}

	public long getDiceStat(int i) {
		return getLibPreferences().getLong("d" + i, 0);
	}

	/**
	 * Writes zero for faces 1 to 6 instead of removing the keys; counters for other values of i
	 * are left as they are.
	 */
	public void clearDiceStat() {
		SharedPreferences.Editor edit = getLibPreferences().edit();
		for (int i = 1; i <= 6; i++) {
			edit.putLong("d" + i, 0);
		}
		edit.apply();
	}

	public void setSound(boolean enable) {
		getSharedPreferences().edit()
		                      .putBoolean(mSoundKey, enable)
		                      .apply();
	}

	public boolean isSound() {
		return mSharedPreferences.getBoolean(mSoundKey, true);
	}

	public String getSprinters() {
		return mSharedPreferences.getString(SPRINTERS_KEY, null);
	}

	public void saveSprinters(String announcement) {

		mSharedPreferences.edit().putString(SPRINTERS_KEY, announcement).apply();
	}

	public boolean isStrokeTriangle() {
		return mSharedPreferences.getBoolean(mStrokeTrianglesKey, true);
	}

	public boolean isPrivateMessagesEnabled() {
		return mSharedPreferences.getBoolean(mChatPrivateKey, true);
	}

	public boolean isGameChatEnabled() {
		return mSharedPreferences.getBoolean(mGameChatKey, true);
	}

	public boolean isAvailableOnBorder() {
		return mSharedPreferences.getBoolean(mAvailableMarksOnBorderKey, false);
	}

	/**
	 * The stored value is an ordinal into ChatColor; values at or past the enum size fall back to
	 * CHAT_BACKGROUND_DEFAULT, so a stored 7 gives index 1, VIT.
	 */
	public ChatColor getChatBackgroundColor() {
		int index = mSharedPreferences.getInt(mChatBackgroundKey, CHAT_BACKGROUND_DEFAULT);
		if (index >= ChatColor.values().length) index = CHAT_BACKGROUND_DEFAULT;
		return ChatColor.values()[index];
	}

	/**
	 * Order matters: stored backgrounds are positions in this list, so inserting or reordering
	 * constants changes what saved indexes pick.
	 */
	public enum ChatColor {
		HS(R.drawable.chat_background_hs, R.color.web_activity_chat_hs_background),
		VIT(R.drawable.chat_background_vit, R.color.web_activity_chat_vit_background),
		WHITE(R.drawable.chat_background_white, R.color.web_activity_chat_white_background),
		BLACK(R.drawable.chat_background_black, R.color.web_activity_chat_black_background);

		public int resID;
		public int colorId;

		/**
		 * resID is a drawable resource and i the matching color resource.
		 */
		ChatColor(int resID, int i) {
			this.resID = resID;
			this.colorId = i;
		}
	}

	public boolean isBlockingRule() {
		return mSharedPreferences.getBoolean(mBlockingRuleKey, true);
	}

	/**
	 * The key constant is itself the stored preference key; false until setTermsAgreed(true) runs.
	 */
	public boolean isTermsAgreed() {
		return mSharedPreferences.getBoolean(TERMS_OF_USE_AGREED, false);
	}

	public void setTermsAgreed(boolean b) {
		mSharedPreferences.edit().putBoolean(TERMS_OF_USE_AGREED, b).apply();
	}
}
