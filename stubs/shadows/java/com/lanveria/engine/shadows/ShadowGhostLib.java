// Stand-in for the engine's Lua bridge (see Engine): calls are recorded, retains counted per id,
// and a call to a Lua id answers 1, as a Lua function that returned true.
package com.lanveria.engine.shadows;

import com.lanveria.engine.made.GhostLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GhostLib.class, isInAndroidSdk = false)
public class ShadowGhostLib {
    @Implementation
    protected static int callLuaIdWithArgs(int luaId, String args) {
        Engine.record("GhostLib", "callLuaIdWithArgs", luaId, args);
        return 1;
    }

    @Implementation
    protected static void retainLuaId(int luaId) {
        Engine.record("GhostLib", "retainLuaId", luaId);
        Engine.retain(luaId, 1);
    }

    @Implementation
    protected static void releaseLuaId(int luaId) {
        Engine.record("GhostLib", "releaseLuaId", luaId);
        Engine.retain(luaId, -1);
    }
}
