package com.lanveria.engine.device;

import com.lanveria.engine.made.AppTest;

public abstract class LuaTest extends AppTest {
    /** Runs r on the Lua thread, as the engine calls, then what it posts. */
    static void lua(Runnable r) throws InterruptedException {
        Device.getInstance().run_in_main_thread(r);
        drain();
    }
}
