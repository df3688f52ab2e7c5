/*
 * Loads a fixed set of fonts once and hands them out by display name through a single instance.
 * init must run before get, which otherwise returns null; the constructor creates each Typeface
 * from an asset under fonts/, with the platform default under DEFAULT_TYPEFACE. The names double
 * as the values TypefacePreference stores, so a stored name maps straight back to a Typeface.
 */
package org.zalvario.games.backgammon.settings;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TypefaceManager {

	private static TypefaceManager instance;

	public static final String DEFAULT_TYPEFACE = "Default";

	public static final String DS_GOOSE_TYPEFACE = "DS Goose";
	public static final String BERNARD_TYPEFACE = "Bernard";
	public static final String APARAJITA_TYPEFACE = "Aparajita";
	public static final String FAVORIT_TYPEFACE = "Favorit";
	public static final String OLYMPIA_TYPEFACE = "Olympia";

	public static void init(Context context) {
		instance = new TypefaceManager(context);
	}

	/**
	 * A HashMap, so getTypefaceNames iterates in no fixed order and not in insertion order.
	 */
	private Map<String, Typeface> mTypefaceMap = new HashMap<String, Typeface>();

	private TypefaceManager(Context context) {
		mTypefaceMap.put(DEFAULT_TYPEFACE, Typeface.DEFAULT);
		mTypefaceMap.put(DS_GOOSE_TYPEFACE, Typeface.createFromAsset(context.getAssets(), "fonts/dsgoose.ttf"));
		mTypefaceMap.put(BERNARD_TYPEFACE, Typeface.createFromAsset(context.getAssets(), "fonts/bernch.ttf"));
		mTypefaceMap.put(APARAJITA_TYPEFACE, Typeface.createFromAsset(context.getAssets(), "fonts/aparaj.ttf"));
		mTypefaceMap.put(FAVORIT_TYPEFACE, Typeface.createFromAsset(context.getAssets(), "fonts/favorit.ttf"));
		mTypefaceMap.put(OLYMPIA_TYPEFACE, Typeface.createFromAsset(context.getAssets(), "fonts/olympia_deco.ttf"));
	}

	public static TypefaceManager get() {
		return instance;
	}

	public Set<String> getTypefaceNames(){
		return mTypefaceMap.keySet();
	}

	/**
	 * Returns null for a name that is not one of the constants above.
	 */
	public Typeface getTypeface(String typefaceName) {
		return mTypefaceMap.get(typefaceName);
	}
}
