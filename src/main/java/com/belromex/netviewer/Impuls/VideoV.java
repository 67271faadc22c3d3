/*
 * Plays a VideoView full screen by moving it out of the FrameLayout in the static video_v, which
 * must be set before this activity starts, and making it the content view. Playback starts at
 * once, and a non-cancelable loading dialog stays up until onPrepared dismisses it. Touches toggle
 * pause and resume. Completion, a playback error or a confirmed back press stops playback, hides
 * the container and finishes.
 */
package com.belromex.netviewer.Impuls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

public class VideoV extends Activity implements MediaPlayer.OnCompletionListener, 
					MediaPlayer.OnErrorListener, View.OnTouchListener, MediaPlayer.OnPreparedListener {
	
	/**
	 * Shared with the code that starts this activity; onCompletion resets it to null.
	 */
	public static View video_v;
	ProgressDialog d_dialog;
	private int position_v = 0;
	private FrameLayout frame;
	private VideoView video;
	private final int DIALOG_KEY = 1;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    if (video_v instanceof FrameLayout) {
	        try {
	        	frame = ((FrameLayout) video_v);
            	// A failed cast returns before the dialog is shown.
            	video = ((VideoView) frame.getFocusedChild());
            } 
            catch (Exception e) { return;}
	        if (frame.getFocusedChild() instanceof VideoView) {
	        	// A view can have only one parent, so it must leave the frame before
	        	// setContentView.
	        	frame.removeView(video);
	        	setContentView(video);
	        	video.setOnPreparedListener(this);
	        	video.setOnCompletionListener(this);
	        	video.setOnErrorListener(this);
	        	video.start();
	        	video.setOnTouchListener(this);
	        }
		}
	
        showDialog(DIALOG_KEY);
    }
    
   @Override
   public boolean onTouch(View v, MotionEvent event) {
   int event_action = event.getAction();
   if (event_action == MotionEvent.ACTION_DOWN) {
	    if (video != null) {
	    	if (video.isPlaying()) {
		    		// The position is saved so that the next touch seeks back to it before
		    		// restarting.
		    		position_v = video.getCurrentPosition();
		    		video.pause();
		    	}
		    else { 
			    	video.seekTo(position_v);
			    	video.start();
			    	} 
		    }
	   }
   // Returning false leaves the touch unconsumed for other handlers.
   return false;
   }
   
   @Override
   public void onPrepared(MediaPlayer mp) {
	   d_dialog.dismiss();
	   }
   
   @Override
   public void onCompletion(MediaPlayer mp) {
       if (video != null && video_v != null) {
    	   video.stopPlayback();
    	   video_v.setVisibility(View.GONE);
    	   // A null video_v fails the instanceof check in any later onCreate.
    	   video = null; video_v = null;
    	   finish();
    	   }
      }
   
   @Override
	protected Dialog onCreateDialog(int id) {
	    Dialog d;
	    switch (id) {
		    case DIALOG_KEY:
			     // showDialog calls this only on the first request for an id, and the dialog is
			     // reused after that.
			     d_dialog = new ProgressDialog(this);
			     d_dialog.setTitle(getString(R.string.pl_input_4));
			     d_dialog.setMessage(getString(R.string.app_dwnld_msg));
			     d_dialog.setIndeterminate(true);
			     d_dialog.setCancelable(false);
			     d = d_dialog;
		         break;
	       default:
		         d = null;
	    	   }
	    return d;
	    }
   
   @Override
   public boolean onError(MediaPlayer mp, int what, int extra) {
	   MainActivity.ShowInfo(this, getString(R.string.app_video_str2));
	   // Returning true marks the error as handled, so onCompletion is not called.
	   finish(); return true;
       }
   
   @Override
	public void onBackPressed() {
	   // Back does nothing while no video is shown, since the default back handling is never
	   // called.
	   if (video == null || frame == null) return;
	   new AlertDialog.Builder(this)
		.setIcon(R.drawable.network)
	    .setMessage(R.string.app_exit_video)
	    .setCancelable(false)
	    .setNegativeButton(getString(R.string.app_exit_n),null)
	    .setPositiveButton(getString(R.string.app_exit_y), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				video.stopPlayback();
    	   	   	// This path hides and clears frame, while video_v keeps its reference.
    	   	   	frame.setVisibility(View.GONE);
    	   	   	video = null; frame = null;
    	   	   	finish();
				}
			})
	    .show();
	   }
	
}
