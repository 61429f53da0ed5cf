/*
 * Streams accelerometer readings straight to Device.nativeAccelerometerEvent on the listener's
 * HandlerThread, with no queue and no blocking loop. startAccelerometer creates the thread,
 * handler and listener once, and a non-null listener marks the session as active. onPause and
 * onResume unregister and re-register that listener. stopAccelerometer unregisters it, quits the
 * thread and clears the fields so a new start can rebuild them.
 */
package com.lanveria.engine.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

public class ShakeImpl {

	private static final int SAMPLING_US = 1000000;
	private static Sensor sensorDefault;
	private static SensorEventListener listener;
	private static HandlerThread handlerThread;
	private static Handler handler;
	/**
	 * Never reset, so later sessions keep measuring from the first event ever received.
	 */
	private static long startTime;
	private static int interval;

	ShakeImpl() {
	}

	public static void init() {

	}

	public static void onResume() {
		if (null != listener) {
			SensorManager manager = Device.getSensorManager();
			Sensor sensor = getSensor();
			manager.registerListener(listener, sensor, interval, handler);
		}
	}

	public static void onPause() {
		if (null != listener) {
			SensorManager manager = Device.getSensorManager();
			Sensor sensor = getSensor();
			manager.unregisterListener(listener, sensor);
		}
	}

	private static Sensor getSensor() {
		if (null == sensorDefault) {
			SensorManager manager = Device.getSensorManager();
			sensorDefault = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		return sensorDefault;
	}

	public static void startAccelerometer(final int frequency) {
		// Updated even while already running, but the new value only takes effect at the next
		// registration in onResume: 100 Hz gives 10000 µs.
		interval = (SAMPLING_US / frequency);
		if (null != listener) {
			return;
		}

		handlerThread = new HandlerThread("ShakeHandler");
		handlerThread.start();

		handler = new Handler(handlerThread.getLooper());

		listener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					float x = event.values[0] / 9.81f;
					float y = event.values[1] / 9.81f;
					float z = event.values[2] / 9.81f;
					// event.timestamp 的单位是纳秒，1000000000纳秒相当于1秒

					if (0 == startTime) {
						startTime = event.timestamp;
					}

					// Dividing by 1,000,000 yields milliseconds, so 500,000,000 ns gives 500.0;
					// SensorImpl uses seconds instead.
					double timestamp = (event.timestamp - startTime) / 1000000.0;
					Device.nativeAccelerometerEvent(x, y, z, timestamp);
				}
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};

		SensorManager manager = Device.getSensorManager();
		Sensor sensor = getSensor();
		manager.registerListener(listener, sensor, interval, handler);
	}

	public static void stopAccelerometer() {
		if (null != listener) {
			SensorManager manager = Device.getSensorManager();
			Sensor sensor = getSensor();
			manager.unregisterListener(listener, sensor);
			listener = null;

			// quit drops any sensor messages still queued on the handler.
			handlerThread.quit();
			handlerThread = null;
			handler = null;
		}
	}

}
