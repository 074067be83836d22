/*
 * Builds a one-level file browser over external storage: onCreate loads the storage root, and each
 * click on a folder or ".." row reloads the list for that path, while a click on a plain file ends
 * the activity with RESULT_OK. The static currentDir always holds the directory being shown, and
 * the row type strings set in loadDirectory are the same ones onListItemClick tests to decide
 * between navigating and finishing.
 */
package com.calnevo.horoscope;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooser extends ListActivity {
	public static File currentDir;
	private FileAdapter adapter;

	private void loadDirectory(File directory) {

		// If listFiles returns null, the loop throws, the toast is shown and the list is built
		// from whatever rows were gathered, possibly none.
		File[] files = directory.listFiles();
		setTitle("Current Dir: " + directory.getName());

		List<FileItem> directoryItems = new ArrayList<FileItem>();
		List<FileItem> fileItems = new ArrayList<FileItem>();
		try {
			for (File file : files) {
				if (file.isHidden()) {
					continue;
				}
				if (file.isDirectory()) {
					FileItem newFileItem = new FileItem(file.getName(),
							"Folder", file.getAbsolutePath());
					directoryItems.add(newFileItem);
				} else {
					FileItem newFileItem = new FileItem(file.getName(),
							"File Size: " + file.length(),
							file.getAbsolutePath());
					fileItems.add(newFileItem);
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, "Cannot open " + directory.getPath(), Toast.LENGTH_SHORT).show();
		}

		// Folders and files are sorted apart by FileItem's own ordering, so every folder precedes
		// every file.
		Collections.sort(directoryItems);
		Collections.sort(fileItems);

		directoryItems.addAll(fileItems);
		// A directory named "sdcard" in any case, and the root, get no ".." row, so browsing upward
		// stops there; every other directory gets one at position 0.
		if (!directory.getName().equalsIgnoreCase("sdcard") && directory.getParent() != null)
			directoryItems.add(0, new FileItem("..", "Parent Directory",
					directory.getParent()));

		adapter = new FileAdapter(this, R.layout.file_view, directoryItems);
		this.setListAdapter(adapter);
	}

	/**
	 * Only RESULT_OK is set; the selection is not put into the result, so currentDir is the only
	 * record of where browsing ended.
	 */
	private void returnSelection(FileItem selection) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		currentDir = Environment.getExternalStorageDirectory();
		loadDirectory(currentDir);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		FileItem selection = adapter.getItem(position);
		// Matching is case-insensitive against the "Folder" and "Parent Directory" labels written
		// in loadDirectory.
		if (selection.getType().equalsIgnoreCase("folder")
				|| selection.getType().equalsIgnoreCase("parent directory")) {
			currentDir = new File(selection.getPath());
			loadDirectory(currentDir);
		} else
			returnSelection(selection);
	}

}
