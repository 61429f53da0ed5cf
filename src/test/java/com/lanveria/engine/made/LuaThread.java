package com.lanveria.engine.made;

import com.lanveria.engine.device.Device;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.*;

/** Runs engine calls on the Lua thread while the UI thread idles. */
public class LuaThread {
    public static <T> T call(Callable<T> body) throws Exception {
        FutureTask<T> task = new FutureTask<T>(body);
        Device.getInstance().run_in_main_thread(task);
        for (int i = 0; i < 500 && !task.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        return task.get(1, TimeUnit.SECONDS);
    }

    public static void run(Runnable body) throws Exception {
        call(Executors.callable(body));
    }
}
