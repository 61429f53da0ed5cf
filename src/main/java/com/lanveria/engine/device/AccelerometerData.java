package com.lanveria.engine.device;

/**
 * One accelerometer sample in g, with its time in seconds since the first sample.
 */
class AccelerometerData {
	public float x;
	public float y;
	public float z;
	/**
	 * A double keeps small steps between samples exact long after the first sample.
	 */
	public double timestamp;
}
