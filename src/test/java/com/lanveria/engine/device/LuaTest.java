package com.lanveria.engine.device;

import com.lanveria.engine.made.AppTest;
import com.lanveria.engine.shadows.Engine;

import org.junit.Before;

public abstract class LuaTest extends AppTest {
    /** The Engine log outlives a test (ShadowDevice's resetter is never run). */
    @Before
    public void clearLog() {
        Engine.reset();
    }

    /** Runs r on the Lua thread, as the engine calls, then what it posts. */
    static void lua(Runnable r) throws InterruptedException {
        Device.getInstance().run_in_main_thread(r);
        drain();
    }
}
