package com.belromex.netviewer.Players;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

/**
 * Service that plays Audio_File_Name through a static MediaPlayer and drives the MSPlayer
 * controls.
 */
public class AudioStreamPlayer extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
	
static MediaPlayer mMedia;
/**
 * "NULL" marks no file; PL_Stop resets it, so each start needs the name set again.
 */
public static String Audio_File_Name = "NULL";
static boolean SetPause = false;
public static boolean AudioPlay = false;
static int mediaFileLengthInMilliseconds;

@Override
public IBinder onBind(Intent intent) {
return null;
}

@Override 
public void onStart(Intent intent, int startid) {
    // A start while playing replaces the player, and the old one is released.
    MediaPlayer old = mMedia;
    mMedia = new MediaPlayer();
    if (old != null) old.release();
    mMedia.setOnBufferingUpdateListener(this);
    mMedia.setOnCompletionListener(this);
    PL_Play();
}

@Override
public void onDestroy() {
   PL_Stop();
}

private void PL_Play() {
  SetPause = false;
  try {
		// With "NULL" there is nothing to play, and a setDataSource or prepare error leaves the
		// player unprepared: either way the loading dialog closes and nothing starts.
		if (!Audio_File_Name.equalsIgnoreCase("NULL")) {
		    mMedia.setDataSource(Audio_File_Name);
			mMedia.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mMedia.prepare();
			}
		else { StopPreLoadDialog(); return; }
  } catch (Exception e) {MainActivity.LogInfo("<PL_Play>", e.getMessage());
		StopPreLoadDialog(); MainActivity.ShowInfo(this, getString(R.string.app_invalid_stream)); return; }
  mediaFileLengthInMilliseconds =  mMedia.getDuration();
  if (!mMedia.isPlaying()) {  
	     AudioPlay = true;
	     mMedia.start(); 
		 StartUpdate();
		 StopPreLoadDialog();
		 MSPlayer.btn_play.setImageResource(R.drawable.btn_pause);
		 } 
	  else { 
		 mMedia.pause();
		 MSPlayer.btn_play.setImageResource(R.drawable.btn_play);
	   }
  }
 
public static void PL_Pause() {
  mMedia.pause();
  SetPause = true;
}

public static void PL_Stop() {
   if (mMedia != null) {
	   mMedia.stop(); mMedia.seekTo(0);
	   AudioPlay = false;
      } 
	Audio_File_Name = "NULL";
}

@Override
public void onCompletion(MediaPlayer mp) {
	MSPlayer.btn_play.setImageResource(R.drawable.btn_play);
}

@Override
public void onBufferingUpdate(MediaPlayer mp, int percent) {
	mediaFileLengthInMilliseconds =  mMedia.getDuration();
	// percent runs 0–100, the same scale the updater uses for the primary progress.
	MSPlayer.SeekBarPlay.setSecondaryProgress(percent);
}

// Updates the seek bar once per second while a local file is playing
final Runnable progress_update = new Runnable() {
public void run() {
	String uri_file = Audio_File_Name;
	// Only local paths containing "sdcard/" get position updates; streams show buffering progress
	// only.
	if (Utils.isValidNetUrl(uri_file)) return;
	if (!uri_file.contains("sdcard/")) return;
	while(mMedia != null) {
		// The loop ends once AudioPlay is false or mMedia is null; PL_Pause leaves AudioPlay true,
		// so it keeps running while paused.
		if (AudioPlay == true) {
				// 30000 of 120000 ms gives 0.25 × 100 = 25.
				MSPlayer.SeekBarPlay.setProgress((int)(((float)mMedia.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));
		   }
		else break;
		try {
		   Thread.sleep(1000);
		} catch (InterruptedException t) {
				  MainActivity.LogInfo("AudioStreamPlayer:progress_updater thread", t.getMessage());
				  }
		}
	 	  }
};	
Thread progress_updater = new Thread(progress_update);

private void StopPreLoadDialog() {
		if (MSPlayer.PreLoadDialog != null) {
		     MSPlayer.PreLoadDialog.cancel();
			 MSPlayer.PreLoadDialog.dismiss();
			 MSPlayer.PreLoadDialog = null;
			 }
}

private void StartUpdate() {
		// A Thread starts only once, so a later playback runs the updater in a new thread unless
		// the last one still runs.
		try { if (!progress_updater.isAlive()) { progress_updater = new Thread(progress_update); progress_updater.start(); } }
		catch (Exception e) { PL_Stop(); }
		}
}
