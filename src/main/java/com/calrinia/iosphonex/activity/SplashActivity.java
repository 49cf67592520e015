package com.calrinia.iosphonex.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. It shows nothing itself and sends the user on to PermissionActivity, which opens
 * MainActivity once overlay and notification access are granted. MainActivity.loadLanguage
 * restarts the app through here.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, PermissionActivity.class));
        finish();
    }
}
