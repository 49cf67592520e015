/*
 * Builds a five-star rating prompt that runs as an overlay window, counts its own constructions in
 * the default shared preferences and shows itself only on every fifth one. Tapping a star stores
 * the count in mStar and repaints the row through setStart. Rate then reads mStar: four or five
 * stars open the store page, fewer show a thank-you toast, and either way RATED is stored before
 * closing. Never stores RATED without rating.
 */
package com.calrinia.iosphonex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.SmartApplication;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.util.ToastUtils;
import com.calrinia.iosphonex.util.Utils;

public class RateStarDialog extends Dialog {

    /**
     * Set to true through AppPreferencesUtils after Never, or after Rate once a star is picked;
     * Exit leaves it unset.
     */
    public static final String RATED = "is_rate";
    private SharedPreferences.Editor edit;
    private Context mContext;
    private SmartApplication mApp;
    private LinearLayout ivStartContainer;
    private boolean isCountDow;
    private ImageView[] iv_array = new ImageView[5];
    /**
     * Stars picked, from 1 to 5; -1 means none yet, which makes the Rate button refuse to close
     * the dialog.
     */
    private int mStar = -1;
    private ImageView iv1, iv2, iv3, iv4, iv5;

    public RateStarDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        mContext = context;
        mApp = (SmartApplication) context.getApplicationContext();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Overlay types let the dialog appear over other windows: TYPE_APPLICATION_OVERLAY when
        // Utils.isAndroid26() is true, TYPE_SYSTEM_ALERT otherwise, as from API 26 the older type
        // is no longer accepted for app overlays.
        if (Utils.isAndroid26()) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        setContentView(R.layout.dialog_rate_star);
        setCanceledOnTouchOutside(true);
        ivStartContainer = findViewById(R.id.iv_star_container);
        iv1 = findViewById(R.id.iv_star_1);
        iv2 = findViewById(R.id.iv_star_2);
        iv3 = findViewById(R.id.iv_star_3);
        iv4 = findViewById(R.id.iv_star_4);
        iv5 = findViewById(R.id.iv_star_5);

        iv1.setOnClickListener(onClickListener);
        iv2.setOnClickListener(onClickListener);
        iv3.setOnClickListener(onClickListener);
        iv4.setOnClickListener(onClickListener);
        iv5.setOnClickListener(onClickListener);

        // Index i holds star i + 1, the order setStart depends on when it lights stars left to
        // right.
        iv_array[0] = iv1;
        iv_array[1] = iv2;
        iv_array[2] = iv3;
        iv_array[3] = iv4;
        iv_array[4] = iv5;

        TextView btNever = findViewById(R.id.btNever);
        TextView btRate = findViewById(R.id.btRate);

        TextView btExit = findViewById(R.id.btExit);

        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btNever.setOnClickListener(onClickListener);
        btRate.setOnClickListener(onClickListener);

        // Show the dialog on every fifth run
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Example: a stored count of 4 becomes 5, 5 % 5 is 0 and the dialog shows; a stored 0
        // becomes 1 and it stays hidden.
        int runTimes = sp.getInt("prefs_run_times", 0);
        edit = sp.edit();
        edit.putInt("prefs_run_times", ++runTimes);
        edit.apply();
        if (runTimes % 5 == 0) {
            // Shown from inside the constructor, so every construction counts one run whether or
            // not anything else calls show().
            show();
        }


    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btNever:
                    AppPreferencesUtils.getInstance(mContext).setBoolean(RATED, true);
                    dismiss();
                    break;
                case R.id.iv_star_1:
                    setStart(1);
                    break;
                case R.id.iv_star_2:
                    setStart(2);
                    break;
                case R.id.iv_star_3:
                    setStart(3);
                    break;
                case R.id.iv_star_4:
                    setStart(4);
                    break;
                case R.id.iv_star_5:
                    setStart(5);
                    break;
                case R.id.btRate:
                    if (mStar == -1) {
                        // With no star picked, the star row plays a zoom animation and the dialog
                        // stays open with nothing stored.
                        ivStartContainer.startAnimation(
                                AnimationUtils.loadAnimation(mContext, R.anim.zoom_in_out_no_loop));
                        return;
                    }
                    if (mStar >= 4) {
                        // Four or five stars open the store listing for this package;
                        // FLAG_ACTIVITY_NEW_TASK is needed because mContext may be any Context,
                        // and starting an activity from one that is not an Activity requires it.
                        final String appPackageName = mContext.getPackageName();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(browserIntent);
                    } else {

                        ToastUtils.showToastCenter(mContext, mContext.getString(R.string.thank));

                    }

                    AppPreferencesUtils.getInstance(mContext).setBoolean(RATED, true);
                    dismiss();
                    break;
            }
        }
    };


    /**
     * Example: setStart(3) paints indices 0 to 2 yellow and 3 to 4 blurred; count comes only from
     * the star listeners, so it is always 1 to 5 and stays inside the array.
     */
    private void setStart(int count) {
        mStar = count;
        for (int i = 0; i < count; i++) {
            iv_array[i].setImageResource(R.drawable.ic_star_yellow);
        }
        for (int i = count; i < iv_array.length; i++) {
            if (i >= iv_array.length) {
                return;
            }
            iv_array[i].setImageResource(R.drawable.ic_star_blur);


        }
    }
}
