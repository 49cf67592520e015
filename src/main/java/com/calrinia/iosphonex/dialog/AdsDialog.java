/*
 * Shows a dialog with no title and the dialog_ads layout over an AdsActivity as soon as it is
 * constructed, and touches outside the dialog do not close it.
 */
package com.calrinia.iosphonex.dialog;

import android.app.Dialog;
import android.view.Window;
import android.widget.RelativeLayout;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.AdsActivity;

public class AdsDialog extends Dialog {
    private RelativeLayout loading;

    public AdsDialog(AdsActivity context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ads);
        setCanceledOnTouchOutside(false);
        loading = findViewById(R.id.loading_ads);
        show();
    }
}
