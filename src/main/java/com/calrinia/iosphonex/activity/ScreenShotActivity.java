/*
 * Takes one screenshot through the media projection API and saves it as a PNG under Pictures on
 * external storage. onCreate either reuses the grant held by ScreenShotController or opens the
 * system consent dialog, and onActivityResult stores a new grant and schedules startCaptureScreen.
 * startCaptureScreen builds a fresh projection and mirrors the screen into an ImageReader through
 * a virtual display. The first available frame starts ImageProcessTask, which stops capture,
 * writes the file, then posts a notification and a media-scan broadcast. mWidth, mHeight,
 * mImageReader and STORE_DIRECTORY are shared between setup and the save task, so
 * setUpVirtualDisplay must run before any frame is decoded.
 */
package com.calrinia.iosphonex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.controller.ScreenShotController;
import com.calrinia.iosphonex.util.ToastUtils;
import com.calrinia.iosphonex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScreenShotActivity extends Activity {
    private static final int REQUEST_MEDIA_PROJECTION = 100;
    private static final int NOTIFICATION_ID = 123;
    /**
     * Static, so every instance shares it; onCreate sets it to true only on API 21 or later, where
     * MediaProjection exists.
     */
    private static boolean isSupportScreenshot;
    private String STORE_DIRECTORY;
    /**
     * Reset to 0 by each virtual display setup and raised by one after each PNG is written.
     */
    private int IMAGES_PRODUCED = 0;
    private final String SCREENCAP_NAME = "screencap";
    private int mWidth;
    private int mHeight;
    private int mRotation;
    private OrientationChangeCallback mOrientationChangeCallback;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private int mDensity;
    private Display mDisplay;
    private ImageReader mImageReader;
    private NotificationManager mNotificationManager;
    private DisplayMetrics metrics;
    private int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

    /**
     * A code of 0 with null data means no grant is held, and startCaptureScreen does nothing until
     * both are set.
     */
    private int mResultCode = 0;
    private Intent mResultData = null;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        metrics = getResources().getDisplayMetrics();
        mDensity = metrics.densityDpi;
        mDisplay = getWindowManager().getDefaultDisplay();

        mOrientationChangeCallback = new OrientationChangeCallback(this);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isSupportScreenshot = true;
        } else {
            isSupportScreenshot = false;
        }
        // Below API 21 nothing is set up, so the activity neither captures nor finishes.
        if (isSupportScreenshot) {
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // A grant stored from an earlier consent is reused, so the user is not asked again;
            // capture is set up at once and the activity finishes, while the save task still runs
            // later on this instance's fields.
            if (ScreenShotController.getInstance(this).getResultData() != null) {
                mResultData = ScreenShotController.getInstance(this).getResultData();
                mResultCode = Activity.RESULT_OK;
                startCaptureScreen();
                finish();
            } else {
                // Otherwise the consent dialog opens, and its answer comes back to
                // onActivityResult with this request code.
                startActivityForResult(
                        mMediaProjectionManager.createScreenCaptureIntent(),
                        REQUEST_MEDIA_PROJECTION);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setUpMediaProjection() {
        try {
            if (mMediaProjection == null) {
                mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
            }
        } catch (IllegalStateException e) {
            mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setUpVirtualDisplay() {
        Point size = new Point();
        mDisplay.getSize(size);
        mWidth = size.x;
        mHeight = size.y;
        Log.d("TEST", "Size: " + mWidth + " " + mHeight);
        if (mImageReader != null) mImageReader.close();
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(SCREENCAP_NAME, mWidth, mHeight,
                mDensity, VIRTUAL_DISPLAY_FLAGS, mImageReader.getSurface(), null, null);

        IMAGES_PRODUCED = 0;
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);
    }

    public String getDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date date = Calendar.getInstance().getTime();
        return format.format(date);
    }

    /**
     * The saved file is decoded at full size for both the large icon and the big picture; a file
     * that fails to decode leaves them null.
     */
    private void showNotificationScreenshot(String fileName) {
        Bitmap icon = BitmapFactory.decodeFile(fileName);
        Intent showImage = new Intent(Intent.ACTION_VIEW);
        Uri pictureUri;
        // Below API 24 a file URI is used. From API 24 on, a FileProvider content URI is built
        // instead, with read permission granted to the viewer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            pictureUri = Uri.fromFile(new File(fileName));
        } else {
            pictureUri = FileProvider.getUriForFile(ScreenShotActivity.this,
                    getApplicationContext().getPackageName() + ".my.package.name.provider", new File(fileName));
        }
        showImage.setDataAndType(pictureUri, "image/*");
        showImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, showImage, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "");
        builder.setSmallIcon(R.drawable.ic_crop_original_white_24dp);
        builder.setContentTitle("Screenshot captured");
        builder.setContentText("Tab to view screenshot.");
        builder.setLargeIcon(icon);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBuilder(builder);
        bigPictureStyle.bigLargeIcon(icon);
        bigPictureStyle.bigPicture(icon);
        bigPictureStyle.setBigContentTitle("Screenshot captured");
        // Cancelling the same id first replaces any earlier screenshot notification instead of
        // stacking a second one.
        mNotificationManager.cancel(NOTIFICATION_ID);
        if (Utils.isAndroid26()) {
            builder.setChannelId("cc_channel_01");
        }
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            Log.e("TEST", "onActivityResult " + resultCode + " " + (data != null));
            // On denial, any capture state is cleared before closing, so no projection outlives
            // the activity.
            if (resultCode != Activity.RESULT_OK) {
                ToastUtils.showToast(this, "Permission Denied", Toast.LENGTH_SHORT);
                stopScreenCapture();
                tearDownMediaProjection();
                finish();
                return;
            }
            mResultData = data;
            mResultCode = resultCode;
            // The grant is kept in the controller so later launches skip the consent dialog.
            ScreenShotController.getInstance(this).setData(resultCode, data);
            // The Handler binds to the main looper because this runs on the UI thread. Capture
            // starts 250 ms later, after finish() below has already been called.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCaptureScreen();
                }
            }, 250);
            finish();
            Log.e("TEST", "onActivityResult " + mResultCode + " " + (mResultData == null ? false : true));
        }
    }

    /**
     * Runs only while a grant is held, and it always replaces any existing projection with a new
     * one.
     */
    public void startCaptureScreen() {
        Log.e("TEST", "saveAndExData " + mResultCode + " " + (mResultData != null));
        if (mResultCode != 0 && mResultData != null) {
            if (mMediaProjection != null) {
                tearDownMediaProjection();
            }
            setUpMediaProjection();
            if (mMediaProjection != null) {
                // This path must match the folder that ScreenShotFragment lists.
                STORE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + Environment.DIRECTORY_PICTURES + "/Screenshots by Assistive Touch/";
                File storeDirectory = new File(STORE_DIRECTORY);
                if (!storeDirectory.exists()) {
                    boolean success = storeDirectory.mkdirs();
                    // If the folder cannot be created, nothing is captured and the projection is
                    // stopped.
                    if (!success) {
                        Log.e("TEST", "failed to create file storage directory.");
                        stopScreenCapture();
                        tearDownMediaProjection();
                        return;
                    }
                }
                setUpVirtualDisplay();
                // The orientation listener rebuilds the virtual display whenever the display
                // rotation changes while capture is live.
                if (mOrientationChangeCallback.canDetectOrientation()) {
                    mOrientationChangeCallback.enable();
                }
            }
        }
    }

    /**
     * The display field is set to null, so calling this a second time does nothing. The listener
     * is detached so no further frames start a save task, and rotation tracking stops.
     */
    private void stopScreenCapture() {
        mOrientationChangeCallback.disable();
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
            if (mImageReader != null) {
                mImageReader.setOnImageAvailableListener(null, null);
            }
        }
    }

    /**
     * Stopping the projection ends all mirroring. The field is nulled so that a second call does
     * nothing and setUpMediaProjection creates a fresh projection.
     */
    private void tearDownMediaProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    /**
     * Checks RESULT_OK, which is stricter than startCaptureScreen's test for any non-zero code.
     */
    public boolean isScreenshotActived() {
        return mResultCode == Activity.RESULT_OK && mResultData != null;
    }

    /**
     * Each frame starts a new task. The task's onPreExecute detaches this listener, so later
     * frames no longer arrive.
     */
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            new ImageProcessTask().execute(reader);
        }
    }

    private class OrientationChangeCallback extends OrientationEventListener {

        public OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            synchronized (this) {
                final int rotation = mDisplay.getRotation();
                if (rotation != mRotation) {
                    mRotation = rotation;
                    try {
                        if (mVirtualDisplay != null) {
                            // The old display is released and the listener detached before
                            // setUpVirtualDisplay builds a new reader at the swapped size and
                            // attaches a new listener.
                            mVirtualDisplay.release();
                        }
                        if (mImageReader != null) {
                            mImageReader.setOnImageAvailableListener(null, null);
                        }
                        setUpVirtualDisplay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    class ImageProcessTask extends AsyncTask<ImageReader, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Capture is stopped before the frame is read. The reader itself stays open, so
            // acquireLatestImage below still gets the newest frame already queued.
            stopScreenCapture();
            tearDownMediaProjection();
        }

        @Override
        protected String doInBackground(ImageReader... imageReaders) {
            Log.e("TEST", "in OnImageAvailable");
            // The name is precise only to the second, so two saves within the same second share a
            // name and the second overwrites the first.
            final String fileName = STORE_DIRECTORY + "/Screenshot_" + getDateTime() + ".png";
            Image image = null;
            FileOutputStream fos = null;
            Bitmap bitmap = null;
            try {
                // Any failure in this block is only logged. The file name is still returned, and
                // onPostExecute runs as usual.
                image = mImageReader.acquireLatestImage();
                fos = new FileOutputStream(fileName);

                Image.Plane[] planes = image.getPlanes();
                Buffer buffer = planes[0].getBuffer().rewind();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Rows can be padded past the visible width. Example: width 1080, pixelStride 4,
                // rowStride 4352 gives rowPadding 4352 - 4320 = 32 bytes. The bitmap is then 1080
                // + 8 = 1088 pixels wide, so the buffer fills it row for row; the padding columns
                // are then cropped off.
                int rowPadding = rowStride - pixelStride * mWidth;
                bitmap = Bitmap.createBitmap(mWidth + rowPadding / pixelStride, mHeight, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                // Cropping to mWidth x mHeight drops the padding columns.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight);

                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                IMAGES_PRODUCED++;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (image != null) {
                    image.close();
                }
            }
            return fileName;
        }

        @Override
        protected void onPostExecute(String fileName) {
            showNotificationScreenshot(fileName);
            ToastUtils.showToast(ScreenShotActivity.this, getString(R.string.str_screenshot_finish_toast));
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
            super.onPostExecute(fileName);
        }
    }


}
