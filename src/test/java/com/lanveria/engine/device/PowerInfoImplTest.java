/*
 * Feeds battery state through sticky ACTION_BATTERY_CHANGED broadcasts and through plain power
 * broadcasts, then checks the polled readings and the events PowerInfoImpl forwards once they are
 * enabled. The level is EXTRA_LEVEL over EXTRA_SCALE, with the scale always 100 here. The After
 * method turns all three events off, so later tests start with them disabled.
 */
package com.lanveria.engine.device;

import android.content.Intent;

import com.lanveria.engine.made.AppTest;
import com.lanveria.engine.shadows.Engine;

import org.junit.After;
import org.junit.Test;

import static android.content.Intent.*;
import static android.os.BatteryManager.*;
import static org.junit.Assert.*;

public class PowerInfoImplTest extends AppTest {
    void battery(int level, int status, int plugged) {
        // Sent sticky, so the last battery state stays available to the getters below even with no
        // receiver registered.
        activity.getApplication().sendStickyBroadcast(new Intent(ACTION_BATTERY_CHANGED)
                .putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_SCALE, 100)
                .putExtra(EXTRA_STATUS, status).putExtra(EXTRA_PLUGGED, plugged));
    }

    void send(String action) {
        activity.getApplication().sendBroadcast(new Intent(action));
    }

    static void enable(boolean on) throws Exception {
        lua(() -> {
            PowerInfoImpl.enablePowerConnectionEvent(on);
            PowerInfoImpl.enableLowPowerEvent(on);
            PowerInfoImpl.enableBatteryChangedEvent(on);
        });
    }

    @After
    public void switchOff() throws Exception {
        enable(false);
    }

    @Test
    public void readsStickyBatteryState() {
        battery(45, BATTERY_STATUS_FULL, BATTERY_PLUGGED_WIRELESS);
        // A level of 45 on a scale of 100 reads as 0.45.
        assertEquals(0.45f, PowerInfoImpl.getBatteryLevel(), 1e-6);
        // Status full counts as charging, and wireless counts as plugged.
        assertTrue(PowerInfoImpl.isCharging());
        assertTrue(PowerInfoImpl.isPlug());
        // Discharging with plugged 0 reads as neither charging nor plugged.
        battery(44, BATTERY_STATUS_DISCHARGING, 0);
        assertFalse(PowerInfoImpl.isCharging());
        assertFalse(PowerInfoImpl.isPlug());
    }

    @Test
    public void switchedOnEventsReachEngine() throws Exception {
        battery(45, BATTERY_STATUS_DISCHARGING, 0);
        enable(true);
        send(ACTION_POWER_CONNECTED);
        send(ACTION_POWER_DISCONNECTED);
        send(ACTION_BATTERY_LOW);
        send(ACTION_BATTERY_OKAY);
        battery(45, BATTERY_STATUS_CHARGING, 0);
        battery(50, BATTERY_STATUS_CHARGING, 0);
        drain();
        // Connected and disconnected map to Power[0, ...], and low and okay map to Power[1, ...].
        // Of the two battery broadcasts only the level change to 0.5 is reported, and the
        // status-only change at 45 is not.
        assertEquals("[Power[0, true], Power[0, false], Power[1, true], Power[1, false], BatteryChanged[0.5]]",
                Engine.calls().toString().replaceAll("PowerInfoImpl.native|Event", ""));
        enable(false);
        send(ACTION_POWER_CONNECTED);
        battery(60, BATTERY_STATUS_CHARGING, 0);
        drain();
        // After disabling, nothing is added to the five earlier calls.
        assertEquals(5, Engine.calls().size());
    }
}
