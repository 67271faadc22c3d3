/*
 * Drives the bookmark and history screens end to end under Robolectric, using the helpers
 * inherited from BrowserTest (startMain, open, openNext, press, clickItem, await, tab, web).
 * Entries are created through the real UI paths, such as the editor's add button or a finished
 * page load on a tab. They are then read back two ways: through the list adapters and through the
 * static counters and index lookups of BookMarks and History. Export, clear and import results
 * arrive later, so the tests poll the stored counters with await rather than asserting straight
 * after a press. SystemBrowser is registered as the provider for the "browser" authority so that
 * the system-browser import has rows to copy.
 */
package com.belromex.netviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.belromex.netviewer.Browser.BookMarkEditor;
import com.belromex.netviewer.Browser.BookMarks;
import com.belromex.netviewer.Browser.History;
import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.Tabs.MainActivity;
import com.belromex.netviewer.Tabs.Tab;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends BrowserTest {

	/** The system browser's bookmarks and history, as its provider answers them. */
	public static class SystemBrowser extends ContentProvider {
		/**
		 * Returning true marks the provider as ready to answer queries.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets the same two rows, shaped by the projection the caller asks for;
			// selection, arguments and sort order are ignored.
			MatrixCursor rows = new MatrixCursor(projection);
			for (int i = 1; i <= 2; i++) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++)
					row[c] = "url".equals(projection[c]) ? "http://127.0.0.1:9/sys" + i : "title".equals(projection[c]) ? "Sys " + i : null;
				rows.addRow(row);
			}
			return rows;
		}
		public String getType(Uri uri) { return null; }
		/**
		 * Writes change nothing and report nothing done, so only the read path matters to the
		 * import.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static String row(ListView list, int i, String key) {
		// This relies on every adapter item being a Map of column key to value; any other item
		// type fails the cast.
		return (String) ((Map<?, ?>) list.getAdapter().getItem(i)).get(key);
	}

	private BookMarks addBookmark(MainActivity main, String title, String url) {
		// The editor is opened with an empty Intent, so the add-not-edit mode, title and address
		// reach it through these static fields, which must be set before open.
		BookMarkEditor.EditThis = false;
		BookMarkEditor.b_title = title;
		BookMarkEditor.b_url = url;
		BookMarkEditor editor = open(BookMarkEditor.class, new Intent());
		editor.findViewById(R.id.btnaddthis).performClick();
		// Pressing add starts the bookmark list, and openNext returns that started activity.
		return openNext(editor, BookMarks.class);
	}

	@Test
	public void bookmarksAddListOpenEditDeleteExportImportClear() throws Exception {
		MainActivity main = startMain();
		// The first bookmark takes its address from the page the tab is loading; only its name is
		// typed in.
		tab().StartLoadFromUrl("http://127.0.0.1:9/a");
		main.findViewById(R.id.ButtonAddBkm).performClick();
		BookMarkEditor editor = openNext(main, BookMarkEditor.class);
		((EditText) editor.findViewById(R.id.bookm_name)).setText("A");
		editor.findViewById(R.id.btnaddthis).performClick();
		addBookmark(main, "B", "http://127.0.0.1:9/b");
		BookMarks list = addBookmark(main, "C", "http://127.0.0.1:9/c");
		ListView view = (ListView) list.findViewById(R.id.list);
		// The list keeps the order the bookmarks were added in, so the typed "A" is row 0 and C is
		// row 2.
		assertEquals(3, view.getAdapter().getCount());
		assertEquals("A", row(view, 0, "BookKey_Name"));
		shadowOf(view).performItemClick(2);
		assertEquals("http://127.0.0.1:9/c", web(tab()).getLastLoadedUrl());

		assertTrue(view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0)); // no click follows
		clickItem(0); // edit A
		editor = openNext(list, BookMarkEditor.class);
		((EditText) editor.findViewById(R.id.bookm_name)).setText("A2");
		editor.findViewById(R.id.btnaddthis).performClick();
		// Saving an edit starts a fresh list activity, so the ListView is fetched again. The count
		// staying at 3 shows that the edit replaced A rather than adding an entry.
		list = openNext(editor, BookMarks.class);
		view = (ListView) list.findViewById(R.id.list);
		assertEquals(3, view.getAdapter().getCount());
		assertEquals("A2", row(view, 0, "BookKey_Name"));

		// Choosing an item closes the context menu, so each action below needs its own long press.
		// Row 1 is B until it is deleted.
		view.getOnItemLongClickListener().onItemLongClick(view, null, 1, 0);
		clickItem(3); // home page
		assertEquals("http://127.0.0.1:9/b", android.preference.PreferenceManager.getDefaultSharedPreferences(list).getString("pref_edit_homepage", ""));
		view.getOnItemLongClickListener().onItemLongClick(view, null, 1, 0);
		clickItem(4); // express panel
		assertEquals("http://127.0.0.1:9/b", Utils.PrefReadString(list, "ExpressLinks", "link1", ""));
		view.getOnItemLongClickListener().onItemLongClick(view, null, 1, 0);
		clickItem(6); // shortcut
		// The shortcut broadcast names the shortcut after the bookmark's title.
		assertEquals("B", shadowOf(list.getApplication()).getBroadcastIntents().get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		view.getOnItemLongClickListener().onItemLongClick(view, null, 1, 0);
		clickItem(5); // delete B
		// After B is deleted, C moves up from row 2 to row 1.
		assertEquals(2, view.getAdapter().getCount());
		assertEquals("C", row(view, 1, "BookKey_Name"));

		// Exporting before clearing leaves files for the import later in this test to read.
		shadowOf(list).clickMenuItem(1); // export
		shadowOf(list).clickMenuItem(3); // clear
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> BookMarks.getBookmarksCounter(main) == 0);
		// Once the list is empty, looking up index 0 yields an empty string instead of failing.
		assertEquals("", BookMarks.getLinkElementFromIndex(main, 0));
		list = open(BookMarks.class, new Intent());
		press(DialogInterface.BUTTON_NEGATIVE); // the empty list offers the import
		press(DialogInterface.BUTTON_POSITIVE); // from the exported files
		// Both exported entries come back in their saved order, so C is again at index 1.
		await(() -> BookMarks.getBookmarksCounter(main) == 2);
		assertEquals("C", BookMarks.getTitleElementFromIndex(main, 1));
	}

	@Test
	public void bookmarksImportFromTheSystemBrowserAddToTheList() throws Exception {
		// The provider must be registered before the main activity starts, so that the import's
		// queries reach it.
		Robolectric.setupContentProvider(SystemBrowser.class, "browser");
		MainActivity main = startMain();
		addBookmark(main, "A", "http://127.0.0.1:9/a");
		final BookMarks list = addBookmark(main, "B", "http://127.0.0.1:9/b");
		// Menu item 2 offers the import; the neutral button chooses the system browser as its
		// source.
		shadowOf(list).clickMenuItem(2);
		press(DialogInterface.BUTTON_NEUTRAL);
		// The app_fileimport toast marks the end of the import.
		await(() -> list.getString(R.string.app_fileimport).equals(ShadowToast.getTextOfLatestToast()));
		// Imported rows are appended after the existing ones: A, B, Sys 1, Sys 2. That gives a
		// count of 4, with Sys 2 at index 3.
		assertEquals("A", BookMarks.getTitleElementFromIndex(main, 0));
		assertEquals("Sys 2", BookMarks.getTitleElementFromIndex(main, 3));
		assertEquals(4, BookMarks.getBookmarksCounter(main));
	}

	@Test
	public void historyRecordsListsNewestFirstExportsImportsAndClears() throws Exception {
		Robolectric.setupContentProvider(SystemBrowser.class, "browser");
		MainActivity main = startMain();
		Tab tab = tab();
		for (String page : new String[] {"one", "two", "two"}) {
			tab.StartLoadFromUrl("http://127.0.0.1:9/" + page);
			// A visit is recorded only when onPageFinished fires, so each load is followed by that
			// callback.
			web(tab).getWebViewClient().onPageFinished(tab.mWebView, "http://127.0.0.1:9/" + page);
			// Loading "two" a second time leaves the count at 2, so a repeated address is not
			// stored twice. The copy is final so that the lambda can capture it.
			final int expected = page.equals("one") ? 1 : 2;
			await(() -> History.getHistoryCounter(main) == expected);
		}
		History history = open(History.class, new Intent());
		ListView view = (ListView) history.findViewById(R.id.list);
		// The row's key for the address is not known here, so keyOf finds it by the value's
		// ending. Row 0 is the newest page.
		assertEquals("http://127.0.0.1:9/two", row(view, 0, keyOf(view, 0, "/two")));
		assertTrue(view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0));
		clickItem(3); // express panel
		// The pinned address lands in the "link1" entry of the ExpressLinks preferences, the same
		// slot the bookmark test fills.
		assertEquals("http://127.0.0.1:9/two", Utils.PrefReadString(history, "ExpressLinks", "link1", ""));
		// Row 1 is the older visit, and a click loads it in the tab.
		shadowOf(view).performItemClick(1);
		assertEquals("http://127.0.0.1:9/one", web(tab).getLastLoadedUrl());

		shadowOf(history).clickMenuItem(1); // export
		// This menu has no system import between export and clear, so clear is item 2 here, not 3.
		shadowOf(history).clickMenuItem(2); // clear
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> History.getHistoryCounter(main) == 0);
		history = open(History.class, new Intent());
		press(DialogInterface.BUTTON_NEGATIVE); // import
		press(DialogInterface.BUTTON_POSITIVE); // from the files
		await(() -> History.getHistoryCounter(main) == 2);
		// The file import also left an app_fileimport toast; resetting makes the next await match
		// only the toast from the system import.
		ShadowToast.reset();
		shadowOf(history).clickMenuItem(3);
		press(DialogInterface.BUTTON_NEUTRAL); // from the system browser
		final History shown = history;
		// The await waits for both the toast and the last copied row at index 3, so the count
		// check below sees the whole import.
		await(() -> shown.getString(R.string.app_fileimport).equals(ShadowToast.getTextOfLatestToast()) && "http://127.0.0.1:9/sys2".equals(History.getLinkElementFromIndex(main, 3)));
		assertEquals(4, History.getHistoryCounter(main)); // added after the two imported from the files
		// Stored index 0 holds the older page even though the list showed the newest first, so the
		// screen reverses the stored order.
		assertEquals("http://127.0.0.1:9/one", History.getLinkElementFromIndex(main, 0));
	}

	/** The map key under which row i holds a value ending with that text. */
	private static String keyOf(ListView list, int i, String end) {
		for (Map.Entry<?, ?> e : ((Map<?, ?>) list.getAdapter().getItem(i)).entrySet())
			if (String.valueOf(e.getValue()).endsWith(end)) return (String) e.getKey();
		// The message names the suffix that no value ended with.
		throw new AssertionError(end);
	}
}
