// Stand-in for the engine's native side of SensorImpl (see Engine).
package com.lanveria.engine.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lanveria.engine.device.SensorImpl", isInAndroidSdk = false)
public class ShadowSensorImpl {
    @Implementation
    protected static void nativeAccelerometerEvent(float x, float y, float z, double timestamp) {
        Engine.record("SensorImpl", "nativeAccelerometerEvent", x, y, z, timestamp);
    }
}
