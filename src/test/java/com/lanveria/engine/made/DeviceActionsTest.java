/*
 * Drives device actions that the engine calls and checks their effect through Robolectric shadows.
 * These cover vibration, the notification beep, toasts, screen brightness, keep-screen-on, URL,
 * dialer and SMS intents, stream volume and audio routing, and the clipboard. Most calls go
 * through lua, so they run on the Lua thread as engine calls do while the UI thread is pumped. The
 * first test gathers its observations into one string and compares it once at the end.
 */
package com.lanveria.engine.made;

import android.content.*;
import android.media.*;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;

import com.lanveria.engine.device.*;

import org.junit.Test;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import static android.media.AudioManager.*;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static com.lanveria.engine.device.AudioManagerWrapper.*;
import static com.lanveria.engine.device.Device.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DeviceActionsTest extends AppTest {
    @Test
    public void actions() throws Exception {
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        vibrator.setHasVibrator(true);
        // Each observation is appended to got in step order, so the single expected string lines
        // up with the steps.
        String got = "";
        // For -1 nothing vibrates ("false 0"), for 300 it vibrates 300 ms, and for 0 it stops
        // while the shadow keeps the last duration of 300.
        for (int time : new int[]{-1, 300, 0}) {
            lua(() -> Vibrate(time));
            got += vibrator.isVibrating() + " " + vibrator.getMilliseconds() + ",";
        }

        lua(Device::Beep); // no notification sound: nothing rings
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the MediaPlayer that Beep creates, so its state can be read afterwards.
        ShadowMediaPlayer.setCreateListener((made, shadow) -> player[0] = made);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        activity.getSystemService(AudioManager.class).setStreamVolume(STREAM_RING, 4, 0);
        // This Beep runs after the default notification sound has media info and the ring stream
        // volume is set to 4, and its player is playing.
        lua(Device::Beep);
        got += player[0].isPlaying() + ",";

        // These are posted straight to the Lua thread rather than through lua, so the UI thread is
        // not pumped until idleMainLooper below.
        getInstance().run_in_main_thread(() -> {
            showToast("saved", 1, Gravity.TOP);
            setBrightness(0.25f);
            keepScreenOn(true);
        });
        drainLua();
        got += ShadowToast.shownToastCount(); // none before the UI thread runs
        ShadowLooper.idleMainLooper();
        ShadowWindow window = shadowOf(activity.getWindow());
        // Appends the toast text and gravity, the 0.25 brightness and the keep-screen-on flag,
        // matching "saved", the TOP value, "0.25" and "true" in the expected string.
        got += ShadowToast.getTextOfLatestToast() + ShadowToast.getLatestToast().getGravity()
                + activity.getWindow().getAttributes().screenBrightness + window.getFlag(FLAG_KEEP_SCREEN_ON);
        lua(() -> keepScreenOn(false));
        assertEquals("false 0,true 300,false 300,true,0saved" + Gravity.TOP + "0.25truefalse",
                got + window.getFlag(FLAG_KEEP_SCREEN_ON));

        lua(() -> {
            openUrl("example.com/a");
            openUrl("HTTPS://x.org");
            openDialer("555");
            openSms("556", "hi");
        });
        String started = "";
        // Intents come back in reverse start order, as the expected string shows: the SMS intent,
        // started last, is read first.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) started += intent.toUri(0) + "\n";
        // The SMS intent carries SENDTO with compose_mode and sms_body extras, the dialer uses
        // DIAL on a tel: URI, and the URL intents print as their data only.
        assertEquals("smsto:556#Intent;action=android.intent.action.SENDTO;B.compose_mode=true;S.sms_body=hi;end\n"
                + "tel:555#Intent;action=android.intent.action.DIAL;end\nHTTPS://x.org\nhttp://example.com/a\n", started);
    }

    @Test
    public void audioAndClipboard() throws Exception {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        shadowOf(audio).setIsMusicActive(true);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "from host"));
        // Volume 5 raised once reads 6, and 15 is the music stream maximum the shadow reports; the
        // mute, speakerphone, music-active and stream-mute flags all read true.
        assertEquals(Arrays.asList(6, 15, true, true, true, true), lua(() -> {
            setStreamVolume(STREAM_MUSIC, 5, 0);
            adjustStreamVolume(STREAM_MUSIC, ADJUST_RAISE, 0);
            adjustVolume(ADJUST_SAME, 0);
            adjustSuggestedStreamVolume(ADJUST_SAME, STREAM_MUSIC, 0);
            setMicrophoneMute(true);
            setSpeakerphoneOn(true);
            setStreamMute(STREAM_MUSIC, true);
            // Text put on the clipboard by the host is read on the Lua thread, extended and
            // written back, and the host then sees the result.
            ClipboardImpl.setString(ClipboardImpl.getString() + " copied");
            return Arrays.asList(getStreamVolume(STREAM_MUSIC), getStreamMaxVolume(STREAM_MUSIC),
                    isMicrophoneMute(), isSpeakerphoneOn(),
                    isMusicActive(), audio.isStreamMute(STREAM_MUSIC));
        }));
        assertEquals("from host copied", clipboard.getPrimaryClip().getItemAt(0).getText());
    }
}
