/*
 * Lets the user pick a folder through a chain of dialogs: every tap builds a fresh dialog for the
 * next folder. Each dialog lists the visible subfolders in sorted order under a leading ".." row,
 * and "Select" hands the absolute path of the shown folder to the listener. Call setFirstRun
 * before setInitialPath, because setInitialPath reads the flag to choose the starting folder.
 */
package com.calnevo.horoscope;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog that walks the folders of the storage and hands the chosen one to its listener.
 */
public class FolderPicker {
    public interface Listener {
        void onFolderSelected(String path);
    }

    private Context context;
    private Listener listener;
    /**
     * When this is true, setInitialPath ignores the path it is given.
     */
    private boolean firstRun;

    public FolderPicker(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    /**
     * Opens the picker at the path, or at the storage's root on a first run or for an empty path.
     */
    public void setInitialPath(String path) {
        if (firstRun || path == null || path.equals("")) {
            show(Environment.getExternalStorageDirectory());
        } else {
            show(new File(path));
        }
    }

    private void show(final File dir) {
        final List<String> names = new ArrayList<String>();
        // listFiles returns null for an unreadable or missing folder; the dialog then shows only
        // "..".
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);
        // ".." is inserted after sorting, so index 0 is always the parent row and each index above
        // 0 maps directly into names.
        names.add(0, "..");
        new AlertDialog.Builder(context)
                .setTitle(dir.getAbsolutePath())
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    // At the root getParentFile is null, so ".." shows the same folder again.
                    File parent = dir.getParentFile();
                    show(which > 0 ? new File(dir, names.get(which)) : (parent != null ? parent : dir));
                })
                .setPositiveButton("Select", (dialog, which) -> listener.onFolderSelected(dir.getAbsolutePath()))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
