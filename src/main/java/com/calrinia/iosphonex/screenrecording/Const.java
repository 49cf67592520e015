package com.calrinia.iosphonex.screenrecording;

/**
 * Shared constants of the screen recorder: the start/stop actions RecorderService takes and
 * broadcasts, the recording state the floating control follows and the screen aspect ratios the
 * resolution lists are made for.
 */
public class Const {
    public static final String SCREEN_RECORDING_START = "com.assistivetouch.screenrecorder.services.action.startrecording";
    public static final String SCREEN_RECORDING_STOP = "com.assistivetouch.screenrecorder.services.action.stoprecording";

    public enum RecordingState {
        RECORDING, STOPPED
    }

    public enum ASPECT_RATIO {
        AR16_9(1.7777f), AR18_9(2f);

        private final float ratio;

        ASPECT_RATIO(float ratio) {
            this.ratio = ratio;
        }

        /**
         * The ratio nearest to the given one (longer side over shorter), e.g. 1920x1080 gives
         * AR16_9 and 2160x1080 gives AR18_9.
         */
        public static ASPECT_RATIO valueOf(float ratio) {
            ASPECT_RATIO nearest = AR16_9;
            for (ASPECT_RATIO aspectRatio : values()) {
                if (Math.abs(aspectRatio.ratio - ratio) < Math.abs(nearest.ratio - ratio))
                    nearest = aspectRatio;
            }
            return nearest;
        }
    }
}
