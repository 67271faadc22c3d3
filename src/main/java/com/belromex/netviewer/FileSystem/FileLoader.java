/*
 * Runs in the background to copy a URL's body into the Downloads folder, after making sure the app
 * and download folders exist. The file is named with WorkFiles.getFileName of the URL. Progress is
 * published through the static CurrentProgress field, not through AsyncTask's progress methods.
 * The task returns true only when the whole body was written.
 */
package com.belromex.netviewer.FileSystem;

import android.os.AsyncTask;

import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.Tabs.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a URL into the Downloads folder under the URL's file name. CurrentProgress holds the
 * percentage done for the download notification, and reaches 100 when the download ends, also
 * when it fails.
 */
public class FileLoader extends AsyncTask<String, Integer, Boolean> {

	/**
	 * Static and shared by every FileLoader, so two downloads running at once overwrite each
	 * other's progress.
	 */
	public static int CurrentProgress = 0;

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so a new download never shows the last
		// one's 100.
		CurrentProgress = 0;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		boolean done = false;
		try {
			if (WorkFiles.PrepareAppFolder() && WorkFiles.PrepareDownloadsFolder()) {
				URLConnection connection = new URL(urls[0]).openConnection();
				// getContentLength returns -1 when the server sends no length, and then progress
				// stays at 0 until the end sets 100.
				long length = connection.getContentLength();
				try (InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(new File(Utils.app_download, WorkFiles.getFileName(urls[0])))) {
					byte[] buffer = new byte[8192];
					long total = 0;
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						total += read;
						// Kept below 100 until the file is closed.
						if (length > 0) CurrentProgress = (int) Math.min(99, total * 100 / length);
					}
				}
				done = true;
			}
		} catch (Exception e) {
			MainActivity.LogInfo("<FileLoader>", e.getMessage());
		}
		// Set on success, on failure and when the folders cannot be made, so anything waiting for
		// 100 always sees the task end.
		CurrentProgress = 100;
		return done;
	}
}
