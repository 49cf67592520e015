package com.calrinia.iosphonex.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Loading dialog that the video list holds and dismisses before opening a video.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
