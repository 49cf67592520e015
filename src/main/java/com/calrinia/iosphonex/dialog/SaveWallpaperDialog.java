/*
 * Reuses the rating layout to ask whether to save a wallpaper before leaving BackgroundActivity,
 * replacing its title, message and button texts. Both buttons close the dialog and finish the
 * activity; only the save button calls save() first. The constructor shows the dialog itself.
 */
package com.calrinia.iosphonex.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.BackgroundActivity;

public class SaveWallpaperDialog extends Dialog {

    public SaveWallpaperDialog(final BackgroundActivity backgroundActivity) {
        super(backgroundActivity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        setCanceledOnTouchOutside(true);

        TextView tvTite = findViewById(R.id.tvRateTitle);
        tvTite.setText(backgroundActivity.getString(R.string.str_save_dialog_title));

        TextView tvContent = findViewById(R.id.tvRateContent);
        tvContent.setText(backgroundActivity.getString(R.string.str_save_dialog_content));

        TextView btExit = findViewById(R.id.btExit);

        TextView btSave = findViewById(R.id.btRate);

        // btExit keeps its layout id but becomes the don't-save choice, drawn in the text_disable
        // color.
        btExit.setText(backgroundActivity.getString(R.string.str_dont_save));
        btExit.setTextColor(backgroundActivity.getResources().getColor(R.color.text_disable));
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                backgroundActivity.finish();
            }
        });

        btSave.setText(backgroundActivity.getString(R.string.str_save));
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // save() runs before finish(), while the activity is still active.
                backgroundActivity.save();
                backgroundActivity.finish();
            }
        });

        show();
    }
}
