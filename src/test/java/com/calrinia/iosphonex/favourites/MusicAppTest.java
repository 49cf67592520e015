/*
 * Tests check MusicAppActivity against two receivers that handle ACTION_MEDIA_BUTTON, labelled
 * "Beat" and "Amp". setUp registers the receivers, runs AsyncTasks inline and empties the three
 * stored music keys. open builds the activity, idles the looper and takes the ListView. row, name
 * and done inflate adapter views directly, so checks do not depend on the list's own layout. Amp
 * is expected first even though Beat is registered first, so the order does not follow
 * registration.
 */
package com.calrinia.iosphonex.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.MusicAppActivity;
import com.calrinia.iosphonex.database.AppPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The music app chooser as MainActivity's music row opens it, with two installed players that
 * take media buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAppTest {
    private Application app;
    private AppPreferencesUtils prefs;
    private MusicAppActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferencesUtils.getInstance(app);
        // AsyncTask work runs inline, so the app list is loaded once open idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.example.beat", "Beat");
        install("com.example.amp", "Amp");
        // Clears the stored choice, so each test starts with no app chosen, the state the first
        // test checks.
        prefs.setString("music_app_name", "");
        prefs.setString("music_app_package", "");
        prefs.setString("music_app_activity", "");
    }

    private void install(String pkg, String label) {
        // The media-button filter on this receiver is what makes the app count as a player. Its
        // label becomes the row's name.
        ComponentName receiver = new ComponentName(pkg, pkg + ".MediaButtonReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver).nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
    }

    private void open() {
        activity = Robolectric.buildActivity(MusicAppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.app_app_gv_icon_app);
    }

    private View row(int i) {
        // Passing a null convertView makes the adapter build a fresh row on each call.
        return list.getAdapter().getView(i, null, list);
    }

    private String name(int i) {
        return ((TextView) row(i).findViewById(R.id.custom_button_layout_text)).getText().toString();
    }

    private int done(int i) {
        return row(i).findViewById(R.id.custom_button_layout_iv_done).getVisibility();
    }

    @Test
    public void listsMediaButtonAppsAndATapStoresTheChoice() {
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_container).getVisibility());
        assertEquals(2, list.getCount());
        assertEquals("Amp", name(0));
        assertEquals("Beat", name(1));
        // nothing stored: no row is marked
        assertEquals(View.GONE, done(0));
        assertEquals(View.GONE, done(1));

        // Tapping Beat stores its label, its package and the receiver's full class name, the last
        // under "music_app_activity". The activity then finishes.
        list.performItemClick(row(1), 1, 1);
        assertEquals("Beat", prefs.getString("music_app_name", ""));
        assertEquals("com.example.beat", prefs.getString("music_app_package", ""));
        assertEquals("com.example.beat.MediaButtonReceiver", prefs.getString("music_app_activity", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void marksTheStoredApp() {
        // Only the package is stored, and it alone is enough for Beat's row to be marked.
        prefs.setString("music_app_package", "com.example.beat");
        open();
        assertEquals(View.GONE, done(0));
        assertEquals(View.VISIBLE, done(1));
    }
}
