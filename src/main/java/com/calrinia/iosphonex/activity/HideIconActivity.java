package com.calrinia.iosphonex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.service.ControlCenterService;

/**
 * This activity has no layout. With overlay access it sends the start action to
 * ControlCenterService with is_show_icon false; it closes either way.
 */
public class HideIconActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent in = new Intent(this, ControlCenterService.class);
        in.setAction(Constants.INTENT_ACTION.STARTFOREGROUND_ACTION);
        in.putExtra("is_show_icon", false);

        if(!MainActivity.isSystemAlertPermissionGranted(this)){
            finish();
            return;
        }
        startService(in);
        finish();
    }
}
