/*
 * Tests cover the control center's music block with ControlCenterService running. setUp resets the
 * Controller and AppPreferencesUtils singletons and grants overlay, WRITE_SETTINGS and
 * notification-listener access. It then starts the service, opens its panel in a fixed order and
 * clears activities started so far. Tracks reach the service either by a metadata broadcast or by
 * a MediaController registered with the shadow MediaSessionManager. The panel's buttons are
 * checked through the AudioManager shadow's dispatched media keys, and the header through the next
 * started activity.
 */
package com.calrinia.iosphonex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.ControlCenterView;
import com.calrinia.iosphonex.controller.Controller;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.service.ControlCenterService;
import com.calrinia.iosphonex.service.MusicNotificationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The panel's music block with the service running and notification access granted: a player
 * publishes its track by broadcast or media session, and the panel sends keys and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicControllerTest {
    private Application app;
    private ControlCenterService service;
    private ControlCenterView panel;

    @Before
    public void setUp() throws Exception {
        // Clears each class's static "instance" by reflection, so it is rebuilt against this
        // test's Application.
        for (Class<?> type : new Class<?>[]{Controller.class, AppPreferencesUtils.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MusicNotificationListener.class).flattenToString());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Robolectric.buildService(ControlCenterService.class).create().startCommand(0, 1).get();
        panel = service.getControlCenterView();
        // Before showing, the panel gets a down event at (100, 400), then initData(true).
        // showControlCenter comes last, and the idle lets posted work run.
        panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        panel.initData(true);
        service.showControlCenter();
        ShadowLooper.idleMainLooper();
        // Drops activities started while opening, so the header test sees only what its click
        // starts.
        shadowOf(app).clearNextStartedActivities();
    }

    /** A player's session, with its package, track and play state, as the system lists it. */
    private MediaController publishSession(String packageName, String track, String artist) {
        // Each call makes a new session and sets its controller's package, title, artist and
        // PLAYING state on the shadow. Registering it with the session manager makes it visible as
        // an active session, and the idle lets the service's callbacks run.
        MediaController controller = new MediaSession(app, "player").getController();
        shadowOf(controller).setPackageName(packageName);
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, track)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist).build());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private String text(int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    @Test
    public void metadataBroadcastShowsTrackInPanel() {
        // Extras "track" and "artist" on this broadcast must reach the service's track item and
        // both panel text views.
        app.sendBroadcast(new Intent("com.android.music.metachanged")
                .putExtra("track", "Song A").putExtra("artist", "Band A"));
        ShadowLooper.idleMainLooper();

        assertEquals("Song A", service.getTrackItem().getTrackName());
        assertEquals("Song A", text(R.id.music_tv_first));
        assertEquals("Band A", text(R.id.music_tv_second));
    }

    @Test
    public void mediaSessionShowsTrackAndPlayState() {
        MediaController controller = publishSession("com.example.player", "Song B", "Band B");
        assertEquals("com.example.player", service.getTrackItem().getTrackPackage());
        assertTrue(service.getTrackItem().isPlaying());
        // While playing, the play button shows ic_pause. After the PAUSED callback it must show
        // ic_play.
        assertEquals(R.drawable.ic_pause, shadowOf(((ImageView) panel.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());

        // These calls invoke the callbacks registered on the controller, as if the player had
        // changed track and paused.
        shadowOf(controller).executeOnMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song C")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band C").build());
        shadowOf(controller).executeOnPlaybackStateChanged(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PAUSED, 0, 0f).build());
        ShadowLooper.idleMainLooper();

        assertEquals("Song C", text(R.id.music_tv_first));
        assertEquals("Band C", text(R.id.music_tv_second));
        assertEquals(R.drawable.ic_play, shadowOf(((ImageView) panel.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playPreviousNextSendKeyDownAndUp() {
        panel.findViewById(R.id.iv_play_container).performClick();
        panel.findViewById(R.id.iv_previous_container).performClick();
        panel.findViewById(R.id.iv_next_container).performClick();

        // Each click must send a down then an up, in click order. codes[i / 2] pairs them: i = 0
        // and 1 give PLAY_PAUSE, 2 and 3 PREVIOUS, 4 and 5 NEXT, with even i as ACTION_DOWN.
        List<KeyEvent> events = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getDispatchedMediaKeyEvents();
        int[] codes = {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_NEXT};
        assertEquals(6, events.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(codes[i / 2], events.get(i).getKeyCode());
            assertEquals(i % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, events.get(i).getAction());
        }
    }

    @Test
    public void musicHeaderOpensPlayingApp() {
        // Registers a launcher activity for a MAIN/LAUNCHER intent limited to com.example.player.
        // The session published below comes from that same package.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.player";
        launcher.activityInfo.name = "com.example.player.PlayerActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.player"), launcher);
        publishSession("com.example.player", "Song B", "Band B");

        panel.findViewById(R.id.music_top_cotainer).performClick();
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        // Only the package is checked, so the exact activity class the header starts does not
        // matter.
        assertEquals("com.example.player", started.getComponent().getPackageName());
    }
}
