package com.calrinia.iosphonex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrinia.iosphonex.service.ControlCenterService;

/**
 * Starts ControlCenterService with is_show_icon set to true, then closes at once.
 */
public class ShowIconActivity extends Activity {
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent backgroundService = new Intent(ShowIconActivity.this, ControlCenterService.class);
        backgroundService.setAction("com.cc.foregroundservice.action.sta.rtforeground");
        backgroundService.putExtra("is_show_icon",true);
        if (!MainActivity.isSystemAlertPermissionGranted(ShowIconActivity.this)) {
            finish();
        }
        startService(backgroundService);
        finish();
    }
}
