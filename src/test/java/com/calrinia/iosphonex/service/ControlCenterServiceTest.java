/*
 * Drives ControlCenterService under Robolectric. Each test stores preferences, sends intents
 * through the ServiceController and idles the main looper. It then inspects the windows the shadow
 * WindowManager holds, the foreground notification, and the activities or services the shadow
 * application recorded as started. Touch tests build MotionEvents by hand and dispatch them to the
 * FloatingView bar to check vibration, tap and long-press actions, dragging the panel open, and
 * where the bar lands when it is hidden mid-drag. setUp runs before each test: it resets the
 * preference singleton, enables the bar and creates the service, so every test begins with a
 * created but not yet started service.
 */
package com.calrinia.iosphonex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.HideIconActivity;
import com.calrinia.iosphonex.activity.ScreenShotActivity;
import com.calrinia.iosphonex.activity.ShowIconActivity;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.datamodel.OnSwipeTouchListener;
import com.calrinia.iosphonex.xhomebarview.floatingview.FloatingView;
import com.calrinia.iosphonex.xhomebarview.floatingview.FullscreenObserverView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlCenterServiceTest {
    /**
     * The start action that AutoStartTest also expects AutoStart to send; it starts foreground
     * mode and adds the bar window.
     */
    private static final String START = "com.cc.foregroundservice.action.sta.rtforeground";

    private Application app;
    private AppPreferencesUtils prefs;
    private ServiceController<ControlCenterService> controller;
    private ControlCenterService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // The store is a singleton; a fresh one reads this test's empty preferences.
        ReflectionHelpers.setStaticField(AppPreferencesUtils.class, "instance", null);
        prefs = AppPreferencesUtils.getInstance(app);
        // Stored before create() in every test; individual tests add their own keys before sending
        // START.
        prefs.setBoolean("is_enable", true);
        // create() only runs onCreate, so no window exists until a test sends an intent.
        controller = Robolectric.buildService(ControlCenterService.class).create();
        service = controller.get();
    }

    private void send(String action) {
        send(new Intent(app, ControlCenterService.class).setAction(action));
    }

    private void send(Intent intent) {
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1. Idling the main
        // looper afterwards runs whatever the service posted, so assertions see the settled state.
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first attached window of the given type, or null when there is none; tests rely
     * on that null to show the bar was removed.
     */
    private <T extends View> T window(Class<T> type) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(view)) return type.cast(view);
        }
        return null;
    }

    private void touch(FloatingView bar, int action, float x, float y, long downTime) {
        // Coordinates are relative to the bar, the down time is shared across one gesture and the
        // event time is now; recycling returns the event to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void startAddsBarWithStoredLookAndGoesForeground() {
        // Sizes are percentages of the base dimensions. With the left position, height 100 gives a
        // thickness of the full base height plus the padding margin on both sides, and width 80
        // gives a length of 80 % of the base width. Opacity 70 becomes alpha 0.7.
        prefs.setInt("floatingview_width", 80);
        prefs.setInt("floatingview_height", 100);
        prefs.setInt("floatingview_margin", 50);
        prefs.setInt("floatingview_opacity", 70);
        prefs.setInt("color", 0xFF112233);
        prefs.setInt("bar_position", 1);
        send(START);

        FloatingView bar = window(FloatingView.class);
        WindowManager.LayoutParams params = bar.getWindowLayoutParams();
        Resources res = app.getResources();
        // The padding margin in pixels is density times the dp integer, truncated, the same way
        // the expected sizes are computed; for example, density 2 and 8 dp give 16 px.
        int margin = (int) (res.getDisplayMetrics().density * res.getInteger(R.integer.floating_view_margin_dp));
        // left bar: thickness = height percent of the base height plus twice the padding margin
        assertEquals((int) res.getDimension(R.dimen.chathead_size_h) + 2 * margin, params.width);
        assertEquals((int) (res.getDimension(R.dimen.chathead_size_w) * 0.8f), params.height);
        // the stored margin (50 % of the base height) lifts the bar off the left edge
        assertEquals((int) (res.getDimension(R.dimen.chathead_size_h) * 0.5f) - margin, params.x);
        assertEquals(0.7f, params.alpha, 0.001f);
        ImageView icon = bar.findViewById(R.id.floatingview_icon);
        // The icon is a GradientDrawable, and its fill carries the stored colour.
        assertEquals(0xFF112233, ((GradientDrawable) icon.getDrawable()).getColor().getDefaultColor());
        assertNotNull(window(FullscreenObserverView.class));

        // 101 is the id the service passes when it goes foreground.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(ControlCenterService.CHANNEL_ID, notification.getChannelId());
        assertEquals(R.layout.custom_notification, notification.contentView.getLayoutId());
        // the hide button of the custom view opens HideIconActivity
        FrameLayout parent = new FrameLayout(app);
        // apply inflates the RemoteViews together with their click handlers, so performClick sends
        // the PendingIntent and the shadow records the activity it starts.
        View custom = notification.contentView.apply(app, parent);
        custom.findViewById(R.id.notification_layout_hide_container).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HideIconActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void firstStartBarHasTheHeightTheSettingsShow() {
        // No size is stored here, so the expected height uses 0.5 of the base height plus both
        // padding margins, the same formula as the left bar's thickness.
        send(START);
        Resources res = app.getResources();
        int margin = (int) (res.getDisplayMetrics().density * res.getInteger(R.integer.floating_view_margin_dp));
        // Nothing stored: the Height row shows 50 %, and the bottom bar is that tall.
        assertEquals((int) (res.getDimension(R.dimen.chathead_size_h) * 0.5f) + 2 * margin,
                window(FloatingView.class).getWindowLayoutParams().height);
    }

    @Test
    public void stopActionStopsForeground() {
        send(START);
        send("com.cc.foregroundservice.action.stopforeground");
        // Both stopSelf and stopForeground must have been called; the earlier START is what put
        // the service in the foreground.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void updateActionsKeepTheBar() {
        send(START);
        FloatingView bar = window(FloatingView.class);
        send("com.cc.foregroundservice.action.updatedata");
        send("com.cc.foregroundservice.action.updatewallapper");
        // View equality is identity, so the bar found after both update actions is the window
        // added at start: neither action removes and re-adds it.
        assertEquals(bar, window(FloatingView.class));
    }

    @Test
    public void hideAndShowIconActivitiesRemoveAndBringBackTheBar() {
        send(START);
        // Cleared so that getNextStartedService below can only return what the activity starts.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(HideIconActivity.class).setup();
        // The activity only asks the application to start the service; forwarding that recorded
        // intent through send runs it on this test's service instance.
        send(shadowOf(app).getNextStartedService());
        assertNull(window(FloatingView.class));
        // Hiding removes only the bar window; the service stays in the foreground and keeps its
        // notification.
        assertFalse(shadowOf(service).isForegroundStopped());
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        Robolectric.buildActivity(ShowIconActivity.class).setup();
        send(shadowOf(app).getNextStartedService());
        assertNotNull(window(FloatingView.class));

        // Without overlay access neither activity starts the service.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(HideIconActivity.class).setup();
        // With overlay access off, the queue stays empty for both activities.
        assertNull(shadowOf(app).getNextStartedService());
        Robolectric.buildActivity(ShowIconActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void touchDownVibrates() {
        send(START);
        long down = SystemClock.uptimeMillis();
        touch(window(FloatingView.class), MotionEvent.ACTION_DOWN, 10, 10, down);
        // ShadowVibrator reports the duration of the last vibration, 30 ms on touch-down.
        assertEquals(30, ((ShadowVibrator) shadowOf(app.getSystemService(android.os.Vibrator.class))).getMilliseconds());
    }

    @Test
    public void tapRunsActionDown() {
        // With one-click on, a down and an up at the same point form a tap. After the main looper
        // is idled for 250 ms, stored action 1021 has started ScreenShotActivity.
        prefs.setBoolean("is_one_click", true);
        prefs.setInt("action_down", 1021);
        send(START);
        FloatingView bar = window(FloatingView.class);
        long down = SystemClock.uptimeMillis();
        touch(bar, MotionEvent.ACTION_DOWN, 10, 10, down);
        touch(bar, MotionEvent.ACTION_UP, 10, 10, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenShotActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void dragOpensThePanel() {
        send(START);
        FloatingView bar = window(FloatingView.class);
        long down = SystemClock.uptimeMillis();
        touch(bar, MotionEvent.ACTION_DOWN, 10, 300, down);
        // An upward move of 100 px, from y 300 to 200 within one gesture, must open the control
        // center panel.
        touch(bar, MotionEvent.ACTION_MOVE, 10, 200, down);
        assertTrue(service.getControlCenterView().isShowing());
    }

    @Test
    public void hidesInFullScreen() {
        prefs.setBoolean("hide_in_full_screen", true);
        send(START);
        FullscreenObserverView observer = window(FullscreenObserverView.class);
        // The fullscreen flag dispatched to the observer window hides the bar, and flags 0 show it
        // again; the flag has no effect unless hide_in_full_screen is set.
        observer.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(View.GONE, window(FloatingView.class).getVisibility());
        observer.dispatchSystemUiVisibilityChanged(0);
        assertEquals(View.VISIBLE, window(FloatingView.class).getVisibility());
    }

    @Test
    public void globalActionGoesThroughNavigationService() {
        // Listing NavigationService as an enabled accessibility service and connecting it lets
        // ControlCenterService route global actions through it.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + NavigationService.class.getName());
        NavigationService navigation = Robolectric.setupService(NavigationService.class);
        navigation.onServiceConnected();
        // Long-click action 1018 is asserted below to perform GLOBAL_ACTION_NOTIFICATIONS.
        prefs.setInt("action_long_click", 1018);
        send(START);

        touch(window(FloatingView.class), MotionEvent.ACTION_DOWN, 10, 10, SystemClock.uptimeMillis());
        // The finger stays down with no ACTION_UP, and idling one second lets the long-click
        // action run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(navigation).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS));
    }

    @Test
    public void globalActionWithoutAccessibilityOpensSettings() {
        // Without the accessibility settings of the previous test, the same long press opens the
        // system accessibility settings instead.
        prefs.setInt("action_long_click", 1018);
        send(START);
        touch(window(FloatingView.class), MotionEvent.ACTION_DOWN, 10, 10, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void barHiddenMidDragSnapsFromWhereItWasDragged() {
        prefs.setBoolean("hide_in_full_screen", true);
        send(START);
        FloatingView bar = window(FloatingView.class);
        WindowManager.LayoutParams params = bar.getWindowLayoutParams();
        // The start position is saved for comparison after each hide; y counts up from the bottom
        // edge, as the top computation in dragUpAndHide shows.
        int x = params.x;
        int y = params.y;
        // Full screen hides the bar dragged 10 px up by a finger 30 px into it: it keeps its x and
        // snaps down to the bottom edge.
        dragUpAndHide(bar);
        assertEquals(x, params.x);
        assertEquals(0, params.y);
        // With start coordinates set the bar has no move direction and stays where it was dragged.
        window(FullscreenObserverView.class).dispatchSystemUiVisibilityChanged(0);
        bar.setInitCoords(0, 0);
        bar.setMoveDirection(0);
        dragUpAndHide(bar);
        assertEquals(x, params.x);
        // Because y grows upward, the 10 px upward drag shows as y + 10.
        assertEquals(y + 10, params.y);
    }

    /**
     * Rebuilds the bar's top-left screen position from its params, sends a down 10 px below the
     * top and a move at the top, both 30 px in from the left, then dispatches the fullscreen flag
     * while the drag is still in progress. For example, with left 0 and top 1800, the down is raw
     * (30, 1810) and local (30, 10), and the move is raw (30, 1800) and local (30, 0).
     */
    private void dragUpAndHide(FloatingView bar) {
        WindowManager.LayoutParams params = bar.getWindowLayoutParams();
        int left = params.x;
        int top = app.getResources().getDisplayMetrics().heightPixels - params.y - bar.getHeight();
        long down = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 0}}) {
            MotionEvent event = MotionEvent.obtain(down, down, step[0], left + 30, top + step[1], 0);
            // offsetLocation changes the view-local coordinates the event reports, while getRawX
            // and getRawY keep the screen position.
            event.offsetLocation(-left, -top);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        window(FullscreenObserverView.class).dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void mostlySidewaysFlingIsASideSwipe() {
        List<String> swipes = new ArrayList<>();
        OnSwipeTouchListener listener = new OnSwipeTouchListener(app) {
            @Override
            public void onSwipeRight() {
                swipes.add("right");
            }

            @Override
            public void onSwipeTop() {
                swipes.add("top");
            }
        };
        long down = SystemClock.uptimeMillis();
        // 200 px right and 70 px up in 20 ms
        int[][] steps = {{MotionEvent.ACTION_DOWN, 100, 300}, {MotionEvent.ACTION_MOVE, 200, 265}, {MotionEvent.ACTION_UP, 300, 230}};
        for (int i = 0; i < steps.length; i++) {
            // The view is null because the listener is called directly; event times step by 10 ms,
            // so the up comes 20 ms after the down.
            listener.onTouch(null, MotionEvent.obtain(down, down + 10 * i, steps[i][0], steps[i][1], steps[i][2], 0));
        }
        // The horizontal travel of 200 px exceeds the vertical 70 px, so only onSwipeRight fires
        // and no top swipe is recorded.
        assertEquals(Collections.singletonList("right"), swipes);
    }
}
