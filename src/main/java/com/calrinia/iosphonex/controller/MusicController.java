package com.calrinia.iosphonex.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.view.KeyEvent;

import com.calrinia.iosphonex.receiver.MusicControllerCallBack;
import com.calrinia.iosphonex.receiver.MusicControllerReceiver;
import com.calrinia.iosphonex.service.ControlCenterService;
import com.calrinia.iosphonex.service.MusicNotificationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the playing track for the service's track item (players' broadcasts and, from API 21,
 * the active media sessions) and sends media keys to the playing app.
 */
public class MusicController {
	private static final String[] MUSIC_ACTIONS = {
			"com.android.music.metachanged",
			"com.android.music.playstatechanged",
			"com.android.music.playbackcomplete",
			"com.spotify.music.metadatachanged",
			"com.spotify.music.playbackstatechanged"
	};
	private ControlCenterService mService;
	private AudioManager audioManager;
	private MusicControllerCallBack callBack;
	private List<MediaController> mediaControllers = new ArrayList<>();
	private MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;

	public MusicController(ControlCenterService service) {
		mService = service;
		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		callBack = new MusicControllerCallBack(this);
	}

	/**
	 * Registers the receiver for the players' broadcasts and, from API 21, follows the active
	 * media sessions. Sessions are listed for the app's notification listener, so this needs
	 * notification access. Calling it again replaces the earlier registration.
	 */
	public void registerMusic(MusicControllerReceiver receiver) {
		try {
			mService.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		IntentFilter filter = new IntentFilter();
		for (String action : MUSIC_ACTIONS) {
			filter.addAction(action);
		}
		mService.registerReceiver(receiver, filter);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			MediaSessionManager manager = (MediaSessionManager) mService.getSystemService(Context.MEDIA_SESSION_SERVICE);
			ComponentName listenerComponent = new ComponentName(mService, MusicNotificationListener.class);
			if (sessionsListener == null) {
				sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
					@Override
					public void onActiveSessionsChanged(List<MediaController> controllers) {
						attachSessions(controllers);
					}
				};
				manager.addOnActiveSessionsChangedListener(sessionsListener, listenerComponent);
			}
			attachSessions(manager.getActiveSessions(listenerComponent));
		}
	}

	/**
	 * Moves the callback to the given sessions. The first one (the most active) gives the track
	 * package and the current track.
	 */
	private void attachSessions(List<MediaController> controllers) {
		for (MediaController controller : mediaControllers) {
			controller.unregisterCallback(callBack);
		}
		mediaControllers = controllers != null ? controllers : new ArrayList<MediaController>();
		for (MediaController controller : mediaControllers) {
			controller.registerCallback(callBack);
		}
		if (!mediaControllers.isEmpty()) {
			MediaController controller = mediaControllers.get(0);
			mService.getTrackItem().setTrackPackage(controller.getPackageName());
			if (controller.getMetadata() != null) {
				getDetailFromMediaMetadata(controller.getMetadata());
			}
			if (controller.getPlaybackState() != null) {
				callBack.onPlaybackStateChanged(controller.getPlaybackState());
			}
		}
	}

	public void unregisterMusicControl(Context context, MusicControllerReceiver receiver) {
		if (sessionsListener != null) {
			((MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE)).removeOnActiveSessionsChangedListener(sessionsListener);
			sessionsListener = null;
		}
		for (MediaController controller : mediaControllers) {
			controller.unregisterCallback(callBack);
		}
		mediaControllers = new ArrayList<>();
		context.unregisterReceiver(receiver);
	}

	/**
	 * Sends the key down and then up; the system hands media keys to the playing app.
	 */
	public void sendKeyCode(int keyCode) {
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	public void setPlaying(boolean playing) {
		mService.getTrackItem().setPlaying(playing);
		if (mService.getControlCenterView() != null && mService.getControlCenterView().isShowing()) {
			mService.getControlCenterView().updatePlayingState();
		}
	}

	public void getDetailFromMediaMetadata(MediaMetadata metadata) {
		// A session that clears its metadata reports null.
		if (metadata == null) {
			return;
		}
		mService.getTrackItem().setTrackName(metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
		mService.getTrackItem().setTrackArtis(metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
		if (mService.getControlCenterView() != null && mService.getControlCenterView().isShowing()) {
			mService.getControlCenterView().updateMusicText();
		}
	}
}
