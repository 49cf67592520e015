/*
 * Checks the screenshot gallery end to end against two 40x30 PNGs that setUp writes to the public
 * Pictures folder before each test. setUp also resets the Prefs singleton and FileProvider's root
 * cache, hosts RecordFile in a bare AppCompatActivity, and finds its ScreenShotFragment child once
 * the main looper has run. The helpers grid, open and showsPicture then work on that fragment's
 * RecyclerView and on the PictureActivity it launches. PictureActivity is built only from the
 * intent the grid tap recorded, so it gets the same extras a real launch would.
 */
package com.calrinia.iosphonex.screenshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrinia.iosphonex.Prefs;
import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.MainActivity;
import com.calrinia.iosphonex.activity.PictureActivity;
import com.calrinia.iosphonex.activity.RecordFile;
import com.calrinia.iosphonex.activity.ScreenShotFragment;
import com.calrinia.iosphonex.database.Constants;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.io.FileOutputStream;

/**
 * Screenshot gallery: RecordFile's picture tab lists the folder, a tap opens PictureActivity,
 * whose pager lists the same files; delete, share and back.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotGalleryTest {
    private Application app;
    private ScreenShotFragment gallery;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both static fields of Prefs are cleared so that Prefs.with starts over with this test's
        // application.
        ReflectionHelpers.setStaticField(Prefs.class, "sharedPreferences", null);
        ReflectionHelpers.setStaticField(Prefs.class, "prefsInstance", null);
        // FileProvider keeps the storage roots of the first test run; each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // This is the folder the grid lists and PictureActivity deletes from. mkdirs also creates
        // any missing parents on the test's fresh external storage.
        File folder = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_PICTURES + "/Screenshots by Assistive Touch/");
        folder.mkdirs();
        // Two real pictures.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Both files hold the same picture and differ only in name, so the tests tell them apart
        // by path.
        for (String name : new String[]{"Screenshot_1.png", "Screenshot_2.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecordFile recordFile = RecordFile.newInstance();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, recordFile).commitNow();
        // Idling runs any work RecordFile posted while being added, such as attaching its child
        // fragments, before those children are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // If no child is a ScreenShotFragment, gallery stays null and the first grid() call
        // throws.
        for (Fragment fragment : recordFile.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ScreenShotFragment) gallery = (ScreenShotFragment) fragment;
        }
    }

    private RecyclerView grid() {
        return gallery.getView().findViewById(R.id.gv_ss_fragment);
    }

    /** Taps the thumbnail of the given row and starts the PictureActivity it asks for. */
    private PictureActivity open(int row) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // passed in must be on screen.
        grid().findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_sss).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The tap may start other activities first, so earlier ones are skipped until the
        // PictureActivity request appears. If none is found, the queue runs dry, returns null, and
        // the getComponent call throws.
        while (!PictureActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(app).getNextStartedActivity();
        }
        return Robolectric.buildActivity(PictureActivity.class, open).setup().get();
    }

    /**
     * Glide decodes on its own threads and sets its result on the main looper. The host draws
     * no pixels, so the fitted copy is blank: a bitmap not made from a resource is the picture.
     */
    private static boolean showsPicture(ImageView view) throws InterruptedException {
        // Polls at most 100 times with a 50 ms sleep each, about five seconds, before returning
        // false.
        for (int i = 0; i < 100; i++) {
            Drawable shown = view.getDrawable();
            // RoundedDrawable and BitmapDrawable are unwrapped to their bitmap. Any other
            // drawable, or none at all, counts as not loaded yet.
            Bitmap bitmap = shown instanceof RoundedDrawable ? ((RoundedDrawable) shown).getSourceBitmap()
                    : shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
            // A placeholder decoded from a resource has a positive resource id in its shadow, so
            // only a bitmap whose id is zero or less counts as the file's picture.
            if (bitmap != null && shadowOf(bitmap).getCreatedFromResId() <= 0) return true;
            Thread.sleep(50);
            // Idling after the sleep delivers any result Glide has posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    @Test
    public void gridListsFolderAndTapOpensPager() throws Exception {
        assertEquals(2, grid().getAdapter().getItemCount());
        assertTrue(showsPicture(grid().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_sss)));
        // The label carries the file count, here 2.
        assertEquals("All 2 Picture", ((TextView) gallery.getView().findViewById(R.id.tv_all_picture)).getText().toString());
        PictureActivity picture = open(1);
        String path = picture.getIntent().getStringExtra(Constants.PICTURE);
        // The tap also stores the opened path in Prefs under PATH, and it must equal the intent's
        // extra.
        assertEquals(path, Prefs.with(app).read("PATH"));
        ViewPager pager = picture.findViewById(R.id.vp_screenshot);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager starts on the tapped file, so the item at its current position has the same
        // path.
        assertEquals(path, picture.arrSS.get(pager.getCurrentItem()).getPathImage());
        assertTrue(showsPicture(pager.findViewById(R.id.iv_screenshot_viewpager)));
    }

    @Test
    public void afterASwipeShareAndDeleteTakeTheShownPictureAndGridRebuilds() {
        PictureActivity picture = open(0);
        File opened = new File(picture.getIntent().getStringExtra(Constants.PICTURE));
        ViewPager pager = picture.findViewById(R.id.vp_screenshot);
        // 1 minus the current index moves to the other of the two pages whichever one opened, for
        // example from 0 to 1.
        pager.setCurrentItem(1 - pager.getCurrentItem());
        File shown = new File(picture.arrSS.get(pager.getCurrentItem()).getPathImage());
        picture.findViewById(R.id.iv_share).performClick();
        // Share goes through a chooser, and the SEND intent rides inside it as EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(shown.getName()));
        picture.findViewById(R.id.imgDeletePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_oke_dialog_delete).performClick();
        assertFalse(shown.exists());
        // Only the swiped-to file is deleted, not the one named in the intent, which shows that
        // delete follows the page on screen.
        assertTrue(opened.exists());
        assertTrue(picture.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the grid that setUp hosted shows one row, so it was rebuilt from the
        // folder.
        assertEquals(1, grid().getAdapter().getItemCount());
    }

    @Test
    public void shareSendsImageAndBackReturnsToPictureTab() {
        PictureActivity picture = open(0);
        picture.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI comes from the app's FileProvider, whose authority is the package name
        // plus this fixed suffix.
        assertEquals(app.getPackageName() + ".my.package.name.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(new File(picture.getIntent().getStringExtra(Constants.PICTURE)).getName()));

        picture.findViewById(R.id.imgBackPicture).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Back opens MainActivity with the Tab extra set to Tab_picture rather than finishing
        // alone.
        assertEquals("Tab_picture", main.getStringExtra("Tab"));
        assertTrue(picture.isFinishing());
    }
}
