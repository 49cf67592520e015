/*
 * Asks the user to confirm deleting one video file. The caller builds the dialog with the file's
 * path and its list position, sets an updateListVideo callback and shows it, and onCreate then
 * builds the views. On OK the file is deleted if it exists, the media scanner is told about the
 * path, and the callback receives the position so the list can remove that row.
 */
package com.calrinia.iosphonex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.util.FileUtils;

import java.io.File;

public class DeleteVideoDialog extends Dialog implements View.OnClickListener {

    private TextView tvOk, tvCancel;
    /**
     * Holds the full path of the file to delete, which is passed straight to File.
     */
    private String mNameDefault;
    private Context mContext;
    private int mPos;
    private updateListVideo updateListVideo;

    public DeleteVideoDialog(Context context, String nameDefault, int position) {
        super(context);
        mContext = context;
        mPos = position;
        mNameDefault = nameDefault;
    }

    public void setUpdateListVideo(DeleteVideoDialog.updateListVideo updateListVideo) {
        this.updateListVideo = updateListVideo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.anim_dialog);
        setContentView(R.layout.dialog_delete_video);
        // Stretches the dialog to the full width, with a height that fits its content.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        initViews();
    }

    private void initViews() {
        tvOk = findViewById(R.id.btn_oke_dialog_delete_video);
        tvCancel = findViewById(R.id.btn_cancel_dialog_delete_video);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_oke_dialog_delete_video: {
                try {
                    File file = new File(mNameDefault);
                    if (file.exists()) {
                        file.delete();
                    }
                    // Runs whether or not the file existed and whether or not the delete
                    // succeeded.
                    FileUtils.notifyMediaScannerService(mContext, file.getAbsolutePath());
                    // The callback must be set before OK is pressed; without it, the catch below
                    // ends the click and the dialog stays open.
                    updateListVideo.onUpdate(mPos);
                    dismiss();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.btn_cancel_dialog_delete_video: {
                dismiss();
            }
            break;
        }
    }

    public interface updateListVideo {
        void onUpdate(int position);
    }
}
