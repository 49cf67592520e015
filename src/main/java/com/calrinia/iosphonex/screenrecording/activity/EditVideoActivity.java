/*
 * Loads the layout, points its VideoView at the path taken from the intent, and starts playback at
 * once.
 */
package com.calrinia.iosphonex.screenrecording.activity;

import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrinia.iosphonex.R;

/**
 * Shows the video whose absolute path comes in the "edit_video" extra.
 */
public class EditVideoActivity extends AppCompatActivity {

    private VideoView vvEditVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);
        vvEditVideo = findViewById(R.id.vv_edit_video);
        // The caller must put the file's path under "edit_video".
        vvEditVideo.setVideoPath(getIntent().getStringExtra("edit_video"));
        // start may run before the video is prepared; VideoView begins playing once preparation
        // finishes.
        vvEditVideo.start();
    }
}
