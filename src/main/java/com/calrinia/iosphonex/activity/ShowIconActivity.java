/*
 * Builds the foreground-start intent first, but sends it only if
 * MainActivity.isSystemAlertPermissionGranted passes.
 */
package com.calrinia.iosphonex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.service.ControlCenterService;

/**
 * With overlay access, starts ControlCenterService with is_show_icon set to true; closes at once either way.
 */
public class ShowIconActivity extends Activity {
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent backgroundService = new Intent(ShowIconActivity.this, ControlCenterService.class);
        backgroundService.setAction(Constants.INTENT_ACTION.STARTFOREGROUND_ACTION);
        // The extra tells ControlCenterService to show its icon; only this intent sets it here.
        backgroundService.putExtra("is_show_icon",true);
        if (!MainActivity.isSystemAlertPermissionGranted(ShowIconActivity.this)) {
            finish();
            return;
        }
        startService(backgroundService);
        finish();
    }
}
