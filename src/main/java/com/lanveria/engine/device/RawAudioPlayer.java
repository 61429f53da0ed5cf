/*
 * Plays raw PCM through a streaming AudioTrack held in a small holder object. getSupportParam
 * probes which formats the device accepts. The caller then calls create, passes the holder to
 * start, feeds samples with write and ends with stop. The write and stop calls assume start
 * returned true, because after a failed start or a stop the holder's mTrack is null.
 */
package com.lanveria.engine.device;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;

public class RawAudioPlayer {
	/**
	 * Exists only as the outer instance needed to build the non-static inner AudioPlayerParam.
	 */
	private static RawAudioPlayer s_Player = new RawAudioPlayer();
	
    /**
     * These are the plain numbers used in RawAudioParam and start, not AudioFormat constants.
     */
    private static final int PCM_8BIT = 8;
    private static final int PCM_16BIT = 16;
    private static final int CHANNEL_MONO = 1;
    private static final int CHANNEL_STEREO = 2;
 
    public class AudioPlayerParam {
    	public AudioTrack mTrack = null;
    }
	
	/**
	 * Tries 5 rates by 2 channel layouts by 2 encodings, which is 20 combinations. Only those with
	 * a positive minimum buffer size are returned, since getMinBufferSize reports unsupported
	 * settings with a negative error code.
	 */
	public static ArrayList<RawAudioParam> getSupportParam() {
		ArrayList<RawAudioParam> params = new ArrayList<RawAudioParam>();
		
		int[] sampleRates = {8000,11025,16000,22050,44100};
		for(int rate : sampleRates) {
			int[] channels = {AudioFormat.CHANNEL_OUT_MONO, AudioFormat.CHANNEL_OUT_STEREO};
			for (int channel : channels) {
				int[] formats = {AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT};
				for (int format : formats) {
					int buffersize = AudioTrack.getMinBufferSize(rate, channel, format);
					if (buffersize > 0) {
						RawAudioParam param = new RawAudioParam();
						param.sampleRate = rate;
						param.channels = channel == AudioFormat.CHANNEL_OUT_MONO ? CHANNEL_MONO : CHANNEL_STEREO;
						param.bitsPerSample = format == AudioFormat.ENCODING_PCM_8BIT ? PCM_8BIT : PCM_16BIT;
						param.minBufferSize = buffersize;
						
						params.add(param);
					}
				}
			}
		}
		return params;
	}
	
	public static AudioPlayerParam create() {
		
		return s_Player.new AudioPlayerParam();
	}
	
	public static boolean start(AudioPlayerParam param, int sampleRate, int channels, int bitsPerSample, int bufferSize) {
		boolean success = true;
		
		// Any channel count other than 2 falls back to mono, and any bit depth other than 16 falls
		// back to 8-bit.
		int channel = CHANNEL_STEREO == channels ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int format = AudioFormat.ENCODING_PCM_8BIT;
        if (PCM_16BIT == bitsPerSample) {
            format = AudioFormat.ENCODING_PCM_16BIT;
            // A 16-bit sample takes two bytes, so an odd buffer size is refused before any track
            // is created.
            if(bufferSize % 2 != 0) {
            	return false;
            }
        }

        try {
        	param.mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channel, format, bufferSize, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        	return false;
        }
        
        // Check that the audio track (hardware) initialized OK
        if (param.mTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            try {
            	param.mTrack.play();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				success = false;
				
				param.mTrack.release();
				param.mTrack = null;
			}
        } else {
        	// A track that failed to initialise is released at once, so start never leaves a
        	// half-built track in the holder.
        	param.mTrack.release();
			param.mTrack = null;
        	
        	success = false;
        }
        
        return success;
	}
	
	public static void write(AudioPlayerParam param, byte[] data) {
		// In streaming mode this blocks until the data is queued for playback.
		param.mTrack.write(data, 0, data.length);
	}
	
	public static void write(AudioPlayerParam param, short[] data) {
		// For 16-bit tracks; each short is one sample.
		param.mTrack.write(data, 0, data.length);
	}
	
	public static void stop(AudioPlayerParam param, boolean force) {
		try {
			if (force) {
				// With force, queued audio is discarded before stopping.
				param.mTrack.pause();
				param.mTrack.flush();
			}
			
			param.mTrack.stop();
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        } finally {
        	// The finally block releases the track and clears the holder even when stop throws, so
        	// the holder can go back to start.
        	param.mTrack.release();
        	param.mTrack = null;
        }
	}
	
	public static void Init() {
		
	}
}
