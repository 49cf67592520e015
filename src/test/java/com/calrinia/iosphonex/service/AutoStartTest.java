/*
 * Checks, under Robolectric, that the boot receiver AutoStart starts ControlCenterService with the
 * start-foreground action when the stored "is_enable" flag is true, and starts nothing when it is
 * false. Each test writes the flag through the AppPreferencesUtils singleton, delivers a
 * BOOT_COMPLETED intent straight to onReceive, then reads the started-service queue that the
 * shadow application keeps.
 */
package com.calrinia.iosphonex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calrinia.iosphonex.database.AppPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overlay access is granted before each test, so only the stored flag differs between the
        // two cases.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void bootStartsTheServiceWhenEnabled() {
        AppPreferencesUtils.getInstance(app).setBoolean("is_enable", true);
        new AutoStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ControlCenterService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.cc.foregroundservice.action.sta.rtforeground", started.getAction());
    }

    @Test
    public void bootStartsNothingWhenDisabled() {
        AppPreferencesUtils.getInstance(app).setBoolean("is_enable", false);
        new AutoStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // getNextStartedService returns null when the queue is empty, which here means the
        // receiver started no service at all.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
