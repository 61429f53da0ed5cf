package com.lanveria.engine.made;

/**
 * JNI bridge to the engine's Lua VM. A Lua function is held by an integer id; the Java side
 * retains an id while it keeps it for a later call and releases it when done.
 */
public class GhostLib {
    public static native int callLuaIdWithArgs(int luaId, String args);

    /**
     * Pair each retain with exactly one release.
     */
    public static native void retainLuaId(int luaId);

    public static native void releaseLuaId(int luaId);
}
