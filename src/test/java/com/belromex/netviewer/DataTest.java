/*
 * Tests DataManager's removal buttons against real files placed in the app's folders, a download
 * list entry and a history entry. Each button asks for confirmation and becomes disabled once it
 * has removed its data. Cookies, cache and form data are only flagged by DataManager. The test
 * then resumes MainActivity and checks that it does the actual clearing and resets the flags. A
 * last pass checks that the remove-all button also deletes the music folder.
 */
package com.belromex.netviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.belromex.netviewer.Browser.DataManager;
import com.belromex.netviewer.Browser.DownloadM;
import com.belromex.netviewer.Browser.History;
import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.Tabs.MainActivity;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

public class DataTest extends BrowserTest {

	/**
	 * Each file holds the 5 bytes "12345", which makes the size shown in the confirmation dialog
	 * predictable.
	 */
	private static File file(String folder, String name) throws Exception {
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write("12345");
		writer.close();
		return file;
	}

	/**
	 * Clicks, confirms and checks that the button is disabled once its data is gone.
	 */
	private static void remove(DataManager manager, int button) {
		manager.findViewById(button).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(manager.findViewById(button).isEnabled());
	}

	@Test
	public void eachButtonRemovesWhatItNamesAfterConfirming() throws Exception {
		// The controller is kept, so MainActivity can be paused and resumed later.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		File download = file(Utils.app_download, "d.bin");
		// Adds the download's link to the list, which the downloads button must clear together
		// with the file.
		DownloadM.addItemToList(main.get(), "http://127.0.0.1:9/d.bin");
		File page = file(Utils.app_pages, "p.html");
		File stored = file(Utils.app_folder + "localstorage", "s.db");
		File loose = file(Utils.app_folder, "f.txt");
		History.setLinkElement(main.get(), "http://127.0.0.1:9/h", 0);
		History.setHistoryCounter(main.get(), 1);
		File cached = file(main.get().getCacheDir().getPath(), "c.bin");

		DataManager manager = open(DataManager.class, new Intent());
		manager.findViewById(R.id.ButtonRemoveDownl).performClick();
		// The prompt shows the downloads folder's size, and the single file makes that 5 bytes.
		assertEquals(manager.getString(R.string.app_dlt_sz) + com.belromex.netviewer.FileSystem.WorkFiles.getFileSize(5), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(download.exists());
		assertEquals(0, DownloadM.getItemsCount(manager));
		remove(manager, R.id.ButtonRemovePages);
		assertFalse(page.exists());
		remove(manager, R.id.ButtonRemoveLocalStorage);
		assertFalse(stored.exists());
		remove(manager, R.id.ButtonRemoveFromFolder);
		assertFalse(loose.exists());
		remove(manager, R.id.ButtonRemoveHistory);
		assertEquals(0, History.getHistoryCounter(manager));
		remove(manager, R.id.ButtonRemoveCookies);
		remove(manager, R.id.ButtonRemoveCache);
		remove(manager, R.id.ButtonRemoveForms);
		// These three buttons only set flags for MainActivity to act on.
		assertTrue(DataManager.DeleteCookie && DataManager.DeleteCache && DataManager.DeleteFormData);

		// the browser removes the cache and form data when it comes back
		main.pause().resume();
		idle();
		assertFalse(cached.exists());
		assertTrue(web(tab()).wasClearFormDataCalled());
		// The flags are reset after being acted on, so the next resume does not clear again.
		assertFalse(DataManager.DeleteCache || DataManager.DeleteFormData || DataManager.DeleteCookie);

		// A new DataManager starts with its buttons enabled again.
		manager = open(DataManager.class, new Intent());
		File music = file(Utils.app_music, "m.mp3");
		// Remove all deletes the music folder too, which no single button covers.
		remove(manager, R.id.ButtonRemoveAll);
		assertFalse(music.exists());
	}
}
