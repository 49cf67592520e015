/*
 * Exercises the recorded-videos screen end to end under Robolectric. setUp writes a 1536-byte file
 * into the external Screenrecorder folder, registers a 125000 ms duration for it with the shadow
 * metadata retriever and adds its database row. It then starts MainActivity and taps the
 * recorded-files row, so each test begins with the list already shown. The tests check the row's
 * text and thumbnail, and that play, share and edit start the expected intents. They also check
 * that delete removes the file, its row and its list entry, and that the back icon or back key
 * closes the list without finishing MainActivity.
 */
package com.calrinia.iosphonex.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.MainActivity;
import com.calrinia.iosphonex.database.DBHelper;
import com.calrinia.iosphonex.screenrecording.activity.EditVideoActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * Recorded videos: one recording put in the recording folder with its row in
 * saved_recordings.db, then RecordFile opened from MainActivity's recorded-files row.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordFileTest {

    /**
     * The provider authority that play and share URIs must carry.
     */
    private static final String AUTHORITY = "com.sweetsoft.control.center.iphonex.provider";

    private Application app;
    private MainActivity activity;
    private File video;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps each authority's roots in a static cache, while each test has its
        // own storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection opens it before clearing.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Granted before MainActivity starts, so any external-storage permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "Screenrecorder");
        dir.mkdirs();
        video = new File(dir, "rec_1.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 1536 bytes is 1.5 KiB, which the row shows as "Size: 1.50 KB".
            out.write(new byte[1536]);
        }
        // 125000 ms is 2 min 5 s, shown as 02:05.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        // deleteRemovesFileAndRow later expects this row to be gone.
        new DBHelper(app).addRecording("rec_1.mp4", video.getPath(), 0);
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openRecordFile();
    }

    /** MainActivity's recorded-files row, as the user taps it. */
    private void openRecordFile() {
        activity.findViewById(R.id.cc_screen_recording_file_container).performClick();
        idle();
    }

    private void idle() {
        // Runs main-looper tasks due within the next 500 ms, so posted UI work has finished before
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A view of the first video row (adapter row 1; row 0 is the header). */
    private View row(int id) {
        RecyclerView rv = activity.findViewById(R.id.rv_video);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // idle first.
        return rv.findViewHolderForAdapterPosition(1).itemView.findViewById(id);
    }

    @Test
    public void listShowsRecordingWithNameSizeAndDuration() {
        TabLayout tabs = activity.findViewById(R.id.tl_main_activity);
        assertEquals("Video", tabs.getTabAt(0).getText().toString());
        assertEquals("Picture", tabs.getTabAt(1).getText().toString());
        assertEquals("rec_1.mp4", ((TextView) row(R.id.txt_name)).getText().toString());
        assertEquals("Size: 1.50 KB", ((TextView) row(R.id.txt_length)).getText().toString());
        assertEquals("02:05", ((TextView) row(R.id.tv_time_play_video)).getText().toString());
        // Longer recordings: mm:ss under an hour, h:mm:ss from an hour.
        RecyclerView rv = activity.findViewById(R.id.rv_video);
        // 754000 ms is 12 min 34 s; 3725000 ms is 1 h 2 min 5 s, the first case past an hour.
        String[][] durations = {{"754000", "12:34"}, {"3725000", "1:02:05"}};
        for (String[] duration : durations) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(video)),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, duration[0]);
            // Re-registering the duration and notifying row 1 makes the adapter bind that row
            // again and read the new value.
            rv.getAdapter().notifyItemChanged(1);
            idle();
            assertEquals(duration[1], ((TextView) row(R.id.tv_time_play_video)).getText().toString());
        }
        assertTrue(((TextView) row(R.id.txt_date)).getText().length() > 0);
        assertNotNull(((ImageView) row(R.id.img_thumbail)).getDrawable());
    }

    @Test
    public void playOpensVideoThroughFileProvider() {
        row(R.id.btn_play).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The external storage root is published under the provider path name external_files, so
        // the file appears below it with its folder and name.
        assertEquals(Uri.parse("content://" + AUTHORITY + "/external_files/Screenrecorder/rec_1.mp4"), intent.getData());
        // The read grant lets the receiving app open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareSendsContentUriThatTheProviderAnswers() {
        row(R.id.btn_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The share intent is wrapped in a chooser, and the ACTION_SEND sits in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, uri.getAuthority());
        // Querying through the resolver shows the URI resolves back to the file, with its name and
        // its 1536-byte length.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("rec_1.mp4", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(1536, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void deleteRemovesFileAndRow() {
        row(R.id.btn_delete).performClick();
        // Delete first opens a confirm dialog, and its OK button performs the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_oke_dialog_delete_video).performClick();
        idle();
        assertFalse(video.exists());
        assertTrue(new DBHelper(app).getAllItems().isEmpty());
        // The media scanner is told about the removed path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getAbsolutePath()));
        RecyclerView rv = activity.findViewById(R.id.rv_video);
        // One item is left, the header row.
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void editStartsEditVideoActivityShowingTheVideo() {
        row(R.id.btn_edit).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getPath(), intent.getStringExtra("edit_video"));
        // Starting EditVideoActivity with the received intent shows that the edit_video path
        // reaches the VideoView.
        EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        VideoView videoView = edit.findViewById(R.id.vv_edit_video);
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
    }

    @Test
    public void backIconAndBackKeyLeaveTheList() {
        activity.findViewById(R.id.iv_back_settings_size_activity).performClick();
        idle();
        // Closing the list removes the fragment from fll_content along with its RecyclerView.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fll_content));
        assertNull(activity.findViewById(R.id.rv_video));
        // Opened again, the list shows again; the back key leaves it as well.
        openRecordFile();
        assertEquals("rec_1.mp4", ((TextView) row(R.id.txt_name)).getText().toString());
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fll_content));
        // The back key is handled by closing the list, so MainActivity itself stays open.
        assertFalse(activity.isFinishing());
    }
}
