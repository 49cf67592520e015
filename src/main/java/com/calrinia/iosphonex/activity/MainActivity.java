/*
 * Runs the main settings screen for a floating control-center bar that ControlCenterService
 * displays. onCreate applies any stored language and then reads stored preferences, mostly from
 * AppPreferencesUtils, into switches, seek bars, checkboxes and position icons, and only then
 * attaches the listeners, so that restoring values writes nothing back. Most listeners store the
 * new value and call notifyToService, which sends the start action to the service again only while
 * the overlay permission is granted and the main switch is on. The overlay permission is checked
 * in onCreate and again in onActivityResult, while the storage permission gates the screen
 * recording screens. Many taps also call showAds, which shows a full-screen ad on 34 of the 100
 * possible random draws.
 */
package com.calrinia.iosphonex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrinia.iosphonex.BidmadManager;
import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.SmartApplication;
import com.calrinia.iosphonex.animation.ActivityAnim;
import com.calrinia.iosphonex.controller.ScreenShotController;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.database.SharedPreferenceUtils;
import com.calrinia.iosphonex.datamodel.AppInfo;
import com.calrinia.iosphonex.dialog.PermissionDialog;
import com.calrinia.iosphonex.dialog.RateStarDialog;
import com.calrinia.iosphonex.dialog.VipUpgradeDialog;
import com.calrinia.iosphonex.screenrecording.activity.ScreenRecordingSetupActivity;
import com.calrinia.iosphonex.service.ControlCenterService;
import com.calrinia.iosphonex.util.AppUtils;
import com.calrinia.iosphonex.util.ToastUtils;
import com.calrinia.iosphonex.util.Utils;
import com.calrinia.iosphonex.view.colorpicker.ColorPickerDialog;
import com.facebook.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * Single activity that owns every settings row. The shared listeners defined as fields dispatch on
 * view ids, and the private and public helpers below carry out the work: saving preferences,
 * talking to the service, handling permissions and showing dialogs and fragments.
 */
public class MainActivity extends AppCompatActivity {


    /**
     * Request code for both checkPermission and checkPermission1. onActivityResult tests only this
     * code, so a return from either settings screen goes through the same overlay-permission
     * check. The field is public, static and not final, so a change here affects both requests and
     * the result handler together.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;

    private static final int RC_REQUEST = 10001;
    private static final String SKU_PREMIUM = "premium";
    /**
     * Static premium flag, loaded from "is_premium" in onCreate before updateUi runs. onResume,
     * updateUi and dialogOnClickListener read it to decide whether ads, the VIP row and the
     * upgrade dialog apply.
     */
    public static boolean mIsPremium = false;
    private static final String TAG = "TEST";
    public static String STR_VIP = " (VIP)";
    public static String STR_PRO = " PRO";
    public static MainActivity activity;
    public static boolean isFbAds = true;
    public static boolean isLoadFail;
    public static boolean isRecordFile;

    /**
     * Returns the instance stored in onCreate, or null if no MainActivity has been created yet in
     * this process.
     */
    public static MainActivity getMainActivity() {
        return activity;
    }
    // interface dismissDialog
    public interface dismissDialog {
        void onDismissDialog();

    }

    /**
     * Keeps a single listener in the dismissDialog field. A later call replaces the earlier
     * listener, and passing null clears it.
     */
    public void setDismissDialog(dismissDialog dismissDialog) {
        this.dismissDialog = dismissDialog;
    }

    // interface showVideo
    public interface showVideo {
        void onShowVideo();
    }

    /**
     * Like setDismissDialog, this keeps one listener and replaces any earlier one.
     */
    public void setShowVideo(showVideo showVideo) {
        this.showVideo = showVideo;
    }

    private dismissDialog dismissDialog;
    private showVideo showVideo;
    InterstitialAd adsFull;

    private int ADS_MAX = 5;

    private ArrayList<AppInfo> appList = new ArrayList<>();

    private SharedPreferences.Editor editor;
    TextView shipAds;
    RelativeLayout relativeLayout;
    /**
     * Part of the press-back-twice-to-exit rule. onBackPressed sets it to true on the first press,
     * and a Handler resets it to false 2100 ms later.
     */
    private boolean backPressed = false;
    private boolean flagOnBack;

    private int countShowAds = 2;
    /**
     * Set to false in onCreate and on every countdown tick, and set to true only when CountDow's
     * four-second timer finishes.
     */
    boolean flagTime;
    private SeekBar sbXbar_Width;
    private SeekBar sbXbar_Height;
    private TextView tvWidth;
    private TextView tvHeight;
    private TextView tvOpacity;
    private SeekBar sbXbar_Opacity;
    private SeekBar sbXbar_Margin;
    private TextView tvMargin;
    private CheckBox cbVibrate;
    private CheckBox cbHideFullScreen;
    private Animation slide_in_left, slide_out_right;
    private boolean isFlag;
    private CardView ivColorResult;
    /**
     * Values read from preferences in onCreate. Width, height, margin and opacity are percentages
     * stored in steps of 5, and the seek bars hold them divided by 5.
     */
    int displayHeight;
    int displayWidth;
    int displayOpacity;
    int displayColor;
    int displayMargin;

    int displayPosition;
    private ImageView ivPosLeft;
    private ImageView ivPosRight;
    private ImageView ivPosBottom;

    boolean displayShadow;
    /**
     * Acts only for users who are not premium and only for the action_long_container id, where it
     * opens the VIP upgrade dialog. For premium users a click does nothing.
     */
    private View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mIsPremium) {
                switch (v.getId()) {
                    case R.id.action_long_container:
                        VipUpgradeDialog dialog = new VipUpgradeDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                        dialog.show();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private RelativeLayout btVip;
    private FrameLayout btUpgrade;
    private GestureUtils gestureUtils;
    private FirebaseAnalytics mFirebaseAnalytics;
    boolean displayHideFullScreen;
    boolean displayVibration;
    int displayVibrationStrength;
    private PermissionDialog permissionDialog;
    private boolean isFistTime;
    private ViewGroup tutorContainer;
    private View att_contanier;
    private boolean isStart = true;

    private View musicControl;
    private RelativeLayout rlLockScreen;
    private SwitchCompat btSwitchLockScreen;
    private SwitchCompat btSwitchnotifi;
    private SwitchCompat btSwitch;
    private TextView tvLanguage;
    private SmartApplication mApp;

    /**
     * One handler shared by every row registered in setOnClickForView, plus the tutorial overlay,
     * the att card and the music row. It switches on the clicked view's id, and ids without a case
     * fall to default and do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tutor_container:
                    // A tap anywhere on the tutorial overlay hides it. onStart decides whether it
                    // is shown at all.
                    tutorContainer.setVisibility(View.GONE);
                    break;
                case R.id.card_view_att:
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
                    browse.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browse);
                    break;
                // The share row and the "more" button share one path: a plain-text send chooser
                // whose text holds the app's store page URL built from getPackageName().
                case R.id.main_other_share_container:
                case R.id.main_iv_more_container:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "#Best touch app :D \nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                    ActivityAnim.slideIn(MainActivity.this);
                    break;
                // Tapping the row or its checkbox container only toggles the checkbox. The
                // checked-change listener then does the saving and the service notification, so a
                // tap here calls showAds twice: once here and once from that listener, each draw
                // independent.
                case R.id.main_vibration_cb_container:
                case R.id.main_vibration_container:
                    showAds();
                    cbVibrate.setChecked(!cbVibrate.isChecked());
                    break;
                case R.id.main_hide_fullscreen_container:
                case R.id.main_hide_fullscreen_cb_container:
                    showAds();
                    cbHideFullScreen.setChecked(!cbHideFullScreen.isChecked());
                    break;
                // Each of the three position rows updates the check icon, stores "bar_position"
                // and notifies the service, in that order, so the service is told only after the
                // new value is saved.
                case R.id.cc_pos_left_container:
                    showAds();
                    setPositionView(Constants.BAR_POSITION.LEFT);
                    AppPreferencesUtils.getInstance(MainActivity.this).setInt("bar_position", Constants.BAR_POSITION.LEFT);
                    notifyToService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 2");

                    break;
                case R.id.cc_pos_right_container:
                    showAds();
                    setPositionView(Constants.BAR_POSITION.RIGHT);
                    AppPreferencesUtils.getInstance(MainActivity.this).setInt("bar_position", Constants.BAR_POSITION.RIGHT);
                    notifyToService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 3");

                    break;
                case R.id.cc_pos_bottom_container:
                    showAds();
                    setPositionView(Constants.BAR_POSITION.BOTTOM);
                    AppPreferencesUtils.getInstance(MainActivity.this).setInt("bar_position", Constants.BAR_POSITION.BOTTOM);
                    notifyToService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 4");
                    break;
                // Opens the control-center action settings screen. The ad draw comes first, so an
                // ad may appear over the transition.
                case R.id.cc_action_setting_container:
                    showAds();
                    startActivity(new Intent(MainActivity.this, ControllCenterSettingActivity.class));
                    break;
                case R.id.cc_bg_setting_container:
                    showAds();
                    showWallpaperDialog();
                    break;
                case R.id.cc_music_setting_container:
                    showAds();
                    startActivity(new Intent(MainActivity.this, MusicAppActivity.class));
                    break;
                case R.id.main_color_setting_container:
                    showAds();
                    showColorPickerDialog();
                    break;
                // btSwitch has no checked-change listener, so all on/off logic for the main switch
                // lives here. The container flips the switch first and then acts on its new state.
                case R.id.main_switch_container:
                case R.id.main_switch_sw_onoff_container:
                    btSwitch.setChecked(!btSwitch.isChecked());
                    Log.d(TAG, "ONCLICK " + btSwitch.isChecked());
                    // Turning on needs the overlay permission. Without it the switch is set back
                    // to off and the permission dialog is shown, so the code below stores false
                    // for "is_enable".
                    if (btSwitch.isChecked()) {
                        if (isSystemAlertPermissionGranted(MainActivity.this)) {
                            startService(true);
                        } else {
                            btSwitch.setChecked(false);
                            permissionDialog.show();
                        }
                        // Stored after the possible revert, so "is_enable" records the switch's
                        // final state. Example: tapping on without permission stores false, not
                        // true.
                        AppPreferencesUtils.getInstance(MainActivity.this).setBoolean("is_enable", btSwitch.isChecked());
                        isStart = true;
                    } else {
                        // Turning off stops the service and stores false for "is_enable". The ad
                        // draw happens only on this branch, not when turning on.
                        showAds();
                        stopService();
                        AppPreferencesUtils.getInstance(MainActivity.this).setBoolean("is_enable", false);
                        isStart = false;
                    }
                    break;
                case R.id.main_notification_switch_container:
                case R.id.main_notification_switch_sw_onoff_container:
                    showAds();
                    // The toggle fires onCheckedChangeListener, which stores "is_notification" and
                    // notifies the service.
                    btSwitchnotifi.setChecked(!btSwitchnotifi.isChecked());
                    break;
                case R.id.lockscreen_switch_container:
                    showAds();
                    // The toggle fires onCheckedChangeListener, which writes the lock-screen
                    // setting to both preference stores. That branch does not notify the service.
                    btSwitchLockScreen.setChecked(!btSwitchLockScreen.isChecked());
                    break;
                case R.id.main_other_vip_container:
                    VipUpgradeDialog vipUpgradeDialog = new VipUpgradeDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    vipUpgradeDialog.show();
                    break;
                case R.id.main_other_rate_container:
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    ActivityAnim.slideIn(MainActivity.this);
                    ToastUtils.showToast(MainActivity.this, "Thank for your rating and comment :)", Toast.LENGTH_LONG);
                    break;
                case R.id.main_other_policy_container:
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("")));
                    break;
                
                // With storage permission granted, this opens the recording setup screen at once.
                // Otherwise requestPermissionStorage stops the service and asks for the permission
                // with code 1000, and onRequestPermissionsResult continues from there.
                case R.id.cc_screen_recording_setting_container:
                    if (requestPermissionStorage()) {
                        showAds();
                        startActivity(new Intent(MainActivity.this, ScreenRecordingSetupActivity.class));
                    }
                    break;
                // Same storage check with request code 1024. When the permission is already
                // granted, the record file fragment replaces the content area here; otherwise it
                // is opened from onRequestPermissionsResult.
                case R.id.cc_screen_recording_file_container:
                    if (PermissionStorage_RecordFile()) {
                        showAds();
                        replaceFragment(RecordFile.newInstance(), "", "");
                    }
                    break;
                case R.id.main_language_container:
                    showLanguageDialog();
                    break;

                case R.id.main_iv_rate_container:
                    RateStarDialog rateStarDialog = new RateStarDialog(MainActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run before setIconColor, because that method tints the three position icons found here.
     * The stored position defaults to BOTTOM when nothing is saved.
     */
    private void setupPosition() {
        ivPosLeft = findViewById(R.id.cc_pos_left_iv);
        ivPosRight = findViewById(R.id.cc_pos_right_iv);
        ivPosBottom = findViewById(R.id.cc_pos_bottom_iv);
        displayPosition = AppPreferencesUtils.getInstance(MainActivity.this).
                getInt("bar_position", Constants.BAR_POSITION.BOTTOM);
        setPositionView(displayPosition);
    }

    // 0 = bottom, 1 = left, 2 = right
    private void setPositionView(int pos) {
        // All three icons are hidden first so that at most one is visible. A value matching none
        // of the three cases leaves all of them hidden.
        ivPosLeft.setVisibility(View.GONE);
        ivPosRight.setVisibility(View.GONE);
        ivPosBottom.setVisibility(View.GONE);
        switch (pos) {
            case Constants.BAR_POSITION.LEFT:
                ivPosLeft.setVisibility(View.VISIBLE);
                break;
            case Constants.BAR_POSITION.RIGHT:
                ivPosRight.setVisibility(View.VISIBLE);
                break;
            case Constants.BAR_POSITION.BOTTOM:
                ivPosBottom.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Seek bar progress is in steps of 5 percent. Labels change live while dragging, but the value
     * is stored and sent to the service only when the finger lifts, so a single drag causes one
     * write.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.main_seekbar_width:
                    // Example: progress 7 shows "35%", and progress 10 shows "50%".
                    tvWidth.setText(progress * 5 + "%");
                    break;
                case R.id.main_seekbar_height:
                    tvHeight.setText(progress * 5 + "%");
                    break;
                case R.id.main_seekbar_margin:
                    tvMargin.setText(progress * 5 + "%");
                    break;
                case R.id.main_seekbar_transparent:
                    tvOpacity.setText(progress * 5 + "%");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Stores progress times 5, which onCreate divides by 5 when restoring. A stored 50
            // becomes progress 10, and the default margin of 5 becomes progress 1.
            switch (seekBar.getId()) {
                case R.id.main_seekbar_width:
                    AppPreferencesUtils.getInstance(MainActivity.this).setInt("floatingview_width", seekBar.getProgress() * 5);
                    tvWidth.setText(seekBar.getProgress() * 5 + "%");
                    notifyToService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 8");
                    break;
                case R.id.main_seekbar_height:
                    AppPreferencesUtils.getInstance(MainActivity.this).setInt("floatingview_height", seekBar.getProgress() * 5);
                    tvHeight.setText(seekBar.getProgress() * 5 + "%");
                    notifyToService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 9");
                    break;
                case R.id.main_seekbar_margin:
                    AppPreferencesUtils.getInstance(MainActivity.this).setInt("floatingview_margin", seekBar.getProgress() * 5);
                    tvMargin.setText(seekBar.getProgress() * 5 + "%");
                    notifyToService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 10");
                    break;
                case R.id.main_seekbar_transparent:
                    AppPreferencesUtils.getInstance(MainActivity.this).setInt("floatingview_opacity", seekBar.getProgress() * 5);
                    tvOpacity.setText(seekBar.getProgress() * 5 + "%");
                    notifyToService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 11");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fires for user toggles and for any setChecked call made after the listeners are attached,
     * including the programmatic toggles in onClickListener.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.main_hide_fullscreen_cb:

                    showAds();
                    // The ad draw runs before saving. The value is stored before notifyToService
                    // so the service is told only after the new state is saved.
                    AppPreferencesUtils.getInstance(MainActivity.this).setBoolean("hide_in_full_screen", isChecked);
                    notifyToService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 7");
                    break;
                case R.id.main_vibration_cb:
                    showAds();
                    AppPreferencesUtils.getInstance(MainActivity.this).setBoolean("vibration", isChecked);
                    notifyToService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 6");
                    break;
                case R.id.main_notification_switch_sw_onoff:
                    AppPreferencesUtils.getInstance(MainActivity.this).setBoolean("is_notification", isChecked);
                    notifyToService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 5");
                    break;
                // Written to SharedPreferenceUtils, which initLockScreenSwitch reads back, and
                // also passed to AppPreferencesUtils.setScreenLock. Unlike the other cases, it
                // does not notify the service.
                case R.id.lockscreen_switch_sw_onoff:
                    SharedPreferenceUtils.getInstance(MainActivity.this).setBoolean("is_lock_screen", isChecked);
                    AppPreferencesUtils.setScreenLock(MainActivity.this, isChecked);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters. The language is applied before setContentView so inflated text
        // uses the stored locale, and preferences are read into widgets before listeners attach so
        // restoring triggers no writes.
        super.onCreate(savedInstanceState);
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        // Holds the most recently created instance, which getMainActivity returns.
        activity = this;
        // Created once here so later show and dismiss calls in onClick and onActivityResult have a
        // dialog to act on.
        if (permissionDialog == null) {
            permissionDialog = new PermissionDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
            isFlag = true;
        }

        flagTime = false;
        mApp = (SmartApplication) getApplicationContext();
        BidmadManager.showAdsFull(this);
        // An empty default means no language was stored. In that case the configuration is left as
        // it is, and the label shows the generic language string.
        String language = SharedPreferenceUtils.getInstance(this).getString("language_key", "");
        if (language != "") {
            loadLanguage(language, false);
        }
        // Inflated after loadLanguage, so every string in the layout is resolved with the chosen
        // locale.
        setContentView(R.layout.activity_main);
        tvLanguage = findViewById(R.id.main_language_tv);
        if (language != "") {
            tvLanguage.setText(Constants.languageMaps.get(language));
        } else {
            tvLanguage.setText(getResources().getString(R.string.str_language));
        }
        tutorContainer = findViewById(R.id.tutor_container);
        att_contanier = findViewById(R.id.card_view_att);
        att_contanier.setOnClickListener(onClickListener);

        // ---
        AppPreferencesUtils.getInstance(this).setBoolean("is_swipe_up", true);
        // Together with the line above, these four gesture flags are set to true on every create,
        // whatever value was stored before.
        AppPreferencesUtils.getInstance(this).setBoolean("is_one_click", true);
        AppPreferencesUtils.getInstance(this).setBoolean("is_double_click", true);
        AppPreferencesUtils.getInstance(this).setBoolean("is_long_press", true);
        // ---

        gestureUtils = new GestureUtils(MainActivity.this);
        // Must be set up before updateUi, which calls gestureUtils.setViewEnable.
        gestureUtils.setUpGesture();

        setOnClickForView();
        Log.d(TAG, "OnCreate...");

        // Loaded before updateUi and onResume read the static flag.
        mIsPremium = AppPreferencesUtils.getInstance(MainActivity.this).getBoolean("is_premium", false);

        // "is_enable" defaults to true, so on a first launch with the overlay permission already
        // granted the switch turns on and the service starts.
        boolean isEnable = AppPreferencesUtils.getInstance(MainActivity.this).getBoolean("is_enable", true);
        boolean isNotification = AppPreferencesUtils.getInstance(MainActivity.this).getBoolean("is_notification", false);

        displayHideFullScreen = AppPreferencesUtils.getInstance(MainActivity.this).getBoolean("hide_in_full_screen", false);
        displayShadow = AppPreferencesUtils.getInstance(MainActivity.this).getBoolean("shadow", true);
        displayVibration = AppPreferencesUtils.getInstance(MainActivity.this).getBoolean("vibration", true);
        displayVibrationStrength = AppPreferencesUtils.getInstance(MainActivity.this).getInt("vibration_strength", 50);

        // Defaults when nothing is stored: width 50, height 50, margin 5 and opacity 50, all
        // percentages.
        displayWidth = AppPreferencesUtils.getInstance(MainActivity.this).getInt("floatingview_width", 50);
        displayHeight = AppPreferencesUtils.getInstance(MainActivity.this).getInt("floatingview_height", 50);
        displayMargin = AppPreferencesUtils.getInstance(MainActivity.this).getInt("floatingview_margin", 5);
        displayColor = AppPreferencesUtils.getInstance(MainActivity.this).getInt("color", Constants.DEFALT_VALUE.DEFAULT_COLOR);
        displayOpacity = AppPreferencesUtils.getInstance(MainActivity.this).getInt("floatingview_opacity", 50);

        // Starts off. The permission check near the end of onCreate turns it on only if the
        // overlay permission is granted and "is_enable" is true.
        btSwitch = findViewById(R.id.main_switch_sw_onoff);
        btSwitch.setChecked(false);


        // Size manager
        tvWidth = findViewById(R.id.main_setting_tv_second_width);
        tvHeight = findViewById(R.id.main_setting_tv_second_height);
        tvMargin = findViewById(R.id.main_setting_tv_second_margin);
        tvOpacity = findViewById(R.id.main_setting_tv_second_transparent);
        ivColorResult = findViewById(R.id.main_color_setting_iv_result);
        ivColorResult.setCardBackgroundColor(displayColor);

        sbXbar_Width = findViewById(R.id.main_seekbar_width);
        sbXbar_Height = findViewById(R.id.main_seekbar_height);
        sbXbar_Margin = findViewById(R.id.main_seekbar_margin);
        sbXbar_Opacity = findViewById(R.id.main_seekbar_transparent);

        // Stored percentage divided by 5 with integer division. Example: width 50 gives progress
        // 10.
        sbXbar_Width.setProgress(displayWidth / 5);
        sbXbar_Height.setProgress(displayHeight / 5);
        sbXbar_Margin.setProgress(displayMargin / 5);
        sbXbar_Opacity.setProgress(displayOpacity / 5);

        // Attached after setProgress, and the labels are set further down from the stored numbers
        // rather than from the listener.
        sbXbar_Width.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbXbar_Height.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbXbar_Margin.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbXbar_Opacity.setOnSeekBarChangeListener(onSeekBarChangeListener);

        cbVibrate = findViewById(R.id.main_vibration_cb);
        cbHideFullScreen = findViewById(R.id.main_hide_fullscreen_cb);
        // Set before the listener is attached, so restoring neither draws an ad nor rewrites the
        // preference.
        cbVibrate.setChecked(displayVibration);
        cbHideFullScreen.setChecked(displayHideFullScreen);

        cbVibrate.setOnCheckedChangeListener(onCheckedChangeListener);
        cbHideFullScreen.setOnCheckedChangeListener(onCheckedChangeListener);

        // Shows the stored values directly. These match progress times 5 whenever the stored value
        // is a multiple of 5, which is all that onStopTrackingTouch ever writes.
        tvWidth.setText(displayWidth + "%");
        tvHeight.setText(displayHeight + "%");
        tvMargin.setText(displayMargin + "%");
        tvOpacity.setText(displayOpacity + "%");

        initLockScreenSwitch();

        // other
        btVip = findViewById(R.id.main_other_vip_container);
        btUpgrade = findViewById(R.id.main_iv_new_container);

        // setupPosition must come first because setIconColor uses the position icons it finds.
        setupPosition();
        setIconColor();

        final Animation zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_out);
        findViewById(R.id.main_update_iv_icon).startAnimation(zoomOutAnimation);
        Animation animZoomShake = AnimationUtils.loadAnimation(this, R.anim.zoom_shake);
        findViewById(R.id.main_tv_new).startAnimation(animZoomShake);


        // There are three outcomes. Without permission the dialog shows and the switch stays off;
        // with permission and "is_enable" true the switch turns on and the service starts; with
        // permission and "is_enable" false the switch stays off.
        if (!isSystemAlertPermissionGranted(this)) { // this is for check permission SYSTEM_ALERT
            permissionDialog.show();
        } else if (isEnable) {
            btSwitch.setChecked(isEnable);
            startService(isNotification);
        }
        // The music row is registered here rather than in setOnClickForView, and both the music
        // and recording rows are forced visible.
        musicControl = findViewById(R.id.cc_music_setting_container);
        musicControl.setOnClickListener(onClickListener);
        ViewGroup screenRecordSettinsContainer = findViewById(R.id.cc_screen_recording_setting_container);
        musicControl.setVisibility(View.VISIBLE);
        screenRecordSettinsContainer.setVisibility(View.VISIBLE);

        // Runs after btVip and gestureUtils are set, because it uses both.
        updateUi();

        inAppBill();

        // wallpaper type 4 is the screenshot background
        if (AppPreferencesUtils.getInstance(this).getInt("wallpaper_type", 0) == 4)
            ScreenShotController.getInstance(this).requestPermissionScreenshot(this);
        findViewById(R.id.main_iv_rate_container).setVisibility(View.GONE);
        if (!AppPreferencesUtils.getInstance(MainActivity.this).getBoolean("is_rate", true)) {
            findViewById(R.id.main_iv_rate_container).setVisibility(View.GONE);

        }

        loadAds();
    }

    /**
     * Needs setContentView to have run, since every id is looked up in the inflated layout. Each
     * row sends its clicks to onClickListener.
     */
    private void setOnClickForView() {

        findViewById(R.id.cc_action_setting_container).setOnClickListener(onClickListener);
        findViewById(R.id.cc_bg_setting_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_iv_more_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_switch_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_switch_sw_onoff_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_notification_switch_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_notification_switch_sw_onoff_container).setOnClickListener(onClickListener);
        findViewById(R.id.lockscreen_switch_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_init_setting_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_color_setting_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_more_detail_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_other_vip_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_other_rate_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_other_share_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_other_policy_container).setOnClickListener(onClickListener);
        findViewById(R.id.cc_pos_left_container).setOnClickListener(onClickListener);
        findViewById(R.id.cc_pos_right_container).setOnClickListener(onClickListener);
        findViewById(R.id.cc_pos_bottom_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_vibration_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_vibration_cb_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_hide_fullscreen_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_hide_fullscreen_cb_container).setOnClickListener(onClickListener);

        findViewById(R.id.main_language_container).setOnClickListener(onClickListener);
        findViewById(R.id.cc_screen_recording_setting_container).setOnClickListener(onClickListener);
        findViewById(R.id.cc_screen_recording_file_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_iv_rate_container).setOnClickListener(onClickListener);
    }

    /**
     * The two switches read from different stores: lock-screen state comes from
     * SharedPreferenceUtils with default true, and notification state from AppPreferencesUtils
     * with default false.
     */
    private void initLockScreenSwitch() {
        rlLockScreen = findViewById(R.id.lockscreen_switch_container);
        btSwitchLockScreen = findViewById(R.id.lockscreen_switch_sw_onoff);
        btSwitchnotifi = findViewById(R.id.main_notification_switch_sw_onoff);

        rlLockScreen.setVisibility(View.VISIBLE);
        // Set from the stored values before the listeners are attached, so restoring rewrites nothing.
        btSwitchLockScreen.setChecked(SharedPreferenceUtils.getInstance(this).getBoolean("is_lock_screen", true));
        // Set from the stored value while no listener is attached, for the same reason as the line
        // above.
        btSwitchnotifi.setChecked(AppPreferencesUtils.getInstance(this).getBoolean("is_notification", false));
        btSwitchLockScreen.setOnCheckedChangeListener(onCheckedChangeListener);
        btSwitchnotifi.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Every call sends the start action again. The same call both starts the service and pushes
     * fresh settings to it through notifyToService.
     */
    public void startService(boolean isNotification) {
        Log.e("TEST", "XXXXXXXXXX startService");
        Intent startIntent = new Intent(MainActivity.this, ControlCenterService.class);
        startIntent.setAction(Constants.INTENT_ACTION.STARTFOREGROUND_ACTION);
        startService(startIntent);
    }

    /**
     * While the main switch is off or the overlay permission is missing, settings changes are only
     * stored and nothing is sent to the service.
     */
    public void notifyToService() {
        if (isSystemAlertPermissionGranted(MainActivity.this) && btSwitch.isChecked()) {
            Log.e("TEST", "XXXXXXXXXX notifi service");
            startService(true);
        }
    }

    /**
     * Sends the stop action through startService with an intent. Without the overlay permission
     * nothing is sent.
     */
    public void stopService() {
        if (isSystemAlertPermissionGranted(MainActivity.this)) {
            Log.e("TEST", "XXXXXXXXXX stopService");
            Intent stopIntent = new Intent(MainActivity.this, ControlCenterService.class);
            stopIntent.setAction(Constants.INTENT_ACTION.STOPFOREGROUND_ACTION);
            startService(stopIntent);
        }
    }

    /**
     * For users who are not premium, a full-screen ad is requested on every resume, including
     * returns from the settings screens this activity opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!mIsPremium)
        BidmadManager.showAdsFull(this);

        if (AppUtils.appInstalledOrNot(this,"")) {
            att_contanier.setVisibility(View.GONE);
        } else {
            att_contanier.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The tutorial overlay appears at most once. It shows only when overlays can be drawn (always
     * below API 23) and "lauch_time" is still false, and then the flag is stored as true.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Read before the flag is written below, so on the start that shows the tutorial this
        // field is still false.
        isFistTime = AppPreferencesUtils.getInstance(MainActivity.this).getBoolean("lauch_time", false);
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) && !isFistTime) {
            tutorContainer.setVisibility(View.VISIBLE);
            tutorContainer.setOnClickListener(onClickListener);
            AppPreferencesUtils.getInstance(MainActivity.this).setBoolean("lauch_time", true);
        }
    }

    /**
     * Checks run in order: hide the tutorial, let RecordFile's flag pass the press to the default
     * handler, and otherwise apply the two-press exit rule.
     */
    @Override
    public void onBackPressed() {
        if (isFistTime)
            if (tutorContainer.getVisibility() == View.VISIBLE) {
                tutorContainer.setVisibility(View.GONE);
            }
        // When RecordFile's static flag is set, the default back handling runs, which pops the
        // fragment that replaceFragment put on the back stack, and the flag is cleared.
        if (RecordFile.isCheckMainActivity) {
            super.onBackPressed();
            RecordFile.isCheckMainActivity = false;
            return;
        }

        if (backPressed) {
            super.onBackPressed();
            return;
        }
        // Example: a press at 0 s shows the toast, and a press at 1.5 s exits. A press at 2.5 s
        // would find the flag already reset and show the toast again.
        this.backPressed = true;
        ToastUtils.showToast(MainActivity.this, "Press back again to exit", Toast.LENGTH_SHORT);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed = false;
            }
        }, 2100);
    }

    // User clicked the "Upgrade to Premium" button.
    public void onUpgradeAppButtonClicked(View view) {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        setWaitScreen(true);
    }


    public void inAppBill() {
        Log.d(TAG, "Creating IAB helper.");
    }

    /**
     * The VIP row is shown only for premium users, and the gesture views are enabled only for
     * users who are not premium.
     */
    public void updateUi() {
        Log.d(TAG, "Update UI " + !mIsPremium);

        TextView tvAppTitle = findViewById(R.id.tv_app_title);
        gestureUtils.setViewEnable(!mIsPremium);
        if (!mIsPremium) {
            btVip.setVisibility(View.GONE);
            tvAppTitle.setText("" + getString(R.string.app_name));
        } else {
            btVip.setVisibility(View.VISIBLE);
            tvAppTitle.setText(getString(R.string.app_name));

        }
    }

    void setWaitScreen(boolean set) {
    }

    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }


    /**
     * Only the overlay request code is handled. checkPermission and checkPermission1 both use it,
     * so the overlay permission is checked again after either settings screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // Granted: dismiss any open permission dialog, turn the switch on, store "is_enable",
            // start the service and log the analytics event.
            if (MainActivity.isSystemAlertPermissionGranted(MainActivity.this)) {
                if (permissionDialog != null) {
                    if (permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                }
                btSwitch.setChecked(true);
                AppPreferencesUtils.getInstance(MainActivity.this).setBoolean("is_enable", btSwitch.isChecked());
                startService(true);
                firebase();
            } else {
                // Denied: the dialog is created again if missing and shown unless already open,
                // and the switch and "is_enable" are set to off.
                if (permissionDialog == null) {
                    permissionDialog = new PermissionDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                }
                if (!permissionDialog.isShowing()) {
                    Log.d(TAG, "onActivityResult show permissionDialog");
                    permissionDialog.show();
                }
                btSwitch.setChecked(false);
                AppPreferencesUtils.getInstance(MainActivity.this).setBoolean("is_enable", btSwitch.isChecked());
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroying helper.");
    }

    public void loadAds() {
        Log.e("TEST", "loadAds");

    }

    public static void loadBannerAds(Activity activity) {
    }

    /**
     * MULTIPLY tints each icon toward the given color. Several icons share a color, and the
     * position icons get the action bar color. This needs setupPosition to have run first.
     */
    private void setIconColor() {
        int colorFilter = getResources().getColor(R.color.color_setting_icon_8);
        int colorFilter1 = getResources().getColor(R.color.color_setting_icon_13);
        int colorFilter2 = getResources().getColor(R.color.color_setting_icon_1);
        int colorFilter3 = getResources().getColor(R.color.color_setting_icon_2);
        int colorFilter4 = getResources().getColor(R.color.color_setting_icon_3);
        int colorFilter5 = getResources().getColor(R.color.color_setting_icon_4);
        int colorFilter6 = getResources().getColor(R.color.color_setting_icon_5);
        int colorFilter7 = getResources().getColor(R.color.color_setting_icon_7);
        int colorFilter8 = getResources().getColor(R.color.color_setting_icon_9);
        int colorFilter9 = getResources().getColor(R.color.color_setting_icon_10);
        int colorFilter10 = getResources().getColor(R.color.color_setting_icon_15);

        ((ImageView) findViewById(R.id.main_switch_icon)).setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_init_setting_icon)).setColorFilter(colorFilter3, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.lockscreen_switch_icon)).setColorFilter(colorFilter1, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_color_setting_icon)).setColorFilter(colorFilter5, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_width_setting_icon)).setColorFilter(colorFilter4, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_height_setting_icon)).setColorFilter(colorFilter6, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_transparent_setting_icon)).setColorFilter(colorFilter1, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.cc_action_setting_iv)).setColorFilter(colorFilter2, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.cc_music_setting_iv)).setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.cc_bg_setting_iv)).setColorFilter(colorFilter3, PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.main_vibration_icon)).setColorFilter(colorFilter4, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_hide_fullscreen_icon)).setColorFilter(colorFilter5, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_other_vip_icon)).setColorFilter(colorFilter7, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_other_rate_icon)).setColorFilter(colorFilter2, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_other_share_icon)).setColorFilter(colorFilter8, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_other_policy_icon)).setColorFilter(colorFilter9, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_notification_switch_icon)).setColorFilter(colorFilter10, PorterDuff.Mode.MULTIPLY);

        colorFilter = getResources().getColor(R.color.action_bar);
        ivPosLeft.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
        ivPosRight.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
        ivPosBottom.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Opens the system overlay-permission screen for this package, and the result comes back in
     * onActivityResult. The reminder toast appears while that screen opens.
     */
    public void checkPermission() {
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())), OVERLAY_PERMISSION_REQ_CODE);
        ToastUtils.showToast(this, getString(R.string.str_permission_remind), Toast.LENGTH_SHORT);
    }

    /**
     * Opens the system write-settings screen, reusing the overlay request code. onActivityResult
     * therefore checks only the overlay permission when it returns.
     */
    public void checkPermission1() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
        ToastUtils.showToast(this, getString(R.string.str_permission_remind), Toast.LENGTH_SHORT);
    }


    /**
     * Below API 23 the overlay permission is granted at install, so this returns true. From API 23
     * on, Settings.canDrawOverlays gives the answer.
     */
    public static boolean isSystemAlertPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * The picker starts from the stored color. On selection it stores the color, updates the
     * swatch and notifies the service.
     */
    private void showColorPickerDialog() {

        new ColorPickerDialog(this, AppPreferencesUtils.getInstance(MainActivity.this).
                getInt("color", Constants.DEFALT_VALUE.DEFAULT_COLOR), new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                AppPreferencesUtils.getInstance(MainActivity.this).setInt("color", color);
                ivColorResult.setCardBackgroundColor(color);
                notifyToService();
                Log.e("TEST", "XXXXXXXXXX notifi service 1");
            }
        }).show();
    }

    /**
     * nextInt(100) returns 0 to 99, and 34 of those values are multiples of 3 (0, 3, …, 99). So
     * each call has a 34 percent chance to request a full-screen ad.
     */
    public void showAds() {

        Random ramdom = new Random();
        int rand = ramdom.nextInt(100);
        Log.e("MyTag", "showAds : " + rand);
        if (rand % 3 == 0) {
            Log.e("MyTag", "showAds OK");
            BidmadManager.showAdsFull(this);
        }
    }

    public void showWallpaperDialog() {
        // The stored type doubles as the preselected list index, so the array order must match the
        // type numbers used below.
        int type = AppPreferencesUtils.getInstance(this).getInt("wallpaper_type", 0);
        String[] arr = getResources().getStringArray(R.array.arr_wallpaper);
        // When Utils.isAndroid21() is false, the last two entries are dropped. Example: a 10-entry
        // array shrinks to indexes 0 to 7.
        if (!Utils.isAndroid21()) {
            arr = Arrays.copyOfRange(arr, 0, arr.length - 2);
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.str_custom_bg).setSingleChoiceItems(arr, type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each index stores the matching type, with some exceptions. Index 1 also
                        // requests storage permission with code 1025, which
                        // onRequestPermissionsResult has no case for; index 2 opens
                        // BackgroundActivity without storing a type; and index 4 also requests
                        // screenshot permission.
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                AppPreferencesUtils.getInstance(MainActivity.this).setInt("wallpaper_type", 0);
                                break;
                            case 1:
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1025);
                                dialog.dismiss();
                                AppPreferencesUtils.getInstance(MainActivity.this).setInt("wallpaper_type", 1);
                                break;
                            case 2:
                                dialog.dismiss();
                                startActivity(new Intent(MainActivity.this, BackgroundActivity.class));
                                break;
                            case 3:
                                dialog.dismiss();
                                AppPreferencesUtils.getInstance(MainActivity.this).setInt("wallpaper_type", 3);
                                break;
                            case 4:
                                dialog.dismiss();
                                AppPreferencesUtils.getInstance(MainActivity.this).setInt("wallpaper_type", 4);
                                ScreenShotController.getInstance(MainActivity.this).requestPermissionScreenshot(MainActivity.this);
                                break;
                            case 5:
                                dialog.dismiss();
                                AppPreferencesUtils.getInstance(MainActivity.this).setInt("wallpaper_type", 5);
                                break;
                            case 6:
                                dialog.dismiss();
                                AppPreferencesUtils.getInstance(MainActivity.this).setInt("wallpaper_type", 6);
                                break;
                            case 7:
                                dialog.dismiss();
                                AppPreferencesUtils.getInstance(MainActivity.this).setInt("wallpaper_type", 7);
                                break;
                            case 8:
                                dialog.dismiss();
                                AppPreferencesUtils.getInstance(MainActivity.this).setInt("wallpaper_type", 8);
                                break;
                            case 9:
                                dialog.dismiss();
                                AppPreferencesUtils.getInstance(MainActivity.this).setInt("wallpaper_type", 9);
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Returns true only when storage permission is already granted. Otherwise it stops the
     * service, asks with code 1000 and returns false, and the caller does nothing more until
     * onRequestPermissionsResult.
     */
    public boolean requestPermissionStorage() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            stopService();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            return false;
        }
    }
    public boolean PermissionStorage_RecordFile() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // Request code 1024 is answered in onRequestPermissionsResult by restarting the
            // service and opening the record file screen.
            stopService();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1024);
            return false;
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Ok asks again through
     * requestPermissionStorage, which also stops the service again, and Cancel just closes.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_permission_denied_title)
                .setMessage(R.string.alert_permission_denied_message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestPermissionStorage();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).create();

        alertDialog.show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only codes 1000 and 1024 are handled. Other codes, such as 1025 from the wallpaper
        // dialog, match no case and do nothing.
        switch (requestCode) {
            case 1000:
                // Sends the start action directly, without the switch and permission checks of
                // notifyToService, to restart the service that requestPermissionStorage stopped.
                startService(true);
                // An empty result array counts as denied, as does a refusal. Both show the denied
                // dialog instead of the setup screen.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(MainActivity.this, ScreenRecordingSetupActivity.class));
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            // The service stopped before the request is started again while its switch is on, and
            // the record file screen opens whatever the result of the request.
            case 1024:
                notifyToService();
                replaceFragment(RecordFile.newInstance(), "", "");
                return;
        }
    }
    /**
     * Shows the entries of Constants.languageMaps as a single-choice list. Keys and values come
     * from the same map, so index i of both lists names the same language.
     */
    public void showLanguageDialog() {
        String keyLang = SharedPreferenceUtils.getInstance(this).getString("language_key", "");
        ArrayList<String> keys = new ArrayList<>(Constants.languageMaps.keySet());
        // This is -1 when no language is stored or the key is not in the map, so no item is
        // preselected.
        final int indexKey = keys.indexOf(keyLang);
        final ArrayList<String> finalKeys = keys;
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.str_language).setSingleChoiceItems(
                        Constants.languageMaps.values().toArray(new CharSequence[keys.size()]), indexKey, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Picking the item already selected only closes the dialog. Any
                                // other pick applies the locale, restarts through SplashActivity
                                // and stores the key.
                                if (which != indexKey) {
                                    loadLanguage(finalKeys.get(which), true);
                                    SharedPreferenceUtils.getInstance(MainActivity.this).
                                            setString("language_key", finalKeys.get(which));
                                }
                            }
                        }).create();
        alertDialog.show();
    }
    private void loadLanguage(String languageCode, boolean sart) {
        // Keys such as "pt-rBr" and "zh-rTW" are resource qualifiers: language, "-r", region.
        String[] codes = languageCode.split("-r");
        // Example: "pt-rBr" splits into "pt" and "Br", giving Locale("pt", "Br"). A key with no
        // "-r", such as "en", stays one part and gives Locale("en").
        Locale locale = codes.length > 1 ? new Locale(codes[0], codes[1]) : new Locale(languageCode);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        // This changes the shared Resources configuration. Views inflated later use the new
        // locale, but views already on screen keep their text, which is why a user's choice
        // restarts the app.
        res.updateConfiguration(config, dm);
        // True only when the user picks a language. onCreate passes false because it calls this
        // before inflating the layout.
        if (sart) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }

    }
    // count down
    private void CountDow() {

        // Four-second timer with one-second ticks. The label shows whole seconds left by integer
        // division, so 2999 ms shows 2.
        new CountDownTimer(4000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                shipAds.setText("Skip ad after " + millisUntilFinished / 1000);
                flagTime = false;

            }

            @Override
            public void onFinish() {
                // Marks the countdown as finished, which is the only place flagTime becomes true.
                flagTime = true;
                shipAds.setText("Ship Ad");

            }
        }.start();
    }

    private void showDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // Not cancelable, so it closes only through OK, whose handler does nothing beyond the
        // default dismiss.
        builder.setMessage("Look at this dialog!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }
    public void replaceFragment(Fragment fragment, String tag, String backStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Set before replace, because custom animations apply only to operations added after them
        // in the transaction.
        ft.setCustomAnimations(R.anim.anim_dialog_enter, R.anim.anim_dialog_exit);
        // Puts the transaction on the back stack, so back removes the fragment again.
        // onBackPressed relies on this when RecordFile's flag is set.
        ft.addToBackStack(null);
        ft.replace(R.id.fll_content, fragment);
        // Allows committing after state has been saved, for example from a permission result.
        // Without it such a commit would throw, but a change made this way can be lost if the
        // activity is restored.
        ft.commitAllowingStateLoss();
    }
    //---------------------------FIREBASE------------------
    public void firebase()
    {
        // Logs one "Open_ControlCenter" event with a fixed parameter. mFirebaseAnalytics is set in
        // onCreate, so this must only run after onCreate; it is called from onActivityResult once
        // the overlay permission is granted.
        Bundle bundle = new Bundle();
        bundle.putString("Open_ControlCenter", "1");
        mFirebaseAnalytics.logEvent("Open_ControlCenter", bundle);
    }
}
