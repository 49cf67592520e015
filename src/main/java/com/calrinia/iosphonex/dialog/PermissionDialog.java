/*
 * A dialog that cannot be cancelled and is tied to MainActivity. Cancel closes it, while OK calls
 * MainActivity.checkPermission and leaves the dialog open.
 */
package com.calrinia.iosphonex.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.MainActivity;

public class PermissionDialog extends Dialog {
     /**
      * Package-private, so other code in the package can reach the buttons.
      */
     TextView cancel, ok;
     private MainActivity mContext;
     boolean isCanWrite;
     boolean isCanDraw;

    public PermissionDialog(MainActivity context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_deactive);
        // Back presses and outside touches cannot close the dialog, and within this class only
        // Cancel does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        cancel = findViewById(R.id.txt_cancel);
        ok = findViewById(R.id.txt_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.checkPermission();
            }
        });
    }

}
