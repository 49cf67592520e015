package com.calrinia.iosphonex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrinia.iosphonex.service.ControlCenterService;

/**
 * This activity has no layout. It sends the start action to ControlCenterService with is_show_icon
 * false, then closes.
 */
public class HideIconActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent in = new Intent(this, ControlCenterService.class);
        in.setAction("com.cc.foregroundservice.action.sta.rtforeground");
        in.putExtra("is_show_icon", false);

        if(!MainActivity.isSystemAlertPermissionGranted(this)){
            finish();
        }
        startService(in);
        finish();
    }
}
