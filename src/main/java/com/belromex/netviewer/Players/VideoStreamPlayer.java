/*
 * Activity that streams a video onto a SurfaceView with MediaPlayer. onCreate wires the views and
 * starts an asynchronous prepare. onPrepared hides the wait indicator, sizes the seek bar in
 * milliseconds and starts both playback and a repeating UI update. Touch, seek and the updater all
 * check the prepared flag, so nothing touches the player before it is ready. Completion or an
 * error finishes the activity, and onDestroy stops the updater and releases the player.
 */
package com.belromex.netviewer.Players;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

/**
 * Plays the URL or file path given in the "video_path" extra: a wait indicator until the video is
 * prepared, then played and total time with a seek bar; a tap pauses or resumes. An error shows
 * app_video_str2 and closes the player, as VideoV does.
 */
public class VideoStreamPlayer extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	private MediaPlayer player;
	private ProgressBar progressWait;
	private TextView textPlayed;
	private TextView textLength;
	private SeekBar seekProgress;
	private ImageView pauseIndicator;
	/**
	 * Becomes true in onPrepared and stays true, so it gates every call that needs a prepared
	 * player.
	 */
	private boolean prepared = false;
	private final Handler mHandler = new Handler();
	/**
	 * Every 500 ms it moves the seek bar and the played-time text to the current position, and it
	 * runs on the main thread through mHandler.
	 */
	private final Runnable mUpdater = new Runnable() {
		public void run() {
			if (player != null && prepared) {
				int position = player.getCurrentPosition();
				seekProgress.setProgress(position);
				textPlayed.setText(getTime(position));
				// Runs on only while playing, so resuming after a pause starts one chain again.
				if (player.isPlaying()) mHandler.postDelayed(this, 500);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		SurfaceView surface = (SurfaceView) findViewById(R.id.surfaceViewFrame);
		// The surface may be created before or after the player is prepared; setDisplay in
		// surfaceCreated covers either order.
		surface.getHolder().addCallback(this);
		surface.setOnTouchListener(this);
		progressWait = (ProgressBar) findViewById(R.id.progressBarWait);
		textPlayed = (TextView) findViewById(R.id.textViewPlayed);
		textLength = (TextView) findViewById(R.id.textViewLength);
		seekProgress = (SeekBar) findViewById(R.id.seekBarProgress);
		seekProgress.setOnSeekBarChangeListener(this);
		pauseIndicator = (ImageView) findViewById(R.id.imageViewPauseIndicator);
		pauseIndicator.setVisibility(View.GONE);

		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(getIntent().getStringExtra("video_path"));
			// prepareAsync keeps network buffering off the main thread, and onPrepared or onError
			// reports the result.
			player.prepareAsync();
		} catch (Exception e) {
			MainActivity.LogInfo("<VideoStreamPlayer>", e.getMessage());
			// A bad source or state goes through the same error path as a playback error: a
			// message, then finish.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (player != null) player.setDisplay(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Detaches the display when the surface goes away, so the player does not keep drawing to
		// a destroyed surface.
		if (player != null) player.setDisplay(null);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		progressWait.setVisibility(View.GONE);
		// The seek bar runs in milliseconds, so a progress value can be passed straight to seekTo.
		seekProgress.setMax(mp.getDuration());
		textLength.setText(getTime(mp.getDuration()));
		mp.start();
		// Starts the updater chain that mUpdater keeps going while playback runs.
		mHandler.post(mUpdater);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Taps before the player is prepared are ignored, and only the down action toggles, so one
		// tap toggles once.
		if (event.getAction() == MotionEvent.ACTION_DOWN && prepared) {
			if (player.isPlaying()) {
				player.pause();
				pauseIndicator.setVisibility(View.VISIBLE);
			} else {
				player.start();
				pauseIndicator.setVisibility(View.GONE);
				// The updater chain ended at the pause, because it reposts only while playing, so
				// it is started again here.
				mHandler.post(mUpdater);
			}
		}
		// The touch is always consumed, so a tap is not passed on to other listeners.
		return true;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user seek; the updater's own setProgress calls come with fromUser
		// false and so do not seek back into the stream.
		if (fromUser && prepared) {
			player.seekTo(progress);
			textPlayed.setText(getTime(progress));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		MainActivity.ShowInfo(this, getString(R.string.app_video_str2));
		// Returning true marks the error as handled, so the completion callback is not also raised
		// for it.
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		// Removed before release, so a pending update cannot read a released player.
		mHandler.removeCallbacks(mUpdater);
		if (player != null) {
			player.release();
			// Nulled so the surface callbacks and updater guards skip it after release.
			player = null;
		}
		super.onDestroy();
	}

	/** Milliseconds as m:ss, so 75000 gives "1:15". */
	private static String getTime(int millis) {
		int seconds = millis / 1000;
		// Minutes are not wrapped into hours, so 3600000 gives "60:00".
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
