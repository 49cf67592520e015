/*
 * Reuses the rating layout as an upgrade prompt for MainActivity, giving the title, message and
 * both buttons upgrade texts. The upgrade button closes the dialog and forwards the clicked view
 * to MainActivity.onUpgradeAppButtonClicked; cancel only closes. It takes its theme from the
 * caller and does not show itself.
 */
package com.calrinia.iosphonex.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.MainActivity;

public class VipUpgradeDialog extends Dialog {
    private MainActivity mContext;

    public VipUpgradeDialog(MainActivity context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        setCanceledOnTouchOutside(true);

        TextView tvContent = findViewById(R.id.tvRateContent);


        TextView btExit = findViewById(R.id.btExit);

        TextView btRate = findViewById(R.id.btRate);

        TextView tvTitle = findViewById(R.id.tvRateTitle);
        tvTitle.setText(mContext.getString(R.string.str_vip_upgrade));
        tvContent.setText(mContext.getString(R.string.str_vip_content));
        btExit.setText(mContext.getString(R.string.str_cancel));
        btRate.setText(mContext.getString(R.string.str_upgrade));

        btRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is gone before MainActivity handles the upgrade.
                dismiss();
                mContext.onUpgradeAppButtonClicked(v);
            }
        });

        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
