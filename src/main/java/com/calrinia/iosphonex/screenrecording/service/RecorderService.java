/*
 * Records the screen in a foreground service driven by two intent actions. On the start action,
 * onStartCommand posts an ongoing notification. startRecording then reads the settings, builds the
 * MediaRecorder, rebuilds the MediaProjection from the consent extras and mirrors the screen into
 * the recorder's surface. The recorder, display, projection, file name, path and start time set
 * there are shared with stopRecording, so a stop expects a start to have run in the same instance.
 * stopRecording releases these objects, stores the recording's row and ends the service.
 */
package com.calrinia.iosphonex.screenrecording.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.database.DBHelper;
import com.calrinia.iosphonex.screenrecording.Const;
import com.calrinia.iosphonex.service.ControlCenterService;
import com.calrinia.iosphonex.util.AppUtils;
import com.calrinia.iosphonex.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Foreground service that records the screen. The start action carries the screen-capture
 * consent result: the screen is mirrored through a VirtualDisplay of the MediaProjection into a
 * MediaRecorder set from the recording settings, and the start is broadcast. The stop action
 * finishes the file, adds it to the recordings database and broadcasts the stop.
 */
public class RecorderService extends Service {
    public static final String RECORDER_INTENT_DATA = "recorder_intent_data";
    public static final String RECORDER_INTENT_RESULT = "recorder_intent_result";

    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaRecorder mMediaRecorder;
    private String fileName;
    private String savePath;
    /**
     * This is wall-clock time, so the stored length is the stop time minus it, in milliseconds.
     */
    private long startTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Const.SCREEN_RECORDING_START.equals(intent.getAction())) {
            // Going foreground before recording keeps the service running during the capture.
            // onCreate creates the notification's channel on Android 8 and later.
            startForeground(102, new NotificationCompat.Builder(this, ControlCenterService.CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_recording)
                    .setContentTitle(getString(R.string.app_name) + " is recording the screen")
                    .setOngoing(true)
                    .build());
            startRecording(intent);
        } else if (Const.SCREEN_RECORDING_STOP.equals(intent.getAction())) {
            stopRecording();
        }
        // A killed service is not recreated, so a new recording needs a new start intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android 8, so older versions skip creating one.
        if (Utils.isAndroid26()) {
            AppUtils.createChanelID(this);
        }
    }

    private void startRecording(Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Real metrics include the navigation bar, so the default size is the whole physical
        // screen.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);

        // Stored as "WIDTHxHEIGHT"; without a stored size the screen's own size is recorded. The
        // lists give the longer side first, so the size is turned to the screen's orientation.
        String[] size = prefs.getString(getString(R.string.res_key),
                metrics.widthPixels + "x" + metrics.heightPixels).split("x");
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);
        // Take a stored "1920x1080" on a 1080x2340 portrait screen. The stored size is wider than
        // it is tall but the screen is not, so the values are swapped to 1080x1920.
        if ((width > height) != (metrics.widthPixels > metrics.heightPixels)) {
            width = Integer.parseInt(size[1]);
            height = Integer.parseInt(size[0]);
        }
        // fps and bitrate are stored as strings and parsed here. A value that is not a number
        // throws NumberFormatException.
        int fps = Integer.parseInt(prefs.getString(getString(R.string.fps_key), "30"));
        int bitrate = Integer.parseInt(prefs.getString(getString(R.string.bitrate_key), "7130317"));
        boolean recordAudio = prefs.getBoolean(getString(R.string.audiorec_key), false);

        // Same defaults as the settings screen.
        File folder = new File(prefs.getString(getString(R.string.savelocation_key),
                Environment.getExternalStorageDirectory() + File.separator + "Screenrecorder"));
        // mkdirs returns false when the folder already exists, and its result is ignored.
        folder.mkdirs();
        // The date pattern formats the current time. With the defaults, the name is "recording_",
        // then the date and time, then ".mp4".
        fileName = prefs.getString(getString(R.string.fileprefix_key), "recording") + "_"
                + new SimpleDateFormat(prefs.getString(getString(R.string.filename_key), "yyyyMMdd_hhmmss")).format(new Date())
                + ".mp4";
        savePath = new File(folder, fileName).getPath();

        mMediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: sources, then the output format, then the file, size,
        // encoders and rates, then prepare. Setting an encoder before the format throws
        // IllegalStateException.
        if (recordAudio)
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(savePath);
        mMediaRecorder.setVideoSize(width, height);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (recordAudio)
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setVideoEncodingBitRate(bitrate);
        mMediaRecorder.setVideoFrameRate(fps);
        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            Log.e("SCREENRECORDER_LOG", "MediaRecorder prepare failed", e);
        }

        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The result code defaults to 0 when the extra is missing.
        mMediaProjection = projectionManager.getMediaProjection(
                intent.getIntExtra(RECORDER_INTENT_RESULT, 0), intent.getParcelableExtra(RECORDER_INTENT_DATA));
        // Android 14 and up refuse a capture without a callback registered first.
        mMediaProjection.registerCallback(new MediaProjection.Callback() {
        }, null);
        // The virtual display has the recording's size and the screen's density. It renders the
        // mirrored screen into the recorder's input surface, which exists only after prepare.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecorder", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
        mMediaRecorder.start();
        startTime = System.currentTimeMillis();
        // The broadcast goes out after start, so receivers only hear of a recording that is
        // running.
        sendBroadcast(new Intent(Const.SCREEN_RECORDING_START));
    }

    private void stopRecording() {
        // The recorder stops first so the MP4 is finished before its input display and projection
        // go away.
        mMediaRecorder.stop();
        mMediaRecorder.release();
        mVirtualDisplay.release();
        mMediaProjection.stop();
        // The stored length is in milliseconds, measured from startTime.
        new DBHelper(this).addRecording(fileName, savePath, System.currentTimeMillis() - startTime);
        sendBroadcast(new Intent(Const.SCREEN_RECORDING_STOP));
        // true also removes the recording notification.
        stopForeground(true);
        stopSelf();
    }
}
