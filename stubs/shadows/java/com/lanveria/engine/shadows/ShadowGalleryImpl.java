// Stand-in for the engine's native side of GalleryImpl (see Engine).
package com.lanveria.engine.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lanveria.engine.device.GalleryImpl", isInAndroidSdk = false)
public class ShadowGalleryImpl {
    @Implementation
    protected static void nativeEvent(int state, String path) {
        Engine.record("GalleryImpl", "nativeEvent", state, path);
    }
}
