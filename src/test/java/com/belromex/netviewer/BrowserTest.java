package com.belromex.netviewer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.belromex.netviewer.FileSystem.WorkFiles;
import com.belromex.netviewer.Tabs.MainActivity;
import com.belromex.netviewer.Tabs.Tab;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Shared start for the browser's tests: a fresh SD card and MainActivity's static tab state. */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowserTest {

	@Before
	public void resetBrowser() {
		Launcher.mountSdCard();
		WorkFiles.DeleteFolder(new File("target/sdcard/Omega"));
		MainActivity.TabIndex = -1;
		MainActivity.tabInterface = null;
		MainActivity.tabCaptionInterface = null;
		MainActivity.Restored = false;
	}

	protected MainActivity startMain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Tab tab() {
		return MainActivity.getTabInterface().thisGetTab();
	}

	protected static ShadowWebView web(Tab tab) {
		return shadowOf((WebView) tab.mWebView);
	}
}
