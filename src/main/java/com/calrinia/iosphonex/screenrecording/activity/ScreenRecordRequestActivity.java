/*
 * Connects the consent prompt, whose answer only an activity can receive, to RecorderService. The
 * service needs both the result code and the data intent to build its MediaProjection, so this
 * activity forwards both.
 */
package com.calrinia.iosphonex.screenrecording.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.calrinia.iosphonex.screenrecording.Const;
import com.calrinia.iosphonex.screenrecording.service.RecorderService;

/**
 * Translucent activity that asks for screen-capture consent and, when it is given, starts
 * RecorderService with the consent result. It finishes either way.
 */
public class ScreenRecordRequestActivity extends Activity {

    /**
     * Lets onActivityResult tell the capture prompt's answer apart from other results.
     */
    private static final int SCREEN_RECORD_REQUEST_CODE = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The system shows its consent dialog, and the answer arrives in onActivityResult.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), SCREEN_RECORD_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused or cancelled prompt does not return RESULT_OK, so the service is not started.
        if (requestCode == SCREEN_RECORD_REQUEST_CODE && resultCode == RESULT_OK) {
            Intent recorderService = new Intent(this, RecorderService.class);
            recorderService.setAction(Const.SCREEN_RECORDING_START);
            // startRecording reads these two extras back and passes them to getMediaProjection.
            recorderService.putExtra(RecorderService.RECORDER_INTENT_DATA, data);
            recorderService.putExtra(RecorderService.RECORDER_INTENT_RESULT, resultCode);
            startService(recorderService);
        }
        // finish sits outside the if, so the translucent activity closes on every answer.
        finish();
    }
}
