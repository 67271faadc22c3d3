/*
 * Robolectric tests for the media screens: the audio player activity with its playback service,
 * the video stream player opened from the tools menu, and a web page's video shown full screen.
 * Robolectric only records the services and activities an app starts, so each test builds them
 * itself, either from the recorded intent or directly. It then drives their views and reads the
 * service's static fields. ShadowMediaPlayer must learn a source's duration through addMediaInfo
 * before the app sets that source. A source left unregistered makes setDataSource throw, and the
 * tests use that to reach the error paths.
 */
package com.belromex.netviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.belromex.netviewer.Browser.FileManager;
import com.belromex.netviewer.Browser.Menu_Tools;
import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.Impuls.VideoV;
import com.belromex.netviewer.Players.AudioStreamPlayer;
import com.belromex.netviewer.Players.MSPlayer;
import com.belromex.netviewer.Players.VideoStreamPlayer;
import com.belromex.netviewer.Tabs.MainActivity;
import com.mpatric.mp3agic.ID3v24Tag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class PlayersTest extends BrowserTest {

	/** An MP3 file: an ID3v2 tag and ten silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz). */
	private static File mp3(String title, String artist, String album) throws Exception {
		ID3v24Tag tag = new ID3v24Tag();
		tag.setTitle(title);
		tag.setArtist(artist);
		tag.setAlbum(album);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(tag.toBytes());
		// Each frame is 417 bytes. For MPEG-1 layer III the frame length is 144 × bit rate /
		// sample rate, here 144 × 128000 / 44100 = 417.96, cut to 417 because no padding bit is
		// set.
		for (int i = 0; i < 10; i++) {
			byte[] frame = new byte[417];
			// The header bytes FF FB 90 hold the sync bits, MPEG-1, layer III without CRC,
			// bit-rate index 9 (128 kbit/s) and sample-rate index 0 (44.1 kHz). The other 414
			// bytes stay zero.
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			bytes.write(frame);
		}
		// Whatever the tags, the file is always written to Music/song.mp3 on the emulated card, so
		// a second call overwrites the first.
		File file = new File(Utils.SD_CARD, "Music/song.mp3");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bytes.writeTo(out);
		out.close();
		return file;
	}

	/** The service's player. */
	private static MediaPlayer media() throws ReflectiveOperationException {
		// mMedia is read with null as the instance, which works only because the field is static.
		// The test uses it to catch the player that a second start replaces.
		java.lang.reflect.Field field = AudioStreamPlayer.class.getDeclaredField("mMedia");
		field.setAccessible(true);
		return (MediaPlayer) field.get(null);
	}

	private static ServiceController<AudioStreamPlayer> play(String source) {
		// MediaInfo(180000, 0) describes a three-minute source with no preparation delay.
		// Registering must come first, because ShadowMediaPlayer throws from setDataSource for a
		// source it does not know.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(180000, 0));
		// Robolectric does not run the service that startService asks for. So the service is built
		// and created here, then given a start command with flags 0 and start id 1.
		return Robolectric.buildService(AudioStreamPlayer.class).create().startCommand(0, 1);
	}

	@Test
	public void audioPlayerPlaysAFileWithItsTagsAndAStream() throws Exception {
		File song = mp3("Song", "Band", "Album");
		startMain();
		FileManager.FILE_OPEN = song.getAbsolutePath();
		MSPlayer player = open(MSPlayer.class, new Intent());
		// MSPlayer only asks for the service. The shadow records that request without starting the
		// service.
		assertEquals(AudioStreamPlayer.class.getName(), shadowOf(player).getNextStartedService().getComponent().getClassName());
		ServiceController<AudioStreamPlayer> service = play(song.getAbsolutePath());
		assertTrue(AudioStreamPlayer.AudioPlay);
		// Each label is its string resource followed by the tag value that mp3() wrote.
		assertEquals(player.getString(R.string.app_track) + "Song", ((TextView) player.findViewById(R.id.StreamName)).getText().toString());
		assertEquals(player.getString(R.string.app_artist) + "Band", ((TextView) player.findViewById(R.id.ArtistName)).getText().toString());
		assertEquals(player.getString(R.string.app_album) + "Album", ((TextView) player.findViewById(R.id.SongName)).getText().toString());
		NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
		// The playback notification is looked up by id 4242 here, and again at the end, where it
		// must be gone.
		assertNotNull(shadowOf(notifications).getNotification(4242));
		// The current player is kept so the test can check that the second start command released
		// it. Release puts a shadow player in state END, while AudioPlay stays true.
		MediaPlayer first = media();
		service.startCommand(0, 2); // started again while playing
		assertTrue(AudioStreamPlayer.AudioPlay);
		assertEquals(song.getAbsolutePath(), AudioStreamPlayer.Audio_File_Name);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

		View playPause = player.findViewById(R.id.ButtonPlayPause);
		playPause.performClick();
		// The first click shows btn_play and the second restores btn_pause.
		assertEquals(R.drawable.btn_play, shadowOf(((android.widget.ImageButton) playPause).getDrawable()).getCreatedFromResId());
		playPause.performClick();
		assertEquals(R.drawable.btn_pause, shadowOf(((android.widget.ImageButton) playPause).getDrawable()).getCreatedFromResId());
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at 5 so the steps are easy to trace: plus gives 6, then two minus clicks
		// give 4, one step per click on STREAM_MUSIC.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		player.findViewById(R.id.ButtonPlus).performClick();
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		player.findViewById(R.id.ButtonMinus).performClick();
		player.findViewById(R.id.ButtonMinus).performClick();
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Options item 1 opens a list whose entries are then picked by position.
		shadowOf(player).clickMenuItem(1);
		clickItem(2); // info
		String info = shadowOf(dialog()).getMessage().toString();
		assertTrue(info, info.contains("Song") && info.contains("Band") && info.contains("Album"));

		player.findViewById(R.id.ButtonStop).performClick();
		// Stopping is only recorded by the shadow. destroy is therefore called by hand to run the
		// service teardown that clears AudioPlay.
		assertEquals(AudioStreamPlayer.class.getName(), shadowOf(player).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertFalse(AudioStreamPlayer.AudioPlay);

		// The body "stream-bytes" is 12 UTF-8 bytes, which is the length the saved download must
		// reach below.
		String base = serve("audio/mpeg", "stream-bytes".getBytes(StandardCharsets.UTF_8), 0);
		player.findViewById(R.id.ButtonDownload).performClick(); // the open menu
		clickItem(0); // open a stream
		// Masking with TYPE_MASK_CLASS keeps only the input class, so variation and flag bits do
		// not affect the check.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) shadowOf(dialog()).getView()).getInputType() & InputType.TYPE_MASK_CLASS);
		((EditText) shadowOf(dialog()).getView()).setText(base + "/radio/live.mp3");
		press(DialogInterface.BUTTON_POSITIVE);
		// Confirming the dialog stores the address in the static Audio_File_Name. The service is
		// still built by hand on the next line, from that same value.
		assertEquals(base + "/radio/live.mp3", AudioStreamPlayer.Audio_File_Name);
		ServiceController<AudioStreamPlayer> stream = play(AudioStreamPlayer.Audio_File_Name);
		assertTrue(AudioStreamPlayer.AudioPlay);
		SeekBar seek = (SeekBar) player.findViewById(R.id.SeekBarPlay);
		playPause.performClick(); // pause
		// idleFor moves the main looper's clock ahead and runs the delayed tasks that fall due, so
		// two paused seconds pass without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		playPause.performClick(); // and on
		int from = seek.getProgress();
		// Thirty-six simulated seconds against a 180-second source must move the bar past the
		// value read after resuming.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
		assertTrue("the seek bar moves on", seek.getProgress() > from);
		shadowOf(player).clickMenuItem(1);
		clickItem(0); // download the stream, which has no length
		File saved = new File(Utils.app_music, "live.mp3");
		// The test waits until all 12 bytes are in the file and the latest dialog is no longer
		// showing.
		await(() -> saved.length() == 12 && !ShadowDialog.getLatestDialog().isShowing());

		stream.destroy();
		// Nothing is registered for this address, so setDataSource throws in the shadow. The
		// service then takes its failure path: no playback and the invalid-stream toast.
		AudioStreamPlayer.Audio_File_Name = "http://127.0.0.1:9/gone.mp3"; // a stream that can't be had
		Robolectric.buildService(AudioStreamPlayer.class).create().startCommand(0, 1);
		assertFalse(AudioStreamPlayer.AudioPlay);
		assertEquals(player.getString(R.string.app_invalid_stream), ShadowToast.getTextOfLatestToast());
		player.onBackPressed(); // closes the player
		// Thread.sleep passes real time, which idling the looper does not. Only after that is the
		// notification checked to stay removed once the player has closed.
		Thread.sleep(1300);
		assertNull("no refresher posts it again", shadowOf(notifications).getNotification(4242));
	}

	@Test
	public void videoPlayerFromTheToolsMenuShowsTimesAndPauses() {
		startMain();
		Menu_Tools tools = open(Menu_Tools.class, new Intent());
		tools.findViewById(R.id.ButtonVPlayer).performClick();
		assertEquals("a keyboard types the address", InputType.TYPE_CLASS_TEXT, ((EditText) shadowOf(dialog()).getView()).getInputType() & InputType.TYPE_MASK_CLASS);
		((EditText) shadowOf(dialog()).getView()).setText("http://127.0.0.1:9/clip.mp4");
		press(DialogInterface.BUTTON_POSITIVE);
		// The tools screen only records the player's intent. Its video_path extra carries the
		// typed address, and the same intent opens the player below.
		Intent intent = shadowOf(tools).getNextStartedActivity();
		assertEquals("http://127.0.0.1:9/clip.mp4", intent.getStringExtra("video_path"));

		// The duration is 75000 ms and the preparation delay 5000 ms. The wait spinner must show
		// until preparing ends, so six seconds of idling get past it. 75000 ms is 1 min 15 s,
		// shown as 1:15.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:9/clip.mp4"), new ShadowMediaPlayer.MediaInfo(75000, 5000));
		VideoStreamPlayer video = open(VideoStreamPlayer.class, intent);
		assertEquals(View.VISIBLE, video.findViewById(R.id.progressBarWait).getVisibility());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		assertEquals(View.GONE, video.findViewById(R.id.progressBarWait).getVisibility());
		assertEquals("1:15", ((TextView) video.findViewById(R.id.textViewLength)).getText().toString());
		// A touch down at (1, 1) on the video surface must bring up the pause indicator.
		video.findViewById(R.id.surfaceViewFrame).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, video.findViewById(R.id.imageViewPauseIndicator).getVisibility());

		// This address has no MediaInfo, so the shadow player fails and the activity must end up
		// finishing.
		VideoStreamPlayer broken = open(VideoStreamPlayer.class, new Intent().putExtra("video_path", "http://127.0.0.1:9/none.mp4"));
		assertTrue(broken.isFinishing());
	}

	@Test
	public void pageVideoPlaysFullScreen() {
		MainActivity activity = startMain();
		// The frame holding a focused VideoView is what onShowCustomView receives here. The
		// callback given with it does nothing.
		FrameLayout frame = new FrameLayout(activity);
		VideoView view = new VideoView(activity);
		view.setFocusable(true);
		frame.addView(view);
		view.requestFocus();
		web(tab()).getWebChromeClient().onShowCustomView(frame, () -> { });
		// Showing the custom view starts VideoV. After that the VideoView must be the first child
		// of VideoV's content view and be in the started state.
		VideoV full = openNext(activity, VideoV.class);
		assertEquals(view, ((android.view.ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(shadowOf(view).getCurrentVideoState() == org.robolectric.shadows.ShadowVideoView.START);
		// Completion, called with a null player, must hide the frame and finish VideoV.
		full.onCompletion(null);
		assertEquals(View.GONE, frame.getVisibility());
		assertTrue(full.isFinishing());
	}
}
