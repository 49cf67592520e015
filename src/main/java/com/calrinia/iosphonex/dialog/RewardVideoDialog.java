/*
 * Declares an empty dialog shell bound to a MainActivity, using a Holo theme without an action
 * bar.
 */
package com.calrinia.iosphonex.dialog;

import android.app.Dialog;

import com.calrinia.iosphonex.activity.MainActivity;

public class RewardVideoDialog extends Dialog {
    private MainActivity mContext;

    public RewardVideoDialog(MainActivity context) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }
}
