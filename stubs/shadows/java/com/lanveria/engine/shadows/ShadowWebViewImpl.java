// Stand-in for the engine's native side of WebViewImpl (see Engine).
package com.lanveria.engine.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both native calls are only logged in Engine.
 */
@Implements(className = "com.lanveria.engine.device.WebViewImpl", isInAndroidSdk = false)
public class ShadowWebViewImpl {
    @Implementation
    protected static void nativeJsCall(int id, byte[] data) {
        Engine.record("WebViewImpl", "nativeJsCall", id, data);
    }

    @Implementation
    protected static void nativeEvent(int id, int cmd) {
        Engine.record("WebViewImpl", "nativeEvent", id, cmd);
    }
}
