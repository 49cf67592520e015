/*
 * Exercises screen recording under Robolectric. Covered are the setup screen that stores folder,
 * resolution, frame rate, bit rate, prefix and audio choice; the floating control service and its
 * window; the consent activity; and RecorderService building a MediaRecorder from those
 * preferences. setUp grants overlay access and creates movies/clips under the app's files
 * directory. startFloatingControl finds the control view among the window manager's views.
 * startRecorder writes fixed preferences and starts RecorderService with a consent result holding
 * a proxy projection binder. Tests then tap the control and read the recorder's shadow state.
 */
package com.calrinia.iosphonex.recording;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.database.DBHelper;
import com.calrinia.iosphonex.datamodel.RecordingItem;
import com.calrinia.iosphonex.lockscreen.ScreenOnOffService;
import com.calrinia.iosphonex.screenrecording.Const;
import com.calrinia.iosphonex.screenrecording.activity.ScreenRecordRequestActivity;
import com.calrinia.iosphonex.screenrecording.activity.ScreenRecordingSetupActivity;
import com.calrinia.iosphonex.screenrecording.service.RecorderService;
import com.calrinia.iosphonex.screenrecording.view.RecordingFloatingTouchService;
import com.calrinia.iosphonex.screenrecording.view.RecordingFloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private Application app;
    private SharedPreferences prefs;
    private File folder;
    /**
     * Both set only by startFloatingControl; control is the RecordingFloatingView that service
     * adds.
     */
    private RecordingFloatingTouchService floatingService;
    private View control;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        folder = new File(app.getFilesDir(), "movies");
        // clips is the folder the chooser opens and that startRecorder stores as the save
        // location.
        new File(folder, "clips").mkdirs();
    }

    @Test
    public void settingsAreStoredWithTheirSummaries() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs.edit().putString("savelocation", folder.getPath()).apply();
        ScreenRecordingSetupActivity activity = Robolectric.buildActivity(ScreenRecordingSetupActivity.class).setup().get();

        // Folder: open "clips" in the chooser, then OK.
        pick(activity, 0, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Frames per second 60, bit rate 4 Mbps, prefix "clip".
        pick(activity, 2, 4);
        pick(activity, 3, 2);
        // Row 5 opens the prefix editor; its text is set and OK pressed below.
        clickRow(activity, 5);
        ((EditTextPreference) activity.findPreference("fileprefix")).getEditText().setText("clip");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String clips = new File(folder, "clips").getPath();
        // Each summary mirrors its stored value; 4194304 is 4 × 1024 × 1024, shown as 4.0 Mbps,
        // and the filename summary joins the prefix to a date pattern.
        assertEquals(clips, prefs.getString("savelocation", null));
        assertEquals(clips, activity.findPreference("savelocation").getSummary());
        assertEquals("60", prefs.getString("fps", null));
        assertEquals("60", activity.findPreference("fps").getSummary());
        assertEquals("4194304", prefs.getString("bitrate", null));
        assertEquals("4.0 Mbps", activity.findPreference("bitrate").getSummary());
        assertEquals("clip", activity.findPreference("fileprefix").getSummary());
        assertEquals("clip_yyyyMMdd_hhmmss", activity.findPreference("filename").getSummary());
    }

    @Test
    public void resolutionListFitsTheScreenAndTheRecorderTakesTheChoice() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 16:9 phone and a taller one, both 1080 px wide and upright.
        String[][] screens = {{"w360dp-h640dp-xxhdpi", "640x360", "854x480", "1080x1920"},
                {"w360dp-h780dp-xxhdpi", "720x360", "960x480", "1080x2340"}};
        // For each screen the last entry is the full screen, height by width, and it is also the
        // summary while nothing is stored.
        for (String[] screen : screens) {
            RuntimeEnvironment.setQualifiers(screen[0]);
            // Removing the stored choice makes the default come from the screen again.
            prefs.edit().remove("resolution").apply();
            ScreenRecordingSetupActivity activity = Robolectric.buildActivity(ScreenRecordingSetupActivity.class).setup().get();
            ListPreference resolution = (ListPreference) activity.findPreference("resolution");
            assertArrayEquals(new String[]{screen[1], screen[2], screen[3]}, resolution.getEntryValues());
            assertEquals(screen[3], resolution.getSummary());

            // Item 1 picks the middle, 480-line entry.
            pick(activity, 1, 1);
            assertEquals(screen[2], prefs.getString("resolution", null));
            assertEquals(screen[2], resolution.getSummary());
            // The recorder takes the chosen size, turned upright as the screen is.
            MediaRecorder recorder = ReflectionHelpers.getField(startRecorder(screen[2]).get(), "mMediaRecorder");
            String[] size = screen[2].split("x");
            assertEquals(Integer.parseInt(size[1]), shadowOf(recorder).getVideoWidth());
            assertEquals(Integer.parseInt(size[0]), shadowOf(recorder).getVideoHeight());
        }
    }

    @Test
    public void deniedAudioPermissionUnchecksRecordAudio() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenRecordingSetupActivity activity = Robolectric.buildActivity(ScreenRecordingSetupActivity.class).setup().get();
        // Row 6 is audio recording; checking it requests the permission with request code 1001.
        clickRow(activity, 6);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        // The bar's service is stopped while the request is pending and started again after.
        assertEquals("com.cc.foregroundservice.action.stopforeground", shadowOf(app).getNextStartedService().getAction());

        // A denied result unchecks audiorec and starts the bar's service again.
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(prefs.getBoolean("audiorec", true));
        assertEquals("com.cc.foregroundservice.action.sta.rtforeground", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void floatingControlIsAddedInTheForegroundAndCloseQuits() {
        // Starting the floating service adds the control window, posts a foreground notification
        // with a custom content view and starts ScreenOnOffService.
        startFloatingControl();
        assertNotNull(control.findViewById(R.id.tv_status));
        assertNotNull(shadowOf(floatingService).getLastForegroundNotification().contentView);
        assertNotNull(nextStartedService(ScreenOnOffService.class));

        // Close makes the service stop itself.
        tap(R.id.iv_close);
        assertTrue(shadowOf(floatingService).isStoppedBySelf());
    }

    @Test
    public void recordTapAsksForConsentThenStartsTheRecorder() {
        startFloatingControl();
        // Start goes through ScreenRecordRequestActivity to get capture consent.
        tap(R.id.iv_start_stop);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenRecordRequestActivity.class.getName(), request.getComponent().getClassName());

        // The request activity asks for consent with startActivityForResult; handing back
        // RESULT_OK makes it start RecorderService and finish.
        Activity activity = Robolectric.buildActivity(ScreenRecordRequestActivity.class, request).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, result);

        Intent recorder = nextStartedService(RecorderService.class);
        assertEquals(Const.SCREEN_RECORDING_START, recorder.getAction());
        assertEquals(Activity.RESULT_OK, recorder.getIntExtra(RecorderService.RECORDER_INTENT_RESULT, 0));
        // == checks that the consent data intent reaches the service as the same object.
        assertTrue(result == recorder.getParcelableExtra(RecorderService.RECORDER_INTENT_DATA));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recorderIsSetFromTheSettingsAndTheControlCounts() {
        startFloatingControl();
        ServiceController<RecorderService> recorder = startRecorder("1280x720");
        // The MediaRecorder is read by reflection from the service's mMediaRecorder field.
        ShadowMediaRecorder mediaRecorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder.get(), "mMediaRecorder"));

        String path = mediaRecorder.getOutputPath();
        assertEquals(new File(folder, "clips").getPath(), new File(path).getParent());
        // The name is the prefix, an 8-digit date and a 6-digit time, then .mp4.
        assertTrue(path, new File(path).getName().matches("clip_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(60, mediaRecorder.getVideoFrameRate());
        assertEquals(4194304, mediaRecorder.getVideoEncodingBitRate());
        // The stored 1280x720 follows the portrait screen.
        assertEquals(720, mediaRecorder.getVideoWidth());
        assertEquals(1280, mediaRecorder.getVideoHeight());
        // audiorec true selects the microphone.
        assertEquals(MediaRecorder.AudioSource.MIC, mediaRecorder.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mediaRecorder.getState());
        assertNotNull(shadowOf(recorder.get()).getLastForegroundNotification());

        assertEquals(R.drawable.ic_stop_recording,
                shadowOf(((ImageView) control.findViewById(R.id.iv_start_stop)).getDrawable()).getCreatedFromResId());
        // The control counts seconds: 00:01 right after start, 00:02 one looper second later.
        assertEquals("00:01", status());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("00:02", status());
    }

    @Test
    public void stopAddsTheRecordingAndTheControlShowsStart() {
        startFloatingControl();
        ServiceController<RecorderService> recorder = startRecorder("1280x720");
        String path = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder.get(), "mMediaRecorder")).getOutputPath();

        // Tapping while recording sends SCREEN_RECORDING_STOP, delivered to the same controller
        // with start id 2.
        tap(R.id.iv_start_stop);
        Intent stop = nextStartedService(RecorderService.class);
        assertEquals(Const.SCREEN_RECORDING_STOP, stop.getAction());
        recorder.withIntent(stop).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // Stopping stores one database row with the output path; the control then shows Start and
        // its close button, and the recorder stops itself.
        List<RecordingItem> items = new DBHelper(app).getAllItems();
        assertEquals(1, items.size());
        assertEquals(path, items.get(0).getFilePath());
        assertEquals("Start", status());
        assertEquals(View.VISIBLE, control.findViewById(R.id.iv_close_container).getVisibility());
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
    }

    private void startFloatingControl() {
        // Idle lets posted window work finish before the views are scanned.
        floatingService = Robolectric.buildService(RecordingFloatingTouchService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // If several RecordingFloatingViews were attached, the loop keeps the last one.
        for (View view : windowManager.getViews()) {
            if (view instanceof RecordingFloatingView)
                control = view;
        }
        assertNotNull(control);
    }

    /**
     * Starts RecorderService on chosen settings with a consent result that carries a projection
     * token, as the system's consent screen hands back.
     */
    private ServiceController<RecorderService> startRecorder(String resolution) {
        prefs.edit().putString("savelocation", new File(folder, "clips").getPath()).putString("fileprefix", "clip")
                .putString("fps", "60").putString("bitrate", "4194304").putString("resolution", resolution)
                .putBoolean("audiorec", true).apply();
        Binder token = new Binder();
        // A dynamic proxy stands for IMediaProjection: asBinder returns the token, and other
        // methods return true, 0, 0L or null by return type.
        IInterface projection = (IInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return token;
                    if (type == boolean.class) return true;
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    return null;
                });
        // Attaching makes the token's queryLocalInterface return the proxy for that descriptor, so
        // code reading the binder back gets it in-process.
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The projection binder goes into the data intent under the extra key the consent screen
        // uses.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        Intent start = new Intent(app, RecorderService.class).setAction(Const.SCREEN_RECORDING_START)
                .putExtra(RecorderService.RECORDER_INTENT_RESULT, Activity.RESULT_OK)
                .putExtra(RecorderService.RECORDER_INTENT_DATA, new Intent().putExtras(extras));
        // Start id 1; the stop in another test is delivered as id 2.
        ServiceController<RecorderService> recorder = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    private String status() {
        return ((TextView) control.findViewById(R.id.tv_status)).getText().toString();
    }

    private Intent nextStartedService(Class<?> type) {
        Intent intent;
        do {
            // Skips started services until one of the given class; if none matches, the queue
            // empties and null ends the loop with an exception.
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    private static void clickRow(ScreenRecordingSetupActivity activity, int position) {
        // Clicks a row of the preference list by position, as a user tap would.
        activity.getListView().performItemClick(null, position, position);
    }

    /**
     * Taps a settings row, then an item of the list it opens. A list preference closes its
     * dialog through a runnable posted to the dialog's window, which the host does not run, so
     * the dialog is dismissed here.
     */
    private static void pick(ScreenRecordingSetupActivity activity, int position, int item) {
        clickRow(activity, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        dialog.dismiss();
        // Idle runs work posted by the item click and the dismissal.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger down and up on the given control's centre.
     */
    private void tap(int id) {
        View child = control.findViewById(id);
        Rect rect = new Rect();
        // The child's bounds are moved into the control's coordinates, so the centre point hits
        // the child when the control dispatches the touch.
        child.getDrawingRect(rect);
        ((ViewGroup) control).offsetDescendantRectToMyCoords(child, rect);
        long time = SystemClock.uptimeMillis();
        control.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        // The up comes 50 ms after the down, a short tap.
        control.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
    }
}
