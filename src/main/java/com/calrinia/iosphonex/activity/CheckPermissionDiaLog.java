package com.calrinia.iosphonex.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.util.Utils;

/**
 * Guide shown while the notification access settings open: it tells the user to switch this app
 * on there. It is shown from PermissionActivity and from the service's panel, so its window is an
 * overlay window (needs the draw-over-other-apps permission). OK closes it.
 */
public class CheckPermissionDiaLog extends Dialog {

    public CheckPermissionDiaLog(Context context) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Utils.isAndroid26()) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        setContentView(R.layout.dialog_check_permission);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.btOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
