/*
 * Exposes Android AudioManager operations as static methods and forwards audio-focus changes to a
 * Lua callback. Each method looks up the system audio service again rather than caching it.
 * requestAudioFocus stores a retained Lua callback id in callbackId and registers the single
 * shared listener. That listener posts each focus change to the main thread and passes the change
 * code to the stored callback. abandonAudioFocus releases the id and sets it back to zero, which
 * the listener treats as having no callback.
 */
package com.lanveria.engine.device;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import com.lanveria.engine.made.GhostLib;

public class AudioManagerWrapper {

	/**
	 * One static instance, so abandonAudioFocus passes the same listener object that
	 * requestAudioFocus registered.
	 */
	private static final OnAudioFocusChangeListener listener = new OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(final int focusChange) {
			// callbackId is read when the runnable runs, not when the event arrives, so an abandon
			// in between suppresses delivery.
			Device.getInstance().run_in_main_thread(new Runnable() {
				@Override
				public void run() {
					if (callbackId != 0) {
						// The focus code is sent as its decimal text; for example, -1 becomes
						// "-1".
						GhostLib.callLuaIdWithArgs(callbackId, "" + focusChange);
					}
				}
			});
		}
	};

	/**
	 * Zero means no callback; a nonzero value has been retained through GhostLib and must be
	 * released before it is replaced or cleared.
	 */
	public static int callbackId;

	public static AudioManager getAudioManager() {
		return (AudioManager) Device.getContext().getSystemService(Context.AUDIO_SERVICE);
	}

	public static int abandonAudioFocus() {
		AudioManager audioManger = getAudioManager();

		// The id is released and zeroed before focus is abandoned, so a change that is already
		// queued finds zero and is dropped.
		if (callbackId != 0) {
			GhostLib.releaseLuaId(callbackId);
			callbackId = 0;
		}

		return audioManger.abandonAudioFocus(listener);
	}

	public static void adjustStreamVolume(int streamType, int direction, int flags) {
		AudioManager audioManger = getAudioManager();
		audioManger.adjustStreamVolume(streamType, direction, flags);
	}

	public static void adjustSuggestedStreamVolume(int direction, int suggestedStreamType, int flags) {
		AudioManager audioManger = getAudioManager();
		audioManger.adjustSuggestedStreamVolume(direction, suggestedStreamType, flags);
	}

	public static void adjustVolume(int direction, int flags) {
		AudioManager audioManger = getAudioManager();
		audioManger.adjustVolume(direction, flags);
	}

	public static int getStreamMaxVolume(int streamType) {
		AudioManager audioManger = getAudioManager();
		return audioManger.getStreamMaxVolume(streamType);
	}

	public static int getStreamVolume(int streamType) {
		AudioManager audioManger = getAudioManager();
		return audioManger.getStreamVolume(streamType);
	}

	public static boolean isMicrophoneMute() {
		AudioManager audioManger = getAudioManager();
		return audioManger.isMicrophoneMute();
	}

	public static boolean isMusicActive() {
		AudioManager audioManger = getAudioManager();
		return audioManger.isMusicActive();
	}

	public static boolean isSpeakerphoneOn() {
		AudioManager audioManger = getAudioManager();
		return audioManger.isSpeakerphoneOn();
	}

	public static int requestAudioFocus(int callback, int streamType, int durationHint) {
		AudioManager audioManger = getAudioManager();

		// The previous id is released before the new one is stored, so repeated requests hold only
		// the latest callback.
		if (callbackId != 0) {
			GhostLib.releaseLuaId(callbackId);
		}

		callbackId = callback;
		GhostLib.retainLuaId(callbackId);

		// Returns the AudioManager request result code unchanged.
		return audioManger.requestAudioFocus(listener, streamType, durationHint);
	}

	public static void setMicrophoneMute(boolean on) {
		AudioManager audioManger = getAudioManager();
		audioManger.setMicrophoneMute(on);
	}

	public static void setSpeakerphoneOn(boolean on) {
		AudioManager audioManger = getAudioManager();
		audioManger.setSpeakerphoneOn(on);
	}

	public static void setStreamMute(int streamType, boolean state) {
		AudioManager audioManger = getAudioManager();
		audioManger.setStreamMute(streamType, state);
	}

	public static void setStreamVolume(int streamType, int index, int flags) {
		AudioManager audioManger = getAudioManager();
		audioManger.setStreamVolume(streamType, index, flags);
	}
}
