/*
 * Drives the control-center panel through the running ControlCenterService under Robolectric.
 * setUp nulls the app's static singletons, grants overlay and settings-write access, runs
 * AsyncTask work inline, then starts the service and takes its panel. Each test opens the panel by
 * dragging the FloatingView bar found among the window manager's views, then taps tiles, sliders
 * or keys. It checks system settings, started intents and services, and drawable state. The main
 * looper is idled after each step that posts work, so the helpers see its effects. Tests that
 * change the favourites list resend the update action to the service before opening the panel.
 */
package com.calrinia.iosphonex.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.AllAppActivity;
import com.calrinia.iosphonex.activity.ControlCenterView;
import com.calrinia.iosphonex.activity.MainActivity;
import com.calrinia.iosphonex.activity.ScreenShotActivity;
import com.calrinia.iosphonex.controller.Controller;
import com.calrinia.iosphonex.controller.FlashlightControllerOld;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.database.DatabaseManager;
import com.calrinia.iosphonex.datamodel.AppInfo;
import com.calrinia.iosphonex.screenrecording.view.RecordingFloatingTouchService;
import com.calrinia.iosphonex.service.ControlCenterService;
import com.calrinia.iosphonex.service.NavigationService;
import com.calrinia.iosphonex.view.AbsVerticalSeekBar;
import com.calrinia.iosphonex.view.VerticalSeekBar;
import com.calrinia.iosphonex.xhomebarview.floatingview.FloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The panel as the running service hosts it: ControlCenterService started with overlay access,
 * the panel attached off-screen, then opened, tapped and closed as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlCenterPanelTest {
    private Application app;
    /**
     * Started anew in each setUp; panel is the view the service returns from getControlCenterView
     * after start-up work has run.
     */
    private ControlCenterService service;
    private ControlCenterView panel;

    @Before
    public void setUp() throws Exception {
        // Process-wide singletons keep the first test's context; start each test afresh.
        resetStatic(Controller.class, "instance");
        resetStatic(AppPreferencesUtils.class, "instance");
        resetStatic(NavigationService.class, "navigationService");
        resetStatic(DatabaseManager.class, "instance");
        app = RuntimeEnvironment.getApplication();
        // Granted before the service is built, so its start command already sees overlay and
        // write-settings access.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // InitDataTask reads the system state on the calling thread; its result is posted back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1; idle then runs the
        // task results posted back to the main looper.
        service = Robolectric.buildService(ControlCenterService.class).create().startCommand(0, 1).get();
        idle();
        panel = service.getControlCenterView();
        // Start-up may launch activities or services; clearing both queues means nextActivity and
        // getNextStartedService report only what each test itself caused.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void dragOpensPanelBackClosesItAndSettingsOpensMainActivity() {
        // Stored before opening; the assertion below shows that type 7 is drawn as wallpaper3.
        AppPreferencesUtils.getInstance(app).setInt("wallpaper_type", 7);
        openPanel();
        assertTrue(panel.isShowing());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel.getLayoutParams();
        // An open panel sits at y 0 with FLAG_NOT_FOCUSABLE cleared; the closed state checked
        // below moves it down and sets the flag again.
        assertEquals(0, params.y);
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        assertEquals(R.drawable.wallpaper3, resId(image(R.id.iv_wallpaper)));

        // Back on key-up starts the close animations; both are stepped to their end so their end
        // listeners hide the panel and move the window.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        finishAnimation(find(R.id.root_view));
        finishAnimation(find(R.id.iv_wallpaper));
        params = (WindowManager.LayoutParams) panel.getLayoutParams();
        assertFalse(panel.isShowing());
        assertTrue(params.y > 0);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

        openPanel();
        // Settings launches MainActivity, and the panel is closed as it goes.
        find(R.id.btn_setting).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertFalse(panel.isShowing());
    }

    @Test
    public void airplaneAndLocationOpenTheirSettings() {
        openPanel();
        // Airplane and location tiles open settings screens rather than toggling, and each is
        // tapped on a freshly opened panel.
        find(R.id.top_container_11).performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextActivity().getAction());
        openPanel();
        find(R.id.top_container_12).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void wifiAndBluetoothToggleWithIconLevelAndStatus() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Both radios start off, so one tap on each tile is expected to switch it on.
        wifi.setWifiEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        openPanel();

        find(R.id.top_container_13).performClick();
        assertTrue(wifi.isWifiEnabled());
        // Level 1 on the tile icon marks the on state, and tv_status shows the matching text.
        assertEquals(1, image(R.id.top_iv_13).getDrawable().getLevel());
        assertEquals("Wi-Fi: On", text(R.id.tv_status));

        find(R.id.top_container_14).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(1, image(R.id.top_iv_14).getDrawable().getLevel());
        assertEquals("Bluetooth: On", text(R.id.tv_status));

        // A finger held on Wi-Fi opens its settings and does not toggle it when lifted.
        openPanel();
        View wifiToggle = find(R.id.top_container_13);
        // The down is dispatched alone, then the looper runs 2 seconds so the long-press timer
        // fires before the up arrives.
        wifiToggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        wifiToggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextActivity().getAction());
        // Wi-Fi is still on, so the held press did not count as a toggle.
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void rotationLockWritesAccelerometerRotation() {
        // Rotation starts unlocked at 1; one tap writes 0, shows icon level 1 and the lock text.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        openPanel();
        find(R.id.center_container_11).performClick();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(1, image(R.id.center_iv_11).getDrawable().getLevel());
        assertEquals("Portrait orientation lock: On", text(R.id.tv_status));
    }

    @Test
    public void doNotDisturbSilencesRinger() {
        // With policy access the tile changes the ringer itself; the next test, without it, gets
        // the access settings screen instead.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        openPanel();
        find(R.id.center_container_12).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // When on, this tile shows an AnimationDrawable rather than a level.
        assertTrue(image(R.id.center_iv_12).getDrawable() instanceof AnimationDrawable);
        assertEquals("Do not disturb: On", text(R.id.tv_status));
    }

    @Test
    public void doNotDisturbWithoutPolicyAccessOpensAccessScreen() {
        openPanel();
        find(R.id.center_container_12).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextActivity().getAction());
        assertFalse(panel.isShowing());
    }

    @Test
    public void screenTimeoutPickerWritesTimeout() {
        openPanel();
        // The timeout tile replaces root_view with a picker; the fourth entry writes 120000 ms,
        // two minutes, and shows root_view again.
        find(R.id.center_container_13).performClick();
        assertEquals(View.VISIBLE, find(R.id.screen_timeout_container).getVisibility());
        assertEquals(View.GONE, find(R.id.root_view).getVisibility());
        find(R.id.tv_screen_timeout_4).performClick();
        assertEquals(120000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(View.VISIBLE, find(R.id.root_view).getVisibility());
    }

    @Test
    public void brightnessSliderWritesBrightnessAndLongPressExpandsIt() {
        openPanel();
        VerticalSeekBar bar = (VerticalSeekBar) find(R.id.sb_brightness);
        // Progress goes straight to SCREEN_BRIGHTNESS: 100 set, 100 stored.
        bar.setProgress(100);
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

        // The long press opens the expanded brightness view, whose auto button sets automatic mode
        // and icon level 1.
        longPress(bar);
        assertEquals(View.VISIBLE, find(R.id.brightness_expand_container).getVisibility());
        find(R.id.iv_auto_brightness).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(1, image(R.id.iv_auto_brightness).getDrawable().getLevel());
    }

    @Test
    public void brightnessDragTurnsAutoBrightnessOff() {
        // Automatic mode is on before the touch; a bare down and up on the slider is enough to set
        // it to manual.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        openPanel();
        VerticalSeekBar bar = (VerticalSeekBar) find(R.id.sb_brightness);
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void openingThePanelAndTheSoundLayoutKeepsTheVolumes() {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int[] streams = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION};
        // All three streams start at 5, so a reset caused by opening the panel or its sound layout
        // would show.
        for (int stream : streams) {
            audio.setStreamVolume(stream, 5, 0);
        }
        openPanel();
        // Closing and reopening checks that a second open also leaves music at 5.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        finishAnimation(find(R.id.root_view));
        openPanel();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The long press drags the music slider; ring and notification are only read.
        longPress((VerticalSeekBar) find(R.id.sb_volume));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void seekBarBuiltFromLayoutAttributesReportsALongPress() {
        // Built from an empty attribute set, the way layout inflation hands attributes in; holding
        // the down for 2 seconds must still report a long press.
        AbsVerticalSeekBar bar = new AbsVerticalSeekBar(app, Robolectric.buildAttributeSet().build());
        boolean[] pressed = {false};
        bar.setOnLongPressListener(v -> pressed[0] = true);
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(pressed[0]);
    }

    @Test
    public void volumeSlidersWriteTheirStreams() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        openPanel();
        ((VerticalSeekBar) find(R.id.sb_volume)).setProgress(200);
        // 200 is past the stream's range, and music ends at its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        longPress((VerticalSeekBar) find(R.id.sb_volume));
        assertEquals(View.VISIBLE, find(R.id.sound_expand_container).getVisibility());
        ((VerticalSeekBar) find(R.id.sb_sound_notification_expand)).setProgress(0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void torchTileSwitchesTheTorch() {
        // A camera "0" with a flash unit plus the camera permission let the tile switch the
        // camera2 torch; its icon turns to ic_flash_on.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", flash);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        openPanel();
        find(R.id.bottom_container_11).performClick();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(R.drawable.ic_flash_on, resId(image(R.id.bottom_iv_11)));
    }

    @Test
    public void cameraTorchFreesTheCameraWhenOffAndLightsAgain() {
        // The Camera-based controller is driven directly, without the panel: switching off must
        // release the camera it held, and switching on again must leave a camera in torch mode.
        FlashlightControllerOld torch = new FlashlightControllerOld();
        torch.setFlashlight(true);
        idle();
        // Kept so its release can be checked after the torch goes off.
        Camera first = ReflectionHelpers.getField(torch, "camera");
        torch.setFlashlight(false);
        idle();
        assertTrue(shadowOf(first).isReleased());
        torch.setFlashlight(true);
        idle();
        Camera camera = ReflectionHelpers.getField(torch, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    }

    @Test
    public void torchTileWithoutCameraPermissionAsksForIt() {
        // No CAMERA grant here: the tap starts a screen carrying the permission name in
        // permission_extra and closes the panel.
        openPanel();
        find(R.id.bottom_container_11).performClick();
        Intent request = nextActivity();
        assertEquals(Manifest.permission.CAMERA, request.getStringExtra("permission_extra"));
        assertFalse(panel.isShowing());
    }

    @Test
    public void screenshotCameraAndClockTiles() {
        // Storage access lets the screenshot tile start ScreenShotActivity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openPanel();
        find(R.id.bottom_container_21).performClick();
        assertEquals(ScreenShotActivity.class.getName(), nextActivity().getComponent().getClassName());
        openPanel();
        find(R.id.bottom_container_14).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextActivity().getAction());
        // Clock and calculator without a chosen app, after the service reloads its favourites:
        // the picker opens for tiles 1 and 2.
        service.onStartCommand(new Intent("com.cc.foregroundservice.action.updatedata"), 0, 2);
        openPanel();
        // Tile 12 opens the picker titled Clock with index 1, tile 13 the one titled Calculator
        // with index 2.
        find(R.id.bottom_container_12).performClick();
        Intent picker = nextActivity();
        assertEquals(AllAppActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Clock", picker.getStringExtra("all_app_title"));
        assertEquals(1, picker.getIntExtra("index_click", -1));
        openPanel();
        find(R.id.bottom_container_13).performClick();
        picker = nextActivity();
        assertEquals("Calculator", picker.getStringExtra("all_app_title"));
        assertEquals(2, picker.getIntExtra("index_click", -1));
    }

    @Test
    public void lockTileLocksThroughNavigationService() {
        // Marks NavigationService as an enabled accessibility service; the shadow records each
        // global action it performs.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + NavigationService.class.getName());
        NavigationService navigation = Robolectric.buildService(NavigationService.class).create().get();
        // Called by hand in place of the system binding the service.
        navigation.onServiceConnected();
        openPanel();
        find(R.id.bottom_container_23).performClick();
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN),
                shadowOf(navigation).getGlobalActionsPerformed());
    }

    @Test
    public void screenRecordingTileStartsRecordingService() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openPanel();
        find(R.id.bottom_container_22).performClick();
        // The recording tile starts RecordingFloatingTouchService rather than an activity.
        assertEquals(RecordingFloatingTouchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void calculatorPickedInAllAppActivityIsStoredAndLaunches() {
        // Registers a launcher app that the picker's list can show.
        installApp("com.example.calculator", "com.example.calculator.Main");
        Intent picker = new Intent(app, AllAppActivity.class)
                .putExtra("all_app_title", "Calculator").putExtra("index_click", 2);
        AllAppActivity activity = Robolectric.buildActivity(AllAppActivity.class, picker).setup().get();
        ListView list = activity.findViewById(R.id.all_app_lv);
        int pos = 0;
        // The row is found by package name rather than by an assumed index.
        while (!"com.example.calculator".equals(((AppInfo) list.getItemAtPosition(pos)).getPackageName())) {
            pos++;
        }
        // Picking a row stores the app in list_key_app, finishes the picker and starts the service
        // with the update action.
        list.performItemClick(null, pos, pos);
        assertTrue(activity.isFinishing());
        assertTrue(AppPreferencesUtils.getInstance(app).getString("list_key_app", "").contains("com.example.calculator"));
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals("com.cc.foregroundservice.action.updatedata", update.getAction());

        // The service reloads its favourites; the calculator tile now launches the app.
        service.onStartCommand(update, 0, 2);
        openPanel();
        find(R.id.bottom_container_13).performClick();
        assertEquals("com.example.calculator", nextActivity().getComponent().getPackageName());
    }

    @Test
    public void appTileLaunchesItsApp() {
        installApp("com.example.notes", "com.example.notes.Main");
        // A favourites list holding one entry; once the update action reloads it, bottom tile 11
        // launches that entry's activity.
        AppPreferencesUtils.getInstance(app).setString("list_key_app",
                "[{\"action\":2000,\"packageName\":\"com.example.notes\",\"activityLaunch\":\"com.example.notes.Main\"}]");
        service.onStartCommand(new Intent("com.cc.foregroundservice.action.updatedata"), 0, 2);
        openPanel();
        find(R.id.bottom_container_11).performClick();
        Intent launch = nextActivity();
        assertEquals("com.example.notes.Main", launch.getComponent().getClassName());
        assertFalse(panel.isShowing());
    }

    @Test
    public void wallpaperButtonCyclesBundledWallpapers() {
        openPanel();
        // Five clicks give types 6, 7, 8, 9, then 5 (the i < 4 test fails at i = 4), drawn as
        // wallpaper2 to wallpaper5, then wallpaper1.
        int[] images = {R.drawable.wallpaper2, R.drawable.wallpaper3, R.drawable.wallpaper4, R.drawable.wallpaper5, R.drawable.wallpaper1};
        for (int i = 0; i < images.length; i++) {
            find(R.id.btn_wallpaper).performClick();
            int type = AppPreferencesUtils.getInstance(app).getInt("wallpaper_type", 0);
            assertEquals(i < 4 ? 6 + i : 5, type);
            assertEquals(images[i], resId(image(R.id.iv_wallpaper)));
        }
    }

    // --- helpers ---

    /**
     * A drag up on the bar, as a user opens the panel: the bar feeds each touch to the panel and
     * shows it once the move is accepted.
     */
    private void openPanel() {
        // If several FloatingViews were attached, the loop keeps the last one.
        FloatingView bar = null;
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof FloatingView) {
                bar = (FloatingView) view;
            }
        }
        // Every event shares the down time; the finger goes down at y 300 and leaves at y 200, a
        // 100 px drag upward at x 10.
        long down = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], 10, step[1], 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs the opening work the panel posts, so tests see it shown.
        idle();
    }

    private void longPress(VerticalSeekBar bar) {
        // Two seconds of looper time between down and up let the long-press timer fire first.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Nothing draws here, so an animation is stepped to its end by hand; its end listener runs.
     */
    private static void finishAnimation(View view) {
        // The view must have an animation set, or getAnimation returns null here.
        Animation animation = view.getAnimation();
        Transformation t = new Transformation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first call starts the animation at now; the second, 10 seconds on, ends any
        // animation shorter than that and runs its end listener.
        animation.getTransformation(now, t);
        animation.getTransformation(now + 10000, t);
    }

    private void installApp(String pkg, String activity) {
        // The same ResolveInfo answers both the package-limited launcher query and the general
        // one, so lookups by package and the all-apps list both find it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activity;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        // The package name doubles as the label shown in lists.
        info.nonLocalizedLabel = pkg;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info.activityInfo.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, info);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    private Intent nextActivity() {
        // Idling first lets posted launches happen before the queue is read; null comes back when
        // nothing started.
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private View find(int id) {
        return panel.findViewById(id);
    }

    private ImageView image(int id) {
        return (ImageView) find(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Nulls a private static field through reflection; getDeclaredField throws if the class has no
     * field of that name.
     */
    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
