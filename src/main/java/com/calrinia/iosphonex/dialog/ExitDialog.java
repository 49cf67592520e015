/*
 * Shows a rating prompt as an overlay window so it can appear over other apps. Exit only closes
 * the prompt. Never and Rate both store the is_rate flag as true through AppPreferencesUtils, and
 * Rate also opens the app's Play Store page in a new task and shows a thank-you toast.
 */
package com.calrinia.iosphonex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.SmartApplication;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.util.ToastUtils;
import com.calrinia.iosphonex.util.Utils;

public class ExitDialog extends Dialog {

    /**
     * Preference key for the flag that both Never and Rate set.
     */
    public static final String RATED = "is_rate";
    private Context mContext;
    /**
     * Casts the application context, and the cast fails unless the app's Application class is
     * SmartApplication.
     */
    private SmartApplication mApp;

    public ExitDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        mContext = context;
        mApp = (SmartApplication) mContext.getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // TYPE_APPLICATION_OVERLAY exists only from API 26, and apps targeting that level cannot
        // use TYPE_SYSTEM_ALERT, so this branch picks between the two.
        if (Utils.isAndroid26()) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        setContentView(R.layout.dialog_rate);
        setCanceledOnTouchOutside(true);
        TextView btNever = findViewById(R.id.btNever);
        TextView btRate = findViewById(R.id.btRate);
        TextView btExit = findViewById(R.id.btExit);
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferencesUtils.getInstance(mContext).setBoolean(RATED, true);
                dismiss();
            }
        });
        btRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName = mContext.getPackageName();
                Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                // Needed because mContext may not be an activity, and starting an activity from
                // any other context requires a new task.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(rateIntent);
                AppPreferencesUtils.getInstance(mContext).setBoolean(RATED, true);
                ToastUtils.showToast(mContext, "Thank for your rating and comment :)", Toast.LENGTH_LONG);
                dismiss();
            }
        });
        show();
    }
}
