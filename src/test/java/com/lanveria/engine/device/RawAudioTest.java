/*
 * Checks the raw PCM player and recorder against Robolectric's AudioTrack and AudioRecord shadows.
 * Each test first reads one supported parameter entry. It then shows that start returns false for
 * a buffer size of 1025 and true for an accepted size, moves data through the running device and
 * checks the state left after stop. The recorder test installs a source provider before start, so
 * the AudioRecord that start creates can be captured and its reads answered.
 */
package com.lanveria.engine.device;

import android.media.AudioRecord;
import android.media.AudioTrack;

import com.lanveria.engine.made.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import static org.junit.Assert.*;

public class RawAudioTest extends AppTest {
    /**
     * Flattens an entry in sampleRate, channels, bitsPerSample, minBufferSize order, so one
     * assertArrayEquals compares all four fields.
     */
    static int[] of(RawAudioParam p) {
        return new int[]{p.sampleRate, p.channels, p.bitsPerSample, p.minBufferSize};
    }

    @Test
    public void playerStartsWritesAndStops() {
        assertArrayEquals(new int[]{8000, 2, 16, 1024}, of(RawAudioPlayer.getSupportParam().get(3)));
        int[] written = {0};
        // Sums the byte length of each chunk the shadow track receives; the one-element array lets
        // the lambda update the count.
        ShadowAudioTrack.addAudioDataListener((t, data, f) -> written[0] += data.length);
        RawAudioPlayer.AudioPlayerParam p = RawAudioPlayer.create();
        assertFalse(RawAudioPlayer.start(p, 8000, 2, 16, 1025));
        assertTrue(RawAudioPlayer.start(p, 8000, 2, 16, 1024));
        AudioTrack track = p.mTrack;
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        RawAudioPlayer.write(p, new byte[64]);
        RawAudioPlayer.write(p, new short[8]);
        // The 64-byte write alone already makes 64, so the listener counts no bytes for the write
        // of eight shorts.
        assertEquals(64, written[0]);
        RawAudioPlayer.stop(p, true);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }

    @Test
    public void recorderReadsPausesResumesAndStops() {
        assertArrayEquals(new int[]{8000, 2, 16, 4000}, of(RawAudioRecorder.getSupportParam().get(1)));
        AudioRecord[] rec = new AudioRecord[1];
        ShadowAudioRecord.setSourceProvider(r -> {
            rec[0] = r;
            return new ShadowAudioRecord.AudioRecordSource() {
                // Each read sets only the first sample to 7 and reports one short read, so the
                // rest of the buffer stays zero.
                public int readInShortArray(short[] s, int o, int n, boolean b) {
                    s[0] = 7;
                    return 1;
                }
            };
        });
        assertFalse(RawAudioRecorder.start(8000, 1, 16, 1025));
        // A 6-byte buffer at 16 bits holds three samples, so readShort gives 7 from the source and
        // then two zeros, and readBytes gives 6 bytes.
        assertTrue(RawAudioRecorder.start(8000, 1, 16, 6));
        assertArrayEquals(new short[]{7, 0, 0}, RawAudioRecorder.readShort());
        assertEquals(6, RawAudioRecorder.readBytes().length);
        RawAudioRecorder.pause();
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, rec[0].getRecordingState());
        RawAudioRecorder.resume();
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, rec[0].getRecordingState());
        RawAudioRecorder.stop();
        assertEquals(AudioRecord.STATE_UNINITIALIZED, rec[0].getState());
        // Once stopped there is no recorder to read from, and readBytes returns null instead of
        // data.
        assertNull(RawAudioRecorder.readBytes());
    }
}
