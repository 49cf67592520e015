/*
 * Full-screen overlay panel that a ControlCenterService adds to its window manager. It offers
 * quick toggles (airplane, location, Wi-Fi, Bluetooth, rotation lock, do-not-disturb), brightness
 * and volume sliders with expanded views, a screen-timeout picker, media controls and a grid of up
 * to twelve favorite action tiles. The constructor and updateLayout inflate the layout, bind every
 * view and listener in initView, size the window in initParams and fill state in initData;
 * InitDataTask reads controller state off the UI thread and applies it afterwards. The show and
 * hide methods switch one shared LayoutParams between full screen and a position parked just off
 * the bottom, left or right edge, instead of removing the view. Closing runs through
 * animationListener: a slide-out animation starts the wallpaper fade, and the end of that fade
 * calls dismiss.
 */
package com.calrinia.iosphonex.activity;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.controller.Controller;
import com.calrinia.iosphonex.controller.ScreenShotController;
import com.calrinia.iosphonex.database.ACTION;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.datamodel.ActionItem;
import com.calrinia.iosphonex.dialog.RateStarDialog;
import com.calrinia.iosphonex.screenrecording.view.RecordingFloatingTouchService;
import com.calrinia.iosphonex.service.ControlCenterService;
import com.calrinia.iosphonex.util.AppUtils;
import com.calrinia.iosphonex.util.BlurImage;
import com.calrinia.iosphonex.util.Utils;
import com.calrinia.iosphonex.view.VerticalSeekBar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Random;

import jp.wasabeef.blurry.Blurry;

public class ControlCenterView extends RelativeLayout {
    public static final String TAG = "ControlCenterView";
    private static final int NOTIFICATION_REQUEST_CODE = 1;
    /**
     * Factor a pressed control grows to. scaleOut animates to it over SCALE_DURATION ms, and
     * scaleIn returns the control to 1.0 over SCALE_DURATION_IN ms.
     */
    private static final float SCALE_SIZE = 1.08f;
    private static final int SCALE_DURATION = 250;
    private static final int SCALE_DURATION_IN = 150;
    private static final int MAXIMUM_BACKLIGHT = 255;
    /**
     * The owning service. The constructor casts the Context to this type, so the view can only be
     * created with a ControlCenterService. The service supplies the window manager, display
     * position, favorites, track info and wallpaper bitmaps.
     */
    private ControlCenterService mContext;
    private Controller mController;
    private View root_view_final;
    private View root_view;
    /**
     * mMetrics covers the area apps normally get. mRealMetrics includes the system bars and is the
     * one used to size and park the window.
     */
    private DisplayMetrics mMetrics;
    private DisplayMetrics mRealMetrics;
    /**
     * One LayoutParams object shared by every window call. getWindowLayoutParams rewrites its
     * position and flags in place for the full-screen or off-screen state, so callers always
     * receive this same instance.
     */
    private WindowManager.LayoutParams mParams;
    private ViewGroup iv_sound_1_container;
    private ViewGroup iv_sound_2_container;
    private ViewGroup iv_sound_3_container;
    private ViewGroup tv_sound_1_container;
    private ViewGroup tv_sound_2_container;
    private ViewGroup tv_sound_3_container;
    private FirebaseAnalytics mFirebaseAnalytics;
    private LinearLayout linearLayout_Music;
    private TextView tvMusicFirst;
    private ImageView iv_rote_circle;
    private TextView tvMusicSecond;
    private ViewGroup layout_Qrcode;
    ActionItem actionItem;
    /**
     * Package that the QR tile hands to launchApp_QrCode. It is also the app whose store page
     * opens when the install prompt is accepted.
     */
    private String packNameQrCode = "com.supertools.qrcode.scanner.barcode";
    private ImageView Warning_music;
    private ImageView warning_center_container_21;
    private ImageView warning_center_container_22;
    private ImageView warning_center_container_13;
    private ImageView warning_center_container_11;
    private Switch sw_Music;
    private Button Cannel_qr;
    private Button Ok_qr;
    private Typeface typefaceRegular;
    private Typeface typefaceBold;
    private BackButtonListener mListener;
    private FrameLayout iv_arrow_container;
    private LinearLayout ivPreviousContainer;
    private LinearLayout ivNextContainer;
    private ViewGroup top_container_1;
    private ViewGroup top_container_2;
    private ViewGroup top_container_11;
    private ViewGroup top_container_12;
    private ViewGroup top_container_13;
    private ViewGroup top_container_14;
    private ViewGroup center_container_11;
    private ViewGroup center_container_12;
    private ViewGroup center_container_13;
    private ViewGroup center_container_21;
    private ViewGroup center_container_22;
    private ViewGroup bottom_container_11;
    private ViewGroup bottom_container_12;
    private ViewGroup bottom_container_13;
    private ViewGroup bottom_container_14;
    private ViewGroup bottom_container_21;
    private ViewGroup bottom_container_22;
    private ViewGroup bottom_container_23;
    private ViewGroup bottom_container_24;
    private ViewGroup bottom_container_31;
    private ViewGroup bottom_container_32;
    private ViewGroup bottom_container_33;
    private ViewGroup bottom_container_34;
    private RelativeLayout musicTopContainer;
    private ViewGroup screen_timeout_container;
    private ViewGroup brightness_expand_container;
    private TextView tv_screentimeout_1;
    private TextView tv_screentimeout_2;
    private TextView tv_screentimeout_3;
    private TextView tv_screentimeout_4;
    private TextView tv_screentimeout_5;
    private TextView tv_screentimeout_6;
    private ImageView iv_top_11;
    private ImageView iv_top_12;
    private ImageView iv_top_13;
    private ImageView iv_top_14;
    private ImageView iv_bottom_11;
    private ImageView iv_bottom_12;
    private ImageView iv_bottom_13;
    private ImageView iv_bottom_14;
    private ImageView iv_bottom_21;
    private ImageView iv_bottom_22;
    private ImageView iv_bottom_23;
    private ImageView iv_bottom_24;
    private ImageView iv_bottom_31;
    private ImageView iv_bottom_32;
    private ImageView iv_bottom_33;
    private ImageView iv_bottom_34;
    private ImageView iv_center_11;
    private ImageView iv_center_12;
    private ImageView iv_brightness_expand;
    private LinearLayout iv_brightness_auto_container;
    private ImageView iv_sound_expand_ringtone;
    private ImageView iv_sound_expand_media;
    private ImageView iv_sound_expand_notification;
    private VerticalSeekBar sb_sound_expand_ringtone;
    private VerticalSeekBar sb_sound_expand_media;
    private VerticalSeekBar sb_sound_expand_notification;
    private ViewGroup sound_expand_container;
    private ImageView iv_brightness_auto;
    private ImageView iv_arrow;
    private ImageView ivPlay;
    private ViewGroup main_control_center_container;
    /**
     * Parallel arrays in row-major order 11..14, 21..24, 31..34. Position i holds the icon and
     * container of favorite tile i, so index 4 is the first tile of the second row.
     */
    private ImageView[] action_iv_list;
    private ViewGroup[] action_iv_container_list;
    private VerticalSeekBar sb_Brightness;
    private VerticalSeekBar sb_Brightness_expand;
    private VerticalSeekBar sb_Volume;
    private ImageView iv_brightness;
    private ImageView iv_volume;
    private LinearLayout ivPlayContainer;
    private TextView tv_status;
    /**
     * Snapshot fields that InitDataTask fills on a background thread and reads back in
     * onPostExecute on the UI thread. musicLevel is on a 0..200 scale, and isRotate holds the
     * controller value inverted.
     */
    private int brightnessLevel;
    private int musicLevel;
    private int isAirPlane;
    private int isLocation;
    private int isWifi;
    private int isBluetooth;
    private int isRotate;
    private int sb_height;
    private int sb_with;
    /**
     * Last size reported by onSizeChanged. setLayoutContent sizes the inflated layout with it, and
     * onTouchEvent uses it for drag offsets, alpha ramps and fling thresholds.
     */
    private int screen_width;
    private int screen_height;
    private boolean isSlient;
    private Animation scale_in;
    private Animation scale_out;
    private Animation anim_slide_in_botton;
    private Animation anim_slide_in_left;
    private Animation anim_slide_in_right;
    private Animation anim_slide_out_botton;
    private Animation anim_slide_out_left;
    private Animation anim_slide_out_right;
    private Animation anim_fade_out;
    private Animation anim_sound_fade_out;

    private ImageView iv_wallpaper_view;

    private Animation anim_screen_timeout_in_portrait;
    private Animation anim_screen_timeout_in_lanscape;
    private Animation anim_screen_timeout_in_tablet;
    private Animation anim_screen_timeout_out_portrait;
    private Animation anim_screen_timeout_out_lanscape;
    private Animation anim_screen_timeout_out_tablet;

    private Animation anim_brightness_in_portrait;
    private Animation anim_brightness_in_lanscape;
    private Animation anim_brightness_in_tablet;
    private Animation anim_brightness_out_portrait;
    private Animation anim_brightness_out_lanscape;
    private Animation anim_brightness_out_tablet;

    private Animation anim_status;
    private Animation anim_status_2;
    private Animation anim_iv_arrow_out;
    /**
     * Shared end handler that drives the closing and collapsing steps by checking which animation
     * finished. Only animations registered in initAnimation reach it, and they are compared by
     * identity.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Last step of the close chain: the wallpaper is hidden and dismiss parks the window
            // off-screen.
            if (animation == anim_fade_out) {
                iv_wallpaper_view.setAlpha(0f);
                dismiss();
            } else if (animation == anim_slide_out_botton || animation == anim_slide_out_right || animation == anim_slide_out_left) {
                // The panel has finished sliding out. Fade the wallpaper next, and keep the panel
                // transparent while that runs.
                iv_wallpaper_view.startAnimation(anim_fade_out);
                root_view.setAlpha(0f);
            } else if (animation == anim_screen_timeout_out_portrait ||
                    animation == anim_screen_timeout_out_lanscape ||
                    animation == anim_screen_timeout_out_tablet) {
                // Collapse animations only move the container. Hiding it here, after they end,
                // lets the animation play before the container disappears.
                screen_timeout_container.setVisibility(View.GONE);
            } else if (animation == anim_brightness_out_portrait ||
                    animation == anim_brightness_out_lanscape ||
                    animation == anim_brightness_out_tablet) {
                brightness_expand_container.setVisibility(View.GONE);
            } else if (animation == anim_sound_fade_out) {
                sound_expand_container.setVisibility(View.GONE);
            } else if (animation == anim_iv_arrow_out) {
                iv_arrow.setVisibility(View.GONE);
            } else if (animation == anim_status || animation == anim_status_2) {
                // The status text has finished its animation. Hide it and fade the arrow back in
                // over the platform's medium animation time.
                tv_status.setVisibility(View.GONE);
                iv_arrow.setVisibility(View.VISIBLE);
                iv_arrow.setAlpha(0f);
                iv_arrow.animate().alpha(1f).setDuration(mContext.getResources().getInteger(android.R.integer.config_mediumAnimTime)).start();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Re-armed on every attach. While it is true, onTouchListener swallows the first touch event
     * that reaches the background containers.
     */
    boolean isFirstTime = true;
    /**
     * True while the panel counts as shown. A touch-down, a spring-back or updateControlCenterView
     * sets it; dismissWithAnim and a successful removeControlCenterView clear it. initData reloads
     * the wallpaper only while it is true.
     */
    private boolean isShowed = false;
    private boolean isTouching = false;
    /**
     * Orientation last handled by onConfigurationChanged, so the layout is rebuilt only when the
     * orientation really changes.
     */
    private int mLastOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Tracks the current drag. It is obtained on the first MOVE, read on UP or CANCEL and then
     * dropped, so a release with no MOVE since the last one finds null.
     */
    private VelocityTracker mVelocityTracker = null;
    private LinearLayout btnSetting;
    private LinearLayout btnWallpaper;

    /**
     * Build order matters. The layout must be inflated before initView looks up its views, and
     * initData needs both the bound views and mController.
     */
    public ControlCenterView(Context context) {
        super(context);
        mContext = (ControlCenterService) context;
        setLayoutContent();
        mController = Controller.getInstance(mContext);
        typefaceRegular = Utils.getTypefaceRobotoRegular(mContext);
        typefaceBold = Utils.getTypefaceRobotoBold(mContext);
        initView();
        initParams();
        initAnimation();
        initData(false);
        setOnTouchListener(onTouchListener);
    }

    /**
     * Only one listener is kept. It is cleared after it fires, on dismiss and on detach, so the
     * owner has to set it again each time the panel is shown.
     */
    public void setBackButtonListener(BackButtonListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key-up goes to the listener once and is consumed. With no listener, the event
        // takes the normal path. Key events only arrive while the window is focusable, which is
        // the case only with the full-screen params.
        if (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mListener != null) {
                mListener.onBackButtonPressed();
                setBackButtonListener(null);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Rewrites the shared mParams for one of two states and returns it. Full screen puts the
     * window at the origin without FLAG_NOT_FOCUSABLE, so it can take focus and back presses.
     * Otherwise the window is parked outside the screen on the side given by getDisplayPosition (1
     * left, 2 right, anything else below) and made non-focusable.
     */
    public WindowManager.LayoutParams getWindowLayoutParams(boolean isFullScreen) {
        if (isFullScreen) {
            mParams.y = 0;
            mParams.x = 0;
            mParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            if (mContext.getDisplayPosition() == 1) {
                // With centre gravity, an x offset of minus one full width places the window
                // exactly beside the left edge of the screen.
                mParams.x = -mRealMetrics.widthPixels;
                mParams.y = 0;
            } else if (mContext.getDisplayPosition() == 2) {
                mParams.x = mRealMetrics.widthPixels;
                mParams.y = 0;
            } else {
                mParams.x = 0;
                // With centre gravity, y is measured from the centre. A 2000 px tall display gives
                // y = 2000 * 12 / 10 = 2400, which puts the whole window below the screen.
                mParams.y = mRealMetrics.heightPixels * 12 / 10;
            }
            mParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        return mParams;
    }

    /**
     * Re-reads the display size and resets every field of mParams to the off-screen state. It can
     * be called repeatedly, as updateLayout does after a rotation, because the objects are
     * allocated only once.
     */
    public void initParams() {
        if (mParams == null) {
            mParams = new WindowManager.LayoutParams();
        }
        if (mMetrics == null) {
            mMetrics = new DisplayMetrics();
        }
        if (mRealMetrics == null) {
            mRealMetrics = new DisplayMetrics();
        }

        mContext.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        mContext.getWindowManager().getDefaultDisplay().getRealMetrics(mRealMetrics);

        // The window is as large as the real display, including the area under the system bars.
        mParams.height = mRealMetrics.heightPixels;
        mParams.width = mRealMetrics.widthPixels;
        if (mContext.getDisplayPosition() == 1) {
            mParams.x = -mRealMetrics.widthPixels;
            mParams.y = 0;
        } else if (mContext.getDisplayPosition() == 2) {
            mParams.x = mRealMetrics.widthPixels;
            mParams.y = 0;
        } else {
            mParams.x = 0;
            mParams.y = mRealMetrics.heightPixels * 12 / 10;
        }
        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26 on; older releases use the
        // phone-priority type.
        if (Utils.isAndroid26()) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }
        mParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.format = PixelFormat.TRANSPARENT;
        mParams.gravity = Gravity.CENTER;

        // Lays content out under the bars and hides both bars. IMMERSIVE_STICKY lets a swipe show
        // the bars briefly without clearing these flags.
        mParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        mParams.windowAnimations = R.style.ControlPanelAnimationFade;

        Log.e(TAG, "DEVICE " + mParams.width + " " + mParams.height + " " + mParams.y);
    }

    /**
     * Loads every animation once, guarded by the first field, so repeated calls keep the same
     * instances. animationListener compares animations by identity, so replacing one after it is
     * registered would detach it from the close chain. Slide-ins get an overshoot of tension 1.0,
     * and only animations that need an end step get the listener.
     */
    public void initAnimation() {
        if (anim_slide_in_botton == null) {
            anim_slide_in_botton = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_bottom_in);
            anim_slide_in_left = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_left_in);
            anim_slide_in_right = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_right_in);
            anim_slide_in_botton.setInterpolator(new OvershootInterpolator(1.0f));
            anim_slide_in_left.setInterpolator(new OvershootInterpolator(1.0f));
            anim_slide_in_right.setInterpolator(new OvershootInterpolator(1.0f));
            anim_slide_out_botton = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_bottom_out);
            anim_slide_out_left = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_left_out);
            anim_slide_out_right = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_right_out);
            anim_fade_out = AnimationUtils.loadAnimation(getContext(), R.anim.control_activity_fade_out);
            anim_sound_fade_out = AnimationUtils.loadAnimation(getContext(), R.anim.sound_layout_fade_out);
            anim_screen_timeout_in_portrait = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_in);
            anim_screen_timeout_in_lanscape = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_in_land);
            anim_screen_timeout_in_tablet = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_in_tablet);
            anim_screen_timeout_out_portrait = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_out);
            anim_screen_timeout_out_lanscape = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_out_land);
            anim_screen_timeout_out_tablet = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_out_tablet);
            anim_brightness_in_portrait = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_in);
            anim_brightness_in_lanscape = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_in_land);
            anim_brightness_in_tablet = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_in_tablet);
            anim_brightness_out_portrait = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_out);
            anim_brightness_out_lanscape = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_out_land);
            anim_brightness_out_tablet = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_out_tablet);
            anim_slide_out_botton.setAnimationListener(animationListener);
            anim_slide_out_left.setAnimationListener(animationListener);
            anim_slide_out_right.setAnimationListener(animationListener);
            anim_fade_out.setAnimationListener(animationListener);
            anim_sound_fade_out.setAnimationListener(animationListener);
            anim_screen_timeout_out_portrait.setAnimationListener(animationListener);
            anim_screen_timeout_out_lanscape.setAnimationListener(animationListener);
            anim_screen_timeout_out_tablet.setAnimationListener(animationListener);
            anim_brightness_out_portrait.setAnimationListener(animationListener);
            anim_brightness_out_lanscape.setAnimationListener(animationListener);
            anim_brightness_out_tablet.setAnimationListener(animationListener);

            anim_status = AnimationUtils.loadAnimation(mContext, R.anim.anim_status);
            anim_status_2 = AnimationUtils.loadAnimation(mContext, R.anim.anim_status_2);
            anim_status.setAnimationListener(animationListener);
            anim_status_2.setAnimationListener(animationListener);

            anim_iv_arrow_out = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
            anim_iv_arrow_out.setAnimationListener(animationListener);
        }
    }

    /**
     * Drops the current hierarchy and inflates a fresh copy of the layout. Every view field must
     * then be rebound by initView. The new root is sized to the last known screen_width and
     * screen_height.
     */
    private void setLayoutContent() {
        Log.e(TAG, "Set layout content");
        this.removeAllViews();
        View view = inflate(getContext(), R.layout.activity_controlcenter, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(screen_width, screen_height));
        addView(view);
    }

    /**
     * Runs right after setLayoutContent. It looks up every view in the new hierarchy and wires the
     * shared listeners: onTouchListener for press feedback and background taps, onClickListener
     * for actions, onLongClickListener for top toggles and tiles, and the seek-bar and long-press
     * listeners for the sliders. It ends by refreshing the permission-dependent music and warning
     * views.
     */
    private void initView() {
        Log.e(TAG, "initView");
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Cannel_qr = findViewById(R.id.txt_cancel_qrcode);
        Ok_qr = findViewById(R.id.txt_ok_qrcode);
        sw_Music = findViewById(R.id.btn_swMusic);
        try {
            // The music switch opens the system permission screen for writing settings and closes
            // the panel. Any exception while wiring it is ignored.
            sw_Music.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppUtils.openAndroidPermissionsMenu(mContext);
                    dismiss();
                }
            });
        } catch (Exception ex) {

        }
        linearLayout_Music = findViewById(R.id.layout_playmusic);
        // Cancel only swaps the install prompt back for the main panel.
        Cannel_qr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreenQRCode();
            }
        });
        // OK also closes the panel and opens the store page for packNameQrCode.
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service context.
        Ok_qr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreenQRCode();
                dismiss();
                Intent mGoogleIntent = new Intent(Intent.ACTION_VIEW);
                mGoogleIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packNameQrCode));
                mGoogleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                mContext.startActivity(mGoogleIntent);
            }
        });
        Warning_music = findViewById(R.id.warning_music);
        warning_center_container_22 = findViewById(R.id.img_center_container_22);
        warning_center_container_21 = findViewById(R.id.img_center_container_21);
        warning_center_container_13 = findViewById(R.id.warning_img);
        warning_center_container_11 = findViewById(R.id.img_center_container_11);
        iv_wallpaper_view = findViewById(R.id.iv_wallpaper);
        top_container_1 = findViewById(R.id.top_container_1);
        top_container_2 = findViewById(R.id.top_container_2);
        top_container_11 = findViewById(R.id.top_container_11);
        top_container_12 = findViewById(R.id.top_container_12);
        top_container_13 = findViewById(R.id.top_container_13);
        top_container_14 = findViewById(R.id.top_container_14);

        center_container_11 = findViewById(R.id.center_container_11);
        center_container_12 = findViewById(R.id.center_container_12);
        center_container_13 = findViewById(R.id.center_container_13);
        center_container_21 = findViewById(R.id.center_container_21);
        center_container_22 = findViewById(R.id.center_container_22);

        bottom_container_11 = findViewById(R.id.bottom_container_11);
        bottom_container_12 = findViewById(R.id.bottom_container_12);
        bottom_container_13 = findViewById(R.id.bottom_container_13);
        bottom_container_14 = findViewById(R.id.bottom_container_14);
        bottom_container_21 = findViewById(R.id.bottom_container_21);
        bottom_container_22 = findViewById(R.id.bottom_container_22);
        bottom_container_23 = findViewById(R.id.bottom_container_23);
        bottom_container_24 = findViewById(R.id.bottom_container_24);
        bottom_container_31 = findViewById(R.id.bottom_container_31);
        bottom_container_32 = findViewById(R.id.bottom_container_32);
        bottom_container_33 = findViewById(R.id.bottom_container_33);
        bottom_container_34 = findViewById(R.id.bottom_container_34);

        root_view = findViewById(R.id.root_view);
        // The background layers share onTouchListener, which turns a tap outside the controls into
        // a close.
        root_view.setOnTouchListener(onTouchListener);

        root_view_final = findViewById(R.id.cc_container);
        root_view_final.setOnTouchListener(onTouchListener);

        scale_out = AnimationUtils.loadAnimation(getContext(), R.anim.button_scale_out);
        scale_in = AnimationUtils.loadAnimation(getContext(), R.anim.button_scale_in);

        top_container_11.setOnTouchListener(onTouchListener);
        top_container_12.setOnTouchListener(onTouchListener);
        top_container_13.setOnTouchListener(onTouchListener);
        top_container_14.setOnTouchListener(onTouchListener);
        top_container_2.setOnTouchListener(onTouchListener);
        center_container_11.setOnTouchListener(onTouchListener);
        center_container_12.setOnTouchListener(onTouchListener);
        center_container_13.setOnTouchListener(onTouchListener);
        bottom_container_11.setOnTouchListener(onTouchListener);
        bottom_container_12.setOnTouchListener(onTouchListener);
        bottom_container_13.setOnTouchListener(onTouchListener);
        bottom_container_14.setOnTouchListener(onTouchListener);
        bottom_container_21.setOnTouchListener(onTouchListener);
        bottom_container_22.setOnTouchListener(onTouchListener);
        bottom_container_23.setOnTouchListener(onTouchListener);
        bottom_container_24.setOnTouchListener(onTouchListener);
        bottom_container_31.setOnTouchListener(onTouchListener);
        bottom_container_32.setOnTouchListener(onTouchListener);
        bottom_container_33.setOnTouchListener(onTouchListener);
        bottom_container_34.setOnTouchListener(onTouchListener);

        top_container_11.setOnClickListener(onClickListener);
        top_container_12.setOnClickListener(onClickListener);
        top_container_13.setOnClickListener(onClickListener);
        top_container_14.setOnClickListener(onClickListener);
        top_container_11.setOnLongClickListener(onLongClickListener);
        top_container_12.setOnLongClickListener(onLongClickListener);
        top_container_13.setOnLongClickListener(onLongClickListener);
        top_container_14.setOnLongClickListener(onLongClickListener);

        center_container_11.setOnClickListener(onClickListener);
        center_container_12.setOnClickListener(onClickListener);
        center_container_13.setOnClickListener(onClickListener);

        bottom_container_11.setOnClickListener(onClickListener);
        bottom_container_12.setOnClickListener(onClickListener);
        bottom_container_13.setOnClickListener(onClickListener);
        bottom_container_14.setOnClickListener(onClickListener);
        bottom_container_21.setOnClickListener(onClickListener);
        bottom_container_22.setOnClickListener(onClickListener);
        bottom_container_23.setOnClickListener(onClickListener);
        bottom_container_24.setOnClickListener(onClickListener);
        bottom_container_31.setOnClickListener(onClickListener);
        bottom_container_32.setOnClickListener(onClickListener);
        bottom_container_33.setOnClickListener(onClickListener);
        bottom_container_34.setOnClickListener(onClickListener);

        bottom_container_11.setOnLongClickListener(onLongClickListener);
        bottom_container_12.setOnLongClickListener(onLongClickListener);
        bottom_container_13.setOnLongClickListener(onLongClickListener);
        bottom_container_14.setOnLongClickListener(onLongClickListener);
        bottom_container_21.setOnLongClickListener(onLongClickListener);
        bottom_container_22.setOnLongClickListener(onLongClickListener);
        bottom_container_23.setOnLongClickListener(onLongClickListener);
        bottom_container_24.setOnLongClickListener(onLongClickListener);
        bottom_container_31.setOnLongClickListener(onLongClickListener);
        bottom_container_32.setOnLongClickListener(onLongClickListener);
        bottom_container_33.setOnLongClickListener(onLongClickListener);
        bottom_container_34.setOnLongClickListener(onLongClickListener);

        sb_Brightness = findViewById(R.id.sb_brightness);
        sb_Brightness_expand = findViewById(R.id.sb_brightness_expand);
        sb_Volume = findViewById(R.id.sb_volume);
        // Binds the expanded sound views before the compact sliders get their listeners.
        setUpSoundExpand();

        iv_brightness = findViewById(R.id.iv_brightness);
        iv_brightness_expand = findViewById(R.id.iv_brightness_expand);
        iv_brightness_auto = findViewById(R.id.iv_auto_brightness);
        iv_volume = findViewById(R.id.iv_volume);
        iv_brightness_auto_container = findViewById(R.id.iv_auto_brightness_container);
        iv_brightness_auto.setOnClickListener(onClickListener);
        iv_brightness_auto.setOnTouchListener(onTouchListener);

        sb_Brightness.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sb_Brightness_expand.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sb_Volume.setOnSeekBarChangeListener(onSeekBarChangeListener);

        sb_Brightness.setOnTouchListener(onTouchListener);
        sb_Brightness_expand.setOnTouchListener(onTouchListener);
        sb_Volume.setOnTouchListener(onTouchListener);

        // Only the compact brightness and volume sliders open their expanded layouts on a long
        // press.
        sb_Brightness.setOnLongPressListener(onLongPressListener);
        sb_Volume.setOnLongPressListener(onLongPressListener);
        iv_arrow_container = findViewById(R.id.iv_arrow_container);
        iv_arrow = findViewById(R.id.iv_arrow);
        iv_top_11 = findViewById(R.id.top_iv_11);
        iv_top_12 = findViewById(R.id.top_iv_12);
        iv_top_13 = findViewById(R.id.top_iv_13);
        iv_top_14 = findViewById(R.id.top_iv_14);
        iv_bottom_11 = findViewById(R.id.bottom_iv_11);
        iv_bottom_12 = findViewById(R.id.bottom_iv_12);
        iv_bottom_13 = findViewById(R.id.bottom_iv_13);
        iv_bottom_14 = findViewById(R.id.bottom_iv_14);
        iv_bottom_21 = findViewById(R.id.bottom_iv_21);
        iv_bottom_22 = findViewById(R.id.bottom_iv_22);
        iv_bottom_23 = findViewById(R.id.bottom_iv_23);
        iv_bottom_24 = findViewById(R.id.bottom_iv_24);
        iv_bottom_31 = findViewById(R.id.bottom_iv_31);
        iv_bottom_32 = findViewById(R.id.bottom_iv_32);
        iv_bottom_33 = findViewById(R.id.bottom_iv_33);
        iv_bottom_34 = findViewById(R.id.bottom_iv_34);
        action_iv_list = new ImageView[]{iv_bottom_11, iv_bottom_12, iv_bottom_13, iv_bottom_14,
                iv_bottom_21, iv_bottom_22, iv_bottom_23, iv_bottom_24,
                iv_bottom_31, iv_bottom_32, iv_bottom_33, iv_bottom_34,};

        action_iv_container_list = new ViewGroup[]{bottom_container_11, bottom_container_12, bottom_container_13, bottom_container_14,
                bottom_container_21, bottom_container_22, bottom_container_23, bottom_container_24,
                bottom_container_31, bottom_container_32, bottom_container_33, bottom_container_34};

        iv_center_11 = findViewById(R.id.center_iv_11);
        iv_rote_circle = findViewById(R.id.center_iv_rote_circle);
        iv_center_12 = findViewById(R.id.center_iv_12);

        findViewById(R.id.root_view_parent).setOnTouchListener(onTouchListener);

        musicTopContainer = findViewById(R.id.music_top_cotainer);
        tvMusicFirst = findViewById(R.id.music_tv_first);
        tvMusicSecond = findViewById(R.id.music_tv_second);
        ivPlay = findViewById(R.id.iv_play);
        ivPlayContainer = findViewById(R.id.iv_play_container);
        ivPreviousContainer = findViewById(R.id.iv_previous_container);
        ivNextContainer = findViewById(R.id.iv_next_container);

        musicTopContainer.setOnTouchListener(onTouchListener);
        ivPlayContainer.setOnTouchListener(onTouchListener);
        ivPreviousContainer.setOnTouchListener(onTouchListener);
        ivNextContainer.setOnTouchListener(onTouchListener);

        musicTopContainer.setOnClickListener(onClickListener);
        ivPlayContainer.setOnClickListener(onClickListener);
        ivPreviousContainer.setOnClickListener(onClickListener);
        ivNextContainer.setOnClickListener(onClickListener);

        musicTopContainer.setOnLongClickListener(onLongClickListener);

        // A marquee runs only on a selected, single-line TextView, so the artist line needs all
        // three calls.
        tvMusicSecond.setSelected(true);
        tvMusicSecond.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvMusicSecond.setSingleLine();

        // These casts fix the container types the layout must use; a different type throws
        // ClassCastException here.
        main_control_center_container = (LinearLayout) findViewById(R.id.root_view_parent);
        layout_Qrcode = findViewById(R.id.layout_qrcode);
        screen_timeout_container = (LinearLayout) findViewById(R.id.screen_timeout_container);
        brightness_expand_container = (RelativeLayout) findViewById(R.id.brightness_expand_container);
        brightness_expand_container.setOnClickListener(onClickListener);
        tv_screentimeout_1 = findViewById(R.id.tv_screen_timeout_1);
        tv_screentimeout_2 = findViewById(R.id.tv_screen_timeout_2);
        tv_screentimeout_3 = findViewById(R.id.tv_screen_timeout_3);
        tv_screentimeout_4 = findViewById(R.id.tv_screen_timeout_4);
        tv_screentimeout_5 = findViewById(R.id.tv_screen_timeout_5);
        tv_screentimeout_6 = findViewById(R.id.tv_screen_timeout_6);
        tv_screentimeout_1.setOnClickListener(onClickListener);
        tv_screentimeout_2.setOnClickListener(onClickListener);
        tv_screentimeout_3.setOnClickListener(onClickListener);
        tv_screentimeout_4.setOnClickListener(onClickListener);
        tv_screentimeout_5.setOnClickListener(onClickListener);
        tv_screentimeout_6.setOnClickListener(onClickListener);

        tv_screentimeout_1.setOnTouchListener(onTouchListener);
        tv_screentimeout_2.setOnTouchListener(onTouchListener);
        tv_screentimeout_3.setOnTouchListener(onTouchListener);
        tv_screentimeout_4.setOnTouchListener(onTouchListener);
        tv_screentimeout_5.setOnTouchListener(onTouchListener);
        tv_screentimeout_6.setOnTouchListener(onTouchListener);
        tv_status = findViewById(R.id.tv_status);

        btnSetting = findViewById(R.id.btn_setting);
        btnSetting.setOnTouchListener(onTouchListener);
        btnSetting.setOnClickListener(onClickListener);

        btnWallpaper = findViewById(R.id.btn_wallpaper);
        btnWallpaper.setOnTouchListener(onTouchListener);
        btnWallpaper.setOnClickListener(onClickListener);
        CheckPressionMusic();
    }

    /**
     * Position in the cycle of bundled wallpapers. initData declares a local variable of the same
     * name that hides this field.
     */
    int index = 0;

    /**
     * Steps through the five bundled wallpapers. The choice is stored as wallpaper_type, so
     * initData shows it after a rebuild, and it is displayed right away. The index is incremented
     * before use, so from 0 the presses give types 6, 7, 8, 9, 5, 6 and so on.
     */
    public void setNextWallpaper() {
        index++;
        if (index > 4) {
            index = 0;
        }
        // wallpaper types 5..9 are the bundled wallpapers
        int type = index + 5;

        AppPreferencesUtils.getInstance(mContext).setInt("wallpaper_type", type);

        if (type == 5) {
            iv_wallpaper_view.setImageResource(R.drawable.wallpaper1);
        } else if (type == 6) {
            iv_wallpaper_view.setImageResource(R.drawable.wallpaper2);
        } else if (type == 7) {
            iv_wallpaper_view.setImageResource(R.drawable.wallpaper3);
        } else if (type == 8) {
            iv_wallpaper_view.setImageResource(R.drawable.wallpaper4);
        } else if (type == 9) {
            iv_wallpaper_view.setImageResource(R.drawable.wallpaper5);
        }
    }

    /**
     * Refreshes everything the panel shows. The wallpaper is reloaded only when isCreateView is
     * true and the panel is showing; that is the updateLayout path, since the constructor passes
     * false. Toggle and slider state arrive later through InitDataTask. Favorite icons, tile-row
     * visibility, the timeout highlight and music info are applied here synchronously, and a
     * velocity tracker is made ready.
     */
    public void initData(boolean isCreateView) {
        Log.e(TAG, "initData " + (isCreateView && isShowed));
        long time = System.currentTimeMillis();
        Random random = new Random();
        // Random value from 1 to 4, used only for wallpaper_type 0.
        int index = random.nextInt(4) + 1;
        if (isCreateView && isShowed) {
            // wallpaper_type selects the image. 2 is the service's bitmap, or its blurred copy
            // when is_blur is set; 1 is the system wallpaper blurred with Blurry; 0 is a random
            // default; 4 requests a screenshot; 5..9 are the bundled images. Type 2 without a
            // bitmap, and any other value, end at the transparent drawable.
            int typeWall = AppPreferencesUtils.getInstance(mContext).getInt("wallpaper_type", 0);
            if (typeWall == 2 && mContext.getBmWallpaper() != null) {
                if (AppPreferencesUtils.getInstance(mContext).getBoolean("is_blur", false)) {
                    iv_wallpaper_view.setImageBitmap(mContext.getBmWallpaperBlur());
                } else {
                    iv_wallpaper_view.setImageBitmap(mContext.getBmWallpaper());
                }
            } else if (typeWall == 1) {
                // Blurry scales the bitmap down by the sampling factor 7, blurs it with radius 20
                // and writes the result into the wallpaper view. The cast requires the system
                // wallpaper drawable to be a BitmapDrawable.
                Blurry.with(mContext)
                        .radius(20)
                        .sampling(7)
                        .from(((BitmapDrawable) WallpaperManager.getInstance(mContext).getDrawable()).getBitmap())
                        .into(iv_wallpaper_view);
            } else if (typeWall == 0) {
                iv_wallpaper_view.setImageResource(R.drawable.wallpaper_default_2 + index);
            } else if (typeWall == 4) {
                Log.d("TEST", "request start screenshot");
                // No image is set in this branch; it only asks ScreenShotController to start a
                // capture.
                ScreenShotController.getInstance(mContext).startScreenshot();
            } else if (typeWall == 5) {
                iv_wallpaper_view.setImageResource(R.drawable.wallpaper1);
            } else if (typeWall == 6) {
                iv_wallpaper_view.setImageResource(R.drawable.wallpaper2);
            } else if (typeWall == 7) {
                iv_wallpaper_view.setImageResource(R.drawable.wallpaper3);
            } else if (typeWall == 8) {
                iv_wallpaper_view.setImageResource(R.drawable.wallpaper4);
            } else if (typeWall == 9) {
                iv_wallpaper_view.setImageResource(R.drawable.wallpaper5);
            } else {
                iv_wallpaper_view.setImageResource(R.drawable.transparent_wallpaper);
            }
        }
        Log.d(TAG, "TIME 1 " + String.valueOf(System.currentTimeMillis() - time) + "ms");
        time = System.currentTimeMillis();
        new InitDataTask().execute(new Void[0]);
        // Tile i gets favorite i's icon and the standard tile background. The loop stops at the
        // first null entry and leaves later tiles untouched.
        for (int i = 0; i < mContext.getActionListFavor().size(); i++) {
            ActionItem item = mContext.getActionListFavor().get(i);
            if (item == null) {
                break;
            }
            action_iv_list[i].setImageDrawable(item.getIcon());
            ((View) action_iv_list[i].getParent()).setBackgroundResource(R.drawable.control_item_bg);
        }
        // The first row of four stays visible. Rows two and three show only as many tiles as there
        // are favorites beyond four. With 6 favorites, size - 4 = 2, so tiles 4 and 5 show and 6
        // to 11 are gone; with 4 or fewer favorites, all eight are hidden.
        if (mContext.getActionListFavor().size() <= 4) {
            for (int i = 0; i < 8; i++) {
                action_iv_container_list[i + 4].setVisibility(View.GONE);
            }
        } else {
            int size = mContext.getActionListFavor().size();
            for (int i = 0; i < 8; i++) {
                if (i < size - 4) {
                    action_iv_container_list[i + 4].setVisibility(View.VISIBLE);
                } else {
                    action_iv_container_list[i + 4].setVisibility(View.GONE);
                }
            }
        }
        setScreenTimeoutView(mController.getBrightnessController().getScreenTimeoutIndex());
        updateMusicText();
        updatePlayingState();
        initVelocityTracker();
    }

    /**
     * Closes one level per call. With the main panel visible, it slides out toward its own edge,
     * and animationListener carries on to the wallpaper fade and dismiss. Otherwise the first open
     * sub-layout, checked in the order screen timeout, brightness, sound, is collapsed back to the
     * main panel. A RateStarDialog is constructed on each full close while is_rate is unset.
     */
    public void dismissWithAnim() {
        Log.e(TAG, "dismissWithAnim " + root_view.getVisibility());
        if (root_view != null && root_view.getVisibility() == View.VISIBLE) {
            isShowed = false;
            // The arrow vanishes at once rather than sliding out with the panel.
            iv_arrow_container.setAlpha(0f);
            Animation anim = anim_slide_out_botton;
            if (mContext.getDisplayPosition() == 1) {
                anim = anim_slide_out_left;
            } else if (mContext.getDisplayPosition() == 2) {
                anim = anim_slide_out_right;
            }
            root_view.startAnimation(anim);

            if (!AppPreferencesUtils.getInstance(mContext).getBoolean("is_rate", false)) {
                new RateStarDialog(mContext);
            }
        } else if (screen_timeout_container != null && screen_timeout_container.getVisibility() == View.VISIBLE) {
            closeScreenTimeoutLayout();
        } else if (brightness_expand_container != null && brightness_expand_container.getVisibility() == View.VISIBLE) {
            closeBrightnessLayout();
        } else if (sound_expand_container != null && sound_expand_container.getVisibility() == View.VISIBLE) {
            closeSoundLayout();
        }
    }

    /**
     * Grows the view to SCALE_SIZE with an overshoot. Both calls go to the view's single
     * ViewPropertyAnimator, so X and Y animate together.
     */
    private void scaleOut(View view) {
        view.animate().scaleX(SCALE_SIZE).setDuration(SCALE_DURATION).setInterpolator(new OvershootInterpolator()).start();
        view.animate().scaleY(SCALE_SIZE).setDuration(SCALE_DURATION).setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * Same as scaleOut, but to a given factor: 0.8 shrinks a media button and 1.5 enlarges a
     * timeout label.
     */
    private void scaleOut(View view, float size) {
        view.animate().scaleX(size).setDuration(SCALE_DURATION).setInterpolator(new OvershootInterpolator()).start();
        view.animate().scaleY(size).setDuration(SCALE_DURATION).setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * Dims a pressed control to 80% opacity. The UP branch of onTouchListener resets alpha to 1.
     */
    private void alphaPressView(View view) {
        view.animate().alpha(0.8f).start();
    }

    /**
     * Cancels any press animation still running, so a quick tap cannot leave the view growing,
     * then returns the view to natural size in SCALE_DURATION_IN ms.
     */
    private void scaleIn(View view) {
        view.animate().cancel();
        view.animate().scaleX(1.0f).setDuration(SCALE_DURATION_IN).setInterpolator(new OvershootInterpolator()).start();
        view.animate().scaleY(1.0f).setDuration(SCALE_DURATION_IN).setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * Entry animation. The panel slides in from the edge given by getDisplayPosition (1 left, 2
     * right, otherwise bottom), while the wallpaper fades from transparent to opaque over
     * cc_anim_in_duration.
     */
    private void setUpFinish() {
        Log.e(TAG, "setUpFinish " + mContext.getDisplayPosition());
        if (mContext.getDisplayPosition() == 1) {
            root_view.startAnimation(anim_slide_in_left);
        } else if (mContext.getDisplayPosition() == 2) {
            root_view.startAnimation(anim_slide_in_right);
        } else {
            root_view.startAnimation(anim_slide_in_botton);
        }
        iv_wallpaper_view.setAlpha(0f);
        iv_wallpaper_view.animate().alpha(1f).setDuration(mContext.getResources().getInteger(R.integer.cc_anim_in_duration)).start();
    }

    /**
     * Closes the panel and opens AllAppActivity in a new task. The title and the tile index go
     * along as the extras all_app_title and index_click.
     */
    private void startAllAppActivity(String name, int index) {
        dismiss();
        Intent mIntent = new Intent(mContext, AllAppActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("all_app_title", name);
        mIntent.putExtra("index_click", index);
        mContext.startActivity(mIntent);
    }

    /**
     * Closes the panel first, then asks the launch controller to start the given package and
     * activity.
     */
    private void launchApp(String packageName, String activity) {
        dismiss();
        mController.getLaunchAppController().launchApp(packageName, activity);
    }

    /**
     * Tries to launch the QR scanner. If the controller reports failure, the main panel is swapped
     * for the in-panel install prompt, animated with the screen-timeout entry animations, and the
     * panel stays open. On success the panel closes.
     */
    private void launchApp_QrCode(String packageName) {
        boolean qrScan = mController.getLaunchAppController().launchApp_QrCode(packageName);
        if (!qrScan) {
            root_view.setVisibility(View.GONE);
            layout_Qrcode.setVisibility(View.VISIBLE);
            if (Utils.isTablet(mContext)) {
                layout_Qrcode.startAnimation(anim_screen_timeout_in_tablet);
            }

            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layout_Qrcode.startAnimation(anim_screen_timeout_in_lanscape);
            } else {
                layout_Qrcode.startAnimation(anim_screen_timeout_in_portrait);
            }

        } else {
            dismiss();
            return;
        }
    }

    /**
     * Shows the track name, or the generic music label when there is none, with the artist below.
     * Selecting the artist line again restarts its marquee. Nothing happens before the views are
     * bound.
     */
    public void updateMusicText() {
        if (tvMusicFirst != null && tvMusicSecond != null) {
            if (mContext.getTrackItem().getTrackName() == null) {
                tvMusicFirst.setText(R.string.str_music);
            } else {
                tvMusicFirst.setText(mContext.getTrackItem().getTrackName());
            }
            tvMusicSecond.setText(mContext.getTrackItem().getTrackArtis());
            tvMusicSecond.setSelected(true);
        }
    }

    /**
     * The play button follows the service's track state: the pause icon shows while playing, the
     * play icon otherwise.
     */
    public void updatePlayingState() {
        if (mContext.getTrackItem().isPlaying()) {
            ivPlay.setImageResource(R.drawable.ic_pause);
        } else {
            ivPlay.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Hides the main panel and shows the timeout picker in its place. closeScreenTimeoutLayout
     * reverses this, and animationListener hides the picker once its exit animation ends.
     */
    private void openScreenTimeoutLayout() {
        root_view.setVisibility(View.GONE);
        screen_timeout_container.setVisibility(View.VISIBLE);
        if (Utils.isTablet(mContext)) {
            screen_timeout_container.startAnimation(anim_screen_timeout_in_tablet);
        }

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screen_timeout_container.startAnimation(anim_screen_timeout_in_lanscape);
        } else {
            screen_timeout_container.startAnimation(anim_screen_timeout_in_portrait);
        }
    }

    /**
     * Fades the main panel in from transparent and starts the picker's exit animation. The picker
     * stays VISIBLE until animationListener hides it at the end of that animation.
     */
    private void closeScreenTimeoutLayout() {
        root_view.setAlpha(0f);
        root_view.setVisibility(View.VISIBLE);
        root_view.animate().alpha(1f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                root_view.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();

        if (Utils.isTablet(mContext)) {
            screen_timeout_container.startAnimation(anim_screen_timeout_out_tablet);
        }

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screen_timeout_container.startAnimation(anim_screen_timeout_out_lanscape);
        } else {
            screen_timeout_container.startAnimation(anim_screen_timeout_out_portrait);
        }
    }

    /**
     * Returns from the install prompt to the main panel. The panel is made visible but
     * transparent, and set to full opacity when the Cancel button's alpha animation ends. The
     * prompt is hidden at once and its exit animation is started.
     */
    private void closeScreenQRCode() {
        root_view.setAlpha(0f);
        root_view.setVisibility(View.VISIBLE);
        Cannel_qr.animate().alpha(1f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                root_view.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
        layout_Qrcode.setVisibility(View.GONE);

        if (Utils.isTablet(mContext)) {
            layout_Qrcode.startAnimation(anim_screen_timeout_out_tablet);
        }

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layout_Qrcode.startAnimation(anim_screen_timeout_out_lanscape);
        } else {
            layout_Qrcode.startAnimation(anim_screen_timeout_out_portrait);
        }
    }

    /**
     * Replaces the main panel and arrow with the large brightness slider. The auto-brightness icon
     * shows level 1 when the system is in automatic mode.
     */
    private void openBrightnessLayout() {
        root_view.setVisibility(View.GONE);
        iv_arrow_container.setVisibility(View.GONE);
        brightness_expand_container.setVisibility(View.VISIBLE);
        iv_brightness_auto.setImageLevel(!mController.getBrightnessController().isAutoBrightness() ? 0 : 1);
        iv_brightness_auto_container.setVisibility(View.VISIBLE);
        iv_brightness_expand.setVisibility(View.VISIBLE);
        if (Utils.isTablet(mContext)) {
            sb_Brightness_expand.startAnimation(anim_brightness_in_tablet);
        }

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sb_Brightness_expand.startAnimation(anim_brightness_in_lanscape);
        } else {
            sb_Brightness_expand.startAnimation(anim_brightness_in_portrait);
        }
    }

    /**
     * Fades the main panel back in over brightness_anim_out_duration, hides the auto and icon
     * views and plays the slider's exit animation. Finally it re-reads the brightness, so the
     * compact slider shows any level chosen in the expanded view.
     */
    private void closeBrightnessLayout() {
        iv_arrow_container.setVisibility(View.VISIBLE);
        root_view.setAlpha(0f);
        root_view.setVisibility(View.VISIBLE);
        root_view.animate().alpha(1f).setDuration(getResources().getInteger(R.integer.brightness_anim_out_duration)).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                root_view.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();

        iv_brightness_auto_container.setVisibility(View.GONE);
        iv_brightness_expand.setVisibility(View.GONE);

        if (Utils.isTablet(mContext)) {
            sb_Brightness_expand.startAnimation(anim_brightness_out_tablet);
        }

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sb_Brightness_expand.startAnimation(anim_brightness_out_lanscape);
        } else {
            sb_Brightness_expand.startAnimation(anim_brightness_out_portrait);
        }
        sb_Brightness.setProgress(mController.getBrightnessController().getBrightnessLevel());
    }

    /**
     * Binds the three expanded volume sliders (ringtone, media, notification), their icons, and
     * the icon and label containers that the open and close methods show and hide. All three
     * sliders share onSeekBarChangeListener.
     */
    private void setUpSoundExpand() {
        sound_expand_container = findViewById(R.id.sound_expand_container);
        sound_expand_container.setOnClickListener(onClickListener);
        sb_sound_expand_ringtone = findViewById(R.id.sb_sound_ringtone_expand);
        sb_sound_expand_media = findViewById(R.id.sb_sound_music_expand);
        sb_sound_expand_notification = findViewById(R.id.sb_sound_notification_expand);
        iv_sound_expand_ringtone = findViewById(R.id.iv_sound_ringtone_expand);
        iv_sound_expand_media = findViewById(R.id.iv_sound_music_expand);
        iv_sound_expand_notification = findViewById(R.id.iv_sound_notification_expand);

        sb_sound_expand_ringtone.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sb_sound_expand_media.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sb_sound_expand_notification.setOnSeekBarChangeListener(onSeekBarChangeListener);
        iv_sound_1_container = findViewById(R.id.iv_sound_music_expand_container);
        iv_sound_2_container = findViewById(R.id.iv_sound_ringtone_expand_container);
        iv_sound_3_container = findViewById(R.id.iv_sound_notification_expand_container);
        tv_sound_1_container = findViewById(R.id.tv_sound_music_expand_container);
        tv_sound_2_container = findViewById(R.id.tv_sound_ringtone_expand_container);
        tv_sound_3_container = findViewById(R.id.tv_sound_notification_expand_container);

    }

    /**
     * Swaps the main panel and arrow for three per-stream sliders and sets each one from its
     * stream's current volume.
     */
    private void openSoundLayout() {
        root_view.setVisibility(View.GONE);
        iv_arrow_container.setVisibility(View.GONE);
        sound_expand_container.setVisibility(View.VISIBLE);
        iv_sound_expand_ringtone.setVisibility(View.VISIBLE);
        iv_sound_expand_media.setVisibility(View.VISIBLE);
        iv_sound_expand_notification.setVisibility(View.VISIBLE);
        iv_sound_1_container.setVisibility(View.VISIBLE);
        iv_sound_2_container.setVisibility(View.VISIBLE);
        iv_sound_3_container.setVisibility(View.VISIBLE);
        tv_sound_1_container.setVisibility(View.VISIBLE);
        tv_sound_2_container.setVisibility(View.VISIBLE);
        tv_sound_3_container.setVisibility(View.VISIBLE);
        // Scales a stream volume to the slider range as cur * sliderMax / streamMax, using integer
        // division. Ring volume 5 of 7 on a 100-step slider gives 500 / 7 = 71.
        sb_sound_expand_ringtone.setProgress((mController.getSoundModeController().getCurSound(AudioManager.STREAM_RING) * sb_sound_expand_ringtone.getMax()) / mController.getVolumeController().getMaxSound(AudioManager.STREAM_RING));
        sb_sound_expand_media.setProgress((mController.getSoundModeController().getCurSound(AudioManager.STREAM_MUSIC) * sb_sound_expand_media.getMax()) / mController.getVolumeController().getMaxSound(AudioManager.STREAM_MUSIC));
        sb_sound_expand_notification.setProgress((mController.getSoundModeController().getCurSound(AudioManager.STREAM_NOTIFICATION) * sb_sound_expand_notification.getMax()) / mController.getVolumeController().getMaxSound(AudioManager.STREAM_NOTIFICATION));
        if (Utils.isTablet(mContext)) {
            sb_sound_expand_ringtone.startAnimation(anim_brightness_in_tablet);
            sb_sound_expand_media.startAnimation(anim_brightness_in_tablet);
            sb_sound_expand_notification.startAnimation(anim_brightness_in_tablet);
        }

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sb_sound_expand_ringtone.startAnimation(anim_brightness_in_lanscape);
            sb_sound_expand_media.startAnimation(anim_brightness_in_lanscape);
            sb_sound_expand_notification.startAnimation(anim_brightness_in_lanscape);
        } else {
            sb_sound_expand_ringtone.startAnimation(anim_brightness_in_portrait);
            sb_sound_expand_media.startAnimation(anim_brightness_in_portrait);
            sb_sound_expand_notification.startAnimation(anim_brightness_in_portrait);
        }
    }

    /**
     * Hides the labels and icons at once and fades the main panel back in. The sliders fade out,
     * and animationListener hides their container afterwards. The compact volume slider is then
     * resynced from the music stream.
     */
    private void closeSoundLayout() {
        iv_sound_1_container.setVisibility(View.GONE);
        iv_sound_2_container.setVisibility(View.GONE);
        iv_sound_3_container.setVisibility(View.GONE);
        tv_sound_1_container.setVisibility(View.GONE);
        tv_sound_2_container.setVisibility(View.GONE);
        tv_sound_3_container.setVisibility(View.GONE);
        iv_arrow_container.setVisibility(View.VISIBLE);
        root_view.setAlpha(0f);
        root_view.setVisibility(View.VISIBLE);
        root_view.animate().alpha(1f).setDuration(getResources().getInteger(R.integer.brightness_anim_out_duration)).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                root_view.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();

        iv_sound_expand_media.setVisibility(View.GONE);
        iv_sound_expand_ringtone.setVisibility(View.GONE);
        iv_sound_expand_notification.setVisibility(View.GONE);
        sb_sound_expand_ringtone.startAnimation(anim_sound_fade_out);
        sb_sound_expand_media.startAnimation(anim_sound_fade_out);
        sb_sound_expand_notification.startAnimation(anim_sound_fade_out);
        // Uses the same cur * max / streamMax scaling as openSoundLayout, so the compact slider
        // shows any media change made in the expanded view.
        sb_Volume.setProgress(((mController.getVolumeController().getCurSound(AudioManager.STREAM_MUSIC) * sb_Volume.getMax()) / mController.getVolumeController().getMaxSound(AudioManager.STREAM_MUSIC)));
    }

    /**
     * Shows option curIndex (0..5) at 20sp bold and the others at 17sp regular. An index outside
     * that range leaves all six regular.
     */
    public void setScreenTimeoutView(int curIndex) {
        TextView[] listTv = new TextView[]{tv_screentimeout_1,
                tv_screentimeout_2,
                tv_screentimeout_3,
                tv_screentimeout_4,
                tv_screentimeout_5,
                tv_screentimeout_6};
        for (int i = 0; i < listTv.length; i++) {
            if (i == curIndex) {
                listTv[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                listTv[i].setTypeface(typefaceBold);
            } else {
                listTv[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                listTv[i].setTypeface(typefaceRegular);
            }
        }
    }

    /**
     * Closes at once without animation. It drops the back listener and parks the window
     * off-screen; the view stays attached to the window manager.
     */
    private void dismiss() {
        Log.e(TAG, "Dismiss and remove");
        setBackButtonListener(null);
        removeControlCenterView();
    }

    /**
     * Re-arms isFirstTime, so onTouchListener ignores the first touch event after attaching.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e(TAG, "onAttachedToWindow ");
        isFirstTime = true;
    }

    /**
     * Drops the back listener so a detached view cannot forward a back press.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setBackButtonListener(null);
    }

    /**
     * Records the new size and derives the slider sizes: fixed dimensions on tablets, otherwise
     * computed from the shorter side. Then it rebuilds the whole layout. For a 1080 px wide
     * portrait phone, 1080 * 94 / 104 / 2 = 488 px before the margin is subtracted.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screen_width = w;
        screen_height = h;

        if (Utils.isTablet(mContext)) {
            sb_height = Utils.dp2px(mContext, (int) mContext.getResources().getDimension(R.dimen.item_size));
            sb_with = Utils.dp2px(mContext, (int) mContext.getResources().getDimension(R.dimen.item_container_size));
        } else if (w > h) {
            sb_height = h * 94 / 104 / 2 - Utils.dp2px(mContext, (int) mContext.getResources().getDimension(R.dimen.item_margin));
            sb_with = sb_height - Utils.dp2px(mContext, (int) mContext.getResources().getDimension(R.dimen.item_margin) * 2) / 2;
        } else {
            sb_height = w * 94 / 104 / 2 - Utils.dp2px(mContext, (int) mContext.getResources().getDimension(R.dimen.item_margin));
            sb_with = (sb_height - Utils.dp2px(mContext, (int) mContext.getResources().getDimension(R.dimen.item_margin) * 2)) / 2;
        }
        Log.e(TAG, "onSizeChanged " + mRealMetrics.heightPixels + " " + h);
        updateLayout();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the layout only when the orientation actually changed, then always closes the
        // panel.
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged " + newConfig.orientation);
        if (mLastOrientation != newConfig.orientation) {
            updateLayout();
            mLastOrientation = newConfig.orientation;
        }
        dismiss();
    }

    /**
     * Full rebuild in dependency order: inflate a new hierarchy, rebind views and listeners,
     * refresh metrics and window params, then reload data with isCreateView true, so the wallpaper
     * is reloaded if the panel is showing.
     */
    private void updateLayout() {
        Log.d(TAG, "updateLayout");
        setLayoutContent();
        initView();
        initParams();
        initData(true);
    }

    /**
     * Drag handling for the whole panel. DOWN and MOVE translate root_view after the raw finger
     * position along the axis given by getDisplayPosition, and fade the wallpaper and arrow with
     * the distance travelled. UP and CANCEL either close the panel or spring it back, depending on
     * fling speed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        int action = event.getActionMasked();
        int pointId = event.getPointerId(index);

        // Any touch makes the panel fully opaque again, undoing the alpha 0 set when a slide-out
        // ended.
        root_view.setAlpha(1f);
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (iv_arrow_container == null) {
            iv_arrow_container = findViewById(R.id.iv_arrow_container);
            iv_arrow_container.setAlpha(0f);
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isTouching = false;
            if (mContext.getDisplayPosition() == 0) {
                // Velocity is in px per second because of computeCurrentVelocity(1000). A downward
                // fling faster than an eighth of the screen height per second closes the panel. On
                // a 2000 px screen the bar is 250 px/s, so 300 px/s downward closes, while 100
                // px/s or any upward speed springs back. With no tracker, the panel closes.
                if (mVelocityTracker == null || mVelocityTracker.getYVelocity(pointId) > (screen_height / 8)) {
                    dismissWithAnim();
                } else {
                    // Spring back: remove the drag offset with an overshoot, restore the wallpaper
                    // and arrow, and mark the panel shown.
                    root_view.animate().translationY(0).setInterpolator(new OvershootInterpolator()).setDuration(getResources().getInteger(R.integer.cc_anim_in_duration)).start();
                    iv_wallpaper_view.animate().alpha(1f).start();
                    iv_arrow_container.animate().alpha(1f).start();
                    isShowed = true;
                }
            } else if (mContext.getDisplayPosition() == 1) {
                // The left panel closes on a leftward fling, with X velocity below minus an eighth
                // of the width per second; on a 1080 px wide screen that is below -135 px/s.
                if (mVelocityTracker == null || mVelocityTracker.getXVelocity(pointId) < -(screen_width / 8)) {
                    dismissWithAnim();
                } else {
                    root_view.animate().translationX(0).setInterpolator(new OvershootInterpolator()).setDuration(getResources().getInteger(R.integer.cc_anim_in_duration)).start();
                    iv_wallpaper_view.animate().alpha(1f).start();
                    iv_arrow_container.animate().alpha(1f).start();
                    isShowed = true;
                }
            } else if (mContext.getDisplayPosition() == 2) {
                // The right panel mirrors this: a rightward fling faster than width / 8 per second
                // closes it.
                if (mVelocityTracker == null || mVelocityTracker.getXVelocity(pointId) > (screen_width / 8)) {
                    dismissWithAnim();
                } else {
                    root_view.animate().translationX(0).setInterpolator(new OvershootInterpolator()).setDuration(getResources().getInteger(R.integer.cc_anim_in_duration)).start();
                    iv_wallpaper_view.animate().alpha(1f).start();
                    iv_arrow_container.animate().alpha(1f).start();
                    isShowed = true;
                }
            }
            // The next gesture starts without a tracker; its first MOVE obtains a fresh one.
            mVelocityTracker = null;
        } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            isTouching = true;
            if (action == MotionEvent.ACTION_MOVE) {
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
            } else {
                // A touch-down counts as showing the panel before any drag.
                isShowed = true;
            }
            float rawX = event.getRawX();
            float rawY = event.getRawY();

            if (mContext.getDisplayPosition() == 1) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait the panel's right edge follows the finger, x = rawX - width. In
                    // landscape, the panel width and half the gap beside the narrower panel are
                    // both subtracted.
                    root_view.setTranslationX(rawX - screen_width);
                } else {
                    root_view.setTranslationX(rawX - root_view.getWidth() - ((screen_width - root_view.getWidth()) / 2));
                }
                root_view.setTranslationY(0);
                // Wallpaper alpha ramps with the share of the width dragged, (x / width - 0.3) *
                // 1.5, clamped to 0..1. It starts at 30% of the width and is fully opaque near
                // 97%; a share of 0.6 gives 0.45.
                float alpha = (float) (Math.abs(rawX) / screen_width - 0.3) * 1.5f;
                if (alpha < 0f) {
                    alpha = 0f;
                }
                if (alpha > 1f) {
                    alpha = 1f;
                }
                iv_wallpaper_view.setAlpha(alpha);
                // The arrow only appears late in the drag: (x / width - 0.8) * 10 reaches 1 at 90%
                // of the width, and 0.85 gives 0.5.
                float alphaArrow = (float) (Math.abs(rawX) / screen_width - 0.8) * 10.0f;
                if (alphaArrow < 0f) {
                    alphaArrow = 0f;
                }
                if (alphaArrow > 1f) {
                    alphaArrow = 1f;
                }
                iv_arrow_container.setAlpha(alphaArrow);
            } else if (mContext.getDisplayPosition() == 2) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Mirrors the left case. In portrait the panel's left edge follows the finger;
                    // in landscape, half the gap beside the narrower panel is subtracted.
                    root_view.setTranslationX(rawX);
                } else {
                    root_view.setTranslationX(rawX - (screen_width - root_view.getWidth()) / 2);
                }
                root_view.setTranslationY(0);
                // Distance is measured from the right edge, screen_width - rawX, with the same 0.3
                // and 0.8 ramps as the left panel.
                float alpha = (float) (Math.abs(screen_width - rawX) / screen_width - 0.3) * 1.5f;
                if (alpha < 0f) {
                    alpha = 0f;
                }
                if (alpha > 1f) {
                    alpha = 1f;
                }
                iv_wallpaper_view.setAlpha(alpha);
                float alphaArrow = (float) (Math.abs(screen_width - rawX) / screen_width - 0.8) * 10f;
                if (alphaArrow < 0f) {
                    alphaArrow = 0f;
                }
                if (alphaArrow > 1f) {
                    alphaArrow = 1f;
                }
                iv_arrow_container.setAlpha(alphaArrow);
            } else {
                // offsetY is 0 when the finger is at the panel's fully open top, screen_height
                // minus the panel height. Dragging higher makes it negative, and it is halved as
                // resistance. With a 2000 px screen and a 1200 px panel, a finger at 700 gives
                // -100 and a translation of -50; a finger at 1000 gives +200, applied one to one.
                float offsetY = (rawY - screen_height) + root_view.getHeight();
                if (offsetY < 0) {
                    root_view.setTranslationY(offsetY / 2);
                } else {
                    root_view.setTranslationY(offsetY);
                }
                root_view.setTranslationX(0);
                // Bottom alphas use the distance from the screen bottom as a share of the panel
                // height, not the screen, with the same 0.3 and 0.8 ramps. 900 px up on a 1200 px
                // panel is 0.75, giving wallpaper alpha 0.675 and arrow alpha 0.
                float alpha = (float) (Math.abs(screen_height - rawY) / root_view.getHeight() - 0.3) * 1.5f;
                if (alpha < 0f) {
                    alpha = 0f;
                }
                if (alpha > 1f) {
                    alpha = 1f;
                }
                iv_wallpaper_view.setAlpha(alpha);
                float alphaArrow = (float) (Math.abs(screen_height - rawY) / root_view.getHeight() - 0.8) * 10.0f;
                if (alphaArrow < 0f) {
                    alphaArrow = 0f;
                }
                if (alphaArrow > 1f) {
                    alphaArrow = 1f;
                }
                iv_arrow_container.setAlpha(alphaArrow);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Makes a tracker ready for the next drag, reusing and clearing the existing one if there is
     * one.
     */
    private void initVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    /**
     * Attaches the view to the service's window manager, already parked off-screen;
     * updateControlCenterView brings it into view later.
     */
    public void addControlCenterView(boolean isFullScreen) {
        Log.e(TAG, "addWallpaperView");
        mContext.getWindowManager().addView(this, getWindowLayoutParams(false));
    }

    /**
     * Shows the panel by switching the same window to the full-screen params. A failed update,
     * such as on a view that is not attached, is only logged.
     */
    public void updateControlCenterView() {
        Log.e(TAG, "updateControlCenterView");
        isShowed = true;
        try {
            mContext.getWindowManager().updateViewLayout(this, getWindowLayoutParams(true));
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Re-applies the off-screen position, for example after the display side changed, without
     * touching isShowed.
     */
    public void updateControlCenterViewPos() {
        try {
            mContext.getWindowManager().updateViewLayout(this, getWindowLayoutParams(false));
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Hides the panel by moving the window off-screen instead of removing it. isShowed is cleared
     * only when the update succeeds.
     */
    public void removeControlCenterView() {
        try {
            mContext.getWindowManager().updateViewLayout(this, getWindowLayoutParams(false));
            isShowed = false;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * From Android M on, when writing to storage is granted, it closes the panel and starts the
     * floating recording control. If not granted, it requests that permission and closes. Older
     * releases show a not-supported toast and close.
     */
    public void screenRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isAlowed = AppUtils.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (isAlowed) {
                dismiss();
                mContext.startService(new Intent(mContext, RecordingFloatingTouchService.class));
            } else {
                AppUtils.requestPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                dismiss();
            }
        } else {
            Toast.makeText(mContext, R.string.touch_not_support_action, Toast.LENGTH_LONG).show();
            dismiss();
        }
    }

    /**
     * Passes a new wallpaper bitmap to BlurImage, which renders into the wallpaper view.
     */
    public void setWallpaper(Bitmap bm) {
        BlurImage.blur(mContext, bm, 0.25f, 15, iv_wallpaper_view);
    }

    /**
     * Reports isShowed, which follows touch-downs and the show and hide calls, not window
     * attachment.
     */
    public boolean isShowing() {
        return isShowed;
    }

    /**
     * Shows "name: On" or "name: Off" in place of the arrow. If a status is already visible, its
     * text is replaced and anim_status_2 restarts it; otherwise the arrow fades out and the status
     * plays anim_status. When either animation ends, animationListener hides the status and fades
     * the arrow back in.
     */
    private void showStatus(String name, boolean on) {
        if (tv_status.getVisibility() == View.VISIBLE) {
            tv_status.startAnimation(anim_status_2);
            tv_status.setText(name + ": " + (on ? "On" : "Off"));
        } else {
            iv_arrow.startAnimation(anim_iv_arrow_out);
            tv_status.setVisibility(View.VISIBLE);
            tv_status.startAnimation(anim_status);
            tv_status.setText(name + ": " + (on ? "On" : "Off"));
        }
    }

    /**
     * A long press on the compact brightness or volume slider vibrates for 30 ms and opens the
     * matching expanded layout, if the app may write system settings. Without that permission, it
     * opens the permission screen and closes the panel.
     */
    private VerticalSeekBar.OnLongPressListener onLongPressListener = new VerticalSeekBar.OnLongPressListener() {
        @Override
        public void onLongPress(VerticalSeekBar seekBar) {
            int id = seekBar.getId();

            if (id == R.id.sb_brightness) {
                if (AppUtils.checkIsCanWriteSetting(mContext)) {
                    ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
                    openBrightnessLayout();
                } else {
                    AppUtils.openAndroidPermissionsMenu(mContext);
                    dismiss();
                }
            } else if (id == R.id.sb_volume) {
                if (AppUtils.checkIsCanWriteSetting(mContext)) {
                    ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
                    openSoundLayout();
                } else {
                    AppUtils.openAndroidPermissionsMenu(mContext);
                    dismiss();
                }
            }
        }
    };
    /**
     * One handler for all six sliders; changes take effect only with write-settings permission.
     * While an expanded layout is open, the compact slider only forwards its value to the expanded
     * slider, which applies it, so the setting is written once.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (AppUtils.checkIsCanWriteSetting(mContext)) {
                switch (seekBar.getId()) {
                    case R.id.sb_brightness:
                        if (brightness_expand_container.getVisibility() != View.VISIBLE) {
                            mController.getBrightnessController().setBrightnessLevel(seekBar.getProgress());
                            int max = seekBar.getMax();
                            // The icon has three levels: below max/10 the dim icon, below max/2
                            // the medium one, otherwise the bright one. With max 255, a progress
                            // of 20 is dim, 100 is medium and 200 is bright.
                            if (progress < max / 2) {
                                if (progress < max / 10 && progress >= 0) {
                                    iv_brightness.setImageResource(R.drawable.ic_brightness_0_36dp);
                                } else {
                                    iv_brightness.setImageResource(R.drawable.ic_brightness_1_36dp);
                                }
                            } else {
                                iv_brightness.setImageResource(R.drawable.ic_brightness_2_36dp);
                            }
                        } else {
                            sb_Brightness_expand.setProgress(progress);
                        }
                        break;
                    case R.id.sb_brightness_expand:
                        mController.getBrightnessController().setBrightnessLevel(seekBar.getProgress());
                        int max = seekBar.getMax();
                        if (progress < max / 2) {
                            if (progress < max / 10 && progress >= 0) {
                                iv_brightness_expand.setImageResource(R.drawable.ic_brightness_0_48dp);
                            } else {
                                iv_brightness_expand.setImageResource(R.drawable.ic_brightness_1_48dp);
                            }
                        } else {
                            iv_brightness_expand.setImageResource(R.drawable.ic_brightness_2_48dp);
                        }
                        break;
                    case R.id.sb_volume:
                        if (sound_expand_container.getVisibility() != View.VISIBLE) {
                            mController.getVolumeController().setVolumeMusic(progress);
                            max = seekBar.getMax();
                            // Volume icons use thirds of the range: 0 is mute, below max/3 low,
                            // below 2*max/3 medium, else high. With max 200, a progress of 0 is
                            // mute, 50 low, 100 medium and 150 high.
                            if (progress < ((max * 2) / 3)) {
                                if (progress < (max / 3)) {
                                    if (progress <= 0 && progress == 0) {
                                        iv_volume.setImageResource(R.drawable.ic_volume_mute_2);
                                    } else {
                                        iv_volume.setImageResource(R.drawable.ic_volume_1_2);
                                    }
                                } else {
                                    iv_volume.setImageResource(R.drawable.ic_volume_2_2);
                                }
                            } else {
                                iv_volume.setImageResource(R.drawable.ic_volume_3);
                            }
                        } else {
                            sb_sound_expand_media.setProgress(progress);
                        }
                        break;
                    case R.id.sb_sound_ringtone_expand:
                        // Ring volume changes only when checkDisturbPermission passes; otherwise
                        // the slider moves but neither the volume nor its icon changes.
                        if (AppUtils.checkDisturbPermission(mContext)) {
                            mController.getVolumeController().setVolume(AudioManager.STREAM_RING, progress);
                            max = seekBar.getMax();
                            if (progress < ((max * 2) / 3)) {
                                if (progress < (max / 3)) {
                                    if (progress <= 0 && progress == 0) {
                                        iv_sound_expand_ringtone.setImageResource(R.drawable.ic_volume_mute_2);
                                    } else {
                                        iv_sound_expand_ringtone.setImageResource(R.drawable.ic_volume_1_2);
                                    }
                                } else {
                                    iv_sound_expand_ringtone.setImageResource(R.drawable.ic_volume_2_2);
                                }
                            } else {
                                iv_sound_expand_ringtone.setImageResource(R.drawable.ic_volume_3);
                            }
                        }
                        break;
                    case R.id.sb_sound_music_expand:
                        mController.getVolumeController().setVolume(AudioManager.STREAM_MUSIC, progress);
                        max = seekBar.getMax();
                        if (progress < ((max * 2) / 3)) {
                            if (progress < (max / 3)) {
                                if (progress <= 0 && progress == 0) {
                                    iv_sound_expand_media.setImageResource(R.drawable.ic_volume_mute_2);
                                } else {
                                    iv_sound_expand_media.setImageResource(R.drawable.ic_volume_1_2);
                                }
                            } else {
                                iv_sound_expand_media.setImageResource(R.drawable.ic_volume_2_2);
                            }
                        } else {
                            iv_sound_expand_media.setImageResource(R.drawable.ic_volume_3);
                        }
                        break;
                    case R.id.sb_sound_notification_expand:
                        mController.getVolumeController().setVolume(AudioManager.STREAM_NOTIFICATION, progress);
                        max = seekBar.getMax();
                        if (progress < ((max * 2) / 3)) {
                            if (progress < (max / 3)) {
                                if (progress <= 0 && progress == 0) {
                                    iv_sound_expand_notification.setImageResource(R.drawable.ic_volume_mute_2);
                                } else {
                                    iv_sound_expand_notification.setImageResource(R.drawable.ic_volume_1_2);
                                }
                            } else {
                                iv_sound_expand_notification.setImageResource(R.drawable.ic_volume_2_2);
                            }
                        } else {
                            iv_sound_expand_notification.setImageResource(R.drawable.ic_volume_3);
                        }
                        break;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Grabbing either brightness slider first turns automatic brightness off, so the
            // manual level is not overridden, and resets the auto icon. Without write permission,
            // the settings permission screen opens instead.
            if (AppUtils.checkIsCanWriteSetting(mContext)) {
                if ((seekBar.getId() == R.id.sb_brightness || seekBar.getId() == R.id.sb_brightness_expand)
                        && mController.getBrightnessController().isAutoBrightness()) {
                    mController.getBrightnessController().setAutoBrightness(false);
                    iv_brightness_auto.setImageLevel(0);
                }
            } else {
                AppUtils.openAndroidPermissionsMenu(mContext);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * One click handler for the panel, dispatching on view id. Settings shortcuts and app launches
     * close the panel. Toggles update their icon and show a status line. The timeout, brightness
     * and sound branches open or close sub-layouts.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            int j = -1;
            switch (id) {
                case R.id.btn_setting:
                    // Opens the app's MainActivity in a new task, closes the panel and starts the
                    // slide-out, whose listener chain ends in a second dismiss.
                    Context context = getContext();
                    Intent settingIntent = new Intent(context, MainActivity.class);
                    settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(settingIntent);
                    dismiss();
                    root_view.startAnimation(anim_slide_out_botton);
                    return;
                case R.id.btn_wallpaper:
                    setNextWallpaper();
                    return;
                case R.id.top_container_11:
                    mController.getAirPlaneModeController().gotoAirplaneSetting();
                    dismiss();
                    return;
                case R.id.top_container_12:
                    mController.getLocationController().gotoLocationSetting();
                    dismiss();
                    Log.e(TAG, "Click: " + mContext.getActionListFavor().size());
                    return;
                case R.id.top_container_13:
                    // The state is read before toggling, so the icon and the status show the new
                    // state, which is the negation of wifiEnable.
                    boolean wifiEnable = mController.getWifiController().isWifiEnable() == 1;
                    iv_top_13.setImageLevel(wifiEnable ? 0 : 1);
                    mController.getWifiController().switchWifi();
                    showStatus(mContext.getString(R.string.str_wifi_connection), !wifiEnable);
                    return;
                case R.id.top_container_14:
                    // Bluetooth follows the same pattern: if it is on, 0 is requested; if it is
                    // off, 1 is requested.
                    boolean bluetoothEnable = mController.getBlueToothController().isBluetoothEnable() == 1;
                    iv_top_14.setImageLevel(bluetoothEnable ? 0 : 1);
                    mController.getBlueToothController().setBluetooth(bluetoothEnable ? 0 : 1);
                    showStatus(mContext.getString(R.string.str_bluetooth_connection), !bluetoothEnable);
                    return;
                case R.id.center_container_11:
                    if (AppUtils.checkIsCanWriteSetting(mContext)) {
                        // isRotate() is read before the toggle and used as the icon level, which
                        // matches InitDataTask showing the inverted controller value. A previous
                        // value of 1 plays rote_shake, anything else plays rote_360. The opposite
                        // value is then written, and the status reports the lock On when the new
                        // value is 0.
                        int pos = mController.getRotateController().isRotate();
                        iv_center_11.setImageLevel(pos);
                        iv_rote_circle.setImageLevel(pos);
                        if (pos == 1) {
                            iv_rote_circle.clearAnimation();
                            iv_rote_circle.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rote_shake));
                        } else {
                            iv_rote_circle.clearAnimation();
                            iv_rote_circle.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rote_360));
                        }
                        iv_center_11.clearAnimation();
                        iv_center_11.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rote_shake_in));
                        pos = mController.getRotateController().isRotate() == 1 ? 0 : 1;
                        mController.getRotateController().setRotateSetting(pos);
                        showStatus(mContext.getString(R.string.str_portrait_orientation_lock), !(pos == 1));
                    } else {
                        AppUtils.openAndroidPermissionsMenu(mContext);
                        dismiss();
                    }
                    return;
                case R.id.center_container_12:
                    // Toggles do-not-disturb, plays the matching transition drawable and switches
                    // the tile background. Without policy access, it only closes the panel.
                    if (AppUtils.checkDisturbPermission(mContext)) {
                        mController.getDisturbModeController().toggleDisturbMode();
                        boolean disturbMode = mController.getDisturbModeController().isSlient();

                        if (disturbMode) {
                            iv_center_12.setImageResource(R.drawable.ic_slient_off_to_on);
                            ((AnimationDrawable) (iv_center_12.getDrawable())).start();
                            center_container_12.setBackgroundResource(R.drawable.control_item_bg_white);
                        } else {
                            iv_center_12.setImageResource(R.drawable.ic_slient_on_to_off);
                            ((AnimationDrawable) (iv_center_12.getDrawable())).start();
                            center_container_12.setBackgroundResource(R.drawable.control_item_bg);
                        }
                        showStatus(mContext.getString(R.string.str_do_not_disturb), disturbMode);
                    } else {
                        dismiss();
                    }
                    return;
                case R.id.center_container_13:
                    if (AppUtils.checkIsCanWriteSetting(mContext)) {
                        openScreenTimeoutLayout();
                    } else {
                        AppUtils.openAndroidPermissionsMenu(mContext);
                        dismiss();
                    }
                    break;
                case R.id.iv_auto_brightness:
                    // The icon is set from the old state before the state is flipped: auto on
                    // becomes level 0, auto off becomes level 1.
                    iv_brightness_auto.setImageLevel(mController.getBrightnessController().isAutoBrightness() ? 0 : 1);
                    mController.getBrightnessController().setAutoBrightness(!mController.getBrightnessController().isAutoBrightness());
                    break;
                case R.id.tv_screen_timeout_1:
                    // The six options map to timeout indexes 0..5 in the brightness controller.
                    // Each one stores the choice, returns to the main panel and highlights itself.
                    mController.getBrightnessController().setScreenTimeout(0);
                    closeScreenTimeoutLayout();
                    setScreenTimeoutView(0);
                    break;
                case R.id.tv_screen_timeout_2:
                    mController.getBrightnessController().setScreenTimeout(1);
                    closeScreenTimeoutLayout();
                    setScreenTimeoutView(1);
                    break;
                case R.id.tv_screen_timeout_3:
                    mController.getBrightnessController().setScreenTimeout(2);
                    closeScreenTimeoutLayout();
                    setScreenTimeoutView(2);
                    break;
                case R.id.tv_screen_timeout_4:
                    mController.getBrightnessController().setScreenTimeout(3);
                    closeScreenTimeoutLayout();
                    setScreenTimeoutView(3);
                    break;
                case R.id.tv_screen_timeout_5:
                    mController.getBrightnessController().setScreenTimeout(4);
                    closeScreenTimeoutLayout();
                    setScreenTimeoutView(4);
                    break;
                case R.id.tv_screen_timeout_6:
                    mController.getBrightnessController().setScreenTimeout(5);
                    closeScreenTimeoutLayout();
                    setScreenTimeoutView(5);
                    break;
                case R.id.sound_expand_container:
                    closeSoundLayout();
                    break;
                case R.id.brightness_expand_container:
                    closeBrightnessLayout();
                    break;
                case R.id.bottom_container_11:
                case R.id.bottom_container_12:
                case R.id.bottom_container_13:
                case R.id.bottom_container_14:
                case R.id.bottom_container_21:
                case R.id.bottom_container_22:
                case R.id.bottom_container_23:
                case R.id.bottom_container_24:
                case R.id.bottom_container_31:
                case R.id.bottom_container_32:
                case R.id.bottom_container_33:
                case R.id.bottom_container_34:
                    // index of the tapped tile in the favorite action list
                    if (id == R.id.bottom_container_11) {
                        j = 0;
                    } else if (id == R.id.bottom_container_12) {
                        j = 1;
                    } else if (id == R.id.bottom_container_13) {
                        j = 2;
                    } else if (id == R.id.bottom_container_14) {
                        j = 3;
                    } else if (id == R.id.bottom_container_21) {
                        j = 4;
                    } else if (id == R.id.bottom_container_22) {
                        j = 5;
                    } else if (id == R.id.bottom_container_23) {
                        j = 6;
                    } else if (id == R.id.bottom_container_24) {
                        j = 7;
                    } else if (id == R.id.bottom_container_31) {
                        j = 8;
                    } else if (id == R.id.bottom_container_32) {
                        j = 9;
                    } else if (id == R.id.bottom_container_33) {
                        j = 10;
                    } else if (id == R.id.bottom_container_34) {
                        j = 11;
                    }

                    // A tile beyond the favorites list has no action, so a tap only starts the
                    // slide-out, which leads to the full close.
                    if (j != -1 && j >= mContext.getActionListFavor().size()) {
                        root_view.startAnimation(anim_slide_out_botton);
                        return;
                    }

                    if (j != -1 && mContext.getActionListFavor().size() > j) {
                        ActionItem item = mContext.getActionListFavor().get(j);
                        int action = item.getAction();
                        String packageName = item.getPackageName();
                        String launchName = item.getActivityLaunch();

                        // Dispatch on the tile's action type. For several types, packageName
                        // decides between a default system app and the app picker for this tile.
                        switch (action) {
                            case ACTION.FLASHLIGHT_KEY: // Torch
                                // The flashlight tile keeps the panel open. It toggles the light,
                                // reads the actual state back, and swaps icon, tint and background
                                // (white when on). Without camera permission, it requests the
                                // permission and closes the panel.
                                if (AppUtils.checkPermission(mContext, Manifest.permission.CAMERA)) {
                                    mController.getFlashlightController().setFlashlight(!mController.getFlashlightController().isFlashOn());
                                    boolean isFlashOn = mController.getFlashlightController().isFlashOn();
                                    action_iv_list[j].setImageLevel(isFlashOn ? 1 : 0);
                                    if (isFlashOn) {
                                        v.setBackgroundResource(R.drawable.control_item_bg_white);
                                        action_iv_list[j].setImageResource(R.drawable.ic_flash_on);
                                        action_iv_list[j].getDrawable().setColorFilter(mContext.getResources().getColor(R.color.icon_flash_on), PorterDuff.Mode.SRC_ATOP);
                                    } else if (!isFlashOn) {
                                        v.setBackgroundResource(R.drawable.control_item_bg);
                                        action_iv_list[j].setImageResource(R.drawable.ic_flash);
                                        action_iv_list[j].getDrawable().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                    }
                                } else {
                                    AppUtils.requestPermission(mContext, Manifest.permission.CAMERA);
                                    dismiss();
                                }
                                break;
                            case ACTION.SCREENSHOT_KEY: // Screenshot
                                // Screenshot closes the panel before starting ScreenShotActivity.
                                // Without storage permission, it requests the permission and
                                // closes.
                                if (AppUtils.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    dismiss();
                                    Intent intent = new Intent(mContext, ScreenShotActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                } else {
                                    AppUtils.requestPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    dismiss();
                                }
                                break;
                            case ACTION.QRCODE_KEY: // QR code
                                // With a package on the tile, the scanner in packNameQrCode is
                                // started; otherwise the app picker opens with the title Qr Code.
                                if (packageName != null && packageName != " ") {
                                    launchApp_QrCode(packNameQrCode);
                                } else {
                                    startAllAppActivity("Qr Code", j);
                                }
                                break;
                            case ACTION.CAMERA_KEY: // Camera
                                // Camera launches the chosen app and activity, or closes the panel
                                // and opens the default camera when no package is set.
                                if (packageName != null && !packageName.equals("")) {
                                    launchApp(packageName, launchName);
                                } else {
                                    dismiss();
                                    Utils.openDefaultCamera(mContext);
                                }
                                break;
                            case ACTION.LOCK_KEY: // Lock screen
                                // Both branches do the same thing: close the panel, then have the
                                // owning service perform the global lock-screen action.
                                if (packageName != null && packageName != " ") {
                                    dismiss();
                                    mContext.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                                } else {
                                    dismiss();
                                    mContext.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                                }
                                break;
                            case ACTION.LAUNCH_APP_KEY: // App launch
                                // An app tile launches only when a package is set; otherwise the
                                // tap does nothing.
                                if (packageName != null && !packageName.equals("")) {
                                    launchApp(packageName, launchName);
                                }
                                break;
                            case ACTION.CALCULATOR_KEY: // Calculator
                                // Calculator and clock: a non-empty package opens the default
                                // calculator or alarm clock; an empty one opens the app picker for
                                // this tile index.
                                if (packageName != null && !packageName.equals("")) {
                                    dismiss();
                                    Utils.launchCalculator(mContext);
                                } else {
                                    startAllAppActivity("Calculator", j);
                                }
                                break;
                            case ACTION.CLOCK_KEY: // Alarm clock
                                if (packageName != null && !packageName.equals("")) {
                                    dismiss();
                                    Utils.openDefaultAlarmClock(mContext);
                                } else {
                                    startAllAppActivity("Clock", j);
                                }
                                break;
                            case ACTION.RECORD_SCREEN_KEY: // Screen recording
                                // Recording closes the panel and then hands over to
                                // screenRecording for the permission check.
                                dismiss();
                                screenRecording();
                                break;
                        }
                    }
                    break;
                case R.id.iv_play_container:
                    // Media buttons send the standard media key codes through the service's music
                    // controller, and the panel stays open.
                    mContext.getMusicController().sendKeyCode(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    break;
                case R.id.iv_previous_container:
                    mContext.getMusicController().sendKeyCode(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                    break;
                case R.id.iv_next_container:
                    mContext.getMusicController().sendKeyCode(KeyEvent.KEYCODE_MEDIA_NEXT);
                    break;
                case R.id.music_top_cotainer:
                    // Needs write-settings and notification-listener access. With both, it
                    // registers the music receiver and opens the current track's app; failing
                    // that, it opens the stored music_app_package; failing that, it collapses the
                    // sound layout. Without notification access, it closes the panel, shows the
                    // permission dialog, opens the access screen and logs an analytics event.
                    if (AppUtils.checkIsCanWriteSetting(mContext)) {
                        if (!AppUtils.checkIsNotificationAccess(mContext)) {
                            dismiss();
                            new CheckPermissionDiaLog(mContext).show();
                            AppUtils.openNotificationAccess(mContext);
                            firebase();
                        } else {
                            mContext.getMusicController().registerMusic(ControlCenterService.musicControllerReceiver);
                            if (mContext.getTrackItem().getTrackPackage() != null
                                    && mContext.getTrackItem().getTrackPackage() != "") {
                                mController.getLaunchAppController().launchApp(mContext.getTrackItem().getTrackPackage());
                                dismiss();
                            } else {
                                String launchString = AppPreferencesUtils.getInstance(mContext).getString("music_app_package", "");
                                if (launchString != null && launchString != "") {
                                    mController.getLaunchAppController().launchApp(launchString);
                                    dismiss();
                                } else {
                                    closeSoundLayout();
                                }
                            }
                        }
                    } else {
                        AppUtils.openAndroidPermissionsMenu(mContext);
                        dismiss();
                        closeSoundLayout();
                    }
                    break;
            }
        }
    };
    /**
     * Long press on a top toggle jumps to its settings screen and is consumed, so no click follows
     * when the finger lifts. Tiles and the music header do nothing and leave it unconsumed.
     */
    private OnLongClickListener onLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.bottom_container_11:
                case R.id.bottom_container_12:
                case R.id.bottom_container_13:
                case R.id.bottom_container_14:
                case R.id.bottom_container_21:
                case R.id.bottom_container_22:
                case R.id.bottom_container_23:
                case R.id.bottom_container_24:
                case R.id.bottom_container_31:
                case R.id.bottom_container_32:
                case R.id.bottom_container_33:
                case R.id.bottom_container_34:
                    break;
                case R.id.top_container_11:
                    mController.getAirPlaneModeController().gotoAirplaneSetting();
                    dismiss();
                    return true;
                case R.id.top_container_12:
                    mController.getLocationController().gotoLocationSetting();
                    dismiss();
                    return true;
                case R.id.top_container_13:
                    mController.getWifiController().gotoWifiSetting();
                    dismiss();
                    return true;
                case R.id.top_container_14:
                    mController.getBlueToothController().gotoBluetoothSetting();
                    dismiss();
                    return true;
                case R.id.music_top_cotainer:
                    break;
            }
            return false;
        }
    };
    /**
     * Shared by the background containers and every control. On the background, a tap closes the
     * panel. On controls, it gives press feedback on DOWN and undoes it on UP or CANCEL. Returning
     * false lets click and long-click listeners still run.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            int id = v.getId();

            if (id == R.id.root_view_parent || id == R.id.root_view || id == R.id.cc_container) {
                // Drops the first event after attaching; only onAttachedToWindow sets isFirstTime
                // again.
                if (isFirstTime) {
                    isFirstTime = false;
                    return true;
                }
                // Consuming DOWN makes the following UP arrive here, and that UP runs
                // dismissWithAnim.
                if (action == MotionEvent.ACTION_DOWN) {
                    return true;
                } else if (action == MotionEvent.ACTION_UP) {
                    Log.e("MyTag", "onTouchListener dismissWithAnim");
                    dismissWithAnim();
                }
            }

            if (action == MotionEvent.ACTION_DOWN) {
                // Media buttons and the settings and wallpaper buttons grow their shared group
                // top_container_2, while the button itself shrinks to 0.8 at 60% opacity.
                if (id == R.id.iv_play_container
                        || id == R.id.iv_next_container
                        || id == R.id.iv_previous_container
                        || id == R.id.music_top_cotainer
                        || id == R.id.btn_setting
                        || id == R.id.btn_wallpaper) {
                    scaleOut(top_container_2);
                    scaleOut(v, 0.8f);
                    v.setAlpha(0.6f);
                } else if (id == R.id.top_container_11
                        || id == R.id.top_container_12
                        || id == R.id.top_container_13
                        || id == R.id.top_container_14) {
                    // Top toggles grow their whole group top_container_1 instead of the single
                    // tile, and dim the tile to 80%.
                    scaleOut(top_container_1);
                    v.setAlpha(0.8f);
                } else if (id == R.id.tv_screen_timeout_1
                        || id == R.id.tv_screen_timeout_2
                        || id == R.id.tv_screen_timeout_3
                        || id == R.id.tv_screen_timeout_4
                        || id == R.id.tv_screen_timeout_5
                        || id == R.id.tv_screen_timeout_6) {
                    scaleOut(v, 1.5f);
                } else if (id == R.id.top_container_2) {
                    scaleOut(v);
                } else if (id == R.id.sb_brightness || id == R.id.sb_volume) {
                    scaleOut((View) v.getParent());
                } else if (id == R.id.sb_brightness_expand) {
                } else {
                    scaleOut(v);
                    alphaPressView(v);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (id == R.id.iv_play_container
                        || id == R.id.iv_next_container
                        || id == R.id.iv_previous_container
                        || id == R.id.music_top_cotainer
                        || id == R.id.btn_setting
                        || id == R.id.btn_wallpaper) {
                    scaleIn(top_container_2);
                    scaleIn(v);
                } else if (id == R.id.top_container_11
                        || id == R.id.top_container_12
                        || id == R.id.top_container_13
                        || id == R.id.top_container_14) {
                    scaleIn(top_container_1);
                } else if (id == R.id.tv_screen_timeout_1
                        || id == R.id.tv_screen_timeout_2
                        || id == R.id.tv_screen_timeout_3
                        || id == R.id.tv_screen_timeout_4
                        || id == R.id.tv_screen_timeout_5
                        || id == R.id.tv_screen_timeout_6) {
                    scaleIn(v);
                } else if (id == R.id.sb_brightness || id == R.id.sb_volume) {
                    scaleIn((View) v.getParent());
                } else {
                    scaleIn(v);
                }
                // Opacity is reset for every released view, whichever branch changed it.
                v.setAlpha(1f);
            }
            return false;
        }
    };

    /**
     * Logs a NotificationAccess analytics event with the value 1 when the user is sent to grant
     * notification access.
     */
    private void firebase() {
        Bundle bundleValue = new Bundle();
        bundleValue.putString("NotificationAccess", "1");
        mFirebaseAnalytics.logEvent("NotificationAccess", bundleValue);
    }

    /**
     * Switches the panel between its two permission states. Without write-settings permission, the
     * music controls hide, the enable switch and warning icons show, and the labels ask for
     * permission. With it, the switch and the three center warnings hide, and the music warning
     * and hint stay only while notification access is missing. Any exception is ignored.
     */
    public void CheckPressionMusic() {
        try {
            boolean canWriteSetting = AppUtils.checkIsCanWriteSetting(mContext);
            sw_Music.setChecked(canWriteSetting);
            if (canWriteSetting) {
                if (!AppUtils.checkIsNotificationAccess(mContext)) {
                    tvMusicSecond.setText("Enable NotificationAccess");
                }
                Warning_music.setVisibility(AppUtils.checkIsNotificationAccess(mContext) ? View.GONE : View.VISIBLE);
                linearLayout_Music.setVisibility(View.VISIBLE);
                sw_Music.setVisibility(View.GONE);
                warning_center_container_13.setVisibility(View.GONE);
                warning_center_container_21.setVisibility(View.GONE);
                warning_center_container_22.setVisibility(View.GONE);

            } else {
                tvMusicFirst.setText(R.string.str_music);
                Warning_music.setVisibility(View.VISIBLE);
                tvMusicSecond.setText("Enable Permission");
                linearLayout_Music.setVisibility(View.GONE);
                sw_Music.setVisibility(View.VISIBLE);
                warning_center_container_13.setVisibility(View.VISIBLE);
                warning_center_container_21.setVisibility(View.VISIBLE);
                warning_center_container_22.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Implemented by the owner to react to a back press while the panel is full screen.
     */
    public interface BackButtonListener {
        void onBackButtonPressed();
    }

    /**
     * Reads every controller state off the UI thread and applies it in onPostExecute, with the
     * snapshot fields carrying values between the two. initData starts a new task on each refresh.
     */
    class InitDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            brightnessLevel = mController.getBrightnessController().getBrightnessLevel();
            // Media volume on a 0..200 scale: 7 of 15 gives 1400 / 15 = 93.
            musicLevel = mController.getVolumeController().getCurSound(AudioManager.STREAM_MUSIC) * 200 / mController.getVolumeController().getMaxSound(AudioManager.STREAM_MUSIC);
            isAirPlane = mController.getAirPlaneModeController().isAirplane() ? 1 : 0;
            isLocation = mController.getLocationController().isLocation();
            isWifi = mController.getWifiController().isWifiEnable();
            isBluetooth = mController.getBlueToothController().isBluetoothEnable();
            isRotate = mController.getRotateController().isRotate();
            // Inverted, so the icon level is 1 when the controller reports 0; the rotate click
            // handler relies on the same inversion.
            isRotate = isRotate == 0 ? 1 : 0;
            isSlient = mController.getDisturbModeController().isSlient();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            long time = System.currentTimeMillis();
            // Both brightness sliders get the same level. setProgress triggers onProgressChanged,
            // which writes that level back through the controller when permission is granted.
            sb_Brightness.setProgress(brightnessLevel);
            sb_Brightness_expand.setProgress(brightnessLevel);

            sb_Volume.setProgress(musicLevel);

            iv_top_11.setImageLevel(isAirPlane);
            iv_top_12.setImageLevel(isLocation);
            iv_top_13.setImageLevel(isWifi);
            iv_top_14.setImageLevel(isBluetooth);
            iv_center_11.setImageLevel(isRotate);
            iv_rote_circle.setImageLevel(isRotate);

            // Silent mode shows the on icon and the white tile background, matching the
            // do-not-disturb click branch.
            if (isSlient) {
                iv_center_12.setImageResource(R.drawable.ic_silent_on);
                center_container_12.setBackgroundResource(R.drawable.control_item_bg_white);
            } else {
                center_container_12.setBackgroundResource(R.drawable.control_item_bg);
                iv_center_12.setImageResource(R.drawable.ic_silent);
            }

            Log.d(TAG, "TIME 2x " + String.valueOf(System.currentTimeMillis() - time) + "ms");
        }
    }
}
