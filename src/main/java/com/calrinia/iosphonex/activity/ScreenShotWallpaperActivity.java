/*
 * Asks only for screen-capture consent and stores the grant in ScreenShotController, closing at
 * once if a grant is already held. The boolean extra named ScreenShotWallpaperActivity decides
 * whether the controller takes a screenshot right after consent is given.
 */
package com.calrinia.iosphonex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.calrinia.iosphonex.controller.ScreenShotController;
import com.calrinia.iosphonex.util.ToastUtils;

public class ScreenShotWallpaperActivity extends Activity{
    private static final int REQUEST_MEDIA_PROJECTION = 100;

    private MediaProjectionManager mMediaProjectionManager;
    private boolean setWallpaperAfterGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            setWallpaperAfterGranted = getIntent().getBooleanExtra("ScreenShotWallpaperActivity", false);
        }
        // This check comes before the flag is used, so with a grant already held, no screenshot is
        // started from here.
        if (ScreenShotController.getInstance(this).getResultData() != null) {
            finish();
            return;
        }
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(
                mMediaProjectionManager.createScreenCaptureIntent(),
                REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            Log.e("TEST", "onActivityResult " + resultCode + " " + (data != null));
            if (resultCode != Activity.RESULT_OK) {
                ToastUtils.showToast(this, "Permission Denied", Toast.LENGTH_SHORT);
                finish();
                return;
            }
            ScreenShotController.getInstance(this).setData(resultCode, data);
            // A screenshot starts only after a fresh grant, and only when the launching intent
            // asked for it.
            if (setWallpaperAfterGranted) {
                ScreenShotController.getInstance(this).startScreenshot();
            }
            finish();
            Log.e("TEST", "onActivityResult " + resultCode + " " + (data == null ? false : true));
        }
    }
}
