// Stand-in for the engine's native side of DialogImpl (see Engine).
package com.lanveria.engine.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lanveria.engine.device.DialogImpl", isInAndroidSdk = false)
public class ShadowDialogImpl {
    @Implementation
    protected static void nativeEvent(int id, int buttonIndex) {
        Engine.record("DialogImpl", "nativeEvent", id, buttonIndex);
    }
}
