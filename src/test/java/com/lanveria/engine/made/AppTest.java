package com.lanveria.engine.made;

import com.lanveria.engine.device.Device;
import com.lanveria.engine.shadows.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Launches the app as Android does; the engine calls the device layer on the started activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void launch() {
        // Clears the recorded engine calls so each test sees only its own.
        Engine.reset();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void finish() {
        // Tears the activity down in the same order Android does.
        controller.pause().stop().destroy();
    }

    /** Waits until what was posted to the Lua thread so far has run. */
    public static void drainLua() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The latch task runs only after everything posted before it, because the Lua thread runs
        // tasks in order.
        Device.getInstance().run_in_main_thread(done::countDown);
        // The 5 s bound turns a stuck Lua thread into a failure instead of a hang.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Runs what was posted to the UI thread, then what that posted to the Lua thread. */
    public static void drain() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        drainLua();
        // Runs what the Lua work posted back to the UI thread.
        ShadowLooper.idleMainLooper();
    }

    /** Runs body on the Lua thread, as the engine calls, while the UI thread runs; then drains both. */
    public static <T> T lua(Callable<T> body) throws Exception {
        FutureTask<T> task = new FutureTask<T>(body);
        Device.getInstance().run_in_main_thread(task);
        // The body may wait on the UI thread, which is this test thread, so the looper keeps
        // running for up to 500 × 10 ms.
        for (int i = 0; i < 500 && !task.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        drain();
        // Throws the body's exception wrapped in an ExecutionException.
        return task.get(1, TimeUnit.SECONDS);
    }

    public static void lua(Runnable body) throws Exception {
        lua(Executors.callable(body));
    }
}
