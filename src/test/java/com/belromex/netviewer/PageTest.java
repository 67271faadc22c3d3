/*
 * Exercises what happens on a tab's page. This covers long-press menus chosen by hit-test type,
 * the address-bar menu and voice input, and the three autocomplete sources. It also covers the
 * omega: commands typed as addresses and the dialogs the WebView clients raise for scripts,
 * sign-in, certificates, location, uploads, redirects and new windows. Long presses are simulated
 * by setting the shadow WebView's hit-test result and then calling the view's long-click listener.
 * Menu items are chosen with clickItem and dialog buttons with press. WallpaperShadow replaces
 * WallpaperManager only where @Config names it, and keeps the set bitmap in a static field the
 * test can read.
 */
package com.belromex.netviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belromex.netviewer.Browser.About;
import com.belromex.netviewer.Browser.Extensions;
import com.belromex.netviewer.Browser.FileManager;
import com.belromex.netviewer.Browser.Hints;
import com.belromex.netviewer.Browser.History;
import com.belromex.netviewer.Impuls.Soup;
import com.belromex.netviewer.Tabs.MainActivity;
import com.belromex.netviewer.Tabs.Tab;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

public class PageTest extends BrowserTest {

	private static void longPress(Tab tab, int type, String extra) {
		// The hit-test result must be in place before the listener runs, because it decides which
		// menu opens.
		web(tab).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
		shadowOf(tab.mWebView).getOnLongClickListener().onLongClick(tab.mWebView);
	}

	/** Installs an app that handles the intent. */
	private static void resolves(MainActivity activity, Intent intent) {
		// This gives the package manager one matching activity for the intent, which the map and
		// voice tests rely on.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new android.content.pm.ActivityInfo();
		app.activityInfo.packageName = "app.example";
		app.activityInfo.name = "App";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	private static String next(MainActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// This returns the action and the data joined by a space, for example Intent.ACTION_DIAL
		// followed by " tel:123".
		return intent.getAction() + " " + intent.getDataString();
	}

	/** Keeps the wallpaper set: Robolectric's own shadow of it can't load on this SDK. */
	@Implements(WallpaperManager.class)
	public static class WallpaperShadow {
		/**
		 * The field is static because the shadow instance is created by Robolectric and is not
		 * reachable from the test.
		 */
		static Bitmap wallpaper;

		@Implementation
		protected void setBitmap(Bitmap bitmap) {
			wallpaper = bitmap;
		}
	}

	@Test
	@Config(shadows = WallpaperShadow.class)
	public void pageContextMenusActOnWhatWasPressed() throws Exception {
		MainActivity activity = startMain();
		Tab tab = tab();
		longPress(tab, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1:9/link");
		// A pressed link gets a six-item menu; item 0 opens the link in a new tab at index 1.
		assertEquals(6, shadowOf(dialog()).getAdapter().getCount());
		clickItem(0); // open in a new tab
		assertEquals(1, MainActivity.TabIndex);
		assertEquals("http://127.0.0.1:9/link", web(tab()).getLastLoadedUrl());
		// The long presses keep going to the first tab's view, even though the new tab is now
		// current.
		longPress(tab, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1:9/link");
		clickItem(2); // copy link
		assertEquals("http://127.0.0.1:9/link", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		longPress(tab, WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:9/i.png");
		assertEquals(3, shadowOf(dialog()).getAdapter().getCount());
		// The pressed image's address has no server answering, so the fetch fails with the
		// app_imagefail toast and no tab is added.
		clickItem(1); // show: the image can't be had, so nothing is opened
		await(() -> activity.getString(R.string.app_imagefail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, MainActivity.TabIndex);
		// set as wallpaper: the server answers only once the menu has returned
		CountDownLatch answer = new CountDownLatch(1);
		// Port 0 lets the system pick a free port. The handler holds its answer on the latch for
		// up to five seconds.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			try { answer.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			byte[] body = png();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		slow.start();
		longPress(tab, WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:" + slow.getAddress().getPort() + "/i.png");
		clickItem(2);
		// The menu has returned while the server still holds its answer, so the wallpaper download
		// runs off the calling thread and nothing is set yet.
		assertNull(WallpaperShadow.wallpaper);
		answer.countDown();
		await(() -> WallpaperShadow.wallpaper != null);
		slow.stop(0);
		longPress(tab, WebView.HitTestResult.EMAIL_TYPE, "me@mail.example");
		clickItem(0); // send to
		assertArrayEquals(new String[] {"me@mail.example"}, shadowOf(activity).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
		// A mailto link is intercepted (the override returns true) and raises the same e-mail
		// menu, so item 1 can be chosen without another long press.
		assertTrue(web(tab).getWebViewClient().shouldOverrideUrlLoading(tab.mWebView, "mailto:me@mail.example"));
		clickItem(1); // send the address
		assertEquals("me@mail.example", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// The map action URL-encodes the pressed address into a geo: query.
		resolves(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=1600%20Main%20St")));
		longPress(tab, WebView.HitTestResult.GEO_TYPE, "1600 Main St");
		clickItem(0); // map
		assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=1600%20Main%20St", next(activity));
		longPress(tab, WebView.HitTestResult.PHONE_TYPE, "123");
		clickItem(0); // call
		assertEquals(Intent.ACTION_DIAL + " tel:123", next(activity));
		// A tel: link is intercepted too and opens the call menu.
		assertTrue(web(tab).getWebViewClient().shouldOverrideUrlLoading(tab.mWebView, "tel:5551234"));
		clickItem(0); // call
		assertEquals(Intent.ACTION_DIAL + " tel:5551234", next(activity));

		// The source action loads Soup.HtmlFromWebView as page data, so the field is set before
		// the press.
		Soup.HtmlFromWebView = "<p>source</p>";
		longPress(tab, WebView.HitTestResult.UNKNOWN_TYPE, null);
		clickItem(1); // page source
		assertEquals("<p>source</p>", web(tab).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void addressBarMenuAndVoiceInput() {
		MainActivity activity = startMain();
		Tab tab = tab();
		tab.StartLoadFromUrl("http://127.0.0.1:9/here");
		// onPageStarted makes the address the tab's current page, which the bar's copy and paste
		// work from.
		web(tab).getWebViewClient().onPageStarted(tab.mWebView, "http://127.0.0.1:9/here", null);
		AutoCompleteTextView bar = (AutoCompleteTextView) activity.findViewById(R.id.autocomplete_addr);
		bar.performLongClick();
		clickItem(1); // paste with nothing copied
		// With nothing on the clipboard, paste fills the bar with the current address without its
		// scheme.
		assertEquals("127.0.0.1:9/here", bar.getText().toString());
		bar.performLongClick();
		clickItem(0); // copy
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://127.0.0.1:9/here", clipboard.getText().toString());
		bar.performLongClick();
		clickItem(2); // clear
		assertEquals("", bar.getText().toString());
		bar.performLongClick();
		clickItem(1); // paste
		assertEquals("127.0.0.1:9/here", bar.getText().toString());
		bar.performLongClick();
		clickItem(3); // page info
		assertEquals(activity.getString(R.string.app_pageinfo), shadowOf(dialog()).getTitle());
		bar.performLongClick();
		clickItem(4); // send
		assertEquals("http://127.0.0.1:9/here", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		bar.performLongClick();
		clickItem(5); // shortcut
		Intent shortcut = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		// The launcher broadcast wraps an intent whose LINK_SHORTCUT extra carries the page
		// address.
		assertEquals("http://127.0.0.1:9/here", ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("LINK_SHORTCUT"));

		resolves(activity, new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
		// A long press on go starts speech recognition for a result.
		assertTrue(activity.findViewById(R.id.btn_go).performLongClick());
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		ArrayList<String> words = new ArrayList<String>();
		words.add("red fox");
		shadowOf(activity).receiveResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), android.app.Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, words));
		// The first recognised phrase goes into the bar, followed by a tab character.
		assertEquals("red fox\t", bar.getText().toString());
	}

	@Test
	public void completionFromHistoryPopularSitesAndGoogle() throws Exception {
		setting("pref_list_autocomplete", "History");
		// The stored history link is offered without its scheme.
		History.setLinkElement(org.robolectric.RuntimeEnvironment.getApplication(), "http://seen.example/page", 0);
		MainActivity activity = startMain();
		ListAdapter adapter = ((AutoCompleteTextView) activity.findViewById(R.id.autocomplete_addr)).getAdapter();
		assertEquals("seen.example/page", adapter.getItem(0));

		// The app state is reset between sources, so each startMain builds its adapter from the
		// new preference alone.
		resetBrowser();
		setting("pref_list_autocomplete", "PopSites");
		activity = startMain();
		adapter = ((AutoCompleteTextView) activity.findViewById(R.id.autocomplete_addr)).getAdapter();
		assertEquals(activity.getResources().getStringArray(R.array.site_array)[0], adapter.getItem(0));

		resetBrowser();
		setting("pref_list_autocomplete", "Google");
		// the less asked suggestion comes first: the list is sorted by the counts
		String base = serve("text/xml", ("<toplevel><CompleteSuggestion><suggestion data=\"cat food\"/><num_queries int=\"5\"/></CompleteSuggestion>"
				+ "<CompleteSuggestion><suggestion data=\"cats\"/><num_queries int=\"9\"/></CompleteSuggestion></toplevel>").getBytes(StandardCharsets.UTF_8));
		// the suggest address is the search site's: it reaches the test server as a proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The proxy port is taken from the served base address, after its last colon.
		System.setProperty("http.proxyPort", base.substring(base.lastIndexOf(':') + 1));
		try {
			final AutoCompleteTextView bar = (AutoCompleteTextView) startMain().findViewById(R.id.autocomplete_addr);
			bar.setText("ca");
			await(() -> bar.getAdapter() != null && bar.getAdapter().getCount() == 5 && "cats".equals(bar.getAdapter().getItem(0)) && "cat food".equals(bar.getAdapter().getItem(1)));
			// the adapter that the typing filtered may have lost its list; the suggestions replace it
		} finally {
			// The proxy properties are cleared even on failure, so later tests connect directly.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void omegaCommandsDoWhatTheySay() {
		MainActivity activity = startMain();
		Tab tab = tab();
		String[][] opens = {{"config", Pref.class.getName()}, {"extensions", Extensions.class.getName()}, {"hints", Hints.class.getName()},
				{"ver", About.class.getName()}, {"openapp", FileManager.class.getName()}};
		// The first start opens the hints tour; draining that start lets each loop pass read its
		// own command's activity.
		shadowOf(activity).getNextStartedActivity(); // the hints tour of the first start
		for (String[] command : opens) {
			tab.StartLoadFromUrl("omega:" + command[0]);
			// The command word is the assert message, so a failure names the command.
			assertEquals(command[0], command[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		tab.StartLoadFromUrl("omega:home");
		assertEquals("http://google.com", web(tab).getLastLoadedUrl());
		tab.StartLoadFromUrl("omega:license");
		assertEquals("http://browser-start.example/index/license/0-5", web(tab).getLastLoadedUrl());
		tab.StartLoadFromUrl("omega:rss");
		assertEquals("http://www.google.com/reader/view", web(tab).getLastLoadedUrl());
		tab.StartLoadFromUrl("omega:block");
		// "omega:block" toggles blocking of network loads, so the second use turns it off again.
		assertTrue(tab.mWebView.getSettings().getBlockNetworkLoads());
		tab.StartLoadFromUrl("omega:block");
		assertFalse(tab.mWebView.getSettings().getBlockNetworkLoads());
		tab.StartLoadFromUrl("omega:debug");
		// "omega:debug" toggles MainActivity.DebugMode in the same way.
		assertTrue(MainActivity.DebugMode);
		tab.StartLoadFromUrl("omega:debug");
		assertFalse(MainActivity.DebugMode);
		tab.StartLoadFromUrl("omega:hardware");
		assertEquals(activity.getString(R.string.pref_hardware_ac), shadowOf(dialog()).getTitle());
		// "omega:hardware" shows its dialog and switches the WebView to software layering.
		assertEquals(View.LAYER_TYPE_SOFTWARE, tab.mWebView.getLayerType());
		tab.StartLoadFromUrl("omega:ip");
		assertEquals(activity.getString(R.string.app_you_ip), shadowOf(dialog()).getTitle());
		((android.net.wifi.WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		tab.StartLoadFromUrl("omega:wifi");
		// With Wi-Fi turned off, "omega:wifi" shows a notice that starts with app_wifi_notify.
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(activity.getString(R.string.app_wifi_notify)));
		tab.StartLoadFromUrl("omega:omega");
		// "omega:omega" lists the commands in a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("omega:config"));
		tab.StartLoadFromUrl("omega:find=1600 Amphitheatre Parkway, Mountain View, CA 94043");
		// "omega:find=" shows the text after the equals sign as a toast.
		assertEquals("1600 Amphitheatre Parkway, Mountain View, CA 94043", ShadowToast.getTextOfLatestToast());
		tab.StartLoadFromUrl("omega:scale");
	}

	/** A JsResult whose answer the test reads. */
	private static final class Answer implements JsResult.ResultReceiver {
		String value;

		public void onJsResultComplete(JsResult result) {
			// A prompt records the typed string; any other result that completes records "ok".
			value = result instanceof JsPromptResult ? ((JsPromptResult) result).getStringResult() : "ok";
		}
	}

	@Test
	public void pageDialogsAnswerThePage() {
		MainActivity activity = startMain();
		Tab tab = tab();
		WebChromeClient chrome = web(tab).getWebChromeClient();
		Answer answer = new Answer();
		chrome.onJsAlert(tab.mWebView, "http://p.example", "hello", new JsResult(answer));
		assertEquals("hello", shadowOf(dialog()).getMessage());
		JsResult confirm = new JsResult(answer);
		chrome.onJsConfirm(tab.mWebView, "http://p.example", "sure?", confirm);
		press(DialogInterface.BUTTON_NEGATIVE);
		// The negative button cancels the confirm.
		assertTrue(shadowOf(confirm).wasCancelled());
		chrome.onJsPrompt(tab.mWebView, "http://p.example", "name?", "x", new JsPromptResult(answer));
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.prompt_input_field)).setText("Ann");
		press(DialogInterface.BUTTON_POSITIVE);
		// The prompt's positive button returns the typed text to the page.
		assertEquals("Ann", answer.value);
		chrome.onJsBeforeUnload(tab.mWebView, "http://p.example", "leave?", new JsResult(answer));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("ok", answer.value);

		final String[] auth = new String[1];
		web(tab).getWebViewClient().onReceivedHttpAuthRequest(tab.mWebView, new HttpAuthHandler() {
			public void proceed(String user, String password) { auth[0] = user + ":" + password; }
		}, "h.example", "realm");
		// The sign-in title names the host and then the realm in parentheses.
		assertEquals("Sign in to h.example (realm)", shadowOf(dialog()).getTitle());
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.username_edit)).setText("u");
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.password_edit)).setText("p");
		press(DialogInterface.BUTTON_POSITIVE);
		// The handler receives the typed user name and password, joined here with a colon.
		assertEquals("u:p", auth[0]);

		final boolean[] proceeded = new boolean[1];
		web(tab).getWebViewClient().onReceivedSslError(tab.mWebView, new SslErrorHandler() {
			public void proceed() { proceeded[0] = true; }
		}, new SslError(SslError.SSL_IDMISMATCH, new SslCertificate("CN=s.example", "CN=Test CA", "", ""), "https://s.example"));
		press(DialogInterface.BUTTON_NEUTRAL); // view certificate
		// Viewing the certificate shows its subject in a toast and leaves the error unanswered.
		assertFalse(proceeded[0]);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("CN=s.example"));
		TextView warning = (TextView) shadowOf(dialog()).getView().findViewById(R.id.warning);
		// An ID-mismatch error shows the ssl_mismatch warning in the dialog.
		assertEquals(activity.getString(R.string.ssl_mismatch), warning.getText().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(proceeded[0]);

		final boolean[] allowed = new boolean[1];
		chrome.onGeolocationPermissionsShowPrompt("http://g.example", new GeolocationPermissions.Callback() {
			public void invoke(String origin, boolean allow, boolean retain) { allowed[0] = allow; }
		});
		press(DialogInterface.BUTTON_POSITIVE);
		// The positive button grants the location request.
		assertTrue(allowed[0]);

		final Uri[] picked = new Uri[1];
		ValueCallback<Uri> upload = value -> picked[0] = value;
		try {
			// openFileChooser is not declared on WebChromeClient, so it is found by reflection on
			// the client's own class.
			java.lang.reflect.Method chooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
			chooser.setAccessible(true);
			chooser.invoke(chrome, upload);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		shadowOf(activity).receiveResult(new Intent(Intent.ACTION_CHOOSER), android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///f.txt")));
		// The chosen file's Uri from the chooser result is handed to the upload callback.
		assertEquals(Uri.parse("file:///f.txt"), picked[0]);

		Handler loader = new Handler(Looper.getMainLooper());
		web(tab).getWebViewClient().onTooManyRedirects(tab.mWebView, Message.obtain(loader), Message.obtain(loader));
		// Too many redirects raises a dialog with the app_many_redir message.
		assertEquals(activity.getString(R.string.app_many_redir), shadowOf(dialog()).getMessage());

		WebView.WebViewTransport transport = tab.mWebView.new WebViewTransport();
		// A window request opens a new tab at index 1 and hands that tab's WebView back through
		// the transport.
		assertTrue(chrome.onCreateWindow(tab.mWebView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
		assertEquals(1, MainActivity.TabIndex);
		assertEquals(tab().mWebView, transport.getWebView());
	}
}
