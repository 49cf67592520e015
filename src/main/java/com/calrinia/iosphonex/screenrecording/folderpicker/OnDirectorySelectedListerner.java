package com.calrinia.iosphonex.screenrecording.folderpicker;

/**
 * Told by FolderChooser once a folder was chosen and stored.
 */
public interface OnDirectorySelectedListerner {
    void onDirectorySelected();
}
