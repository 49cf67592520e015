/*
 * Tests cover the lock screen chain. ControlCenterService starts ScreenOnOffService, which starts
 * LockScreenActivity on screen off only while the lock switch is on. LockScreenActivity is a
 * two-page ViewPager that opens on page 1, showing time, date and battery data. A swipe to page 0
 * closes it. Its settings button opens SettingLockScreenActivity, whose row toggles the switch in
 * the checkbox and both preference stores.
 */
package com.calrinia.iosphonex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.database.SharedPreferenceUtils;
import com.calrinia.iosphonex.service.ControlCenterService;
import com.calrinia.iosphonex.view.textview.TvRobotoMedium;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private LockScreenActivity openLockScreen() {
        // Idles the main looper after setup, so work the activity posted while opening has run
        // before assertions.
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void screenOffStartsLockScreenOnlyWithSwitchOn() {
        // the control center service starts the screen service (it then stops: no overlay access)
        Robolectric.buildService(ControlCenterService.class).create().startCommand(0, 1);
        // The first service started must be ScreenOnOffService.
        Intent screenService = shadowOf(app).getNextStartedService();
        assertEquals(ScreenOnOffService.class.getName(), screenService.getComponent().getClassName());
        // The screen-off broadcasts below are still expected to reach this service's receiver
        // after it stops.
        Robolectric.buildService(ScreenOnOffService.class, screenService).create().startCommand(0, 1);

        // With the switch on, a single screen off must start the lock screen. The start must carry
        // FLAG_ACTIVITY_NEW_TASK, because it comes from a service, not an activity.
        AppPreferencesUtils.setScreenLock(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With the switch off, the same broadcast must start nothing.
        AppPreferencesUtils.setScreenLock(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockScreenShowsClockAndBattery() {
        LockScreenActivity activity = openLockScreen();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // one child per page, opening on the lock page
        assertEquals(2, pager.getChildCount());
        assertEquals(1, pager.getCurrentItem());

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 76).putExtra("temperature", 315).putExtra("voltage", 3800));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("76%", ((TextView) activity.findViewById(R.id.fragment_lockscreen_tvBattery)).getText().toString());
        assertEquals("31°C", ((TextView) activity.findViewById(R.id.tvTemp)).getText().toString());
        assertEquals("3.80V", ((TextView) activity.findViewById(R.id.tvVol)).getText().toString());
        // The time is checked only by its HH:MM shape, since its value depends on the clock.
        assertTrue(((TextView) activity.findViewById(R.id.fragment_lockscreen_tvTime)).getText().toString().matches("\\d\\d:\\d\\d"));
        TvRobotoMedium date = activity.findViewById(R.id.fragment_lockscreen_tvDate);
        assertFalse(date.getText().toString().isEmpty());
    }

    @Test
    public void swipeToEmptyPageUnlocks() {
        LockScreenActivity activity = openLockScreen();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        long t = SystemClock.uptimeMillis();
        // Ten moves at mid-height, each width/12 further right, then an up at 10 + 10/12 of the
        // width. Dragging left to right turns the pager back to page 0.
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * pager.getWidth() / 12f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10 + pager.getWidth() * 10 / 12f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // Reaching page 0 must finish the activity.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingButtonOpensSettingWhoseRowTogglesSwitch() {
        LockScreenActivity activity = openLockScreen();
        activity.findViewById(R.id.fragment_lockscreen_bt_setting_container).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingLockScreenActivity.class.getName(), started.getComponent().getClassName());

        SettingLockScreenActivity setting = Robolectric.buildActivity(SettingLockScreenActivity.class, started).setup().get();
        CheckBox checkBox = setting.findViewById(R.id.activity_setting_lockscreen_checkbox);
        // The starting state is read first, because it depends on what is already stored. Every
        // check below expects the opposite: the checkbox, AppPreferencesUtils, the
        // "is_lock_screen" key in SharedPreferenceUtils and the first text view's enabled state.
        boolean before = checkBox.isChecked();
        setting.findViewById(R.id.activity_setting_lockscreen_container).performClick();

        assertEquals(!before, checkBox.isChecked());
        assertEquals(!before, AppPreferencesUtils.isScreenLock(app));
        assertEquals(!before, SharedPreferenceUtils.getInstance(app).getBoolean("is_lock_screen", true));
        assertEquals(!before, setting.findViewById(R.id.activity_setting_lockscreen_tv_first).isEnabled());
    }
}
