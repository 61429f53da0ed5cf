// Stand-in for the engine's native side of Device (see Engine).
package com.lanveria.engine.shadows;

import com.lanveria.engine.device.Device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each native call is only logged in Engine; no engine code runs.
 */
@Implements(value = Device.class, isInAndroidSdk = false)
public class ShadowDevice {
    @Implementation
    protected static void nativeProximityEvent(boolean near) {
        Engine.record("Device", "nativeProximityEvent", near);
    }

    @Implementation
    protected static void nativeStepCounterEvent(int pedometer) {
        Engine.record("Device", "nativeStepCounterEvent", pedometer);
    }

    @Implementation
    protected static void nativeAccelerometerEvent(float x, float y, float z, double timeStamp) {
        Engine.record("Device", "nativeAccelerometerEvent", x, y, z, timeStamp);
    }
}
