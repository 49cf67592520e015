/*
 * Foreground service that owns the floating bar overlay and the control center panel. onCreate
 * builds the notification, the bar view with its gesture listeners, the FloatingViewManager and a
 * ControlCenterView. Each start intent then takes one of two paths. The stop, data-update and
 * wallpaper-update actions are handled and return at once. Any other intent re-adds the bar to the
 * window, reapplies size, color and position preferences and enters the foreground. Bar gestures
 * read an action code from preferences, and doAction turns that code into a panel display,
 * screenshot, home press, recording or an accessibility global action. Global actions run through
 * the static NavigationService instance. The panel reads the wallpaper bitmaps, favorite list and
 * music controller through the getters.
 */
package com.calrinia.iosphonex.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.SmartApplication;
import com.calrinia.iosphonex.activity.BackgroundActivity;
import com.calrinia.iosphonex.activity.ControlCenterView;
import com.calrinia.iosphonex.activity.HideIconActivity;
import com.calrinia.iosphonex.activity.MainActivity;
import com.calrinia.iosphonex.activity.ScreenShotActivity;
import com.calrinia.iosphonex.activity.ShowIconActivity;
import com.calrinia.iosphonex.controller.Controller;
import com.calrinia.iosphonex.controller.MusicController;
import com.calrinia.iosphonex.database.ACTION;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.database.FileUtils;
import com.calrinia.iosphonex.datamodel.ActionItem;
import com.calrinia.iosphonex.datamodel.GestureListener;
import com.calrinia.iosphonex.datamodel.OnSwipeTouchListener;
import com.calrinia.iosphonex.datamodel.TrackItem;
import com.calrinia.iosphonex.lockscreen.ScreenOnOffReceiver;
import com.calrinia.iosphonex.lockscreen.ScreenOnOffService;
import com.calrinia.iosphonex.receiver.MusicControllerReceiver;
import com.calrinia.iosphonex.util.AppUtils;
import com.calrinia.iosphonex.util.ToastUtils;
import com.calrinia.iosphonex.util.Utils;
import com.calrinia.iosphonex.xhomebarview.floatingview.FloatingView;
import com.calrinia.iosphonex.xhomebarview.floatingview.FloatingViewListener;
import com.calrinia.iosphonex.xhomebarview.floatingview.FloatingViewManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Serves as the FloatingViewListener for the manager created in onCreate. It is the panel's
 * back-button listener only while the panel is shown through showControlCenter.
 */
public class ControlCenterService extends Service implements FloatingViewListener, ControlCenterView.BackButtonListener {
	public static String TAG = "ControlCenterService";
	public static String INTENT_FLOATING = "floating";
	/**
	 * Base64 text of the plain and the blurred wallpaper, as read by loadWallpaper; both are
	 * decoded only when the plain string is non-empty.
	 */
	public String str_wallpaper;
	public String str_wallpaper_blur;
	/**
	 * Set on the notification builder only when Utils.isAndroid26() holds, after
	 * AppUtils.createChanelID has run.
	 */
	public static final String CHANNEL_ID = "cc_channel_01";
	Animation action_animation;
	LayoutAnimationController animControllerLeft, animControllerRight, animControllerFadeIn, animControllerFadeOut;
	/**
	 * Public static, so code outside the service can reach it; onCreate replaces it with a new
	 * receiver each time, and onDestroy unregisters it from the music controller.
	 */
	public static MusicControllerReceiver musicControllerReceiver;
	private ControlCenterView controlCenterView;
	private Controller mController;

	private boolean mAutomaticBrightAvailable;
	private int indexSetting, indexFavor, indexBrightness, indexSound;
	private Handler hideHandler;
	private Runnable hideRunnable;

	private FloatingViewManager mFloatingViewManager;
	private FloatingView mFloatingView;
	private FrameLayout mFloatingViewIconContainer;
	private ImageView mFloatingViewIcon;
	private FloatingViewManager.Options options;
	private WindowManager windowManager;
	private DisplayMetrics mMetrics;
	private int screenWidth;
	private int screenHeight;
	private boolean isHasSoftKey;
	private Vibrator vibrator;

	private MusicController musicController;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Copies of display preferences, refreshed on each full start command; displayVibration gates
	 * the touch-down buzz, and displayPosition is exposed through getDisplayPosition.
	 */
	boolean displayVibration = true;
	boolean displayShadow;
	boolean displayHideFullScreen;
	int displayWidth;
	int displayHeight;
	int displayMargin;
	int displayOpacity;
	int displayColor;
	int displayVibrationStrength;
	int displayPosition;
	int iconWidth;
	int iconHeight;
	int displayTheme;
	/**
	 * Null until loadWallpaper finds a non-empty wallpaper string; a later empty read leaves the
	 * previous bitmaps in place, so getters may return null or stale images.
	 */
	private Bitmap bmWallpaper;
	private Bitmap bmWallpaperBlur;
	/**
	 * Built once in onCreate and passed to startForeground on every full start command.
	 */
	private Notification notificationShow;
	private Notification notificationHide;
	private boolean isMoving = false;
	private static final float MOVE_THRESHOLD_DP = 24;
	private TrackItem trackItem;
	SmartApplication mApp;
	/**
	 * Replaced by the application's list after each loadDataList; getActionListFavor hands out
	 * this same reference rather than a copy.
	 */
	private ArrayList<ActionItem> mActionListFavor = new ArrayList<>();

	private static final int TYPE_UP = 1;
	private static final int TYPE_DOWN = 2;
	private static final int TYPE_LEFT = 3;
	private static final int TYPE_RIGHT = 4;
	private static final int TYPE_LONG = 5;
	private int mCurrentType = TYPE_UP;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so binding yields no interface.
		return null;
	}

	public int getDisplayPosition() {
		return displayPosition;
	}

	public ControlCenterView getControlCenterView() {
		return controlCenterView;
	}

	public TrackItem getTrackItem() {
		return trackItem;
	}

	public MusicController getMusicController() {
		return musicController;
	}

	public Bitmap getBmWallpaper() {
		return bmWallpaper;
	}

	public Bitmap getBmWallpaperBlur() {
		return bmWallpaperBlur;
	}

	public ArrayList<ActionItem> getActionListFavor() {
		return mActionListFavor;
	}

	/**
	 * Removes every overlay view through the manager, then also removes the bar directly from the
	 * WindowManager. If the bar is not attached, that direct removal throws
	 * IllegalArgumentException, which is only logged. The foreground notification remains.
	 */
	public void hidenIconToNotification() {
		destroyView();
		try {
			windowManager.removeView(mFloatingView);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// A null intent (as when the system restarts a sticky service) means the icon is shown.
		boolean isShowIcon = intent != null ? intent.getBooleanExtra("is_show_icon", true) : true;
		mApp = (SmartApplication) getApplicationContext();
		// The stop, update-data and update-wallpaper actions return early and never touch the
		// overlay or call startForeground.
		if (intent != null && intent.getAction() != null && intent.getAction().equals(Constants.INTENT_ACTION.STOPFOREGROUND_ACTION)) {
			Log.i(TAG, "Stop Service");
			// Drops the foreground state and its notification before stopping; START_STICKY is
			// still returned.
			stopForeground(true);
			stopSelf();
			return START_STICKY;
		} else if (intent != null && intent.getAction() != null && intent.getAction().equals(Constants.INTENT_ACTION.UPDATE_DATA_ACTION)) {
			Log.i(TAG, "Update Service DATA");
			// Refreshes the application's lists first, because the favorite list reference is
			// taken from the application afterwards.
			mApp.loadDataList();
			mActionListFavor = mApp.getActionListFavor();
			return START_STICKY;
		} else if (intent != null && intent.getAction() != null && intent.getAction().equals(Constants.INTENT_ACTION.UPDATE_WALLPAPER)) {
			Log.i(TAG, "Update Wallaper");
			loadWallpaper();
			return START_STICKY;
		}
		// Here "is_enable" defaults to false, whereas AutoStart treats a missing key as true;
		// existing views are cleared before start-up continues.
		if (AppPreferencesUtils.getInstance(this).getBoolean("is_enable", false)) {
			mFloatingViewManager.removeAllViewToWindow();
		}
		startService(new Intent(this, ScreenOnOffService.class));
		Log.i(TAG, "Received Start Foreground Intent ");

		loadWallpaper();
		mApp.loadDataList();
		mActionListFavor = mApp.getActionListFavor();

		// Without overlay permission no view can be added, so the service stops after loading
		// wallpaper and data, and before any foreground call.
		if (!MainActivity.isSystemAlertPermissionGranted(this)) {
			stopForeground(true);
			stopSelf();
			return START_STICKY;
		}
		// The bar is removed and re-added so that repeated start commands do not stack copies. If
		// adding fails, the same remove-and-add is retried once, and a second failure propagates
		// out of onStartCommand.
		try {
			mFloatingViewManager.removeAllViewToWindow();
			mFloatingViewManager.addViewToWindow(mFloatingView, options);
			mFloatingView.setScale(1f);
		} catch (Exception e) {
			e.printStackTrace();
			mFloatingViewManager.removeAllViewToWindow();
			mFloatingViewManager.addViewToWindow(mFloatingView, options);
			mFloatingView.setScale(1f);
		}
		// Attaches the panel silently, with no animation and no back-button listener, so it is
		// ready before the first gesture.
		initView();

		// Defaults when keys are missing: no fullscreen hiding, shadow and vibration on, strength
		// 50, size 50 by 50, margin 5, opacity 50, position 0 (bottom).
		displayHideFullScreen = AppPreferencesUtils.getInstance(this).getBoolean("hide_in_full_screen", false);
		displayShadow = AppPreferencesUtils.getInstance(this).getBoolean("shadow", true);
		displayVibration = AppPreferencesUtils.getInstance(this).getBoolean("vibration", true);
		displayVibrationStrength = AppPreferencesUtils.getInstance(this).getInt("vibration_strength", 50);

		displayWidth = AppPreferencesUtils.getInstance(this).getInt("floatingview_width", 50);
		displayHeight = AppPreferencesUtils.getInstance(this).getInt("floatingview_height", 50);
		displayMargin = AppPreferencesUtils.getInstance(this).getInt("floatingview_margin", 5);
		displayColor = AppPreferencesUtils.getInstance(this).getInt("color", Constants.DEFALT_VALUE.DEFAULT_COLOR);
		displayOpacity = AppPreferencesUtils.getInstance(this).getInt("floatingview_opacity", 50);
		displayPosition = AppPreferencesUtils.getInstance(this).getInt("bar_position", 0);

		// The saved geometry is applied before the matching bar drawable and the panel position
		// are chosen below.
		mFloatingView.updateDisplay(displayWidth, displayHeight, displayMargin, displayOpacity, displayPosition);
		// 2 = right, 1 = left, otherwise bottom
		if (displayPosition == 2) {
			mFloatingViewIcon.setImageResource(R.drawable.cc_bar_right);
		} else if (displayPosition == 1) {
			mFloatingViewIcon.setImageResource(R.drawable.cc_bar_left);
		} else {
			mFloatingViewIcon.setImageResource(R.drawable.cc_bar_bottom);
		}
		// The panel is realigned only after displayPosition has been reloaded above, so it follows
		// the bar's edge.
		controlCenterView.updateControlCenterViewPos();

		// The fullscreen preference chooses between the manager's hide-in-fullscreen and
		// show-always display modes.
		if (displayHideFullScreen) {
			mFloatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_HIDE_FULLSCREEN);
		} else {
			mFloatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_SHOW_ALWAYS);
		}

		// Each of the three bar drawables must inflate to a GradientDrawable, or this cast throws
		// ClassCastException; the saved color fills that shape.
		GradientDrawable drawable = (GradientDrawable) mFloatingViewIcon.getDrawable();
		drawable.setColor(displayColor);
		// Called on every full start with the same notification id, so the one ongoing
		// notification is re-posted rather than duplicated.
		startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, notificationShow);
		// With is_show_icon false, the bar that was just added is removed again, leaving only the
		// notification.
		if (!isShowIcon) {
			hidenIconToNotification();
		}
		// This action also stores is_enable as true before the panel opens, so later full starts
		// clear and rebuild the overlay.
		if (intent != null && intent.getAction() != null && intent.getAction().equals(Constants.INTENT_ACTION.SHOW_CONTROL_CENTER_ACTION)) {
			AppPreferencesUtils.getInstance(this).setBoolean("is_enable", true);
			showControlCenter();
		}
		return START_STICKY;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		if (controlCenterView != null) {
			controlCenterView.dispatchConfigurationChanged(newConfiguration);
		}
	}

	/**
	 * Logs a Firebase Analytics event and refreshes the panel's music-permission state. It then
	 * shows the panel with animation, with this service as back-button listener.
	 */
	public void showControlCenter() {
		Log.d(TAG, "showControlCenter");
		Bundle bundle = new Bundle();
		bundle.putString("showControlCenter", "true");
		mFirebaseAnalytics.logEvent("showControlCenter", bundle);

		controlCenterView.CheckPressionMusic();
		addControlCenterViewToWindow(true);
	}

	/**
	 * Recreates the panel and the WindowManager lazily if either is null. The silent path clears
	 * the back listener and only logs failures. The animated path installs the listener and calls
	 * updateControlCenterView.
	 */
	private void addControlCenterViewToWindow(boolean showAnim) {
		Log.d(TAG, "addControlCenterViewToWindow " + showAnim);
		if (controlCenterView == null)
			controlCenterView = new ControlCenterView(this);
		if (windowManager == null)
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (!showAnim) {
			try {
				controlCenterView.setBackButtonListener(null);
				controlCenterView.addControlCenterView(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			controlCenterView.setBackButtonListener(this);
			controlCenterView.updateControlCenterView();
		}
	}

	@Override
	public void onFinishFloatingView() {
	}

	@Override
	public void onBackButtonPressed() {
		controlCenterView.dismissWithAnim();
	}

	private void initView() {
		addControlCenterViewToWindow(false);
	}

	/**
	 * Delegates to the volume controller of the Controller singleton obtained in onCreate.
	 */
	public boolean isMusicPlaying() {
		return mController
				.getVolumeController()
				.isMusicPlaying();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		musicControllerReceiver = new MusicControllerReceiver(this);

		trackItem = new TrackItem();
		mController = Controller.getInstance(this);

		musicController = new MusicController(this);
		// Below Lollipop the music receiver is always registered; from Lollipop on, it is
		// registered only when notification access is granted.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			musicController.registerMusic(musicControllerReceiver);
		} else {
			if (AppUtils.checkIsNotificationAccess(this))
				musicController.registerMusic(musicControllerReceiver);
		}
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		initNotification();

		LayoutInflater inflater = LayoutInflater.from(this);
		mFloatingViewIconContainer = (FrameLayout) inflater.inflate(R.layout.floatingview_layout, null, false);
		mFloatingViewIcon = mFloatingViewIconContainer.findViewById(R.id.floatingview_icon);
		mFloatingView = new FloatingView(this);
		mFloatingView.addView(mFloatingViewIconContainer);
		// Double click runs "action_left" and single click runs "action_down", both defaulting to
		// 1029. Each runs only for VIP users or when its own enable flag is set.
		mFloatingView.setOnClickListener(new GestureListener() {
			@Override
			public void onViewDoubleClick(FloatingView floatingView) {
				Log.d("TEST", "Double Click");
				if (AppPreferencesUtils.isVIP(ControlCenterService.this) || AppPreferencesUtils.getInstance(ControlCenterService.this).getBoolean("is_double_click", false)) {
					doAction(AppPreferencesUtils.getInstance(ControlCenterService.this).getInt("action_left", 1029));
				}
			}

			@Override
			public void onViewClick(FloatingView floatingView) {
				Log.d("TEST", "Click Click");
				if (AppPreferencesUtils.isVIP(ControlCenterService.this) ||  AppPreferencesUtils.getInstance(ControlCenterService.this).getBoolean("is_one_click", false)) {
					doAction(AppPreferencesUtils.getInstance(ControlCenterService.this).getInt("action_down", 1029));
				}
			}
		});

		// The view is marked as long-pressed only when an action is assigned, so an unassigned
		// long press leaves its state untouched.
		mFloatingView.setOnLongPressListener(new FloatingView.OnLongPressListener() {
			@Override
			public void onLongPress(FloatingView floatingView) {
				Log.d("TEST", "Long Press");
				int currentAction = AppPreferencesUtils.getInstance(ControlCenterService.this).getInt("action_long_click", 1029);
				// 1029 means no action is assigned
				if (currentAction != 1029) {
					floatingView.setIsLongPressed(true);
					doAction(currentAction);
				}
			}
		});

		// A drag that the bar accepts as a move runs the "action_up" code, which defaults to 1026.
		mFloatingView.setOnMoveAcceptedListener(new FloatingView.OnMoveAcceptedListener() {
			@Override
			public void onMoveAccepted(MotionEvent event) {
				Log.d(TAG, "onMoveAccepted");
				int currentAction = AppPreferencesUtils.getInstance(ControlCenterService.this).getInt("action_up", 1026);
				doAction(currentAction);
			}
		});
		// Each raw touch is handed to the panel's onTouchEvent before the swipe detector processes
		// it.
		mFloatingView.setOnTouchListener(new OnSwipeTouchListener(this) {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				controlCenterView.onTouchEvent(event);
				return super.onTouch(v, event);
			}

			@Override
			public void onTouchDown() {
				super.onTouchDown();
				// The buzz lasts a fixed 30 ms; it runs before the panel null check, so feedback
				// happens even without a panel.
				if (displayVibration) {
					vibrator.vibrate(30);
				}
				Log.d("ControlCenterView", "onTouchDown");
				if (controlCenterView == null) {
					return;
				}
				// Prepares the panel's data on touch down, so it is current by the time a gesture
				// opens the panel.
				controlCenterView.initData(true);
			}
		});

		mFloatingViewManager = new FloatingViewManager(this, this);
		options = new FloatingViewManager.Options();
		options.shape = FloatingViewManager.SHAPE_RECTANGLE;
		windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
		// Soft-key detection is done once here and exposed through isHasSoftKey.
		isHasSoftKey = AppUtils.hasSoftKeys(windowManager);
		controlCenterView = new ControlCenterView(this);
		// Display metrics are read only when overlay permission is granted, and otherwise stay
		// null.
		if (MainActivity.isSystemAlertPermissionGranted(this)) {
			mMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(mMetrics);
		}
	}

	private void initNotification() {
		notificationShow = getNotification();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyView();
		mFloatingViewManager = null;
		try {
			unregisterReceiver(ScreenOnOffReceiver.newInstance());
		} catch (Exception e) {
		}

		try {
			musicController.unregisterMusicControl(this, musicControllerReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * The null guard is needed because onDestroy clears the manager.
	 */
	private void destroyView() {
		if (mFloatingViewManager != null) {
			try {
				mFloatingViewManager.removeAllViewToWindow();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	public void hide() {
		hideHandler.removeCallbacks(hideRunnable);
		hideHandler.postDelayed(hideRunnable, 2000);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
	 */
	private void gotoAccessibility() {
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		ToastUtils.showToast(this, "Turn on accessibility for " + getString(R.string.app_name) + " to use this function", Toast.LENGTH_LONG);
	}

	/**
	 * Needs both the service entry in the secure setting and a connected NavigationService
	 * instance; if either is missing, the user is sent to accessibility settings. A thrown
	 * exception shows "Not support" instead.
	 */
	public void performGlobalAction(int action) {
		if (!isAccessibilityEnabled()) {
			gotoAccessibility();
		} else {
			if (NavigationService.navigationService == null) {
				gotoAccessibility();
			} else {
				try {
					NavigationService.navigationService.performGlobalAction(action);
				} catch (Exception e) {
					ToastUtils.showToast(this, "Not support", Toast.LENGTH_SHORT);
				}
			}
		}
	}

	public boolean isAccessibilityEnabled() {
		// Compared case-insensitively with each ':'-separated entry, e.g.
		// "com.calrinia.iosphonex/com.calrinia.iosphonex.service.NavigationService".
		String accessibilityServiceName = getPackageName() + "/" + NavigationService.class.getName();
		// Stays 0 when the setting is missing, so the method then reports disabled without reading
		// the service list.
		int canUseAccess = 0;
		try {
			canUseAccess = Settings.Secure.getInt(
					this.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
		if (canUseAccess == 1) {
			String settingValue = Settings.Secure.getString(
					this.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) {
				mStringColonSplitter.setString(settingValue);
				while (mStringColonSplitter.hasNext()) {
					String accessibilityService = mStringColonSplitter.next();
					if (accessibilityService.equalsIgnoreCase(accessibilityServiceName)) {
						return true;
					}
				}
			}

		}
		Log.d("TEST", "***ACCESSIBILIY IS DISABLED***");
		return false;
	}

	/**
	 * Maps action codes from ACTION to behavior; a code with no case does nothing.
	 */
	private void doAction(int currentAction) {
		switch (currentAction) {
			case ACTION.LOCK_KEY:
				// lock screen global action requires Android P
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P ) {
					Toast.makeText(ControlCenterService.this, getString(R.string.touch_not_support_action), Toast.LENGTH_SHORT).show();
					return;
				}
				performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
				break;
			case ACTION.SHOW_PANEL_KEY:
				showControlCenter();
				break;
			case ACTION.NOTIFICATION_KEY:
				performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
				break;
			case ACTION.POWER_KEY:
				performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
				break;
			case ACTION.RECENT_KEY:
				performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
				break;
			case ACTION.BACK_ACTION_KEY:
				performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
				break;
			case ACTION.QUICK_SETTING_KEY:
				performGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
				break;
			// The screenshot is delegated to an activity started in a new task, because a service
			// has no task of its own.
			case ACTION.SCREENSHOT_KEY:
				Intent intent = new Intent(this, ScreenShotActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case ACTION.HOME_KEY:
				mController.getHomePressController().handleHomePress();
				break;
			case ACTION.RECORD_SCREEN_KEY:
				controlCenterView.screenRecording();
				break;
		}
	}

	/**
	 * The three PendingIntents share request code 0, but each targets a different activity
	 * component, so the system keeps them apart. The custom view wires the main area to open
	 * MainActivity and the other two areas to show or hide the icon.
	 */
	private Notification getNotification() {
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		Intent showIconIntent = new Intent(this, ShowIconActivity.class);
		showIconIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent showIconPendingIntent = PendingIntent.getActivity(this, 0, showIconIntent, 0);

		Intent hideIconIntent = new Intent(this, HideIconActivity.class);
		hideIconIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent hideIconPendingIntent = PendingIntent.getActivity(this, 0, hideIconIntent, 0);

		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setTicker(getResources().getString(R.string.app_name) + " is running")
				.setContentText("Notification keeps app always run properly")
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_panorama_fish_eye_white_24dp)
				.setPriority(Notification.PRIORITY_MIN)
				.setLargeIcon(Bitmap.createScaledBitmap(icon,
						(int) getResources().getDimension(R.dimen.chathead_size),
						(int) getResources().getDimension(R.dimen.chathead_size),
						false))
				.setOngoing(true);

		RemoteViews views = new RemoteViews(getPackageName(), R.layout.custom_notification);
		views.setOnClickPendingIntent(R.id.notification_layout_main_container, pendingIntent);
		views.setOnClickPendingIntent(R.id.notification_layout_show_container, showIconPendingIntent);
		views.setOnClickPendingIntent(R.id.notification_layout_hide_container, hideIconPendingIntent);

		views.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name));
		views.setTextViewText(R.id.notification_layout_tv_second, "Touch to open");
		builder.setCustomContentView(views);
		// On these versions the channel is created before its id is set, so the notification has a
		// channel to post to.
		if (Utils.isAndroid26()) {
			AppUtils.createChanelID(this);
			builder.setChannelId(CHANNEL_ID);
		}

		return builder.build();
	}

	/**
	 * Reads both Base64 strings. Both bitmaps are decoded only when the plain string is non-empty,
	 * and the blurred one is decoded whenever the plain one is present.
	 */
	private void loadWallpaper() {
		str_wallpaper = FileUtils.readWallpaper(this, false);
		str_wallpaper_blur = FileUtils.readWallpaper(this, true);
		if (!"".equals(str_wallpaper)) {
			bmWallpaper = BackgroundActivity.decodeFromBase64(str_wallpaper);
			bmWallpaperBlur = BackgroundActivity.decodeFromBase64(str_wallpaper_blur);
		}
		Log.d("BACKGROUND", "READ: " + str_wallpaper.length() + " " + str_wallpaper_blur.length());
	}

	public WindowManager getWindowManager() {
		return windowManager;
	}

	public boolean isHasSoftKey() {
		return isHasSoftKey;
	}
}
