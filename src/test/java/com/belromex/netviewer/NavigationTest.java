/*
 * Covers the main screen's navigation: toolbar and menu actions on the current tab's WebView, tab
 * captions and their long-press menu, express panel slots, and find-in-page. Effects are read from
 * the shadow WebView's counters and last loaded address, and from MainActivity's static tab state
 * (TabIndex, tabCaptionInterface, getTabInterface). serve starts a local HTTP server that answers
 * with the given body, so favicon and site-icon downloads have something real to fetch.
 */
package com.belromex.netviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belromex.netviewer.Browser.ExpressEditor;
import com.belromex.netviewer.Tabs.MainActivity;
import com.belromex.netviewer.Tabs.Tab;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class NavigationTest extends BrowserTest {

	@Test
	public void backForwardRefreshStopGoFaviconAndHomeActOnTheTab() throws Exception {
		String base = serve("image/png", png());
		MainActivity activity = startMain();
		Tab tab = tab();
		tab.StartLoadFromUrl("http://127.0.0.1:9/a");
		tab.StartLoadFromUrl("http://127.0.0.1:9/b");
		// The shadow reports no back history unless told otherwise. With history set, both the
		// back button and menu item 1 reach goBack, which brings the count to 1 and then 2.
		web(tab).setCanGoBack(true);
		activity.findViewById(R.id.ButtonBack).performClick();
		assertEquals(1, web(tab).getGoBackInvocations());
		shadowOf(activity).clickMenuItem(1);
		assertEquals(2, web(tab).getGoBackInvocations());
		activity.findViewById(R.id.ButtonRefresh).performClick();
		assertEquals(1, web(tab).getReloadInvocations());
		ImageButton go = (ImageButton) activity.findViewById(R.id.btn_go);
		tab.StartLoadFromUrl("http://127.0.0.1:9/c");
		// While a load is under way, the go button stops it instead of reloading, and its icon
		// then turns into the refresh drawable.
		go.performClick(); // stops the load under way
		assertEquals(R.drawable.refresh, shadowOf(go.getDrawable()).getCreatedFromResId());
		AutoCompleteTextView bar = (AutoCompleteTextView) activity.findViewById(R.id.autocomplete_addr);
		bar.setText("http://127.0.0.1:9/d");
		go.performClick(); // loads the changed address
		assertEquals("http://127.0.0.1:9/d", web(tab).getLastLoadedUrl());
		// The reload count is still 1, so go with a changed address loads that address rather than
		// reloading.
		assertEquals(1, web(tab).getReloadInvocations());

		// onPageStarted with the served address triggers the favicon download. The await waits for
		// the tab's private current_fav_icon field, and the finished page then draws the icon at
		// the left of the address bar.
		web(tab).getWebViewClient().onPageStarted(tab.mWebView, base + "/e", null);
		await(() -> favicon(tab) != null);
		web(tab).getWebViewClient().onPageFinished(tab.mWebView, base + "/e");
		assertTrue(bar.getCompoundDrawables()[0].getBounds().width() > 0);
		activity.findViewById(R.id.ButtonHome).performClick();
		assertEquals("http://google.com", web(tab).getLastLoadedUrl());
	}

	private static Object favicon(Tab tab) {
		try {
			// The favicon field is private, so it is read by reflection; a missing or renamed
			// field fails the test through the AssertionError.
			Field field = Tab.class.getDeclaredField("current_fav_icon");
			field.setAccessible(true);
			return field.get(tab);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void touch(Button caption) {
		// A single ACTION_DOWN at (1, 1), with meta state 0, is enough to select the tab under
		// that caption.
		caption.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void tabsAddShowCloseCopyAndReopen() {
		// Tabs must be enabled before startMain, so that the add-tab button and captions exist.
		// The start tab plus three added tabs makes 4.
		setting("pref_tabs", true);
		MainActivity activity = startMain();
		for (int i = 0; i < 3; i++) activity.findViewById(R.id.btn_add_tab).performClick();
		assertEquals(4, MainActivity.tabCaptionInterface.getCaptionslist().size());
		for (int i = 0; i < 4; i++) MainActivity.getTabInterface().getTabFromList(i).StartLoadFromUrl("http://127.0.0.1:9/t" + i);

		// Closing tab 1 shifts the later tabs down. Touching captions 0 to 2 then shows t0, t2 and
		// t3.
		MainActivity.closeTab(activity, 1);
		String[] left = {"http://127.0.0.1:9/t0", "http://127.0.0.1:9/t2", "http://127.0.0.1:9/t3"};
		for (int i = 0; i < 3; i++) {
			touch(MainActivity.tabCaptionInterface.getCaptionFromList(i));
			assertEquals(left[i], tab().getTHISUrl());
		}
		// This leaves t2 and t3. The asserts fix that index 1 becomes current and that it shows
		// t2.
		MainActivity.closeTab(activity, 0);
		assertEquals(1, MainActivity.TabIndex);
		assertEquals("http://127.0.0.1:9/t2", tab().getTHISUrl());

		MainActivity.tabCaptionInterface.getCaptionFromList(0).performLongClick();
		// Copying makes a new, current tab with the same address, at index 2.
		clickItem(0); // copy tab
		assertEquals(2, MainActivity.TabIndex);
		assertEquals("http://127.0.0.1:9/t2", tab().getTHISUrl());
		MainActivity.tabCaptionInterface.getCaptionFromList(2).performLongClick();
		// The tabs were closed in the order t1, then t0, so reopening the last closed tab brings
		// back t0.
		clickItem(3); // reopen the last closed tab
		assertEquals("http://127.0.0.1:9/t0", tab().getTHISUrl());
		MainActivity.tabCaptionInterface.getCaptionFromList(3).performLongClick();
		clickItem(1); // refresh
		assertEquals(1, web(tab()).getReloadInvocations());
		MainActivity.tabCaptionInterface.getCaptionFromList(3).performLongClick();
		clickItem(2); // close
		assertEquals(2, MainActivity.TabIndex);

		while (MainActivity.TabIndex > 0) MainActivity.closeTab(activity, MainActivity.TabIndex);
		MainActivity.closeTab(activity, 0);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void expressPanelSlotsAreSetLoadedEditedAndCleared() throws Exception {
		String base = serve("image/png", png());
		MainActivity activity = startMain();
		activity.findViewById(R.id.ExpressBtn2).performClick();
		ExpressEditor editor = openNext(activity, ExpressEditor.class);
		EditText address = (EditText) editor.findViewById(R.id.bookm_url);
		address.setText("my garden");
		editor.findViewById(R.id.btnaddthis).performClick();
		// "my garden" is not taken as an address, so the editor stays open.
		assertFalse(editor.isFinishing());
		// An address without a scheme is accepted, and the editor then finishes.
		address.setText(base.substring("http://".length()) + "/alpha.html");
		editor.findViewById(R.id.btnaddthis).performClick();
		assertTrue(editor.isFinishing());
		final ImageButton slot = (ImageButton) activity.findViewById(R.id.ExpressBtn2);
		// The slot's image becomes the icon downloaded from the served page.
		await(() -> ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth() == 20); // the site's icon

		slot.performClick();
		assertEquals(base + "/alpha.html", web(tab()).getLastLoadedUrl());
		// The panel is shown again after the load, before its buttons take the long presses.
		tab().ShowExpressPanel();
		activity.findViewById(R.id.ExpressBtn2).performLongClick();
		clickItem(2); // info
		assertEquals(base + "/alpha.html", shadowOf(dialog()).getMessage());
		activity.findViewById(R.id.ExpressBtn2).performLongClick();
		clickItem(0); // edit
		assertEquals(ExpressEditor.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.ExpressBtn2).performLongClick();
		clickItem(1); // clear
		// A cleared slot has no address, so a click opens the editor instead of loading a page.
		activity.findViewById(R.id.ExpressBtn2).performClick();
		assertEquals(ExpressEditor.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.HomeExpressBtn).performClick();
		assertEquals("http://google.com", web(tab()).getLastLoadedUrl());
		activity.findViewById(R.id.SettingsExpressBtn).performClick();
		assertEquals(Pref.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void findInPageFromButtonAndMenu() {
		MainActivity activity = startMain();
		activity.findViewById(R.id.ButtonSearch).performClick();
		shadowOf(activity).clickMenuItem(6);
		// EngineShadow counts find dialogs, so both the button and menu item 6 must open one.
		assertEquals(2, EngineShadow.findDialogs);
	}
}
