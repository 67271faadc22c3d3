/*
 * Tests of file work through the browser's screens, using files on the mounted card and a local
 * HTTP server. They cover saving a page and opening it offline, and FileManager's browsing,
 * opening, renaming, deleting and info. They also cover downloads typed into a prompt and
 * downloads sent by the WebView's listener. Each step acts through views, dialog buttons or
 * listener calls, then checks files on disk, started intents or the tab's last load, waiting with
 * await where a background task does the work.
 */
package com.belromex.netviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belromex.netviewer.Browser.DownloadM;
import com.belromex.netviewer.Browser.FileManager;
import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.Players.MSPlayer;
import com.belromex.netviewer.Players.VideoStreamPlayer;
import com.belromex.netviewer.Tabs.MainActivity;
import com.belromex.netviewer.Tabs.Tab;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class FilesTest extends BrowserTest {

	/**
	 * Finds a row by its exact text and fails the test, rather than returning -1, when the row is
	 * missing.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItem(i).equals(name)) return i;
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void savePageThenOpenItOffline() throws Exception {
		// The page's title is "T" and its body contains "saved body", which is what the saved file
		// is checked against.
		String base = serve("text/html", "<html><title>T</title>saved body</html>".getBytes(StandardCharsets.UTF_8));
		MainActivity activity = startMain();
		tab().StartLoadFromUrl(base + "/page");
		activity.findViewById(R.id.ButtonSavePage).performClick();
		// The saved file takes the tab's title as its name, with '/' swapped for '_' so the name
		// cannot add a folder.
		File saved = new File(Utils.app_pages, tab().getTHISTitle().replace('/', '_') + ".html");
		// The save runs in the background, so the test waits for the file to appear.
		await(saved::exists);
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("saved body"));

		activity.findViewById(R.id.ButtonAutonome).performClick();
		FileManager offline = openNext(activity, FileManager.class);
		ListView list = offline.getListView();
		shadowOf(list).performItemClick(position(list, saved.getName()));
		assertEquals("file://" + saved.getAbsolutePath(), web(tab()).getLastLoadedUrl());
	}

	@Test
	public void fileManagerBrowsesOpensRenamesDeletesAndShowsInfo() throws Exception {
		// Makes a folder holding an audio file, a video file, an HTML file and a subfolder named
		// c.
		File dir = new File(Utils.SD_CARD, "Omega/box");
		dir.mkdirs();
		for (String name : new String[] {"a.mp3", "b.mp4", "c.html"}) new FileWriter(new File(dir, name)).close();
		new File(dir, "c").mkdir(); // listed after c.html, though its path sorts first
		Utils.startFileManager(startMain(), FileManager.ACTIVITY_MODE_OPENFILE, Utils.SD_CARD);
		FileManager manager = openNext(MainActivity.thisActivity, FileManager.class);
		// The path line shows the location label followed by the folder that was opened.
		assertEquals(manager.getString(R.string.app_location) + Utils.SD_CARD, ((TextView) manager.findViewById(R.id.path)).getText().toString());
		assertEquals(R.drawable.background_light, shadowOf(manager.getListView().getBackground()).getCreatedFromResId());
		ListView list = manager.getListView();
		// Folder rows end in '/', and a tap opens the folder in the same list.
		shadowOf(list).performItemClick(position(list, "Omega/"));
		shadowOf(list).performItemClick(position(list, "box/"));
		assertEquals(6, list.getAdapter().getCount());

		shadowOf(list).performItemClick(position(list, "b.mp4"));
		Intent video = shadowOf(manager).getNextStartedActivity();
		assertEquals(VideoStreamPlayer.class.getName(), video.getComponent().getClassName());
		// A video opens in VideoStreamPlayer, with the path passed in the video_path extra.
		assertEquals(new File(dir, "b.mp4").getPath(), video.getStringExtra("video_path"));

		// A long press opens the file's action menu, where item 1 renames.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, "c.html"), 0);
		clickItem(1); // rename
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.edit_new)).setText("d.html");
		press(DialogInterface.BUTTON_POSITIVE);
		// The rename takes effect on disk under the typed name.
		assertTrue(new File(dir, "d.html").exists());

		// Opened again at the folder so the list shows d.html.
		Utils.startFileManager(MainActivity.thisActivity, FileManager.ACTIVITY_MODE_OPENFILE, dir.getPath());
		manager = openNext(MainActivity.thisActivity, FileManager.class);
		list = manager.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, "d.html"), 0);
		// Item 3 shows the file information dialog.
		clickItem(3); // info
		assertEquals(manager.getString(R.string.app_file_about_title), shadowOf(dialog()).getTitle());
		list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, "d.html"), 0);
		// Item 2 deletes the file, after confirmation.
		clickItem(2); // delete
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(dir, "d.html").exists());

		shadowOf(list).performItemClick(position(list, "a.mp3"));
		// An audio file is stored in FileManager.FILE_OPEN as an absolute path, and MSPlayer is
		// started.
		assertEquals(new File(dir, "a.mp3").getAbsolutePath(), FileManager.FILE_OPEN);
		assertEquals(MSPlayer.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void downloadFromThePromptLandsInDownloadsAndIsListed() throws Exception {
		String base = serve("application/octet-stream", "file data".getBytes(StandardCharsets.UTF_8));
		Utils.startFileManager(startMain(), FileManager.ACTIVITY_MODE_LOADINGS, Utils.app_download);
		FileManager loads = openNext(MainActivity.thisActivity, FileManager.class);
		// The action button opens a prompt for a URL to download.
		loads.findViewById(R.id.btn_action).performClick();
		((EditText) shadowOf(dialog()).getView()).setText(base + "/files/data.bin");
		press(DialogInterface.BUTTON_POSITIVE);
		File file = new File(Utils.app_download, "data.bin");
		// 9 is the byte length of "file data", so the wait ends only when the whole body is on
		// disk.
		await(() -> file.length() == 9);

		DownloadM list = open(DownloadM.class, new Intent());
		ListView links = (ListView) list.findViewById(R.id.list_history);
		// The download's URL is recorded in DownloadM's list.
		assertEquals(base + "/files/data.bin", links.getAdapter().getItem(0));
		shadowOf(links).performItemClick(0);
		// The positive button opens the file, and the check is the data URI of the started intent.
		press(DialogInterface.BUTTON_POSITIVE); // open
		assertEquals(android.net.Uri.parse("file:///" + file.getPath()), shadowOf(list).getNextStartedActivity().getData());
	}

	@Test
	public void downloadListenerAsksByType() throws Exception {
		String base = serve("application/octet-stream", "x".getBytes(StandardCharsets.UTF_8));
		MainActivity activity = startMain();
		Tab tab = tab();
		// The dialog title chosen depends on the MIME type or the file name's extension; a pdf
		// gives the document prompt.
		web(tab).getDownloadListener().onDownloadStart(base + "/d.pdf", "", null, "application/pdf", 1);
		assertEquals(activity.getString(R.string.app_detect_doc), shadowOf(dialog()).getTitle());
		// The type here is generic, so the .apk extension is what selects the app prompt.
		web(tab).getDownloadListener().onDownloadStart(base + "/d.apk", "", null, "application/x", 1);
		assertEquals(activity.getString(R.string.app_detect_apk), shadowOf(dialog()).getTitle());
		web(tab).getDownloadListener().onDownloadStart(base + "/d.mp3", "", null, "audio/mpeg", 1);
		assertEquals(activity.getString(R.string.app_detect_music), shadowOf(dialog()).getTitle());
		// Play keeps the remote URL in FILE_OPEN and does not download first.
		press(DialogInterface.BUTTON_POSITIVE); // play
		assertEquals(base + "/d.mp3", FileManager.FILE_OPEN);
		web(tab).getDownloadListener().onDownloadStart(base + "/d.mp4", "", null, "video/mp4", 1);
		assertEquals(activity.getString(R.string.app_detect_video), shadowOf(dialog()).getTitle());
		// The neutral button on the video prompt downloads instead of playing.
		press(DialogInterface.BUTTON_NEUTRAL); // download
		await(() -> new File(Utils.app_download, "d.mp4").exists() && new File(Utils.app_download, "d.mp4").length() == 1);
		// No dialog is pressed for zip, so the download starts without a prompt, and the test
		// waits for the 1-byte file.
		web(tab).getDownloadListener().onDownloadStart(base + "/d.zip", "", null, "application/zip", 1);
		await(() -> new File(Utils.app_download, "d.zip").length() == 1);
	}
}
