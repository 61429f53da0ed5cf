/*
 * Seeds Robolectric shadows with a phone number, a Bluetooth name, storage and memory figures and
 * a step-counter feature. It then reads each fact back through Device on the Lua thread and
 * compares them all in one list. The de-rAT qualifier sets the language and country, and a later
 * change of screen qualifiers feeds isTablet and getInches.
 */
package com.lanveria.engine.made;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.util.*;

import static com.lanveria.engine.device.Device.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "de-rAT")
public class DeviceFactsTest extends AppTest {
    @Test
    public void facts() throws Exception {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number("5550100");
        BluetoothAdapter.getDefaultAdapter().setName("phone");
        // Stats are total, free and available blocks; the expected byte counts are blocks times
        // 4096, e.g. 1000 × 4096 = 4096000 total and 400 × 4096 = 1638400 available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 400);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 3000, 900, 800);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);

        // Argument 1 reads the data directory's stats and 2 the external storage's, as the
        // expected values show, and getInches is compared in rounded hundredths, so 355 means
        // 3.55.
        assertEquals(asList("5550100", "phone", new WebView(activity).getSettings().getUserAgentString(),
                "de-AT", "AT", TimeZone.getDefault().getID(), "com.lanveria.bazilua", "500", "v2.5",
                4096000L, 1638400L, 12288000L, 3276800L, 4L << 30, 1L << 30, true, false, false, 355L),
                lua(() -> asList(getPhoneNumber(), getDeviceName(), getUserAgent(),
                        getCurrentLanguage(), getCurrentCountry(), getTimeZone(),
                        getPackageName(), getVersionCode(), getVersionName(),
                        getStorageMax(1), getStorageAvailable(1), getStorageMax(2), getStorageAvailable(2),
                        getMemoryMax(), getMemoryAvailable(), hasStepCounter(), hasProximity(),
                        isTablet(), Math.round(getInches() * 100))));
        String uuid = lua(() -> getUUID());
        assertEquals(uuid, UUID.fromString(uuid).toString());
        // A second call gives a different UUID, so the value is not kept between calls.
        assertNotEquals(uuid, getUUID());

        // An 800 by 1280 dp screen makes isTablet true and raises getInches to 9.43.
        RuntimeEnvironment.setQualifiers("+w800dp-h1280dp");
        assertEquals(asList(true, 943L), lua(() -> asList(isTablet(), Math.round(getInches() * 100))));
    }
}
