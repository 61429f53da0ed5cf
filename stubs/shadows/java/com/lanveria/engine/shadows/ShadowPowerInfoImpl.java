// Stand-in for the engine's native side of PowerInfoImpl (see Engine).
package com.lanveria.engine.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both power events are only logged in Engine, nothing more.
 */
@Implements(className = "com.lanveria.engine.device.PowerInfoImpl", isInAndroidSdk = false)
public class ShadowPowerInfoImpl {
    @Implementation
    protected static void nativeBatteryChangedEvent(float value) {
        Engine.record("PowerInfoImpl", "nativeBatteryChangedEvent", value);
    }

    @Implementation
    protected static void nativePowerEvent(int event, boolean connectStatus) {
        Engine.record("PowerInfoImpl", "nativePowerEvent", event, connectStatus);
    }
}
