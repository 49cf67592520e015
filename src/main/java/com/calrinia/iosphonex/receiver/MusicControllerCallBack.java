/*
 * Forwards media session callbacks to a MusicController. Each metadata change is passed on whole
 * for the controller to read the track details, while playback changes update only its playing
 * flag.
 */
package com.calrinia.iosphonex.receiver;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import com.calrinia.iosphonex.controller.MusicController;

public class MusicControllerCallBack extends MediaController.Callback {

    private MusicController musicController;

    public MusicControllerCallBack(MusicController musicController) {
        this.musicController = musicController;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state) {
        super.onPlaybackStateChanged(state);
        // Only PAUSED and PLAYING change the flag; states such as buffering or stopped leave it as
        // it was.
        if (state.getState() == PlaybackState.STATE_PAUSED) {
            musicController.setPlaying(false);
        } else if (state.getState() == PlaybackState.STATE_PLAYING) {
            musicController.setPlaying(true);
        }

    }

    @Override
    public void onMetadataChanged(MediaMetadata metadata) {
        super.onMetadataChanged(metadata);
        musicController.getDetailFromMediaMetadata(metadata);
    }
}
