/*
 * The test opens GestureActivity directly and checks its left row, labelled "Click". That row
 * reads and writes the "action_down" preference and shows the matching label from ACTION's map.
 * Tapping the row opens an AlertDialog list, and choosing an entry stores that entry's code and
 * updates the label at once.
 */
package com.calrinia.iosphonex.favourites;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.GestureActivity;
import com.calrinia.iosphonex.database.ACTION;
import com.calrinia.iosphonex.database.AppPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The gesture screen, started directly (it is declared; nothing in the app starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    @Test
    public void aChosenActionIsStoredUnderTheRowsKey() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferencesUtils prefs = AppPreferencesUtils.getInstance(app);
        // Seeds the first code, so a later change to the third code is visible both in storage and
        // on screen.
        prefs.setInt("action_down", ACTION.key_action_arr[0]);
        GestureActivity activity = Robolectric.buildActivity(GestureActivity.class).setup().get();
        // The rows are named as on the main screen: a tap and a double tap on the bar.
        assertEquals("Click", ((TextView) activity.findViewById(R.id.action_left_tv_first)).getText().toString());
        assertEquals("Double click", ((TextView) activity.findViewById(R.id.action_right_tv_first)).getText().toString());
        TextView left = activity.findViewById(R.id.action_left_tv_second);
        assertEquals(ACTION.getActionMap().get(ACTION.key_action_arr[0]), left.getText().toString());

        activity.findViewById(R.id.action_left_container).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks list position 2 with no view. The assertions expect it to map to
        // key_action_arr[2], so the dialog lists actions in that array's order.
        dialog.getListView().performItemClick(null, 2, 2);

        assertEquals(ACTION.key_action_arr[2], prefs.getInt("action_down", 0));
        assertEquals(ACTION.getActionMap().get(ACTION.key_action_arr[2]), left.getText().toString());
    }
}
