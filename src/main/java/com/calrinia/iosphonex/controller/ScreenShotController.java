/*
 * Captures one frame of the screen through MediaProjection and hands it to the control center
 * service's view as a wallpaper bitmap. A single shared instance holds the projection permission
 * result given to setData. startScreenshot either opens ScreenShotWallpaperActivity to get that
 * result when none is stored, or runs SetupVitualDisplayTask. That task builds an ImageReader and
 * a mirroring virtual display at the default display's size, takes the latest frame, releases the
 * display and projection through stopCaptureScreen, crops the frame into a Bitmap and passes it to
 * setWallpaper on the main thread. setUpVirtualDisplay is a listener-driven variant in which each
 * available frame starts an ImageProcessTask that does the same conversion.
 */
package com.calrinia.iosphonex.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.calrinia.iosphonex.activity.ScreenShotWallpaperActivity;
import com.calrinia.iosphonex.service.ControlCenterService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;

public class ScreenShotController {

    /**
     * Non-null only while a capture display exists; stopCaptureScreen uses it to decide whether
     * anything needs releasing.
     */
    private VirtualDisplay mVirtualDisplay;
    private MediaProjection mediaProjection;
    /**
     * Permission result passed to getMediaProjection; a null mResultData means none is stored,
     * which sends startScreenshot to the permission activity instead of capturing.
     */
    private Intent mResultData;
    private int mResultCode;
    /**
     * Refreshed from the default display's metrics at each setup and later used both to size the
     * reader and to crop away row padding.
     */
    private int mWidth;
    private int mHeight;
    private Display mDisplay;
    private ControlCenterService mControlCenterService;

    /**
     * Created on the first getInstance call and then reused, so only the first caller's context is
     * used to look up the MediaProjectionManager.
     */
    private static ScreenShotController instance;
    private final MediaProjectionManager mMediaProjectionManager;
    /**
     * Replaced at every setup, with the previous reader closed first.
     */
    ImageReader mImageReader;

    private ScreenShotController(Context context) {
        mMediaProjectionManager = (MediaProjectionManager) context
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public void setControlCenterService(ControlCenterService service) {
        mControlCenterService = service;
    }

    /**
     * Every call that passes a ControlCenterService replaces the stored service, so the most
     * recent service receives the wallpaper and is used to start activities and read display
     * metrics.
     */
    public static ScreenShotController getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenShotController(context);
        }
        if (context instanceof ControlCenterService) {
            instance.setControlCenterService((ControlCenterService) context);
        }
        return instance;
    }

    /**
     * Passing a null intent clears the stored permission, so the next startScreenshot asks for it
     * again.
     */
    public void setData(int resultCode, Intent resultData) {
        Log.d("TEST","setData " + (resultData != null));
        mResultCode = resultCode;
        mResultData = resultData;
    }

    public void startScreenshot() {
        Log.d("TEST","startScreenshot");
        if (mResultData == null) requestPermissionScreenshot();
        else startCaptureScreen();
    }

    /**
     * Uses the caller's context instead of the stored service; NEW_TASK is needed because starting
     * an activity from a non-activity context requires it.
     */
    public void requestPermissionScreenshot(Context context) {
        Log.d("TEST","requestPermistionScreenshot 1 "+(mResultData == null));
        if (mResultData == null) {
            Intent intent = new Intent(context, ScreenShotWallpaperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Needs mControlCenterService, so getInstance must have been called with a
     * ControlCenterService beforehand.
     */
    public void requestPermissionScreenshot() {
        Log.d("TEST","requestPermistionScreenshot 2 "+(mResultData == null));
        if (mResultData == null) {
            Intent intent = new Intent(mControlCenterService, ScreenShotWallpaperActivity.class);
            intent.putExtra("ScreenShotWallpaperActivity", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mControlCenterService.startActivity(intent);
        }
    }

    public void startCaptureScreen() {
        Log.d("TEST","startCaptureScreen");
        // Without a permission result no projection can be obtained, so nothing is started.
        if (mResultData != null) {
            new SetupVitualDisplayTask().execute();
        }
    }

    /**
     * Releases the display first, then detaches any frame listener so no further ImageProcessTask
     * starts, then stops and nulls the projection so the next setup requests a new one. The reader
     * is left open, which keeps an image already acquired from it readable.
     */
    private void stopCaptureScreen() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
            if (mImageReader != null) mImageReader.setOnImageAvailableListener(null, null);
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
        }
    }

    /**
     * doInBackground builds the display and reads the frame off the main thread; onPostExecute
     * applies the result on the main thread.
     */
    class SetupVitualDisplayTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            Log.d("TEST", "setUpVirtualDisplay " + (mediaProjection != null));
            // Usually null here, because stopCaptureScreen nulls the projection after every
            // capture.
            if (mediaProjection == null)
                mediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) mControlCenterService.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // The reader and virtual display take the display's own size, e.g. 1080x2340.
            mWidth = metrics.widthPixels;
            mHeight = metrics.heightPixels;
            Log.d("TEST", "Size: " + mWidth + " " + mHeight);
            if (mImageReader != null) mImageReader.close();
            // RGBA_8888 uses 4 bytes per pixel, the same as a Bitmap ARGB_8888 pixel, so the
            // buffer can be copied directly; at most 2 images are held at once.
            mImageReader = ImageReader.newInstance(
                    mWidth,
                    mHeight,
                    PixelFormat.RGBA_8888,
                    2);
            // If the projection is rejected with a SecurityException, a new one is built from the
            // stored result and creation is tried once more; a second failure is not caught.
            try {
                mVirtualDisplay = mediaProjection.createVirtualDisplay("Wallpaper",
                        mWidth,
                        mHeight,
                        mControlCenterService.getResources().getDisplayMetrics().densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
                                | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                        mImageReader.getSurface(),
                        null,
                        null
                );
            } catch (SecurityException e) {
                mediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
                mVirtualDisplay = mediaProjection.createVirtualDisplay("Wallpaper",
                        mWidth,
                        mHeight,
                        mControlCenterService.getResources().getDisplayMetrics().densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
                                | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                        mImageReader.getSurface(),
                        null,
                        null
                );
            }
            // give the virtual display a moment to render a frame
            try {
                Thread.sleep(36);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = null;
            // Returns null when no frame has arrived yet, for example if the wait was too short;
            // the task then returns null and the wallpaper is left unchanged.
            Image image = mImageReader.acquireLatestImage();
            // One frame is enough, so the display and projection are released as soon as it is
            // taken, or found missing.
            stopCaptureScreen();
            if (image != null) {
                Log.e("Test", "onImageAvailable " + mImageReader.getWidth() + " " + mImageReader.getHeight() + " screen " + mWidth + " " + mHeight);
                Image latestImage = null;
                try {
                    latestImage = image;
                    Image.Plane[] planes = latestImage.getPlanes();
                    Buffer buffer = planes[0].getBuffer().rewind();
                    int rowStride = planes[0].getRowStride();
                    // Rows may be wider than the image. Example: width 1080 with pixel stride 4
                    // needs 4320 bytes; a row stride of 4352 leaves 32 padding bytes, so
                    // fullBitmap is 1080 + 32/4 = 1088 pixels wide.
                    int rowPadding = rowStride - mWidth * planes[0].getPixelStride();
                    Bitmap fullBitmap = Bitmap.createBitmap(mWidth + rowPadding / planes[0].getPixelStride(), mHeight, Bitmap.Config.ARGB_8888);
                    fullBitmap.copyPixelsFromBuffer(buffer);
                    // Crops the padding columns off, keeping the left mWidth by mHeight area.
                    bitmap = Bitmap.createBitmap(fullBitmap, 0, 0, mWidth, mHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing returns the buffer to the reader, which can hold only 2 images.
                    if (latestImage != null) latestImage.close();
                }
                return bitmap;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result leaves the current wallpaper untouched.
            if (bitmap != null) {
                long time = System.currentTimeMillis();
                mControlCenterService.getControlCenterView().setWallpaper(bitmap);
                Log.d("ControlCenterView", "setWallpaper " + (System.currentTimeMillis() - time) + "ms");
            }
        }
    }

    /**
     * Frame conversion for the listener path set up by setUpVirtualDisplay; the reader arrives as
     * the single parameter.
     */
    class ImageProcessTask extends AsyncTask<ImageReader, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(ImageReader... imageReaders) {
            Log.d("TEST", "onImageAvailable");
            Image image = imageReaders[0].acquireLatestImage();
            // An earlier task may already have taken the last queued frame.
            if (image == null) return null;
            Log.e("Test", "onImageAvailable " + image.getWidth() + " " + image.getHeight() + " screen " + mWidth + " " + mHeight);
            // Stopping on the first frame also detaches the listener, so later frames start no
            // further tasks.
            stopCaptureScreen();
            Bitmap bitmap = null;
            FileOutputStream fos = null;
            try {
                Image.Plane[] planes = image.getPlanes();
                Buffer buffer = planes[0].getBuffer().rewind();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Same padding arithmetic as in SetupVitualDisplayTask: row stride minus the bytes
                // that real pixels occupy.
                int rowPadding = rowStride - pixelStride * mWidth;
                // create bitmap
                Bitmap fullBitmap = Bitmap.createBitmap(mWidth + rowPadding / planes[0].getPixelStride(), mHeight, Bitmap.Config.ARGB_8888);
                fullBitmap.copyPixelsFromBuffer(buffer);
                bitmap = Bitmap.createBitmap(fullBitmap, 0, 0, mWidth, mHeight);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // fos is never assigned in this method, so this block does nothing; only the image
                // close below has an effect.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                if (image != null) {
                    image.close();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            long time = System.currentTimeMillis();
            // The timing is logged even when no bitmap was produced.
            if (bitmap != null) mControlCenterService.getControlCenterView().setWallpaper(bitmap);
            Log.d("ControlCenterView", "setWallpaper " + (System.currentTimeMillis() - time) + "ms");
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Starts one ImageProcessTask per frame notification, handing it the reader that fired.
     */
    private class ImageAvailableListener
            implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            new ImageProcessTask().execute(reader);
        }
    }

    /**
     * Synchronous counterpart of SetupVitualDisplayTask's setup: instead of waiting and reading a
     * frame, it registers a listener. A permission result must already be stored through setData.
     */
    public void setUpVirtualDisplay() {
        Log.d("TEST", "setUpVirtualDisplay " + (mediaProjection != null));
        if (mediaProjection == null)
            mediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mControlCenterService.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        Log.d("TEST", "Size: " + mWidth + " " + mHeight);
        // Closing the old reader releases its buffers before a new one is created at the current
        // size.
        if (mImageReader != null) mImageReader.close();
        mImageReader = ImageReader.newInstance(
                mWidth,
                mHeight,
                PixelFormat.RGBA_8888,
                2);
        try {
            mVirtualDisplay = mediaProjection.createVirtualDisplay("Wallpaper",
                    mWidth,
                    mHeight,
                    mControlCenterService.getResources().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
                            | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    mImageReader.getSurface(),
                    null,
                    null
            );
        } catch (SecurityException e) {
            mediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
            mVirtualDisplay = mediaProjection.createVirtualDisplay("Wallpaper",
                    mWidth,
                    mHeight,
                    mControlCenterService.getResources().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
                            | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    mImageReader.getSurface(),
                    null,
                    null
            );
        }
        // Attached after the display exists; with a null handler the callbacks run on the calling
        // thread's Looper, so this must be called from a thread that has one.
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);
    }

    /**
     * Lets callers check whether a permission result is stored before starting a capture.
     */
    public Intent getResultData() {
        return mResultData;
    }
}
