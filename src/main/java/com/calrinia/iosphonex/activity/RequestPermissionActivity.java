package com.calrinia.iosphonex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.calrinia.iosphonex.util.ToastUtils;

/**
 * Requests the single permission named in PERMISSION_EXTRA, then always ends by opening
 * ShowIconActivity.
 */
public class RequestPermissionActivity extends Activity {

    private static final int MY_PERMISSIONS_REQUEST_PERMISSION = 15;
    public static final String PERMISSION_EXTRA = "permission_extra";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String permission = intent.getStringExtra(PERMISSION_EXTRA);
            // With no permission extra nothing is requested, no result arrives, and the activity
            // stays open.
            if (permission != null && !permission.isEmpty()){
                ActivityCompat.requestPermissions(this,new String[]{permission}, MY_PERMISSIONS_REQUEST_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PERMISSION :
                // An empty grantResults, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only a storage grant continues to ScreenShotActivity. Other grants just
                    // finish.
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                        Intent intent = new Intent(RequestPermissionActivity.this, ScreenShotActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.showToast(RequestPermissionActivity.this, "Permission request was denied", Toast.LENGTH_SHORT);
                }
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        startActivity(new Intent(this, ShowIconActivity.class));
    }
}
