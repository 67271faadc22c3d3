/*
 * Robolectric tests of the main browser screen at first start and of its address bar. The first
 * test checks the state after a first start: one tab at index 0 with the express panel, hidden
 * panels, an ad slot, the Wi-Fi question and the hint tour. The second test types into the bar
 * through enter, which presses Enter and returns the address the tab's WebView was last told to
 * load. It then feeds page events to the WebView clients and checks the bar and the tab caption.
 */
package com.belromex.netviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.belromex.netviewer.Browser.Hints;
import com.belromex.netviewer.Tabs.MainActivity;
import com.belromex.netviewer.Tabs.Tab;
import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends BrowserTest {

	@Test
	public void startShowsOneTabWithExpressPanelAndFirstRunQuestions() {
		MainActivity activity = startMain();
		Tab tab = tab();
		assertEquals(0, MainActivity.TabIndex);
		assertTrue(tab.ExpressPanelShowed);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.RelativeExpress).getVisibility());
		// settings by default: no bottom panel, no tab row
		assertEquals(View.GONE, activity.findViewById(R.id.horizontalScrollView1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.linear_inn).getVisibility());
		assertTrue(((LinearLayout) activity.findViewById(R.id.linearLayoutAd1)).getChildAt(0) instanceof AdView);
		assertEquals(activity.getString(R.string.app_has_wifi), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(Hints.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private String enter(MainActivity activity, String text) {
		AutoCompleteTextView bar = (AutoCompleteTextView) activity.findViewById(R.id.autocomplete_addr);
		// EngineShadow.loads counts load calls. The Enter down and up together must add exactly
		// one.
		int loads = EngineShadow.loads;
		bar.setText(text);
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("one load a press", loads + 1, EngineShadow.loads);
		return web(tab()).getLastLoadedUrl();
	}

	@Test
	public void addressBarLoadsByLoadFromUrlRules() {
		MainActivity activity = startMain();
		assertEquals("https://example.org/a", enter(activity, "https://example.org/a"));
		assertEquals("http://example.org", enter(activity, "example.org"));
		assertEquals("http://google.com/search?q=cats", enter(activity, "cats"));
		// Text containing a space goes to search even when it has a dot, and the query is passed
		// on unencoded.
		assertEquals("http://google.com/search?q=big cats.", enter(activity, "big cats."));
		assertTrue(!tab().ExpressPanelShowed);

		Tab tab = tab();
		web(tab).getWebViewClient().onPageStarted(tab.mWebView, "http://example.org/page", null);
		web(tab).getWebChromeClient().onReceivedTitle(tab.mWebView, "Example page title is long");
		// After a page starts, the bar shows its address without the scheme.
		assertEquals("example.org/page", ((AutoCompleteTextView) activity.findViewById(R.id.autocomplete_addr)).getText().toString());
		// The 26-character title is cut to its first 17 characters plus "...".
		assertEquals("Example page titl...", MainActivity.tabCaptionInterface.getCaptionFromList(0).getText().toString());
	}
}
