package com.brarezo.myfirstdrawings;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The app's short sounds, in one SoundPool. Muted sounds are dropped, not queued.
 */
public class SoundManager {

	static SoundPool mPool;
	private static boolean mMuted;

	public static void init(Context context) {
		mPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	/** Returns the id that play and unload take. */
	public static int load(Context context, int resId) {
		return mPool.load(context, resId, 1);
	}

	public static void play(int id) {
		if (!mMuted)
			mPool.play(id, 1.0F, 1.0F, 1, 0, 1.0F);
	}

	public static void mute() {
		mMuted = true;
	}

	public static void unmute() {
		mMuted = false;
	}

	public static boolean isMuted() {
		return mMuted;
	}

	public static void unload(int id) {
		mPool.unload(id);
	}

	public static void stopMusic() {
		// This app plays no music, only the short sounds above.
	}

}
