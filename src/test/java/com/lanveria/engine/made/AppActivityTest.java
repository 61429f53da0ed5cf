/*
 * Checks that the launched AppActivity is the instance the device layer uses, that posted work
 * runs on a separate thread named LuaThread, and that activity and permission results are passed
 * on to Device.
 */
package com.lanveria.engine.made;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.lanveria.engine.device.Device;
import com.lanveria.engine.shadows.Engine;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppActivityTest extends AppTest {
    @Test
    public void startJoinsDeviceAndRunsEngineCallsOnLuaThread() throws Exception {
        assertSame(activity, AppActivity.getInstance());
        assertSame(activity, Device.getActivity());

        final AtomicReference<Thread> ran = new AtomicReference<Thread>();
        // run_in_main_thread posts to the engine's thread; the assertions show the task runs on a
        // thread named LuaThread, not on the test thread.
        Device.getInstance().run_in_main_thread(() -> ran.set(Thread.currentThread()));
        drainLua();
        assertEquals("LuaThread", ran.get().getName());
        assertNotEquals(Thread.currentThread(), ran.get());
    }

    @Test
    public void activityAndPermissionResultsReachDevice() throws Exception {
        // A camera activity is registered for the capture intent, so openCamera finds a handler
        // and starts it for a result.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Device.openCamera(1, 10, 10, Device.IMAGE_PNG, 90, activity.getCacheDir().getPath(), false);

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data becomes one CameraImpl nativeEvent with arguments 0 and
        // an empty string, once the Lua thread has run.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        drainLua();
        List<Engine.Call> events = Engine.calls("CameraImpl", "nativeEvent");
        assertEquals(1, events.size());
        assertArrayEquals(new Object[]{0, ""}, events.get(0).args);

        // Device claims request code 200 and not 201, even with empty permission and result
        // arrays.
        assertTrue(Device.getInstance().onRequestPermissionsResult(200, new String[0], new int[0]));
        assertFalse(Device.getInstance().onRequestPermissionsResult(201, new String[0], new int[0]));
    }
}
