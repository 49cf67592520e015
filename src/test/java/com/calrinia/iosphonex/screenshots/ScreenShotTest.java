package com.calrinia.iosphonex.screenshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import com.calrinia.iosphonex.activity.RequestPermissionActivity;
import com.calrinia.iosphonex.activity.ScreenShotActivity;
import com.calrinia.iosphonex.activity.ScreenShotWallpaperActivity;
import com.calrinia.iosphonex.controller.ScreenShotController;
import com.calrinia.iosphonex.service.ControlCenterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.time.Duration;

/**
 * Take a screenshot: storage grant, consent asked once, then the save/notify step. The host gives
 * no projection for a plain consent result, so no frame arrives; the frame task is run by hand
 * with no reader. The panel's screen-behind background (type 4) keeps its grant in the same
 * controller. The capture cases hand over a projection token and post blank frames by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ScreenShotController.class, "instance", null);
        // FileProvider keeps the storage roots of the first test run; each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDown() {
        Compatibility.clearBehaviorChangeDelegate();
    }

    /**
     * A consent result carrying a projection token, as the system's consent screen hands back.
     * A phone lets an app targeting SDK 30 capture without a projection callback; the host asks
     * for one unless that change is turned off. Tasks run at once, frames are posted by hand.
     */
    private Intent projectionGrant() {
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != 269849258L;
            }
        });
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Binder token = new Binder();
        IInterface projection = (IInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return token;
                    if (type == boolean.class) return true;
                    if (type == int.class) return 0;
                    return type == long.class ? 0L : null;
                });
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    private static void postFrame(ImageReader reader) {
        reader.getSurface().unlockCanvasAndPost(reader.getSurface().lockCanvas(null));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void consentOnceThenSavedShotIsScannedAndNotified() throws Exception {
        Intent request = new Intent(app, RequestPermissionActivity.class)
                .putExtra(RequestPermissionActivity.PERMISSION_EXTRA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RequestPermissionActivity permission = Robolectric.buildActivity(RequestPermissionActivity.class, request).setup().get();
        permission.onRequestPermissionsResult(15, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // the grant opens ScreenShotActivity; finish() then opens ShowIconActivity
        Intent shot = shadowOf(app).getNextStartedActivity();
        if (!ScreenShotActivity.class.getName().equals(shot.getComponent().getClassName())) {
            shot = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(ScreenShotActivity.class.getName(), shot.getComponent().getClassName());

        ScreenShotActivity first = Robolectric.buildActivity(ScreenShotActivity.class, shot).setup().get();
        Intent consent = shadowOf(first).getNextStartedActivityForResult().intent;
        shadowOf(first).receiveResult(consent, Activity.RESULT_OK, new Intent());
        assertNotNull(ScreenShotController.getInstance(app).getResultData());
        // the capture starts 250 ms later and stops where the host gives no projection
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        shadowOf(app).clearNextStartedActivities();
        ScreenShotActivity second = Robolectric.buildActivity(ScreenShotActivity.class, shot).setup().get();
        assertNull(shadowOf(second).getNextStartedActivityForResult());
        assertTrue(second.isFinishing());

        File folder = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_PICTURES + "/Screenshots by Assistive Touch/");
        ReflectionHelpers.setField(second, "STORE_DIRECTORY", folder.getPath());
        AsyncTask<ImageReader, Void, String> task = (AsyncTask<ImageReader, Void, String>) ReflectionHelpers.callConstructor(
                Class.forName(ScreenShotActivity.class.getName() + "$ImageProcessTask"),
                ClassParameter.from(ScreenShotActivity.class, second));
        task.executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Uri shown = shadowOf(notification.contentIntent).getSavedIntent().getData();
        assertEquals(app.getPackageName() + ".my.package.name.provider", shown.getAuthority());
        assertTrue(shown.getPath().contains(Environment.DIRECTORY_PICTURES + "/Screenshots by Assistive Touch/Screenshot_"));
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(scan.getData().getPath().startsWith(folder.getPath()));
    }

    @Test
    public void screenBehindPanelAsksConsentForTheServiceOnce() {
        ControlCenterService service = Robolectric.buildService(ControlCenterService.class).create().get();
        ScreenShotController controller = ScreenShotController.getInstance(service);
        // wallpaper type 4: the panel asks for a frame; with no grant yet the consent screen opens
        controller.startScreenshot();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenShotWallpaperActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(ask.getBooleanExtra("ScreenShotWallpaperActivity", false));

        ScreenShotWallpaperActivity activity = Robolectric.buildActivity(ScreenShotWallpaperActivity.class, ask).setup().get();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the grant starts the capture, which stops where the host gives no projection
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        assertNotNull(controller.getResultData());
        assertTrue(activity.isFinishing());
        shadowOf(app).clearNextStartedActivities();
        controller.requestPermissionScreenshot();
        assertNull(shadowOf(app).getNextStartedActivity());
        // opened again with the grant stored, it only closes
        activity = Robolectric.buildActivity(ScreenShotWallpaperActivity.class, ask).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void panelCaptureMirrorsThePortraitScreenAndReleasesIt() {
        ControlCenterService service = Robolectric.buildService(ControlCenterService.class).create().get();
        ScreenShotController controller = ScreenShotController.getInstance(service);
        controller.setData(Activity.RESULT_OK, projectionGrant());
        DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        String size = screen.widthPixels + "x" + screen.heightPixels;
        // the one-shot capture: no frame comes within its wait, the mirror goes all the same
        controller.startScreenshot();
        ImageReader reader = ReflectionHelpers.getField(controller, "mImageReader");
        assertEquals(size, reader.getWidth() + "x" + reader.getHeight());
        assertEquals(1, displays.getDisplays().length);
        // the listener capture: two frames queued start two tasks; the second finds none left
        controller.setUpVirtualDisplay();
        reader = ReflectionHelpers.getField(controller, "mImageReader");
        assertEquals(size, reader.getWidth() + "x" + reader.getHeight());
        postFrame(reader);
        postFrame(reader);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, displays.getDisplays().length);
    }

    @Test
    public void rotationTrackingStopsWithTheCapture() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ScreenShotController.getInstance(app).setData(Activity.RESULT_OK, projectionGrant());
        ScreenShotActivity shot = Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
        assertTrue(shot.isFinishing());
        assertEquals(1, shadowOf(sensors).getListeners().size());
        postFrame(ReflectionHelpers.getField(shot, "mImageReader"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
