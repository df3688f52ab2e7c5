/*
 * Loads a fixed list of raw sound resources into one SoundPool and plays them by resource id,
 * muted when the sound preference is off and scaled to the current music-stream volume. init must
 * run before any static play method, because each of those methods calls through the single shared
 * instance.
 */
package org.zalvario.games.backgammon.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.settings.PreferenceUtils;

public class SoundManager {
    private Context mContext;
    private SoundPool mSoundPool;

    /**
     * Maps each raw resource id to the sample id that SoundPool.load returned for it.
     */
    private Map<Integer, Integer> mTrackMap = new HashMap<Integer, Integer>();

    private static SoundManager instance;

    private static final int those[] = new int[]{
            R.raw.looser,
            R.raw.placed,
            R.raw.playerin,
            R.raw.roll,
            R.raw.roll_hand3,
            R.raw.roll_table,
            R.raw.roll_table3,
            R.raw.winner,
            R.raw.achieve,
    };

    private SoundManager(Context context) {
        // Up to 10 sounds can play at the same time.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        for (int i = 0; i < those.length; i++) {
            int trackId = mSoundPool.load(context, those[i], 1);
            mTrackMap.put(those[i], trackId);
        }

        mContext = context;
    }

    public static void init(Context context) {
        instance = new SoundManager(context);
    }

    private void play(int res) {
        if (!PreferenceUtils.get().isSound()) return;

        AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (mgr == null) return;

        // The cast makes the division use floats, so a stream level of 5 out of a maximum of 15
        // gives 0.33 instead of 0.
        float volume = (float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC)
                /mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Ids missing from the loaded list are skipped without any sound.
        if (mTrackMap.containsKey(res)) {
            int trackid = mTrackMap.get(res);

            mSoundPool.play(trackid, volume, volume, 1, 0, 1.0f);
        }
    }

    public static void playDices() {
        instance.play(R.raw.roll_table);
    }

    public static void playPlaced() {
        instance.play(R.raw.placed);
    }

    public static void playLoser() {
        instance.play(R.raw.looser);
    }

    public static void playWinner() {
        instance.play(R.raw.winner);
    }

    public static void playAchieve() {
        instance.play(R.raw.achieve);
    }

    public static void playPlayerIn() {
        instance.play(R.raw.playerin);
    }
}
