/*
 * Holds the now-playing state of a media track: its title, its artist, the package it came from,
 * and whether it is playing.
 */
package com.calrinia.iosphonex.datamodel;

import android.util.Log;

public class TrackItem {
    private String trackName;
    private String trackArtis;
    private String trackPackage;
    private boolean isPlaying;

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        // Every title change is logged at debug level under the TEST tag.
        Log.d("TEST", "Music set track " + trackName);
        this.trackName = trackName;
    }

    public String getTrackArtis() {
        return trackArtis;
    }

    public void setTrackArtis(String trackArtis) {
        this.trackArtis = trackArtis;
    }

    public String getTrackPackage() {
        return trackPackage;
    }

    public void setTrackPackage(String trackPackage) {
        this.trackPackage = trackPackage;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
