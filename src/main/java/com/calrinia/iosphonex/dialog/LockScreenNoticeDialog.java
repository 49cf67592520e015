/*
 * Shows a notice with no title, three text lines and Cancel and OK buttons, and passes each button
 * press to an OnDialogClickListener supplied by the caller. The constructor builds the views but
 * does not show the dialog. Neither button dismisses it, so the listener decides when it closes.
 */
package com.calrinia.iosphonex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calrinia.iosphonex.R;

public class LockScreenNoticeDialog extends Dialog {

    private Activity mContext;
    private OnDialogClickListener mOnDialogClickListener;

    public LockScreenNoticeDialog(Activity context,
                                  OnDialogClickListener onDialogClickListener) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        mContext = context;
        this.mOnDialogClickListener = onDialogClickListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lock_notice);
        TextView cancelButton = findViewById(R.id.btCancel);
        TextView okButton = findViewById(R.id.btOK);
        TextView textView1 = findViewById(R.id.title_1);
        TextView textView2 = findViewById(R.id.title_2);
        TextView textView3 = findViewById(R.id.title_3);
        // The text each title gets from the layout is parsed again as HTML, so markup in that
        // string is rendered.
        textView1.setText(Html.fromHtml(textView1.getText().toString()));
        textView2.setText(Html.fromHtml(textView2.getText().toString()));
        textView3.setText(Html.fromHtml(textView3.getText().toString()));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mOnDialogClickListener.onCancel();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDialogClickListener.onConfirm();
            }
        });

    }

    /**
     * Implemented by the caller; onCancel and onConfirm run from the button clicks on the UI
     * thread.
     */
    public interface OnDialogClickListener {
        void onCancel();

        void onConfirm();
    }

}
