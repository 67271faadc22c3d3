/*
 * Base class for the browser's Robolectric tests. Before each test it mounts a fresh card and
 * clears the static state that MainActivity and the players keep between activities. It installs a
 * WebView shadow that stands in for the engine, and it can start a local HTTP server that it stops
 * afterwards. Its helpers start activities, set preferences, run the main looper and work the
 * latest dialog, and most of them idle the looper so that posted work has run before the test
 * checks anything.
 */
package com.belromex.netviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.belromex.netviewer.FileSystem.WorkFiles;
import com.belromex.netviewer.Tabs.MainActivity;
import com.belromex.netviewer.Tabs.Tab;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Shared start for the browser's tests: a fresh SD card and MainActivity's static tab state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserTest.EngineShadow.class)
public abstract class BrowserTest {

	/**
	 * The WebView as an engine answers: a javascript: load leaves the page's address, the title is
	 * the page's, an address is found in text, and the loads and the find dialog are counted.
	 */
	@Implements(WebView.class)
	public static class EngineShadow extends ShadowWebView {
		/**
		 * Static, so tests can set and read them without reaching the shadow instance, and
		 * resetBrowser clears them before each test.
		 */
		static String title;
		static int findDialogs;
		static int loads;

		@Implementation
		protected void loadUrl(String url) {
			// javascript: loads are dropped, so the shadow's last loaded URL stays the page's
			// address and the load count ignores scripts.
			if (!url.startsWith("javascript:")) { super.loadUrl(url); loads++; }
		}

		@Implementation
		protected String getTitle() {
			// With no title set, the page's own URL stands in as the title.
			return title != null ? title : getUrl();
		}

		/** Finds the whole text as the address. */
		@Implementation
		protected static String findAddress(String text) {
			return text;
		}

		@Implementation
		protected boolean showFindDialog(String text, boolean showIme) {
			// Returning true reports the find dialog as shown.
			findDialogs++;
			return true;
		}
	}

	@Before
	public void resetBrowser() {
		Launcher.mountSdCard();
		// Removes the Omega folder that earlier tests left on the shared card folder.
		WorkFiles.DeleteFolder(new File("target/sdcard/Omega"));
		// These statics outlive one activity; clearing them makes startMain build a new tab
		// instead of reusing the last test's tab.
		MainActivity.TabIndex = -1;
		MainActivity.tabInterface = null;
		MainActivity.tabCaptionInterface = null;
		MainActivity.Restored = false;
		// as in a new process, whose start registers the crash log afresh
		Thread.setDefaultUncaughtExceptionHandler(null);
		com.belromex.netviewer.Players.AudioStreamPlayer.AudioPlay = false;
		com.belromex.netviewer.Players.AudioStreamPlayer.Audio_File_Name = "NULL";
		EngineShadow.title = null;
		EngineShadow.findDialogs = 0;
		EngineShadow.loads = 0;
	}

	/**
	 * One server per test; serve replaces it, and stopServer stops the last one created.
	 */
	private HttpServer server;

	/** Serves body at every path on 127.0.0.1 and returns the server's base address. */
	protected String serve(final String contentType, final byte[] body) throws Exception {
		return serve(contentType, body, body.length);
	}

	/** The same, with the given Content-Length; 0 sends none, as a live stream does. */
	protected String serve(final String contentType, final byte[] body, final long length) throws Exception {
		// Port 0 lets the system choose a free port, so concurrent runs do not clash.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			// HttpServer treats a length of 0 as chunked transfer, so no Content-Length header is
			// sent.
			exchange.sendResponseHeaders(200, length);
			OutputStream out = exchange.getResponseBody();
			// The same body is sent for every path, so any file name under the base address
			// returns it.
			out.write(body);
			out.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** A 20 px square PNG, served as a site's favicon or image. */
	protected static byte[] png() {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// An empty ARGB bitmap encoded as a PNG.
		android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}

	/** Waits up to 10 s for the condition, running the main looper meanwhile. */
	protected static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of 50 ms each, about 10 s, with the looper idled every round so posted
		// results are delivered.
		for (int i = 0; i < 200 && !holds(condition); i++) {
			Thread.sleep(50);
			idle();
		}
		// Checked once more so that a timeout fails with an assertion, and an exception from the
		// condition is thrown here.
		org.junit.Assert.assertTrue(condition.getAsBoolean());
	}

	private static boolean holds(java.util.function.BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (RuntimeException e) {
			return false;
		}
	}

	protected MainActivity startMain() {
		// Idled after setup so that work posted during startup, such as a dialog shown by a post,
		// has run before the test looks.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity the way startActivity would, with that intent. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the next activity that this one asked for, checking its class. */
	protected static <T extends Activity> T openNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails early if the activity started a different screen than the test expects.
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	protected static void setting(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Only Boolean and String values are handled; any other type fails the String cast.
		if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
		else editor.putString(key, (String) value);
		// commit writes synchronously, so the value is in place before the next activity reads it.
		editor.commit();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps item i of the latest dialog's list. */
	protected static void clickItem(int i) {
		// Idled after the click so that whatever the item posts has run.
		shadowOf(dialog()).clickOnItem(i);
		idle();
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the latest dialog. */
	protected static void press(int which) {
		// getButton returns null for a button the dialog lacks, so pressing a missing button
		// throws.
		dialog().getButton(which).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Tab tab() {
		// The current tab, taken from MainActivity's static tab interface.
		return MainActivity.getTabInterface().thisGetTab();
	}

	protected static ShadowWebView web(Tab tab) {
		// Casts mWebView to WebView so the shadow can be reached from it.
		return shadowOf((WebView) tab.mWebView);
	}
}
