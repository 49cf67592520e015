/*
 * Robolectric tests drive the app's start. Without overlay access, SplashActivity hands off to
 * PermissionActivity. Once overlay and notification-listener access are both present,
 * PermissionActivity moves on to MainActivity. MainActivity then shows values read from the two
 * preference stores. setUp clears both store singletons, so each test's writes land in that test's
 * Application. grantAccess sets the two access conditions the gate checks. Most tests call it
 * before building an activity, but the relaunch test calls it only after the taps.
 */
package com.calrinia.iosphonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.calrinia.iosphonex.activity.MainActivity;
import com.calrinia.iosphonex.activity.PermissionActivity;
import com.calrinia.iosphonex.activity.SplashActivity;
import com.calrinia.iosphonex.database.ACTION;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.database.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The launcher start: SplashActivity, the PermissionActivity gate, and MainActivity showing the
 * stored values.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Reassigned in each setUp, so helpers and assertions always use the current test's
     * Application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The stores are process-wide singletons: drop the ones bound to an earlier test's app.
        ReflectionHelpers.setStaticField(AppPreferencesUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(SharedPreferenceUtils.class, "instance", null);
    }

    /**
     * Meets both conditions at once: the shadow's overlay permission is turned on, and the secure
     * setting for enabled notification listeners gets a "package/class" entry naming a listener in
     * this package.
     */
    private void grantAccess() {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.calrinia.iosphonex.Listener");
    }

    @Test
    public void splashGoesToPermissionScreenWithoutOverlayAccess() {
        // setup() runs create, start and resume. With no access granted, the splash must start
        // PermissionActivity and finish itself in that pass.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so whatever that intent carries reaches the
        // permission screen as it would on a device.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        // Runs anything posted up to 2 seconds ahead. The screen must still be open and showing
        // the draw-overlay title, because overlay access is still missing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(permission.isFinishing());
        assertEquals(app.getString(R.string.permision_activity_draw_title),
                ((TextView) permission.findViewById(R.id.activity_permission_tvTitle)).getText().toString());
    }

    @Test
    public void permissionScreenGoesOnToMainOnceAccessIsGranted() throws InterruptedException {
        grantAccess();
        // Both accesses are granted up front, so the screen finishes during setup instead of
        // showing a step.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertTrue(permission.isFinishing());
        // startHome starts MainActivity from a worker thread.
        Intent next = null;
        // Polls up to 50 times at 20 ms, about one second, for the start made off the main thread.
        // The intent is read from the application's shadow.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(20);
            next = shadowOf(app).getNextStartedActivity();
        }
        // If nothing arrived in time, next is still null and this line throws a
        // NullPointerException instead of failing the assertion.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Getting past the gate must also clear the first-splash flag.
        assertFalse(AppPreferencesUtils.isFirstSplash(app));
    }

    @Test
    public void notificationOkTappedTwiceRelaunchesOnceWhenGranted() {
        // Only overlay access is given, so the screen stops on the notification step whose OK
        // button is tapped twice below.
        ShadowSettings.setCanDrawOverlays(true);
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        permission.findViewById(R.id.activity_permission_tvOk).performClick();
        permission.findViewById(R.id.activity_permission_tvOk).performClick();
        // Access arrives after both taps. The idle lets posted checks run, and the loop drains
        // every started intent, counting only those aimed at PermissionActivity. Exactly one is
        // expected, so two taps must not relaunch twice.
        grantAccess();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        int relaunches = 0;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            if (new ComponentName(app, PermissionActivity.class).equals(next.getComponent()))
                relaunches++;
        assertEquals(1, relaunches);
    }

    @Test
    public void mainScreenShowsStoredValues() {
        grantAccess();
        // A stored width of 35 must show as "35%" while the seek bar sits at 7, so the bar does
        // not hold the percentage directly.
        AppPreferencesUtils.getInstance(app).setInt("floatingview_width", 35);
        AppPreferencesUtils.getInstance(app).setInt("color", 0xff00ff00);
        SharedPreferenceUtils.getInstance(app).setString("language_key", "de");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("35%", ((TextView) main.findViewById(R.id.main_setting_tv_second_width)).getText().toString());
        assertEquals(7, ((SeekBar) main.findViewById(R.id.main_seekbar_width)).getProgress());
        // Height is never written here, so "50%" is what the screen shows with no stored value.
        assertEquals("50%", ((TextView) main.findViewById(R.id.main_setting_tv_second_height)).getText().toString());
        assertEquals(0xff00ff00, ((CardView) main.findViewById(R.id.main_color_setting_iv_result)).getCardBackgroundColor().getDefaultColor());
        // The stored code "de" must be shown as the language's own name, "Deutsch".
        assertEquals("Deutsch", ((TextView) main.findViewById(R.id.main_language_tv)).getText().toString());
        // action_up is not set in this test. The expected label is looked up with the same 1026
        // default, so the check holds only if the screen uses that default too.
        assertEquals(ACTION.getActionMap().get(AppPreferencesUtils.getInstance(app).getInt("action_up", 1026)),
                ((TextView) main.findViewById(R.id.action_up_tv_second)).getText().toString());
        assertEquals(app.getString(R.string.app_name), ((TextView) main.findViewById(R.id.tv_app_title)).getText().toString());
    }
}
