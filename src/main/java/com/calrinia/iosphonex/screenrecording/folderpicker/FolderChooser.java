package com.calrinia.iosphonex.screenrecording.folderpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.calrinia.iosphonex.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Preference that picks a folder. A click opens a list of the current folder's sub-folders (".."
 * goes up); a tap on one opens it, and OK stores the open folder's path under the preference's
 * key and shows it as the summary.
 */
public class FolderChooser extends Preference {

    private File currentDir;
    private OnDirectorySelectedListerner onDirectorySelectedListerner;

    public FolderChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentDir(String currentDir) {
        this.currentDir = new File(currentDir);
    }

    public void setOnDirectoryClickedListerner(OnDirectorySelectedListerner onDirectorySelectedListerner) {
        this.onDirectorySelectedListerner = onDirectorySelectedListerner;
    }

    @Override
    protected void onClick() {
        showDirectories();
    }

    private void showDirectories() {
        final ArrayList<String> names = new ArrayList<>();
        if (currentDir.getParentFile() != null)
            names.add("..");
        // A folder that does not exist yet or cannot be read lists no sub-folders.
        File[] dirs = currentDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs)
                names.add(dir.getName());
        }

        new AlertDialog.Builder(getContext())
                .setTitle(currentDir.getPath())
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    currentDir = names.get(which).equals("..") ? currentDir.getParentFile() : new File(currentDir, names.get(which));
                    showDirectories();
                })
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    persistString(currentDir.getPath());
                    setSummary(currentDir.getPath());
                    onDirectorySelectedListerner.onDirectorySelected();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
