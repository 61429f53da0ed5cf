/*
 * Plays voice clips through VoicePlayThread on Robolectric's MediaPlayer shadow and checks the
 * messages sent to Lua through GhostLib.callLuaIdWithArgs, grouped by target Lua id. As the
 * expected messages show, start takes three ids and a path: the first id receives progress
 * messages, the second errors and the third the end-of-playback message. Looper time is advanced
 * by hand, so a 10 ms prepare and a 100 ms playback finish at chosen points. Engine's retain
 * counts show which ids are still held afterwards.
 */
package com.lanveria.engineGame;

import com.lanveria.engine.made.AppTest;
import com.lanveria.engine.shadows.Engine;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

public class VoicePlayThreadTest extends AppTest {
    /**
     * Returns, in call order, the string argument of each call whose first argument equals luaId.
     */
    private static List<String> said(int luaId) {
        List<String> said = new ArrayList<String>();
        for (Engine.Call call : Engine.calls("GhostLib", "callLuaIdWithArgs")) {
            if (call.args[0].equals(luaId)) said.add((String) call.args[1]);
        }
        return said;
    }

    /** The host's media: each path lasts 100 ms and prepares in 10 ms. */
    private static void media(String... paths) {
        for (String path : paths) ShadowMediaPlayer.addMediaInfo(toDataSource(path), new MediaInfo(100, 10));
    }

    private static void idle(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void voicePlaysAndReportsToLua() throws Exception {
        media("a", "b");
        VoicePlayThread.start(1, 2, 3, "a");
        // After 10 ms clip a is prepared and playing; the state query then reports 0 to id 4, and
        // 100 ms more ends a, sending end of speak to id 3.
        idle(10);
        VoicePlayThread.getMediaPlayState(4);
        idle(100);
        VoicePlayThread.start(1, 2, 3, "b");
        idle(10);
        // Starting path a while b plays sends diff reset music before preparing again, hence the
        // three extra progress messages for id 1.
        VoicePlayThread.start(1, 2, 3, "a");
        idle(10);
        drainLua();
        // Starting the path a that is already playing sends only same reset music to id 5, and ids
        // 5 to 7 stay retained at the end.
        VoicePlayThread.start(5, 6, 7, "a");
        drainLua();
        // start1 sends begin of speech and then start of speak to its single id 9.
        VoicePlayThread.start1(9, "a");
        idle(10);
        // The first stop reports 0 to id 8 and the second reports 1 once nothing is playing.
        VoicePlayThread.stop(8);
        VoicePlayThread.stop(8);
        drain();
        assertEquals("[prepare music, start of speak, prepare music, start of speak, diff reset music, "
                + "prepare music, start of speak]", said(1).toString());
        assertEquals("[0]", said(4).toString());
        assertEquals("[end of speak]", said(3).toString());
        // The end message for id 3 is delivered on the LuaThread.
        assertEquals("LuaThread", Engine.calls("GhostLib", "callLuaIdWithArgs").stream()
                .filter(call -> call.args[0].equals(3)).findFirst().get().thread);
        assertEquals("[same reset music]", said(5).toString());
        assertEquals("[begin of speech, start of speak]", said(9).toString());
        assertEquals("[0, 1]", said(8).toString());
        // Ids 1 to 3 are released once their playback ended, while the held counts of ids 5 to 7
        // sum to 3.
        assertEquals(0, Engine.retainCount(1) + Engine.retainCount(2) + Engine.retainCount(3));
        assertEquals(3, Engine.retainCount(5) + Engine.retainCount(6) + Engine.retainCount(7));
    }

    @Test
    public void errorsReachOnError() throws Exception {
        media("c");
        // Setting the data source to the path bad raises IOException.
        ShadowMediaPlayer.addException(toDataSource("bad"), new IOException());
        VoicePlayThread.start(11, 12, 13, "c");
        idle(10);
        // An error with what 1 reaches error id 12 as a message ending in 1, and the next start of
        // bad adds one ending in IOException.
        shadowOf(VoicePlayThread.mediaPlayer).invokeErrorListener(1, 0);
        VoicePlayThread.start(11, 12, 13, "bad");
        drain();
        List<String> errors = said(12);
        assertTrue(errors.get(0).endsWith("1"));
        assertTrue(errors.get(1).endsWith("IOException"));
        assertEquals("[end of speak]", said(13).toString());
        // After both failures no player is kept.
        assertNull(VoicePlayThread.mediaPlayer);

        // start1 reports the failed source to its single id 15, with a message ending in the
        // exception's class name.
        lua(() -> VoicePlayThread.start1(15, "bad"));
        VoicePlayThread.stop(16);
        assertEquals("[begin of speech, 音频播放出错java.io.IOException]", said(15).toString());
        assertEquals("[1]", said(16).toString()); // nothing left to stop
    }
}
