/*
 * Robolectric tests of App: that starting the application stored device details and the version in
 * the "config" preferences and set a screen width, and that App's version comparison and money
 * helpers give the expected values.
 */
package com.cymerex.customteam_yjs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The start-up work and the money and version rules of App. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startUpStoresDeviceDetailsAndVersion() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        assertEquals(Build.VERSION.RELEASE, sp.getString("system_version_number", ""));
        assertEquals(Build.MODEL, sp.getString("mobile_phone_models", ""));
        assertEquals(Build.MANUFACTURER, sp.getString("handset_makers", ""));
        assertEquals("1.0", sp.getString("version_number", ""));
        assertFalse(App.screenWidth == 0);
    }

    @Test
    public void versionComparison() {
        // The asserts expect parts compared as numbers, not text, so 10 beats 9, and a missing
        // part to count as zero, so "1.0" equals "1.0.0".
        assertEquals(1, App.VersionComparison("1.0.10", "1.0.9"));
        assertEquals(1, App.VersionComparison("1.1", "1.0.9"));
        assertEquals(-1, App.VersionComparison("1.0", "1.0.1"));
        assertEquals(0, App.VersionComparison("1.0", "1.0.0"));
        assertEquals(0, App.VersionComparison("", "1.0"));
    }

    @Test
    public void moneyAndTenThousands() {
        assertEquals("0.00", App.formatMoney(0f));
        assertEquals("12.50", App.formatMoney(12.5f));
        assertEquals("0.10", App.formatMoney(0.1f));
        // Amounts in units of ten thousand to one decimal: 12345 / 10000 is 1.2345, expected as
        // 1.2; a delta of 0 demands an exact match.
        assertEquals(2.5, App.div(25000, 10000.0, 1), 0);
        assertEquals(1.2, App.div(12345, 10000.0, 1), 0);
    }
}
