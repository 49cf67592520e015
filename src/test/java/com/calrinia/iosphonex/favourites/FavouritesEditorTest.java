/*
 * Tests cover the favourites editor in ControllCenterSettingActivity against two launcher apps
 * added to the shadow package manager. open writes the favourites as JSON under "list_key_app",
 * builds the activity, runs the loading work and discards the service starts made while opening.
 * open must run before the other helpers, because it sets the list field they all read. shown
 * binds every row by laying the list out tall, then reads each row's name. clickAddRemove and the
 * drag gesture change the list, and storedActions parses the JSON back. assertServiceTold checks
 * the two service intents each accepted change must produce.
 */
package com.calrinia.iosphonex.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.ControllCenterSettingActivity;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.datamodel.ActionItemSimple;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The favourites editor as MainActivity's action-settings row opens it, on a stored list and an
 * installed launcher apps "Notes" and "Maps".
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesEditorTest {
    private Application app;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask bodies run inline on the calling thread, so loading is done once the main
        // looper has been idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.example.notes", "Notes");
        install("com.example.maps", "Maps");
    }

    private void install(String pkg, String label) {
        // Each fake app's launcher activity is "<pkg>.Main". Its nonLocalizedLabel is the name the
        // editor is expected to show, e.g. "Notes".
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        // The MAIN plus LAUNCHER filter makes a launcher-intent query return the activity, which
        // is how the two apps become available to add.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Stores the favourites as the app does (JSON of ActionItemSimple) and opens the editor. */
    private void open(int... actions) {
        List<ActionItemSimple> stored = new ArrayList<>();
        for (int action : actions)
            stored.add(new ActionItemSimple(action, "", ""));
        AppPreferencesUtils.getInstance(app).setString("list_key_app", new Gson().toJson(stored));
        ControllCenterSettingActivity activity = Robolectric.buildActivity(ControllCenterSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A hidden loading container shows the list load has finished before rows are read.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_container).getVisibility());
        // After taking the list, the next loop empties the queue of services started while
        // opening, so a later assertServiceTold sees only those caused by a change.
        list = activity.findViewById(R.id.cc_setting_recyclerview);
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    /** Lays the list out tall enough for every row and returns the rows' names, "|" for the separator. */
    private List<String> shown() {
        // An exact 480 by 4000 px layout makes room for every row. Without it, rows off screen
        // would have no view holder, and the lookup below would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.action_setting_name);
            // The separator row has no name view, so it is recorded as "|". For example, five
            // favourites give "|" at index 5.
            names.add(name == null ? "|" : name.getText().toString());
        }
        return names;
    }

    private void clickAddRemove(String name) {
        // A name that is not shown gives index -1, the holder lookup then returns null, and the
        // click fails with a NullPointerException.
        int pos = shown().indexOf(name);
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.action_setting_add_remove).performClick();
    }

    private List<Integer> storedActions() {
        // The stored JSON array is read back into items, and only their action codes are kept, in
        // stored order.
        ActionItemSimple[] stored = new Gson().fromJson(AppPreferencesUtils.getInstance(app).getString("list_key_app", null), ActionItemSimple[].class);
        List<Integer> actions = new ArrayList<>();
        for (ActionItemSimple item : stored)
            actions.add(item.getAction());
        return actions;
    }

    private void assertServiceTold() {
        // Each accepted change must start exactly two services, the data update first and the
        // foreground start second, with nothing after them.
        assertEquals("com.cc.foregroundservice.action.updatedata", shadowOf(app).getNextStartedService().getAction());
        assertEquals("com.cc.foregroundservice.action.sta.rtforeground", shadowOf(app).getNextStartedService().getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void listsFavouritesSeparatorThenOthers() {
        // Favourites appear in stored order, then the separator, then the remaining entries
        // starting with Lock Screen and Screen Recording. The installed apps come only after index
        // 7.
        open(1010, 1000, 1001, 1028, 1021);
        List<String> names = shown();
        assertEquals(Arrays.asList("Flashlight", "Clock", "Calculator", "Camera", "Screenshot", "|", "Lock Screen", "Screen Recording"),
                names.subList(0, 8));
        assertTrue(names.indexOf("Notes") > 7);
    }

    @Test
    public void anAppEntryNotInstalledIsLeftOut() {
        // The stored 2000 entry does not appear as a row. The four other favourites keep their
        // order, and the separator follows right after them.
        open(1010, 2000, 1000, 1001, 1028);
        assertEquals(Arrays.asList("Flashlight", "Clock", "Calculator", "Camera", "|"), shown().subList(0, 5));
    }

    @Test
    public void addAndRemoveAreStoredAndTheServiceIsTold() {
        open(1010, 1000, 1001, 1028, 1021);
        // Adding Notes appends code 2000 at the end of the stored list and shows it at row 5,
        // right after the five favourites. Removing Clock then drops 1000 and keeps the rest in
        // order.
        clickAddRemove("Notes");
        assertEquals(Arrays.asList(1010, 1000, 1001, 1028, 1021, 2000), storedActions());
        assertEquals("Notes", shown().get(5));
        assertServiceTold();

        clickAddRemove("Clock");
        assertEquals(Arrays.asList(1010, 1001, 1028, 1021, 2000), storedActions());
        assertServiceTold();
    }

    @Test
    public void atMostEightAndAtLeastFourAreChosen() {
        // Seven favourites are stored. Notes makes eight and is saved, but Maps at eight is
        // refused: the size stays 8 and no service is started.
        open(1010, 1000, 1001, 1028, 1021, 1032, 1002);
        clickAddRemove("Notes");
        assertEquals(8, storedActions().size());
        assertServiceTold();
        clickAddRemove("Maps");
        assertEquals(8, storedActions().size());
        assertNull(shadowOf(app).getNextStartedService());

        // open runs again on four favourites. Removing Clock is refused, so the list is unchanged
        // and no service starts.
        open(1010, 1000, 1001, 1028);
        clickAddRemove("Clock");
        assertEquals(Arrays.asList(1010, 1000, 1001, 1028), storedActions());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aDragFromTheHandleReordersAndIsSaved() {
        open(1010, 1000, 1001, 1028, 1021);
        shown();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Touches a point 10 px inside the row's right edge at mid-height, the spot the test drags
        // the handle from.
        float x = row.getWidth() - 10, y = row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The long click on the handle starts the drag while the down event is still held.
        row.findViewById(R.id.action_setting_handle).performLongClick();
        // the first move hands the gesture to the ItemTouchHelper, the second one moves the row
        list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, x, y + 1, 0));
        // The drop point is 1.6 row heights below the start. The expected result is a one-place
        // swap: Clock first, Flashlight second.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * 1.6f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.6f, 0));
        // One second of idle lets the drop settle so the new order is saved and the service is
        // told.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList("Clock", "Flashlight", "Calculator"), shown().subList(0, 3));
        assertEquals(Arrays.asList(1000, 1010, 1001, 1028, 1021), storedActions());
        assertServiceTold();
    }
}
