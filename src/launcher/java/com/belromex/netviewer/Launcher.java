/*
 * Runs the browser inside Robolectric as a standalone program, not as a test. main hands the class
 * to JUnit, which runs the start method, prints each failure's trace and turns the outcome into
 * the exit code. start mounts the SD card folder before MainActivity is built. It then reads the
 * first tab's caption, the address bar, the express panel state and any dialog still showing, and
 * draws the window into a PNG.
 */
package com.belromex.netviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belromex.netviewer.Tabs.MainActivity;
import com.belromex.netviewer.Tabs.Tab;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the browser in Robolectric, its host here, doing the host's part only: mounts an SD card
 * folder (target/sdcard), starts MainActivity, prints what the first screen shows and writes a
 * PNG of the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/**
	 * JUnitCore applies the class's RobolectricTestRunner, so the Android shadows are in place
	 * even though this is started from a plain main.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		// Exits with 0 only when every test passed, and with 1 on any failure, so a calling script
		// can check the outcome.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Mounts target/sdcard as the SD card; Utils reads its folders once, so this comes first. */
	public static void mountSdCard() {
		// Made absolute so the shadow storage path does not depend on how the working directory is
		// resolved later.
		File card = new File("target/sdcard").getAbsoluteFile();
		card.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		// Without the mounted state, code that checks the external storage state would treat the
		// card as missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void start() throws Exception {
		mountSdCard();
		// setup() takes the activity through create, start, resume and first layout, so the decor
		// view has a size by the time it is drawn below.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the main-looper work that startup posted, so the printed state is the state after
		// those posts have run.
		shadowOf(Looper.getMainLooper()).idle();

		Tab tab = MainActivity.getTabInterface().thisGetTab();
		System.out.println("Tab caption:   " + MainActivity.tabCaptionInterface.getCaptionFromList(0).getText());
		System.out.println("Address bar:   " + ((TextView) activity.findViewById(R.id.autocomplete_addr)).getText());
		System.out.println("Express panel: " + (tab.ExpressPanelShowed ? "shown" : "hidden"));
		// Only a dialog that is still showing is printed, and a dialog that was dismissed during
		// startup is left out.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) System.out.println("Dialog:        " + shadowOf(dialog).getTitle());

		View decor = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view; Bitmap.createBitmap throws if either side is zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// Quality 100 is ignored for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The stream is closed only on success, so an exception from compress leaves it open until
		// the test process ends.
		out.close();
		System.out.println("Screen:        " + png.getAbsolutePath());
	}
}
