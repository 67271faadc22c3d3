/*
 * Robolectric tests of the browser's exit flow, crash reporting, incoming intents and display
 * settings, each starting from BrowserTest's reset state. They work by calling activity callbacks
 * directly, tapping dialog buttons through the shared helpers and checking the visible result.
 * This means views, toasts, dialog titles, started intents, the WebView's last load and files on
 * the mounted card. The exit test also checks that the process kill comes after background
 * deletion has finished.
 */
package com.belromex.netviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.belromex.netviewer.Browser.History;
import com.belromex.netviewer.Impuls.DecadenceCatcher;
import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.Tabs.MainActivity;
import com.belromex.netviewer.Tabs.Tab;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class AppTest extends BrowserTest {

	@Test
	public void backClosesFindBarThenHidesBarsThenAsksToExit() throws Exception {
		// Turns the tab bar on, so the second back press has a tab strip to hide along with the
		// address bar.
		setting("pref_tabs", true);
		MainActivity activity = startMain();
		Tab tab = tab();
		// Marks the find bar as open, so the first back press has that to close.
		tab.SearchVis = 1;
		activity.onBackPressed();
		assertEquals(0, tab.SearchVis);
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.autocomplete_addr).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.linear_inn).getVisibility());
		// After the bars are hidden, back shows a hint toast instead of exiting.
		assertEquals(activity.getString(R.string.app_exit_help), ShadowToast.getTextOfLatestToast());

		// Puts one history entry and one loose file in place, so the checked delete options have
		// something to remove.
		History.setLinkElement(activity, "http://127.0.0.1:9/h", 0);
		History.setHistoryCounter(activity, 1);
		new File(Utils.app_folder).mkdirs();
		new FileWriter(Utils.app_folder + "kept.txt").close();
		activity.onBackPressed();
		// The third back press, with the bars already gone, opens the exit dialog.
		assertEquals(activity.getString(R.string.app_exit), shadowOf(dialog()).getTitle());
		View boxes = shadowOf(dialog()).getView();
		((CheckBox) boxes.findViewById(R.id.checkbox_delete_data)).setChecked(true);
		((CheckBox) boxes.findViewById(R.id.checkbox_delete_files)).setChecked(true);
		// Confirms the exit with both delete options checked.
		press(DialogInterface.BUTTON_POSITIVE);
		// the first exit offers the pro version; leaving it waits for both delete threads
		assertEquals(activity.getString(R.string.app_buy_key), shadowOf(dialog()).getTitle());
		press(DialogInterface.BUTTON_NEGATIVE);
		// Polls for up to 5 s, 100 times 50 ms, because the kill comes from the delete threads,
		// not from the button press.
		for (int i = 0; i < 100 && !ShadowProcess.wasKilled(Process.myPid()); i++) Thread.sleep(50);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Both deletions must have finished before the process was killed.
		assertEquals(0, History.getHistoryCounter(activity));
		assertFalse(new File(Utils.app_folder + "kept.txt").exists());
	}

	@Test
	public void secondExitAsksForARating() {
		MainActivity activity = startMain();
		// Stores the key preference, so this exit is not treated as the first and asks for a
		// rating instead.
		Utils.PrefWriteBool(activity, "key", "key", true);
		// Hiding the address bar up front lets the first back press go straight to the exit
		// dialog.
		tab().HideAddressBar();
		activity.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.app_rate), shadowOf(dialog()).getTitle());
	}

	@Test
	public void crashIsLoggedOfferedAtNextStartAndShownByOpenlog() {
		MainActivity activity = startMain();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The activity installs DecadenceCatcher at startup; the saved handler is put back after
		// the fake crash.
		assertTrue(handler instanceof DecadenceCatcher);
		// The false argument keeps this handler from ending the test process; it is passed to the
		// DecadenceCatcher constructor.
		Thread.setDefaultUncaughtExceptionHandler(new DecadenceCatcher(activity, false));
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		Thread.setDefaultUncaughtExceptionHandler(handler);
		String log = Utils.app_folder + DecadenceCatcher.LOG_NAME;
		assertTrue(new File(log).exists());

		// A second start finds the crash log and offers to send it.
		startMain();
		assertEquals(activity.getString(R.string.app_force), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// Accepting the offer starts an intent whose text carries the exception message.
		Intent report = shadowOf(MainActivity.thisActivity).getNextStartedActivity();
		assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));

		// The omega:openlog address loads the crash log file into the tab.
		tab().StartLoadFromUrl("omega:openlog");
		assertEquals("file:///" + log, web(tab()).getLastLoadedUrl());
	}

	@Test
	public void linksFromOtherAppsAndShortcutsLoadInTheTab() {
		Launcher.mountSdCard();
		// Started with a VIEW intent, so the first page is the intent's link.
		org.robolectric.android.controller.ActivityController<MainActivity> viewed =
				Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/v"))).setup();
		assertEquals("http://127.0.0.1:9/v", web(tab()).getLastLoadedUrl());
		tab().StartLoadFromUrl("http://127.0.0.1:9/w");
		// A pause and resume must not load the intent's link again, so the page the user went to
		// stays.
		viewed.pause().resume(); // the link was handled once
		assertEquals("http://127.0.0.1:9/w", web(tab()).getLastLoadedUrl());
		// Clears the static tab state, so the next activity builds a new tab.
		resetBrowser();
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "red fox")).setup();
		// The query goes into the search address as it is, without URL encoding.
		assertEquals("http://google.com/search?q=red fox", web(tab()).getLastLoadedUrl());
		resetBrowser();
		// A LINK_SHORTCUT extra on a MAIN intent opens that address.
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("LINK_SHORTCUT", "http://127.0.0.1:9/s")).setup();
		assertEquals("http://127.0.0.1:9/s", web(tab()).getLastLoadedUrl());
	}

	@Test
	public void displaySettingsApply() {
		setting("pref_v_scroll", true);
		setting("pref_fullscreen", true);
		setting("pref_tabs", true);
		setting("pref_panel", true);
		MainActivity activity = startMain();
		// Two volume-down presses and one volume-up press leave a net one step down, which gives a
		// scrollY of 40 with pref_v_scroll on.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(40, tab().mWebView.getScrollY());
		// pref_fullscreen sets the window's fullscreen flag.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// pref_panel keeps linear_inn visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_inn).getVisibility());
		tab().HideExpressPanel();
		// With pref_tabs on, the tab strip stays visible after the express panel is hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontalScrollView1).getVisibility());
	}
}
