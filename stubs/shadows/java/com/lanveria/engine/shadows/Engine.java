// Stand-in for the engine's native library (Lua VM and renderer), which is not rebuilt here. The
// Robolectric shadows in this package implement every native method of the project and record
// each call in one log, for tests to read (AppTest clears it as each test starts).
package com.lanveria.engine.shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Engine {
    /** One native call: the declaring class's simple name, the method and its arguments. */
    public static class Call {
        public final String cls;
        public final String method;
        public final Object[] args;
        public final String thread;

        Call(String cls, String method, Object[] args) {
            this.cls = cls;
            this.method = method;
            this.args = args;
            this.thread = Thread.currentThread().getName();
        }

        @Override
        public String toString() {
            return cls + "." + method + Arrays.deepToString(args);
        }
    }

    private static final List<Call> calls = new ArrayList<Call>();
    /** GhostLib's retain count per Lua id. */
    private static final Map<Integer, Integer> retained = new HashMap<Integer, Integer>();

    static synchronized void record(String cls, String method, Object... args) {
        calls.add(new Call(cls, method, args));
        Engine.class.notifyAll();
    }

    static synchronized void retain(int luaId, int delta) {
        Integer count = retained.get(luaId);
        retained.put(luaId, (count == null ? 0 : count) + delta);
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<Call>(calls);
    }

    /** The calls of one native method, e.g. calls("Device", "nativeProximityEvent"). */
    public static synchronized List<Call> calls(String cls, String method) {
        List<Call> found = new ArrayList<Call>();
        for (Call call : calls) {
            if (call.cls.equals(cls) && call.method.equals(method)) {
                found.add(call);
            }
        }
        return found;
    }

    /** Waits up to timeoutMillis for the given number of calls of one native method. */
    public static synchronized List<Call> await(String cls, String method, int count, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (calls(cls, method).size() < count && System.currentTimeMillis() < end) {
            Engine.class.wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return calls(cls, method);
    }

    public static synchronized int retainCount(int luaId) {
        Integer count = retained.get(luaId);
        return count == null ? 0 : count;
    }

    public static synchronized void reset() {
        calls.clear();
        retained.clear();
    }
}
