/*
 * Checks that audio focus changes reach the Lua callback whose id is passed to requestAudioFocus.
 * The request retains id 20 once, and a transient loss is forwarded as -2. After focus is
 * abandoned twice, a later gain is not forwarded and the retain count is back to 0.
 */
package com.lanveria.engine.device;

import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import com.lanveria.engine.made.AppTest;
import com.lanveria.engine.shadows.Engine;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AudioManagerWrapperTest extends AppTest {
    @Test
    public void focusChangesReachLuaCallback() throws Exception {
        AudioManagerWrapper.requestAudioFocus(20, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1, Engine.retainCount(20));
        OnAudioFocusChangeListener listener =
                shadowOf(AudioManagerWrapper.getAudioManager()).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // Pending Lua-thread work is drained so the forwarded change is recorded before anything
        // is checked.
        drainLua();
        AudioManagerWrapper.abandonAudioFocus();
        // A second abandon in a row must not disturb the count, which is checked below to be
        // exactly 0.
        AudioManagerWrapper.abandonAudioFocus();
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        drainLua();
        assertEquals(0, Engine.retainCount(20));
        List<Object> changes = new ArrayList<Object>();
        for (Engine.Call call : Engine.calls("GhostLib", "callLuaIdWithArgs")) {
            // Keeps only the change values sent to id 20, so the result is "[-2]" if the gain
            // after abandoning was not forwarded.
            if (call.args[0].equals(20)) changes.add(call.args[1]);
        }
        assertEquals("[-2]", changes.toString());
    }
}
