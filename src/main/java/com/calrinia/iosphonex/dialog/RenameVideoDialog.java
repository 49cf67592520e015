/*
 * Shows an edit box prefilled with a video's current name and, when OK is tapped, hands the edited
 * text and the position given at construction to an onRenameVideo listener. The listener comes
 * from setOnRenameVideo and is called directly, so it must be set before OK is tapped. Views are
 * looked up in onCreate, so the fields holding them stay null until the dialog is first shown.
 */
package com.calrinia.iosphonex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.database.Videos;

import java.util.ArrayList;

public class RenameVideoDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String mNameDefault;
    private TextView tvOk, tvCancel;
    private int mPos;
    private EditText edtRenam;
    private ArrayList<Videos> mArrVideo;
    private onRenameVideo onRenameVideo;

    public void setOnRenameVideo(RenameVideoDialog.onRenameVideo onRenameVideo) {
        this.onRenameVideo = onRenameVideo;
    }

    public RenameVideoDialog(Context context, String nameDefault, int pos, ArrayList<Videos> arrVideo) {
        super(context);
        mContext = context;
        mNameDefault = nameDefault;
        // Passed back unchanged to the listener so the caller can tell which item to rename.
        mPos = pos;
        mArrVideo = arrVideo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.anim_dialog);
        setContentView(R.layout.dialog_rename);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(true);

        initViews();
    }

    private void initViews() {
        edtRenam = findViewById(R.id.edt_rename);
        tvOk = findViewById(R.id.tv_oke_rename);
        tvCancel = findViewById(R.id.tv_cancel_rename);

        edtRenam.setText(mNameDefault);
        // Puts the cursor after the last character of the default name; mNameDefault must not be
        // null here.
        edtRenam.setSelection(mNameDefault.length());
        showSoftKeyboard(edtRenam);

        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    public void showSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT is only a request the input method may ignore, so the keyboard is not
            // guaranteed to appear.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_rename:
                dismiss();
                break;
            case R.id.tv_oke_rename:
                // The text goes to the listener as typed, including an empty string; the keyboard
                // is hidden before the dialog closes.
                onRenameVideo.rename(edtRenam.getText().toString(), mPos);
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtRenam.getWindowToken(), 0);
                dismiss();
                break;

        }
    }


    public interface onRenameVideo{
        void rename(String name,int pos);
    }
}
