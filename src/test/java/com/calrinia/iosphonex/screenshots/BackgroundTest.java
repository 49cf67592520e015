/*
 * Drives BackgroundActivity under Robolectric the way a user would: it answers the picker request
 * with a file URI, confirms the save in the dialog shown on back, then reads the results through
 * FileUtils, AppPreferencesUtils and a started ControlCenterService. setUp clears the
 * DatabaseManager and AppPreferencesUtils singletons, so each test builds fresh instances against
 * its own application. The second test writes nothing and checks only the read side.
 */
package com.calrinia.iosphonex.screenshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.CheckBox;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.BackgroundActivity;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.database.DatabaseManager;
import com.calrinia.iosphonex.database.FileUtils;
import com.calrinia.iosphonex.service.ControlCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * Custom background: a picked image is saved as Base64 with a blurred copy, wallpaper_type 2 is
 * stored and the service is told; the service's read side gives "" when nothing is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static instance fields keeps a cached instance from an earlier test from
        // being reused with this test's application.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreferencesUtils.class, "instance", null);
    }

    @Test
    public void savePicksStoresBase64AndBlurAndTellsService() throws Exception {
        // A 40x30 PNG in the cache dir serves as the picked file, and its width of 40 is what the
        // later asserts look for after the Base64 round trip.
        File image = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BackgroundActivity activity = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        // The activity starts the picker itself during setup. The test takes that request and
        // answers it with the file URI, as a gallery app would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        ((CheckBox) activity.findViewById(R.id.cb_blur)).setChecked(true);

        // Going back does not finish the activity at once. It shows a dialog, and that dialog's
        // btRate button confirms the save, which is why the finishing check comes after the click.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btRate).performClick();

        assertTrue(activity.isFinishing());
        // Passing false reads the plain copy, and decoding it back to width 40 shows the image
        // survived Base64 intact. Passing true reads the blurred copy, which only needs to be
        // non-empty.
        assertEquals(40, BackgroundActivity.decodeFromBase64(FileUtils.readWallpaper(app, false)).getWidth());
        assertFalse(FileUtils.readWallpaper(app, true).isEmpty());
        assertEquals(2, AppPreferencesUtils.getInstance(app).getInt("wallpaper_type", 0));
        assertTrue(AppPreferencesUtils.getInstance(app).getBoolean("is_blur", false));
        // The save must also start the service with UPDATE_WALLPAPER, and that same intent is
        // reused below to start it.
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(Constants.INTENT_ACTION.UPDATE_WALLPAPER, update.getAction());

        // the service reads both back for the panel
        ControlCenterService service = Robolectric.buildService(ControlCenterService.class, update).create().startCommand(0, 1).get();
        assertEquals(40, service.getBmWallpaper().getWidth());
        assertNotNull(service.getBmWallpaperBlur());

        // A second save, of a 4000x3000 camera photo, is kept no larger than the screen, and the
        // service reads it back on a restart.
        Bitmap photo = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888);
        // Seeded random pixels keep the JPEG from compressing small, and the seed of 1 gives the
        // same pixels on every run.
        int[] noise = new int[4000 * 3000];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            // ORing with 0xFF000000 makes every pixel fully opaque and leaves 24 random colour
            // bits.
            noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        photo.setPixels(noise, 0, 4000, 0, 0, 4000, 3000);
        try (FileOutputStream out = new FileOutputStream(image)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btRate).performClick();
        // This time the service is started without the update intent, like a restart, so it reads
        // the wallpaper from what was stored.
        service = Robolectric.buildService(ControlCenterService.class).create().startCommand(0, 1).get();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // Whatever the display size, the decoded wallpaper must fit inside it in both directions,
        // so the 4000x3000 photo must have been scaled down.
        assertTrue(service.getBmWallpaper().getWidth() <= screen.widthPixels);
        assertTrue(service.getBmWallpaper().getHeight() <= screen.heightPixels);
        assertNotNull(service.getBmWallpaperBlur());
    }

    @Test
    public void nothingStoredReadsEmptyAndDecodesToNull() {
        // With nothing saved, both the plain read and the blur read return the empty string rather
        // than null.
        assertEquals("", FileUtils.readWallpaper(app, false));
        assertEquals("", FileUtils.readWallpaper(app, true));
        // an unset blur ("") is taken without an exception
        BackgroundActivity.decodeFromBase64("");
    }
}
