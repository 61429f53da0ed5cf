/*
 * Drives accelerometer, step counter and proximity sensors with shadowed SensorManager events, and
 * checks what reaches the engine's native methods and on which thread. Each motion case enables
 * the event on the Lua thread, sends two readings, and records the first two native calls with
 * their thread names. It then counts listeners across a pause and resume and again after
 * disabling. The accelerometer case also runs SensorImpl's blocking catch loop on its own thread
 * and checks that releaseAccelerometer ends it, including a release that races the start of the
 * loop.
 */
package com.lanveria.engine.device;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import com.lanveria.engine.made.*;
import com.lanveria.engine.shadows.Engine;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.util.Arrays;
import java.util.function.Consumer;

import static android.content.pm.PackageManager.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MotionTest extends AppTest {
    private ShadowSensorManager sensors;
    private Sensor sensor;

    /**
     * Declares the hardware feature and adds one sensor of the given type with maximum range 5,
     * which the proximity case sends as its far reading.
     */
    private void sensor(int type, String feature) {
        shadowOf(activity.getPackageManager()).setSystemFeature(feature, true);
        sensors = shadowOf(activity.getSystemService(SensorManager.class));
        sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setMaximumRange(5);
        sensors.addSensor(sensor);
    }

    // readings 0.5 s apart, from at/2 s on
    private void send(long at, float[]... readings) {
        for (float[] values : readings)
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(at++ * 500_000_000L).build());
    }

    // first 2 calls: arguments, thread
    private String events(String cls, String method) throws Exception {
        String got = "";
        // Waits up to 5 s for two calls and appends each call's arguments followed by its thread
        // name.
        for (Engine.Call call : Engine.await(cls, method, 2, 5000)) got += Arrays.toString(call.args) + call.thread;
        return got;
    }

    // listeners after a pause, then a resume
    private String pauseResume() {
        controller.pause();
        int paused = sensors.getListeners().size();
        controller.resume();
        // Gives two digits: the listener count while paused, then the count after resume, for
        // example " 01".
        return " " + paused + sensors.getListeners().size();
    }

    // enable, two readings, pause, resume, disable
    private String motion(int type, String feature, Consumer<Boolean> enable, String method, float[]... readings)
            throws Exception {
        sensor(type, feature);
        lua(() -> enable.accept(true));
        send(2, readings);
        String got = events("Device", method) + pauseResume();
        lua(() -> enable.accept(false));
        // The last digit is the number of listeners left after disabling.
        return got + sensors.getListeners().size();
    }

    @Test
    public void shake() throws Exception {
        String sensorThread = Thread.currentThread().getName(); // the shadow sends events on the caller's thread
        // Readings are divided by 9.81, so 9.81, 0, -9.81 becomes 1, 0, -1. The fourth value is 0
        // for the first reading and 500 for the second, which was sent 0.5 s later. Events arrive
        // on the sensor's thread, and the listener is removed while paused and added back on
        // resume.
        assertEquals("[1.0, 0.0, -1.0, 0.0]" + sensorThread + "[0.0, 2.0, 0.0, 500.0]" + sensorThread + " 010",
                motion(Sensor.TYPE_ACCELEROMETER, FEATURE_SENSOR_ACCELEROMETER, on -> Device.enableShakeEvent(on, 50),
                        "nativeAccelerometerEvent", new float[]{9.81f, 0, -9.81f}, new float[]{0, 19.62f, 0}));
    }

    @Test
    public void stepCounter() throws Exception {
        // The first reading is the baseline; the listener stays through a pause.
        assertEquals("[1]LuaThread[12]LuaThread 110", motion(Sensor.TYPE_STEP_COUNTER, FEATURE_SENSOR_STEP_COUNTER,
                Device::enableStepCounterEvent, "nativeStepCounterEvent", new float[]{1}, new float[]{12}));
    }

    @Test
    public void proximity() throws Exception {
        // Reading 0 is below the maximum range of 5 and reports true, while reading 5 equals it
        // and reports false.
        assertEquals("[true]LuaThread[false]LuaThread 010", motion(Sensor.TYPE_PROXIMITY, FEATURE_SENSOR_PROXIMITY,
                Device::enableProximityEvent, "nativeProximityEvent", new float[]{0}, new float[]{5}));
    }

    @Test
    public void accelerometer() throws Exception {
        sensor(Sensor.TYPE_ACCELEROMETER, FEATURE_SENSOR_ACCELEROMETER);
        // catchAccelerometer blocks, so it runs on a thread named Engine while the test polls
        // until its listener is registered.
        Thread engine = new Thread(() -> SensorImpl.catchAccelerometer(50), "Engine");
        engine.start();
        while (sensors.getListeners().isEmpty()) Thread.sleep(5);
        // Sent at 3 s, and reported as 0, 0, 1 with 0 as the fourth value.
        send(6, new float[]{0, 0, 9.81f});
        String got = pauseResume();
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180); // upside down
        // With the display at 180 degrees, x and y come back negated (9.81 and 19.62 give -1 and
        // -2), and the fourth value is 0.5 for a reading 0.5 s after the previous one.
        send(7, new float[]{9.81f, 19.62f, 0});
        got += events("SensorImpl", "nativeAccelerometerEvent");
        lua(SensorImpl::releaseAccelerometer);
        engine.join(5000);
        // After the release the loop thread must have ended with no listener left, giving
        // "false0".
        got += engine.isAlive() + "" + sensors.getListeners().size();

        Thread again = new Thread(() -> SensorImpl.catchAccelerometer(50));
        // Keeps calling release until the second loop thread exits, so the release thread ending
        // within 5 s shows the loop did stop.
        Thread release = new Thread(() -> { while (again.isAlive()) SensorImpl.releaseAccelerometer(); });
        again.start();
        release.start(); // as soon as the loop starts, before its first wait
        release.join(5000);
        assertEquals(" 01[0.0, 0.0, 1.0, 0.0]Engine[-1.0, -2.0, 0.0, 0.5]Enginefalse0false", got + release.isAlive());
    }
}
