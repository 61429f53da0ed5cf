/*
 * Feeds accelerometer samples to native code from a loop that runs on, and blocks, whichever
 * thread calls catchAccelerometer until it is released. A listener on a separate HandlerThread
 * converts each event to g units, remaps the axes to the display rotation, stamps it in seconds
 * since the first event and queues it under syncThread. The loop wakes and drains the queue into
 * nativeAccelerometerEvent. onPause, onResume and releaseAccelerometer talk to the loop through
 * ask/is flag pairs under the same lock and wait until the loop acknowledges. A non-zero threadId
 * marks a running loop.
 */
package com.lanveria.engine.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;

class SensorImpl {
	
	/**
	 * Microseconds per second: at 50 Hz, interval becomes 20000 µs, which is passed to
	 * registerListener as the sampling period.
	 */
	private static final int SAMPLING_US = 1000000;
	
	private static Sensor sensorDefault;
	
	private static int interval;
	
    /**
     * Set only when releaseAccelerometer runs on the loop's own thread, e.g. from inside
     * nativeAccelerometerEvent; the loop checks it after draining a batch.
     */
    private static boolean askExit = false;
    private static boolean hasData = false;
	
	/**
	 * In each pair, the requester sets ask and the loop sets is, then notifies.
	 */
	private static boolean askThreadExit = false;
	private static boolean isThreadExit = false;
	
	private static boolean askThreadPause = false;
	private static boolean isThreadPause = false;
	
	private static Object syncThread = new Object();
	
	/**
	 * Volatile because other threads read it without the lock in their early checks.
	 */
	private static volatile long threadId = 0;
	/**
	 * init does not reset this, so later sessions measure time from the first event ever received.
	 */
	private static long startTime;
	
	public static void init(){
    	threadId = 0;
    	hasData = false;
		askExit = false;
		isThreadExit = false;
		askThreadExit = false;
		askThreadPause = false;
		isThreadPause = false;
	}
	
    /**
     * Forcing isThreadPause to true guarantees the loop sees ask differ from is. The loop
     * therefore always acknowledges, re-registering the listener and clearing isThreadPause, which
     * ends this wait even when no pause came first.
     */
    public static void onResume() {
		if (0 < threadId) {
			Log.e("Sensor " + Thread.currentThread().getName(), "onResume begin");
			synchronized (syncThread) {
				askThreadPause = false;
				isThreadPause = true;
				syncThread.notifyAll();	
				while(isThreadPause){
					try {
						syncThread.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
			Log.e("Sensor " + Thread.currentThread().getName(), "onResume end");
		}
    }

    /**
     * Returns only after the loop has unregistered the listener.
     */
    public static void onPause() {
		if (0 < threadId) {
			Log.e("Sensor " + Thread.currentThread().getName(), "onPause begin");
			synchronized (syncThread) {
				askThreadPause = true;
				syncThread.notifyAll();
				while(!isThreadPause){
					try {
						syncThread.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
			Log.e("Sensor " + Thread.currentThread().getName(), "onPause end");
		}
    }
    
    /**
     * Cached on first use; getDefaultSensor yields null when the device has no accelerometer.
     */
    private static Sensor getSensor(){
    	if(null == sensorDefault){
    		SensorManager manager = Device.getSensorManager();
    		sensorDefault = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    	}
    	
    	return sensorDefault;
    }
    
    /**
     * Returns at once when the feature is absent or a loop is running. frequency must be non-zero,
     * or the interval division throws.
     */
    public static void catchAccelerometer(final int frequency) {
    	
    	if(!Device.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)){
    		return ;
    	}
    	
		if (0 < threadId) {
			return;
		}
    	
		Log.e("Sensor " + Thread.currentThread().getName(), "catchAccelerometer start");
		
		init();
		// Recorded before the loop starts, so a releaseAccelerometer issued from this same thread
		// is recognized.
		threadId = Thread.currentThread().getId();
		
		interval = (SAMPLING_US / frequency);
    	
		// Events arrive on this separate thread, so the loop thread can wait without blocking
		// delivery.
		HandlerThread handlerThread = new HandlerThread("SensorHandler");
		handlerThread.start();
		
		Handler accelerometerHandler = new Handler(handlerThread.getLooper());
		
		final ArrayList<AccelerometerData> accData = new ArrayList<AccelerometerData>();
		
    	SensorEventListener listener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					// Dividing by 9.81 gives g units: a reading of 9.81 m/s² becomes 1.0.
					float x = event.values[0] / 9.81f;
					float y = event.values[1] / 9.81f;
					float z = event.values[2] / 9.81f;

					// event.timestamp 的单位是纳秒，1000000000纳秒相当于1秒
					if (0 == startTime) {
						startTime = event.timestamp;
					}

					// Seconds since the first event: 500,000,000 ns later gives 0.5.
					double timestamp = (event.timestamp - startTime) / 1000000000.0;
					
					// Queried on every event, so a change of rotation applies to the next sample.
					int rotation = ((WindowManager) Device.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
					
					// The original x is kept intact because the new y needs it. At ROTATION_90,
					// raw x=0.2 and y=0.5 become x=-0.5 and y=0.2.
					float xNew = x;
					// The axes follow the display: each rotation away from ROTATION_0 turns them by
					// its own angle.
					if (Surface.ROTATION_90 == rotation) {
						xNew = -y;	
						y = x;
					}else if (Surface.ROTATION_270 == rotation) {
						xNew = y;
						y = -x;
					}else if (Surface.ROTATION_180 == rotation) {
						xNew = -x;
						y = -y;
					}
					
					AccelerometerData data = new AccelerometerData();
					data.x = xNew;
					data.y = y;
					data.z = z;
					data.timestamp = timestamp;
					
					// Setting hasData under the lock lets the loop's wait condition see the
					// sample.
					synchronized (syncThread) {
						accData.add(data);
						hasData = true;
						syncThread.notifyAll();	
					}
				}
			}
			
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
			}
		};
		
		SensorManager manager = Device.getSensorManager();
		Sensor sensor = getSensor();
		manager.registerListener(listener, sensor, interval, accelerometerHandler);
		
		while(true){
			synchronized (syncThread) {
				// Every notify wakes this wait, whether from new data, a pause or resume request,
				// or an exit request; the flags below decide which one it was. It waits only while
				// none of them is pending: a request or sample that came before this thread first
				// reached the wait, e.g. a releaseAccelerometer right after the start, would
				// otherwise have its notify lost and its caller blocked for good.
				while (!askThreadExit && askThreadPause == isThreadPause && !hasData) {
					try {
						syncThread.wait();
					} catch (InterruptedException e) {

					}
				}
				
				// isThreadExit is set and notified under the lock, which wakes the thread blocked
				// in releaseAccelerometer.
				if(askThreadExit){
					askThreadExit = false;
					isThreadExit = true;
					Log.e("Sensor " + Thread.currentThread().getName(), "exit2");
					manager.unregisterListener(listener);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
						if(handlerThread.isAlive()){
							handlerThread.quitSafely();
						}
					}
					// Cleared under the lock before the releaser wakes: cleared after it, a
					// catchAccelerometer or onPause just after releaseAccelerometer returned still
					// saw the old loop, and returned at once or waited for good.
					threadId = 0;
					syncThread.notifyAll();	
					break;
				}else{
					// Copies the request into isThreadPause, unregisters or re-registers the
					// listener, and wakes the waiter in onPause or onResume.
					if(askThreadPause != isThreadPause){
						isThreadPause = askThreadPause;
						if(isThreadPause) {
							Log.e("Sensor " + Thread.currentThread().getName(), "pause");
							manager.unregisterListener(listener);
						}else{
							Log.e("Sensor " + Thread.currentThread().getName(), "resume");
							manager.registerListener(listener, sensor, interval, accelerometerHandler);
						}
						syncThread.notifyAll();	
					}
				}

				// Native delivery happens while syncThread is held, so the listener thread blocks
				// on adding new samples until the batch finishes.
				if(hasData){
					for (int i = 0; i < accData.size(); i++) {
						AccelerometerData data = accData.get(i);
						nativeAccelerometerEvent(data.x, data.y, data.z, data.timestamp);
					}
					accData.clear();
					hasData = false;

					// Neither isThreadExit nor a notify is needed here, because the requester is
					// this same thread and is not waiting.
					if (askExit) {
						Log.e("Sensor " + Thread.currentThread().getName(), "exit");
						manager.unregisterListener(listener);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							if (handlerThread.isAlive()) {
								handlerThread.quitSafely();
							}
						}
						threadId = 0;
						break;
					}
					syncThread.notifyAll();
				}
			}
		}
		
		// threadId was cleared inside the loop; clearing it here could clear a new loop's id.
		Log.e("Sensor " + Thread.currentThread().getName(), "catchAccelerometer stop");
    }
    
    /**
     * Called from another thread, this sets askThreadExit and blocks until the loop confirms.
     * Called from the loop's thread, it only flags askExit, and the loop exits after the current
     * batch.
     */
    public static void releaseAccelerometer() {
    	if(0 == threadId){
    		return;
    	}
    	
		Log.e("Sensor " + Thread.currentThread().getName(), "releaseAccelerometer begin");
		if(Thread.currentThread().getId() == threadId){
			askExit = true;
		}else{
			synchronized (syncThread) {
				askThreadExit = true;
				syncThread.notifyAll();	
				
				while(!isThreadExit){
					try {
						syncThread.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}
		Log.e("Sensor " + Thread.currentThread().getName(), "releaseAccelerometer end");
    }

    /**
     * Receives x, y and z in g and the timestamp in seconds.
     */
    static native void nativeAccelerometerEvent(float x, float y, float z, double timestamp);
}
