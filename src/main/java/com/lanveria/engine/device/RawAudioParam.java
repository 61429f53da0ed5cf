package com.lanveria.engine.device;

/**
 * A supported raw audio format: channels is a count (1 or 2), bitsPerSample 8 or 16, and
 * minBufferSize is in bytes.
 */
public class RawAudioParam {
	public int sampleRate;
	public int channels;
	public int bitsPerSample;
	/**
	 * Bytes per frame are channels * bitsPerSample / 8, so stereo at 16 bits gives 4.
	 */
	public int minBufferSize;
}
