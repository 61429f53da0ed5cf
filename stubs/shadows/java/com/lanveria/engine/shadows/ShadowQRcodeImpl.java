// Stand-in for the engine's native side of QRcodeImpl (see Engine).
package com.lanveria.engine.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lanveria.engine.device.QRcodeImpl", isInAndroidSdk = false)
public class ShadowQRcodeImpl {
    @Implementation
    protected static void nativeEvent(int state, String text) {
        Engine.record("QRcodeImpl", "nativeEvent", state, text);
    }
}
