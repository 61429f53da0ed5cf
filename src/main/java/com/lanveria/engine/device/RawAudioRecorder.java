/*
 * Reports which PCM microphone capture formats the device accepts and runs a single static
 * AudioRecord session. getSupportParam probes format combinations. start opens and starts the
 * recorder and sizes two reusable buffers. readShort and readBytes fill those buffers, pause and
 * resume halt and restart capture without freeing anything, and stop releases the recorder and
 * drops the buffers. All state is static, so only one session exists; start must come before any
 * read, and stop must come before starting again with other parameters.
 */
package com.lanveria.engine.device;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.Arrays;

public class RawAudioRecorder {

	/**
	 * Non-null only between a successful start and the next stop.
	 */
	private static AudioRecord recorder;
	/**
	 * These are the values used in RawAudioParam and expected by start, not AudioFormat constants;
	 * getSupportParam translates between the two.
	 */
	private static final int PCM_8BIT = 8;
	private static final int PCM_16BIT = 16;
	private static final int CHANNEL_MONO = 1;
	private static final int CHANNEL_STEREO = 2;
	/**
	 * Each read returns this same array object, so a later read overwrites what an earlier caller
	 * holds.
	 */
	private static byte[] byteArray = null;
	private static short[] shortArray = null;

	public static void Init() {
	}

	/*
	 * ArrayList<RawAudioParam> - 每项包含: sampleRate channels bitsPerSample minBufferSize
	 */
	public static ArrayList<RawAudioParam> getSupportParam() {
		ArrayList<RawAudioParam> param = new ArrayList<RawAudioParam>();
		// 5 rates times 2 layouts times 2 encodings gives 20 probes.
		int[] sampleRates = { 8000, 11025, 16000, 22050, 44100 };
		int[] channelsTable = { AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.CHANNEL_IN_STEREO };
		int[] bitsPerSampleTable = { AudioFormat.ENCODING_PCM_8BIT,
				AudioFormat.ENCODING_PCM_16BIT };

		for (int sampleRate : sampleRates) {
			for (int channels : channelsTable) {
				for (int bitsPerSample : bitsPerSampleTable) {
					int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
							channels, bitsPerSample);
					// getMinBufferSize returns a negative error code for an unsupported
					// combination, so only positive sizes are listed.
					if (bufferSize > 0) {
						RawAudioParam sup = new RawAudioParam();
						sup.sampleRate = sampleRate;
						sup.channels = (channels == AudioFormat.CHANNEL_IN_MONO) ? CHANNEL_MONO : CHANNEL_STEREO;
						sup.bitsPerSample = (bitsPerSample == AudioFormat.ENCODING_PCM_8BIT) ? PCM_8BIT
								: PCM_16BIT;
						sup.minBufferSize = bufferSize;
						param.add(sup);
					}
				}
			}
		}

		return param;
	}

	/*
	 * BufferSize is Number of Bytes
	 */
	public static boolean start(int sampleRate, int channels, int bitsPerSample,
			int bufferSize) {
		// Returns true without checking that the running session matches the requested parameters.
		if (null != recorder) {
			return true;
		}

		// Any channels value other than 2 falls back to mono, and any bitsPerSample other than 16
		// to 8-bit.
		int iChannel = (CHANNEL_STEREO == channels) ? AudioFormat.CHANNEL_IN_STEREO
				: AudioFormat.CHANNEL_IN_MONO;
		int iEncoding;
		if (PCM_16BIT == bitsPerSample) {
			// A 16-bit sample takes two bytes, so an odd byte count such as 4097 is rejected.
			if(0 != bufferSize % 2){
				return false;
			}
			iEncoding = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			iEncoding = AudioFormat.ENCODING_PCM_8BIT;
		}
		
		try {
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					sampleRate, iChannel,iEncoding, bufferSize);
		} catch (IllegalArgumentException ex) {
			// Unsupported Sample Rate or Channels
			ex.printStackTrace();
			return false;
		}
		
		// The constructor can return an object that is not STATE_INITIALIZED; it is released and
		// nulled so a later start can retry.
		if(null == recorder){
			return false;
		}else if (AudioRecord.STATE_INITIALIZED != recorder.getState()) {
			try {
				recorder.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			recorder = null;
			return false;
		}

		recorder.startRecording();

		// Both arrays cover bufferSize bytes: 3200 bytes gives 3200 bytes or 1600 shorts.
		byteArray = new byte[bufferSize];
		shortArray = new short[(bufferSize / 2)];

		return true;
	}

	public static short[] readShort() {
		if (null == recorder || AudioRecord.STATE_INITIALIZED != recorder.getState() 
				|| null == shortArray) {
			return null;
		}

		// Zeroing first means samples past a short read are silence rather than earlier audio; the
		// caller gets the whole array and no count.
		Arrays.fill(shortArray, (short) 0);
		int ret = recorder.read(shortArray, 0, shortArray.length);
		// Zero or a negative error code from read yields null.
		if (ret > 0) {
			return shortArray;
		} else {
			return null;
		}
	}

	public static byte[] readBytes() {
		if (null == recorder || AudioRecord.STATE_INITIALIZED != recorder.getState() 
				|| null == byteArray) {
			return null;
		}

		Arrays.fill(byteArray, (byte) 0);
		int ret = recorder.read(byteArray, 0, byteArray.length);
		if (ret > 0) {
			return byteArray;
		} else {
			return null;
		}
	}
	
	/**
	 * stop here keeps the recorder allocated, so resume can call startRecording again.
	 */
	public static void pause() {
		if(null != recorder && AudioRecord.RECORDSTATE_RECORDING == recorder.getRecordingState()){
			try{
				recorder.stop();
			}catch(IllegalStateException ex){
				ex.printStackTrace();
			}
		}
	}
	
	public static void resume() {
		if(null != recorder && AudioRecord.RECORDSTATE_STOPPED ==  recorder.getRecordingState()){
			try{
				recorder.startRecording();
			}catch(IllegalStateException ex){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * stop and release each have their own try, so a failing stop still leads to release; the
	 * buffers are nulled so later reads return null.
	 */
	public static void stop() {
		if (null != recorder) {
			try {
				recorder.stop();
			} catch (IllegalStateException ex){
				ex.printStackTrace();
			}
			
			try {
				recorder.release();
			} catch (IllegalStateException ex){
				ex.printStackTrace();
			}
			recorder = null;
		}
		byteArray = null;
		shortArray = null;
		
	}
}
