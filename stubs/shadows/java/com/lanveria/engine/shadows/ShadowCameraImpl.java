// Stand-in for the engine's native side of CameraImpl (see Engine).
package com.lanveria.engine.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lanveria.engine.device.CameraImpl", isInAndroidSdk = false)
public class ShadowCameraImpl {
    @Implementation
    protected static void nativeEvent(int state, String path) {
        Engine.record("CameraImpl", "nativeEvent", state, path);
    }
}
