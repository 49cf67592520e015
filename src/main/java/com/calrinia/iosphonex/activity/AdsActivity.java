package com.calrinia.iosphonex.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity type AdsDialog is built on. Nothing starts it.
 */
public class AdsActivity extends AppCompatActivity {
}
