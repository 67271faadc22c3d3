/*
 * Robolectric tests for the browser's secondary screens: settings, About, the hint tour, saved
 * form logins and the plugin list. Each test first brings up the main activity, then opens the
 * screen and drives its views, menus or dialogs. It then checks the activity starts the shadow
 * recorded, the toasts shown and the shared preferences written. Preference buttons are clicked
 * through their click listeners directly. The settings test pauses and resumes the main activity
 * so that changed preferences reach the open tab.
 */
package com.belromex.netviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belromex.netviewer.Browser.About;
import com.belromex.netviewer.Browser.CompleteForms;
import com.belromex.netviewer.Browser.Extensions;
import com.belromex.netviewer.Browser.Hints;
import com.belromex.netviewer.Tabs.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

public class ScreensTest extends BrowserTest {

	/**
	 * Finds the preference by key and calls its click listener as a tap would. It then returns the
	 * next activity start the shadow recorded, or null when the click started none.
	 */
	private static Intent click(Pref pref, String key) {
		Preference button = pref.findPreference(key);
		button.getOnPreferenceClickListener().onPreferenceClick(button);
		return shadowOf(pref).getNextStartedActivity();
	}

	@Test
	public void settingsButtonsAndChangedSettingsTakeEffect() {
		// The main activity is kept as a controller so that it can be paused and resumed after the
		// preferences change.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Pref pref = open(Pref.class, new Intent());
		// The light theme is in use while night mode is off; once night mode is set the theme
		// becomes OmegaDark.
		assertEquals(R.style.OmegaLight, pref.getThemeResId());
		assertEquals(Hints.class.getName(), click(pref, "Help_Dialog").getComponent().getClassName());
		assertEquals("market://details?id=com.belromex.netviewer", click(pref, "Rate").getDataString());
		assertEquals("market://details?id=com.belromex.netviewer.pro", click(pref, "RemoveAds").getDataString());
		assertEquals("market://search?q=pub:ExamplePublisher", click(pref, "MyApps").getDataString());
		assertEquals("http://browser-site.example", click(pref, "app_default").getDataString());
		assertEquals(CompleteForms.class.getName(), click(pref, "AutoFill").getComponent().getClassName());
		assertTrue(pref.isFinishing());
		// Pref has finished after the clicks above, so it is opened again for the next ones.
		pref = open(Pref.class, new Intent());
		assertEquals(About.class.getName(), click(pref, "About_Dialog").getComponent().getClassName());
		// With checkActivities on, startActivity throws ActivityNotFoundException for an intent no
		// activity resolves. The store intent from Rate therefore fails, and the app must show its
		// install-failure toast. The check is turned off again so later starts are only recorded.
		shadowOf(pref.getApplication()).checkActivities(true); // no store app is installed
		click(pref, "Rate");
		assertEquals(pref.getString(R.string.app_installed_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		shadowOf(pref.getApplication()).checkActivities(false);

		// The four settings are written to preferences. Pausing and resuming the main activity
		// must apply them to the tab's WebView settings and to the main layout's background.
		setting("pref_useragent", "Opera Mini");
		setting("pref_javascript", false);
		setting("pref_list_text_size", "Largest");
		setting("pref_night_mode", true);
		main.pause().resume();
		WebSettings settings = tab().mWebView.getSettings();
		assertTrue(settings.getUserAgentString().contains("Mini"));
		assertFalse(settings.getJavaScriptEnabled());
		assertEquals(WebSettings.TextSize.LARGEST, settings.getTextSize());
		assertEquals(R.drawable.background_dark, shadowOf(main.get().findViewById(R.id.mainLayout1).getBackground()).getCreatedFromResId());

		pref = open(Pref.class, new Intent());
		assertEquals(R.style.OmegaDark, pref.getThemeResId());
		// Resetting to defaults asks for confirmation. After OK, night mode is off again and
		// JavaScript is back on.
		click(pref, "pref_default_set");
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(pref).getBoolean("pref_night_mode", false));
		assertEquals("true", String.valueOf(PreferenceManager.getDefaultSharedPreferences(pref).getBoolean("pref_javascript", false)));
	}

	@Test
	public void aboutShowsTheVersionAndSendsItsIntents() {
		startMain();
		About about = open(About.class, new Intent());
		assertTrue(((TextView) about.findViewById(R.id.textV)).getText().toString().contains("ver. 1.0 build 1"));
		about.findViewById(R.id.btn_feedback).performClick();
		// Feedback starts an ACTION_SEND intent, and the translations button starts one whose
		// EXTRA_TEXT is app_trans_text.
		assertEquals(Intent.ACTION_SEND, shadowOf(about).getNextStartedActivity().getAction());
		about.findViewById(R.id.btn_translations).performClick();
		assertEquals(about.getString(R.string.app_trans_text), shadowOf(about).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void hintsTourWalksSixSteps() {
		shadowOf(startMain()).getNextStartedActivity(); // the tour of the first start
		// N_HINT is static and is set to 1 before the screen opens. The screen then shows text
		// starting with the first entry of raw_f.
		Hints.N_HINT = 1;
		Hints hints = open(Hints.class, new Intent());
		assertTrue(((TextView) hints.findViewById(R.id.text1)).getText().toString().startsWith(hints.getResources().getStringArray(R.array.raw_f)[0]));
		// Each Next click finishes the current screen and starts a new Hints for the following
		// step. The loop walks steps 2 to 6, five clicks in all.
		for (int step = 2; step <= 6; step++) {
			hints.findViewById(R.id.btn_next_close).performClick();
			assertTrue(hints.isFinishing());
			hints = openNext(hints, Hints.class);
		}
		assertEquals(hints.getString(R.string.app_hint5), ((TextView) hints.findViewById(R.id.text1)).getText().toString());
		assertEquals(hints.getString(R.string.app_hint_end), ((Button) hints.findViewById(R.id.btn_next_close)).getText().toString());
		// On the last step the button reads app_hint_end and closes the tour without starting
		// another screen.
		hints.findViewById(R.id.btn_next_close).performClick();
		assertTrue(hints.isFinishing());
		assertEquals(null, shadowOf(hints).getNextStartedActivity());
	}

	@Test
	public void autoFillKeepsAUserAndPasswordPerSite() {
		startMain();
		CompleteForms forms = open(CompleteForms.class, new Intent());
		Spinner sites = (Spinner) forms.findViewById(R.id.spinner_acc);
		sites.setSelection(1); // google.com
		((EditText) forms.findViewById(R.id.text_user_name_ed)).setText("ann");
		((EditText) forms.findViewById(R.id.text_user_pass_ed)).setText("secret");
		// OK saves the user and password for the selected site. check_fill is clicked only
		// afterwards, yet the reopened screen still shows it checked.
		forms.findViewById(R.id.btn_okay).performClick();
		((CheckBox) forms.findViewById(R.id.check_fill)).performClick();

		forms = open(CompleteForms.class, new Intent());
		sites = (Spinner) forms.findViewById(R.id.spinner_acc);
		sites.setSelection(1);
		// Spinner selection reaches its listener through a posted callback. Idling lets the screen
		// fill in the site's saved login before the fields are read.
		idle();
		assertEquals("ann", ((EditText) forms.findViewById(R.id.text_user_name_ed)).getText().toString());
		assertEquals("secret", ((EditText) forms.findViewById(R.id.text_user_pass_ed)).getText().toString());
		assertTrue(((CheckBox) forms.findViewById(R.id.check_fill)).isChecked());
		assertFalse(((CheckBox) forms.findViewById(R.id.check_sub)).isChecked());
		// Options item 1, once confirmed, empties the user field.
		shadowOf(forms).clickMenuItem(1);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", ((EditText) forms.findViewById(R.id.text_user_name_ed)).getText().toString());
	}

	@Test
	public void extensionsListsPluginsAndStartsTheChosenOne() {
		MainActivity main = startMain();
		// The same fake plugin answers both the launcher query and the CATEGORY_INFO query for its
		// package, so both list entries and the about action can resolve it.
		ResolveInfo plugin = new ResolveInfo();
		plugin.activityInfo = new ActivityInfo();
		plugin.activityInfo.packageName = "plugin.example";
		plugin.activityInfo.name = "plugin.example.Main";
		plugin.nonLocalizedLabel = "Example plugin";
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(launcher, plugin);
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage("plugin.example"), plugin);
		Extensions extensions = open(Extensions.class, new Intent());
		ListView list = extensions.getListView();
		int position = -1;
		// The adapter holds labels, so the plugin's row is found by its nonLocalizedLabel.
		for (int i = 0; i < list.getAdapter().getCount(); i++) if ("Example plugin".equals(list.getAdapter().getItem(i))) position = i;
		assertTrue(position >= 0);
		// Long clicks go straight to the listener with a null view, so no list row has to be laid
		// out.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		clickItem(0); // start
		assertEquals("plugin.example", shadowOf(extensions).getNextStartedActivity().getComponent().getPackageName());
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		clickItem(1); // about
		assertTrue(shadowOf(extensions).getNextStartedActivity().getBooleanExtra("About", false));
	}
}
