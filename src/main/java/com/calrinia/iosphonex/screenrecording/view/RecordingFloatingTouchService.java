/*
 * Runs a foreground service that shows a screen-recording control in an overlay window and keeps
 * it in step with the recorder. onCreate builds the control view, the overlay manager and both
 * notifications, and creates the handler and broadcast receiver only when overlay permission is
 * granted. onStartCommand then attaches the control and promotes the service to the foreground. A
 * tap on the control either opens the capture request activity or sends a stop action to the
 * recorder service. The recorder's start and stop broadcasts swap the icon, hide or show the close
 * button, and start or cancel a once-a-second elapsed-time label driven by the shared handler.
 */
package com.calrinia.iosphonex.screenrecording.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.MainActivity;
import com.calrinia.iosphonex.activity.RequestPermissionActivity;
import com.calrinia.iosphonex.activity.ShowIconActivity;
import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.lockscreen.ScreenOnOffReceiver;
import com.calrinia.iosphonex.lockscreen.ScreenOnOffService;
import com.calrinia.iosphonex.screenrecording.Const;
import com.calrinia.iosphonex.screenrecording.activity.ScreenRecordRequestActivity;
import com.calrinia.iosphonex.screenrecording.service.RecorderService;
import com.calrinia.iosphonex.util.ToastUtils;
import com.calrinia.iosphonex.util.Utils;
import com.calrinia.iosphonex.xhomebarview.floatingview.FloatingViewListener;

public class RecordingFloatingTouchService extends Service implements FloatingViewListener {
	/**
	 * Channel id set on both notifications on Android 8.0 and later; createChanelID registers a
	 * channel under this id each time a notification is built.
	 */
	public static final String CHANNEL_ID = "my_channel_02";
	public static String INTENT_FLOATING = "floating";
	private WindowManager windowManager;
	private RecordingFloatingViewManager mRecordingFloatingViewManager;
	private RecordingFloatingView mFloatingView;
	private int screenWidth;
	private int screenHeight;
	int iconWidth;
	int iconHeight;
	private LinearLayout mFloatingViewIconContainer;
	private ImageView ivStartStop, ivClose;
	private TextView tvStatus;
	/**
	 * Created only in the overlay-permission branch of onCreate, the same branch that registers
	 * the receiver, so the receiver's timer calls always find it set.
	 */
	private Handler mHandler;
	private DisplayMetrics mMetrics;
	private boolean mAutomaticBrightAvailable;
	private Handler hideHandler;
	private Runnable hideRunnable;

	private WindowManager.LayoutParams params;
	int displaySize;
	int displayColor;
	int displayAnim;
	float displayAlpha;
	int displayTheme;
	private RecordingFloatingViewManager.Options options;
	/**
	 * notificationShow is posted while the control is on screen; requestPermission switches the
	 * foreground notification to notificationHide after removing the overlay.
	 */
	private Notification notificationShow, notificationHide;
	private LinearLayout ivCloseContainer;


	private boolean isMoving = false;

	public RecordingFloatingTouchService() {
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started on every start command, before the permission check, so it runs even when this
		// service then stops itself.
		startService(new Intent(this, ScreenOnOffService.class));
		Log.i("TEST", "Received Start Foreground Intent ");
		// Without overlay permission no window is added; the service leaves the foreground and
		// stops at once.
		if (MainActivity.isSystemAlertPermissionGranted(RecordingFloatingTouchService.this)) {
			try {
				mRecordingFloatingViewManager.addViewToWindow(mFloatingView, options);
				mFloatingView.setScale(1.0F);
			} catch (Exception e) {
				e.printStackTrace();
				mRecordingFloatingViewManager.removeAllViewToWindow();
				mRecordingFloatingViewManager.addViewToWindow(mFloatingView, options);
				mFloatingView.setScale(1.0F);
			}

			// Promotion happens before the stop-action check, so a stop intent enters the
			// foreground and then leaves it, removing the notification, in the same call.
			startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, notificationShow);

			if (intent != null && intent.getAction() != null && intent.getAction().equals(Constants.INTENT_ACTION.STOPFOREGROUND_ACTION)) {
				Log.i("TEST", "Received Stop Foreground Intent");
				stopForeground(true);
				stopSelf();
			}
		} else {
			stopForeground(true);
			stopSelf();
		}
		// START_STICKY lets the system restart the service with a null intent, which the null
		// checks on intent and action tolerate.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initNotification();
		// Inflated without a parent and then wrapped in a RecordingFloatingView; the wrapper, not
		// this layout, is what the manager attaches to the window.
		mFloatingViewIconContainer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_floating_controls, null, false);
		ivStartStop = mFloatingViewIconContainer.findViewById(R.id.iv_start_stop);
		ivClose = mFloatingViewIconContainer.findViewById(R.id.iv_close);
		ivCloseContainer = mFloatingViewIconContainer.findViewById(R.id.iv_close_container);
		tvStatus = mFloatingViewIconContainer.findViewById(R.id.tv_status);
		mFloatingView = new RecordingFloatingView(this);
		mFloatingView.addView(mFloatingViewIconContainer);
		mFloatingView.setOnItemClickListener(new RecordingFloatingView.OnItemClickListener() {
			@Override
			public void onRecordClick(RecordingFloatingView view) {
				// Toggles on recordingState, which changes only when a start or stop broadcast
				// arrives, not on the tap itself.
				if (recordingState == Const.RecordingState.STOPPED) {
					startScreenRecording();
				} else {
					stopScreenRecording();
				}
			}

			@Override
			public void onCloseClick(RecordingFloatingView view) {
				// Stopping the service runs onDestroy, which removes the overlay, unregisters the
				// receiver and cancels the timer.
				RecordingFloatingTouchService.this.stopSelf();
				ToastUtils.showToast(RecordingFloatingTouchService.this, "Quit Screen Recorder", Toast.LENGTH_SHORT);
			}
		});
		mRecordingFloatingViewManager = new RecordingFloatingViewManager(this, RecordingFloatingTouchService.this);
		options = new RecordingFloatingViewManager.Options();
		options.shape = RecordingFloatingViewManager.SHAPE_CIRCLE;

		// Skipping this branch leaves windowManager, mHandler and the receiver null;
		// onStartCommand then stops the service without touching them.
		if (MainActivity.isSystemAlertPermissionGranted(RecordingFloatingTouchService.this)) {
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			mMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(mMetrics);

			mHandler = new Handler();

			startStopBroadCastReceiver = new StartStopBroadcastReceiver();
			registerStartStopReceiver();


		}
	}

	private void initNotification() {
		notificationShow = getNotification(true);
		notificationHide = getNotification(false);
	}

	@Override
	public void onFinishFloatingView() {

	}


	private StartStopBroadcastReceiver startStopBroadCastReceiver;
	/**
	 * Increments first and then shows the count, so the direct run() from the start broadcast
	 * shows 00:01 at once. Later ticks arrive through the handler about a second apart until
	 * removeCallbacks cancels them.
	 */
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				countSeconds++;
				tvStatus.setText(secondToTime(countSeconds));
			} finally {
				// reschedule every second, even if the update throws
				mHandler.postDelayed(timerRunnable, 1000);
			}
		}
	};
	/**
	 * Elapsed seconds of the current recording; set to 0 by the start broadcast and advanced only
	 * by timerRunnable.
	 */
	private int countSeconds;

	@Override
	public void onDestroy() {

		super.onDestroy();
		destroyView();
		// With the manager nulled, any later destroyView call does nothing.
		mRecordingFloatingViewManager = null;

		if (Utils.isAndroid26()) {
			try {
				// unregisterReceiver throws when that instance was not registered through this
				// context, so the exception is caught and logged.
				unregisterReceiver(ScreenOnOffReceiver.newInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null when overlay permission was missing in onCreate, because no receiver was registered
		// then.
		if (startStopBroadCastReceiver != null) {
			unregisterReceiver(startStopBroadCastReceiver);
		}

		if (mHandler != null) {
			// Removes the pending tick so the timer stops updating tvStatus once the service has
			// ended.
			mHandler.removeCallbacks(timerRunnable);
		}
	}

	private void destroyView() {
		if (mRecordingFloatingViewManager != null) {
			Log.e("My Log ", " destroyView");
			mRecordingFloatingViewManager.removeAllViewToWindow();
		}
	}

	private void gotoAccessibility() {
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		ToastUtils.showToast(RecordingFloatingTouchService.this, "Turn on accessibility for Assistive Touch  to use this function", Toast.LENGTH_LONG);
		return;
	}

	/**
	 * Returns true only when accessibility is switched on globally and the colon-separated
	 * enabled-services list has an entry equal, ignoring case, to this package's component string.
	 * A missing ACCESSIBILITY_ENABLED setting leaves the flag at 0, which yields false.
	 */
	public boolean isAccessibilityEnabled() {
		int accessibilityEnabled = 0;

		final String service = getPackageName() + "/com.easytouch.service.NavigationService";
		try {
			accessibilityEnabled = Settings.Secure.getInt(RecordingFloatingTouchService.this.getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

		if (accessibilityEnabled == 1) {
			String settingValue = Settings.Secure.getString(RecordingFloatingTouchService.this.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) {
				splitter.setString(settingValue);
				while (splitter.hasNext()) {
					String componentName = splitter.next();
					if (componentName.equalsIgnoreCase(service)) {
						return true;
					}
				}
			}
		}
		Log.d("TEST", "***ACCESSIBILIY IS DISABLED***");
		return false;
	}


	/**
	 * Builds an ongoing notification with a custom layout. With isStart true a tap opens
	 * MainActivity in a cleared task; with false it opens ShowIconActivity, and the title and
	 * texts change to match.
	 */
	private Notification getNotification(boolean isStart) {
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		Intent notificationStartIntent = new Intent(this, ShowIconActivity.class);
		notificationStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingStartIntent = PendingIntent.getActivity(this, 0, notificationStartIntent, 0);

		Intent notificationCloseActiviTy = new Intent(this, MainActivity.class);
		PendingIntent pendingCloseActivity = PendingIntent.getActivity(this, 0, notificationCloseActiviTy, PendingIntent.FLAG_UPDATE_CURRENT);


		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_panorama_fish_eye_white_24dp)
				.setPriority(NotificationCompat.PRIORITY_MIN)
				.setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher), (int) getResources().getDimension(R.dimen.chathead_size), (int) getResources().getDimension(R.dimen.chathead_size), false))
				.setOngoing(true);

		if (isStart) {
			builder.setContentTitle(getResources().getString(R.string.app_name) + " is running")
					.setTicker(getResources().getString(R.string.app_name) + " is running")
					.setContentText("Notification keeps app always run properly");
		} else {
			builder.setContentTitle(getResources().getString(R.string.app_name) + " in here")
					.setContentText("Click here back to screen")
					.setTicker(getResources().getString(R.string.app_name) + " in here");
		}

		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);

		if (isStart) {
			remoteViews.setOnClickPendingIntent(R.id.notification_layout_main_container, pendingIntent);
			remoteViews.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name));
			remoteViews.setTextViewText(R.id.notification_layout_tv_second, "Touch to open");
		} else {
			remoteViews.setOnClickPendingIntent(R.id.notification_layout_main_container, pendingStartIntent);
			remoteViews.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name) + " in here");
			remoteViews.setTextViewText(R.id.notification_layout_tv_second, "Tap here back to screen");
		}
		builder.setCustomContentView(remoteViews);

		// On Android 8.0 and later a notification must name an existing channel, so the channel is
		// created first; creating it again with the same id does not fail.
		if (Utils.isAndroid26()) {
			createChanelID();
			builder.setChannelId(CHANNEL_ID);
		}

		return builder.build();
	}

	private void createChanelID() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence name = getString(R.string.app_name);
		String description = getString(R.string.app_name);
		int importance = NotificationManager.IMPORTANCE_LOW;
		NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
		mChannel.setDescription(description);
		mChannel.enableLights(true);
		mChannel.setLightColor(Color.RED);
		mChannel.enableVibration(true);
		mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
		mNotificationManager.createNotificationChannel(mChannel);
	}

	/**
	 * Removes the overlay and swaps the foreground notification to the hidden variant before
	 * starting the permission activity with the requested type in "permission_extra".
	 */
	private void requestPermission(String type) {
		destroyView();
		startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, notificationHide);
		Intent permissionIntent = new Intent(this, RequestPermissionActivity.class);
		permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		permissionIntent.putExtra("permission_extra", type);
		startActivity(permissionIntent);
	}

	/**
	 * Local copy of the recording state; starts STOPPED and is changed only by
	 * StartStopBroadcastReceiver.
	 */
	private Const.RecordingState recordingState = Const.RecordingState.STOPPED;

	/**
	 * Only opens the capture request activity; the control changes state later, when a
	 * SCREEN_RECORDING_START broadcast is received.
	 */
	private void startScreenRecording() {
		Intent intent = new Intent(RecordingFloatingTouchService.this, ScreenRecordRequestActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void stopScreenRecording() {
		// Delivers the stop action through startService; the control resets only when a
		// SCREEN_RECORDING_STOP broadcast is received.
		Intent intent = new Intent(RecordingFloatingTouchService.this, RecorderService.class);
		intent.setAction(Const.SCREEN_RECORDING_STOP);
		startService(intent);
	}

	private void registerStartStopReceiver() {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Const.SCREEN_RECORDING_START);
			intentFilter.addAction(Const.SCREEN_RECORDING_STOP);
			registerReceiver(startStopBroadCastReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any action other than SCREEN_RECORDING_START counts as a stop; the registered filter admits
	 * only the start and stop actions.
	 */
	class StartStopBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Const.SCREEN_RECORDING_START.equals(intent.getAction())) {

				recordingState = Const.RecordingState.RECORDING;
				mFloatingView.setRecordingState(recordingState);
				ivCloseContainer.setVisibility(View.GONE);
				ivStartStop.setImageResource(R.drawable.ic_stop_recording);
				// The counter is reset before the first run() so each recording counts from zero.
				countSeconds = 0;
				timerRunnable.run();
			} else {
				recordingState = Const.RecordingState.STOPPED;
				mFloatingView.setRecordingState(recordingState);
				ivCloseContainer.setVisibility(View.VISIBLE);
				ivStartStop.setImageResource(R.drawable.ic_recording);
				mHandler.removeCallbacks(timerRunnable);
				// The label is reset to the idle text once the pending tick has been removed.
				tvStatus.setText("Start");
			}
		}
	}

	/**
	 * Hours appear only when nonzero. For 3725 s: hh = 1, mm = 125 / 60 = 2, ss = 5, giving
	 * "01:02:05". For 75 s: hh = 0, so the result is "01:15".
	 */
	private String secondToTime(int second) {
		int hh = second / 3600;
		int mm = (second % 3600) / 60;
		int ss = second % 60;
		String time = "";
		if (hh > 0) {
			time += String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			time += String.format("%02d:%02d", mm, ss);
		}
		return time;
	}


}
