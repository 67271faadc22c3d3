/*
 * Runs the audio player screen on top of the AudioStreamPlayer service, sharing playback state
 * with it through that class's static fields (mMedia, Audio_File_Name, AudioPlay, SetPause,
 * mediaFileLengthInMilliseconds). onCreate either starts the file chosen in FileManager or, when
 * AudioPlay is already set, reattaches to the running playback by restarting the seek-bar polling
 * loop and redrawing the song info. Buttons pause and resume, stop, and change the music volume.
 * Dialogs let the user enter a stream URL, pick a file, download the current URL with an
 * AsyncTask, copy the link or view tag details. CreatePlayerNotify posts a status-bar notification
 * that a background thread re-posts until CloseThisActivity interrupts it and cancels all
 * notifications.
 */
package com.belromex.netviewer.Players;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belromex.netviewer.Browser.CustomComponents.IconContextMenu;
import com.belromex.netviewer.Browser.FileManager;
import com.belromex.netviewer.FileSystem.MetaData;
import com.belromex.netviewer.FileSystem.WorkFiles;
import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The activity is its own click and touch listener, and onClick tells its buttons apart by
 * comparing the clicked view with the button fields.
 */
public class MSPlayer extends Activity implements View.OnClickListener, View.OnTouchListener
{
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++
    private ProgressDialog mProgressDialog;
    /**
     * True from the start of a download until it ends.
     */
    private boolean LoadingInProgress = false;
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++
    static NotificationManager notificationManager;
    /**
     * Static so that the static CreatePlayerNotify and its refresher thread work on the same
     * object; each call to CreatePlayerNotify replaces it.
     */
    static Notification notification;
    /** The thread that re-posts the player notification; one at a time. */
    private static Thread notify_refresher;
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++
    private ImageView img;
    /**
     * Static, but onCreate reassigns it on every creation, so it always points at the button of
     * the latest layout.
     */
    static ImageButton btn_play;
    private ImageButton btn_stop,btn_plus,btn_minus,btn_open_file;
    private TextView txt_StreamName,txt_SongName,txt_ArtistName;
    /**
     * Static so the static primarySeekBarProgressUpdater can reach it; onCreate rebinds it to the
     * new view each time the activity is created.
     */
    static SeekBar SeekBarPlay;
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++
    public static final Handler handler = new Handler();
    /**
     * Indeterminate, cancelable dialog shown while a typed stream URL is being started; each
     * StartPreLoadDialog call replaces it.
     */
    static ProgressDialog PreLoadDialog;
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++

    /** @ CREATE METHOD */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.player);

        img =(ImageView) findViewById(R.id.image);
        txt_StreamName=(TextView) findViewById(R.id.StreamName);
        txt_SongName=(TextView) findViewById(R.id.SongName);
        txt_ArtistName=(TextView) findViewById(R.id.ArtistName);

        btn_play = (ImageButton)findViewById(R.id.ButtonPlayPause);
        btn_play.setOnClickListener(this);

        btn_stop = (ImageButton)findViewById(R.id.ButtonStop);
        btn_stop.setOnClickListener(this);

        btn_plus = (ImageButton)findViewById(R.id.ButtonPlus);
        btn_plus.setOnClickListener(this);

        btn_minus = (ImageButton)findViewById(R.id.ButtonMinus);
        btn_minus.setOnClickListener(this);

        btn_open_file = (ImageButton)findViewById(R.id.ButtonDownload);
        btn_open_file.setOnClickListener(this);


        // AudioPlay false means nothing is playing yet, so the player is started from the file
        // manager's choice; otherwise the running playback is only reattached: polling restarts,
        // metadata is shown and the button shows pause.
        if(!AudioStreamPlayer.AudioPlay)
        {
        //-----------------------------------------------------------
           SeekBarPlay = (SeekBar)findViewById(R.id.SeekBarPlay);
           SeekBarPlay.setMax(99);                                  // It means 100% .0-99
           SeekBarPlay.setOnTouchListener(this);
        //------------------------------------------------------------
           PreparePlayer();
        //------------------------------------------------------------
        }
        else
        {
        //------------------------------------------------------------
           SeekBarPlay = (SeekBar)findViewById(R.id.SeekBarPlay);
           SeekBarPlay.setOnTouchListener(this);

           // The polling chain from an earlier instance may have updated a seek bar that is gone,
           // so it is started again for the new view.
           primarySeekBarProgressUpdater();
           SetSongInfo(AudioStreamPlayer.Audio_File_Name);
           btn_play.setImageResource(R.drawable.btn_pause);
        //------------------------------------------------------------
        }
    }

    

    /** @ PREPARE PLAYER FROM URL */
    public void PreparePlayer()
    {
       // FILE_OPEN holds the path chosen in the file manager; nothing is started when it is null
       // or equals "ES" in any letter case.
       String addr_stream = FileManager.FILE_OPEN;
       if(addr_stream != null && !addr_stream.equalsIgnoreCase("ES"))
       {
         // The shared field is set first, because SetSongInfo's title fallback and later play
         // clicks read it from there.
         AudioStreamPlayer.Audio_File_Name = addr_stream;



         SetSongInfo(AudioStreamPlayer.Audio_File_Name); // Set Ph song-info



         // The intent carries no extras, so the file to play reaches the service only through the
         // static Audio_File_Name set above.
         Intent in = new Intent(MSPlayer.this,AudioStreamPlayer.class);
         startService(in);
         CreatePlayerNotify(MSPlayer.this);

       }
    }

     /**
      * Each call builds a new dialog and overwrites the static reference to the previous one.
      */
     public void StartPreLoadDialog()
     {
       PreLoadDialog = new ProgressDialog(this);
       PreLoadDialog.setTitle(getString(R.string.pl_input_3));
       PreLoadDialog.setMessage(getString(R.string.pl_input_4));
       PreLoadDialog.setIndeterminate(true);
       PreLoadDialog.setCancelable(true);
       PreLoadDialog.show();
     }


	/**
	 * Sets the seek bar to the played percentage and, while playback runs, re-posts itself every
	 * 500 ms on the shared handler; the chain stops on the first tick that finds the player not
	 * playing, so callers must call it again after resuming.
	 */
	public static void primarySeekBarProgressUpdater()
    {
             // The float cast avoids integer division: 45000 ms played of 180000 ms gives 0.25,
             // times 100, so progress is 25.
             SeekBarPlay.setProgress((int)(((float)AudioStreamPlayer.mMedia.getCurrentPosition()/AudioStreamPlayer.mediaFileLengthInMilliseconds)*100));
             if (AudioStreamPlayer.mMedia.isPlaying())
             {
                 Runnable notification = new Runnable()
                 {
                     public void run()
                     {
                              primarySeekBarProgressUpdater();
                     }
                 };

                 // Each call schedules at most one follow-up, so the loop runs one step at a time.
                 handler.postDelayed(notification,500);
             }
    }



	/** @ ON RESUME - THEMES */
        @Override
        public void onResume(){
        	super.onResume();

        //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        	boolean NightMode = Utils.PrefReadDefaultB(MSPlayer.this, "pref_night_mode", false);
	        // The night-mode preference is read on every resume, so a change made elsewhere takes
	        // effect when the user returns to this screen.
	        RelativeLayout bg = (RelativeLayout)this.findViewById(R.id.lay_1);
	        HorizontalScrollView horizontalScrollView = (HorizontalScrollView)this.findViewById(R.id.lay_horiz_view);
        	if(NightMode)
        	{
    	       bg.setBackgroundResource(R.drawable.background_dark);
    	       horizontalScrollView.setBackgroundResource(R.drawable.background_dark);
        	}
        	else
        	{
    	       bg.setBackgroundResource(R.drawable.background_light);
    	       horizontalScrollView.setBackgroundResource(R.drawable.background_light);
        	}
        //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        }

    /** CLICK ON WIDGETS */
    public void onClick(View v)
    {
       // A file name equal to "NULL" in any case means nothing has been chosen yet, so the open
       // menu is shown instead of playing.
       if(v == btn_play)
       {
           if(!AudioStreamPlayer.Audio_File_Name.equalsIgnoreCase("NULL"))
           {
               // A click while playing only pauses; the service keeps running and the button
               // switches to the play icon.
               if(AudioStreamPlayer.mMedia.isPlaying())
               {
            	 AudioStreamPlayer.PL_Pause();
                 btn_play.setImageResource(R.drawable.btn_play);
               }
               else
               {
                // SetPause marks a paused player, which is resumed in place at its position
                // instead of starting the service again.
                if(AudioStreamPlayer.SetPause)
                {
                	AudioStreamPlayer.mMedia.start();

                  btn_play.setImageResource(R.drawable.btn_pause);
                  // The updater ended with the pause.
                  primarySeekBarProgressUpdater();
                }
                else
                {
                   // Neither playing nor paused: the stored file is started again from scratch
                   // through the service, with a fresh notification and polling loop.
                   String addr_stream = AudioStreamPlayer.Audio_File_Name;


                   SetSongInfo(addr_stream); // Set Ph song-info


                   Intent in = new Intent(MSPlayer.this,AudioStreamPlayer.class);
                   startService(in);
                   CreatePlayerNotify(MSPlayer.this);


                   primarySeekBarProgressUpdater();
                }
               }
           }
           else
           {
               ShowOpenContextMenuDialog();
           }
       }

       // Raises the music stream by one step; flag 0 means the system volume panel is not shown.
       if(v == btn_plus)
       {
          ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
       }
       // Lowers the music stream by one step, also without showing the system volume panel.
       if(v == btn_minus)
       {
           ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
       }
       // Only stops the service; unlike CloseThisActivity it leaves AudioPlay, the notification
       // and this screen as they are.
       if(v == btn_stop)
       {
         Intent svcDownload = new Intent(this, AudioStreamPlayer.class);
         stopService(svcDownload);
       }
       if(v == btn_open_file)
       {
            ShowOpenContextMenuDialog();
       }
    }

    /** TOUCH ON WIDGETS */
    public boolean onTouch(View v, MotionEvent event)
    {
        // Every touch event on the bar seeks to the bar's current progress; returning false lets
        // the SeekBar still handle the touch and move its thumb.
        if(v.getId() == R.id.SeekBarPlay)
        {
           // Seeking is done only while the player exists and is playing; touches during a pause
           // move the thumb without seeking.
           if(AudioStreamPlayer.mMedia != null && AudioStreamPlayer.mMedia.isPlaying())
           {
           SeekBar sb = (SeekBar)v;
           // The length is divided before multiplying: 200000 ms / 100 = 2000 ms per step, and
           // progress 30 seeks to 60000 ms; any remainder of the division is dropped.
           int playPositionInMillisecconds = (AudioStreamPlayer.mediaFileLengthInMilliseconds / 100) * sb.getProgress();
           AudioStreamPlayer.mMedia.seekTo(playPositionInMillisecconds);
           }
        }
        return false;
    }

    /** Check Stream Dialog */
    private void ShowStreamFileDialog()
    {
      // The URL dialog is offered only when the device is online; otherwise only a message is
      // shown.
      if(Utils.isOnline(MSPlayer.this))
      {
          AlertDialog.Builder alert = new AlertDialog.Builder(this);

          alert.setTitle(R.string.pl_input_1);
          alert.setMessage(R.string.pl_input_2);

          // Set an EditText view to get user input
          final EditText input = new EditText(this);
          // The URI input type gives a keyboard suited to typing addresses.
          input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

          alert.setView(input);

          alert.setPositiveButton(R.string.app_exit_y, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {

          // An empty or invalid URL shows the same message and finishes the activity.
          if(!Utils.isEmpty(input.getText().toString()))
          {
            if(Utils.isValidUrl(input.getText().toString()))
           {


              // The URL becomes the shared file name before the service starts, so the song info
              // and the service both work from it.
              AudioStreamPlayer.Audio_File_Name = input.getText().toString();
              SetSongInfo(AudioStreamPlayer.Audio_File_Name);
              StartPreLoadDialog(); // create progress dialog

              // The worker thread only posts back to the UI thread, so startService and
              // CreatePlayerNotify still run on the main thread.
              new Thread(new Runnable()
              {
                 public void run()
                 {
                   try
                   {
                     runOnUiThread(new Runnable()
                     {
                       public void run()
                       {
                           //-----------------------------------
                           Intent in = new Intent(MSPlayer.this,AudioStreamPlayer.class);
                           startService(in);
                           CreatePlayerNotify(MSPlayer.this);
                           //-----------------------------------
                       }
                     });
                   }
                   catch(Exception ex)
                   {
                      MainActivity.LogInfo("<ShowStreamFileDialog>",ex.getMessage());
                   }
                 }
               }).start();
           }
           else
           {
              MainActivity.ShowInfo(MSPlayer.this, getString(R.string.app_invalid_stream));
              finish();
           }
          }
          else
          {
              MainActivity.ShowInfo(MSPlayer.this, getString(R.string.app_invalid_stream));
               finish();
          }
          }
          });

           // Cancelling stops playback, the service and the notification, and closes the screen.
           alert.setNegativeButton(R.string.app_exit_n, new DialogInterface.OnClickListener()
           {
              public void onClick(DialogInterface dialog, int whichButton)
              {
                CloseThisActivity();
              }
           });

          alert.show();
      }
      else
      {
        MainActivity.ShowInfo(this, getString(R.string.app_connect));
      }
   }


    /** DOWNLOAD THIS FILE */
    private void DownloadThisFile(String str)
    {
        // The music folder must be prepared and a real file name must be stored; the URL to fetch
        // comes in as str, while the stored name decides the saved file name.
        if(WorkFiles.PrepareMusicFolder())
        {
          if(AudioStreamPlayer.Audio_File_Name != null && !AudioStreamPlayer.Audio_File_Name.equalsIgnoreCase("NULL")
        		  && !Utils.isEmpty(AudioStreamPlayer.Audio_File_Name))
          {
        	//+++++++++++++++++
            mProgressDialog = new ProgressDialog(MSPlayer.this);
            mProgressDialog.setTitle(getString(R.string.app_dwnld_title));
            mProgressDialog.setMessage(getString(R.string.app_dialog_wait));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            //----------------------------------
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            //+++++++++++++++++
            final DownloadFile downloadFile = new DownloadFile();
            // Set before execute; cleared when the download ends.
            LoadingInProgress = true;
            // execute calls onPreExecute on the UI thread to show the dialog, then runs
            // doInBackground on a worker with str as its only argument.
            downloadFile.execute(str);
            //+++++++++++++++++
           }
           else
          {
           runOnUiThread(new Runnable()
          {
          public void run() {
          MainActivity.ShowInfo(MSPlayer.this, getString(R.string.app_err_save_file));
          }
          });
          }
       }
       else
       {
          MainActivity.ShowInfo(MSPlayer.this, getString(R.string.app_err_crt_folder));
       }
      }


      /**
       * Takes the URL as its single argument, publishes whole percentages as progress and always
       * returns null; sub is a field so the error runnable can name the file.
       */
      private class DownloadFile extends AsyncTask<String, Integer, String> {

      // Local var
      String sub;


      @Override
      protected void onPreExecute()
      {
           super.onPreExecute();

            // Start PROGRESS Dialog
            mProgressDialog.show();

      }

      @Override
      protected String doInBackground(String... sUrl)
      {
        // Nothing is fetched when the SD card is unavailable; only a message is shown.
        if(WorkFiles.isSDAval())
        {
            try
            {
                    // The first connection is used only to read the content length; the data
                    // itself is read from a second stream opened by url.openStream.
                    URL url = new URL(sUrl[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    // this will be useful so that you can show a typical 0-100% progress bar
                    int fileLength = connection.getContentLength();

                    // download the file
                    sub = AudioStreamPlayer.Audio_File_Name.substring(AudioStreamPlayer.Audio_File_Name.lastIndexOf('/') + 1,AudioStreamPlayer.Audio_File_Name.length());
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(Utils.app_music+sub);

                    // Copies in 1 KB chunks, publishing progress after each chunk is read.
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    try
                    {
                        while ((count = input.read(data)) != -1)
                        {
                                total += count;
                                // publishing the progress....
                                publishProgress((int)(total * 100 / fileLength));
                                output.write(data, 0, count);
                        }

                        output.flush();
                    }
                    finally
                    {
                        // Both streams are closed even when a read or write throws; the exception
                        // then reaches the outer catch.
                        output.close();
                        input.close();
                    }

                    return null;
            }
            catch (Exception e)
            {
                     // Errors are logged here, and the message is posted to the UI thread because
                     // doInBackground runs off the main thread.
                     MainActivity.LogInfo("<DownloadFile>",e.getMessage());

                     runOnUiThread(new Runnable()
                     {
                     public void run()
                     {
                       MainActivity.ShowInfo(MSPlayer.this, getString(R.string.app_err_save_file)+" "+sub);
                     }
                     });

            }
        }
        else
        {
            runOnUiThread(new Runnable()
            {
            public void run()
            {
              MainActivity.ShowInfo(MSPlayer.this, getString(R.string.app_error_sd));
            }
            });
        }

        return null;
      }

      // Closes the dialog however the download ended: without a length or after a failure, the
      // progress never reaches 100.
      @Override
      protected void onPostExecute(String result) {
          LoadingInProgress = false;
          mProgressDialog.dismiss();
      }

      // Update Progress Bar
      @Override
      protected void onProgressUpdate(Integer... progress) {
          super.onProgressUpdate(progress);

          // Set Progress
          mProgressDialog.setProgress(progress[0]);
          // The dialog closes and the loading flag clears when exactly 100 is published, on the
          // last chunk of the file, or else when the download ends.
          if(progress[0] == 100)
          {
              LoadingInProgress = false;
              mProgressDialog.cancel();
              mProgressDialog.dismiss();
          }
      }
   }

    /** Show INFO About file */
    private void ShowSongInfoDialog()
    {
        // Reads the tags of the current file fresh on each call; each missing text field is
        // replaced by the "unknown" string, while year and rate are printed exactly as returned.
        MetaData m_data = new MetaData(AudioStreamPlayer.Audio_File_Name);


        String ttl = m_data.getTitle();
        if(ttl == null)
        {
          ttl = getString(R.string.app_unknown);
        }

        String artist = m_data.getArtist();
        if(artist == null)
        {
          artist = getString(R.string.app_unknown);
        }

        String album_title = m_data.getAlbumTitle();
        if(album_title == null)
        {
          album_title = getString(R.string.app_unknown);
        }

        String comments = m_data.getComments();
        if(comments == null)
        {
          comments = getString(R.string.app_unknown);
        }

        String publ = m_data.getPublisher();
        if(publ == null)
        {
          publ = getString(R.string.app_unknown);
        }

        new AlertDialog.Builder(this)
        .setTitle(getString(R.string.app_song_about_title))
        .setMessage(
        getString(R.string.app_track)+"\n"+ttl+"\n"+
        getString(R.string.app_artist)+"\n"+artist+"\n"+
        getString(R.string.app_album)+"\n"+album_title+"\n"+
        getString(R.string.app_song_comments) + "\n" + comments + "\n" +
        getString(R.string.app_song_year) +"\n" + m_data.getYear() +"\n"+
        getString(R.string.app_song_pub) + "\n" + publ + "\n" +
        getString(R.string.app_song_rate) + "\n" + m_data.getRate() + "/5"
        )
        .setPositiveButton("OK", null)
        .show();
    }


  /** Main Menu */
  private void ShowOpenContextMenuDialog()
  {
           // Item 0 asks for a stream URL and item 1 opens the file manager; both stop the service
           // first so the old playback ends before a new source is chosen.
           new AlertDialog.Builder(this)
           .setTitle(R.string.app_menu_title)
           .setItems(R.array.context_menu_msplayer_open, new DialogInterface.OnClickListener()
           {
               public void onClick(DialogInterface dialoginterface, int i)
               {
                   if(i == 0)
                   {
	                     // STOP SERVICE
	                     Intent svcDownload = new Intent(MSPlayer.this, AudioStreamPlayer.class);
	                     stopService(svcDownload);

                         ShowStreamFileDialog();
                   }

                   if(i == 1)
                   {
                	   // STOP SERVICE
	                   Intent svcDownload = new Intent(MSPlayer.this, AudioStreamPlayer.class);
	                   stopService(svcDownload);

                       // Opens the file manager in music mode at the SD card root and then closes
                       // this player, so the next file comes back through FileManager.FILE_OPEN.
                       Utils.startFileManager(MSPlayer.this, FileManager.ACTIVITY_MODE_MUSIC, Utils.SD_CARD);
                       overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                       CloseThisActivity();
                   }
               }
          }).show();
  }


    /**
     * Fills the art and the three text lines from the file's tags.
     */
    private void SetSongInfo(String song_path)
    {
       // Create Metadata
       MetaData m_data = new MetaData(song_path);

       String AlbumTitle=m_data.getAlbumTitle();

       String Title=m_data.getTitle();

       String ArtName=m_data.getArtist();

       byte[] pic = m_data.getAlbum();


       if(pic != null)
       {
           Bitmap bmp = null;
           try
           {
                   BitmapFactory.Options options = new BitmapFactory.Options();
                   options.inPreferQualityOverSpeed = true;
                   options.inSampleSize = 1;
                   // Art is decoded at full size, then scaled to a 250 px square on phones or 450
                   // px on tablets.
                   bmp = BitmapFactory.decodeByteArray(pic, 0, pic.length,options);
                   if(!Utils.isTablet(MSPlayer.this))
                   {
                     bmp = Bitmap.createScaledBitmap(bmp, 250, 250, true);
                   }
                   else
                   {
                       bmp = Bitmap.createScaledBitmap(bmp, 450, 450, true);
                   }
           }
           catch(Exception e){}
           if(bmp != null)
           {
              img.setImageBitmap(bmp);
           }
        }

        // Each label is the resource prefix followed by the tag value, or by the "unknown" string
        // when the tag is empty.
        if(!Utils.isEmpty(ArtName))
        {
           String strArtist = getString(R.string.app_artist)+ArtName;
           txt_ArtistName.setText(strArtist);
        }
        else
        {
           txt_ArtistName.setText(getString(R.string.app_artist)+getString(R.string.app_unknown));
        }

        if(!Utils.isEmpty(AlbumTitle))
        {
            String strAlbum = getString(R.string.app_album)+AlbumTitle;
            txt_SongName.setText(strAlbum);
        }
        else
        {
           txt_SongName.setText(getString(R.string.app_album)+getString(R.string.app_unknown));
        }
        if(!Utils.isEmpty(Title))
        {
            String strStream = getString(R.string.app_track)+ Title;
            txt_StreamName.setText(strStream);
        }
        else
        {
            // Without a title the shared Audio_File_Name is shown; every call in this class passes
            // that same value as song_path.
            txt_StreamName.setText(getString(R.string.app_track)+AudioStreamPlayer.Audio_File_Name);
        }
    }

    //+++++++++++++++++++++ Context Menu ++++++++++++++++++++++++++++
    private final int CONTEXT_MENU_SUB = 1;
    /**
     * Rebuilt on each ShowContextMenuDialog call; onCreateDialog reads it to build the dialog.
     */
    private IconContextMenu iconContextMenu = null;
    //Show Main CONTEXT DIALOG MENU
        private void ShowContextMenuDialog()
        {
  	  // Create Icon Menu
        iconContextMenu = new IconContextMenu(MSPlayer.this, CONTEXT_MENU_SUB);
        String [] arr = getResources().getStringArray(R.array.context_menu_msplayer);
        Resources res = getResources();
        // The ids 1 to 3 given here are the cases handled in the click switch below.
        iconContextMenu.addItem(res, arr[0], R.drawable.downl, 1);
        iconContextMenu.addItem(res, arr[1], R.drawable.link, 2);
        iconContextMenu.addItem(res, arr[2], R.drawable.info, 3);
        iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
  	      @Override
  	      public void onClick(int menuId)
  	      {
                switch(menuId)
                {
                  case 1:
                	  //download
                	  if(Utils.isValidUrl(AudioStreamPlayer.Audio_File_Name))
                	  {
                    	  DownloadThisFile(AudioStreamPlayer.Audio_File_Name);
                	  }
                	  else
                	  {
                          MainActivity.ShowInfo(MSPlayer.this, getString(R.string.app_operation_err));
                	  }
                  break;
                  case 2:
                	  if(URLUtil.isValidUrl(AudioStreamPlayer.Audio_File_Name))
               	      {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(AudioStreamPlayer.Audio_File_Name);
                        MainActivity.ShowInfo(MSPlayer.this, getString(R.string.app_copyok));
               	       }
                	   else
                	   {
                        MainActivity.ShowInfo(MSPlayer.this, getString(R.string.app_operation_err));
                	   }
                  break;
                  case 3:
					  // Tag details are offered only for paths containing Utils.SD_CARD, that is,
					  // local files.
					  if(AudioStreamPlayer.Audio_File_Name != null && AudioStreamPlayer.Audio_File_Name.contains(Utils.SD_CARD))
					  {
						ShowSongInfoDialog();
					  }
					  else
					  {
						MainActivity.ShowInfo(MSPlayer.this, getString(R.string.app_operation_err));
					  }
                  break;
                }
  	      }
        });
        // showDialog asks onCreateDialog for this id only the first time; afterwards the Activity
        // keeps and reuses the dialog it got then.
        showDialog(CONTEXT_MENU_SUB);
        }


    //Show Main CONTEXT DIALOG MENU
	@Override
	protected Dialog onCreateDialog(int id)
	{
	 Dialog dialog = null;

	    switch (id)
	    {
	    case CONTEXT_MENU_SUB:
	      // With no menu built yet, null is returned and no dialog is shown.
	      if(iconContextMenu != null)
	      dialog = iconContextMenu.createMenu(null);
	      break;
	    default:
	      break;
	    }

	    return dialog;
	}


    // BACK BUTTON Click
   @Override
   public void onBackPressed()
   {
      // While playing, the user chooses: the negative button leaves playback running in the
      // background, and the positive one stops everything.
      if(AudioStreamPlayer.AudioPlay)
      {
          new AlertDialog.Builder(MSPlayer.this)
          .setIcon(R.drawable.network)
          .setTitle(R.string.pl_input_5)
          .setCancelable(false)
          .setMessage(R.string.pl_input_6)
          .setNegativeButton(R.string.app_exit_n, new DialogInterface.OnClickListener()
          {
             public void onClick(DialogInterface dialog, int which)
             {
                 finish();
                 // Restored is set on both exit paths of this screen, here and in
                 // CloseThisActivity.
                 MainActivity.Restored = true;
             }
           })
          .setPositiveButton(R.string.app_exit_y, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              CloseThisActivity();
            }
          })
	      .show();
      }
      else
      {
         CloseThisActivity();
      }
	}

	
	/** @CREATE PLAYER NOTIFY */
    public static void CreatePlayerNotify(Context c)
    {
        //*************************************************************

        Intent intent = new Intent(c, MSPlayer.class);
        // Tapping the notification opens a new MSPlayer, which finds AudioPlay set and reattaches
        // to the playback.
        PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent, 0);

        notification = new Notification(R.drawable.btn_play,
        c.getString(R.string.app_player_not_title), System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        RemoteViews contentView = new RemoteViews(c.getPackageName(),
            R.layout.player_not);
        notification.contentView = contentView;
        notification.contentIntent = pendingIntent;
        //-----------------------------------------------------
        notification.contentView.setImageViewResource(R.id.network, R.drawable.network);
        // Placeholder texts stay until the refresher thread writes the real title and artist.
        notification.contentView.setTextViewText(R.id.player_not_title, c.getString(R.string.app_unknown));
        notification.contentView.setTextViewText(R.id.player_not_artist, c.getString(R.string.app_unknown));
        //-----------------------------------------------------

        // Create Notify
        notificationManager = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every post uses the same id, so each notify replaces the notification on screen instead
        // of adding a new one.
        notificationManager.notify(4242, notification);

        //------------------------------------------------------------

        // Refresh the title and artist every 600 ms
        final Context ct = c;
        // Title and artist are read once before the loop; the loop only re-posts them. It returns
        // early when the metadata is null, and ends when interrupted: a new call replaces it, and
        // closing the player ends it.
        if (notify_refresher != null) notify_refresher.interrupt();
        // Reads the tags of whatever Audio_File_Name holds when the thread starts, not when
        // CreatePlayerNotify was called.
        Thread player_play = new Thread() {
            public void run() {
            	MetaData m_data = new MetaData(AudioStreamPlayer.Audio_File_Name);

            	if(m_data.isNull())
            	{
            	  return;
            	}

                String ttl = m_data.getTitle();
                if(ttl == null)
                {
                  ttl = ct.getString(R.string.app_unknown);
                }

                String artist = m_data.getArtist();
                if(artist == null)
                {
                  artist = ct.getString(R.string.app_unknown);
                }
                // Run thread
                while (true) {
                    try {
                        // The sleep is where an interrupt arrives; the resulting
                        // InterruptedException is the only way the loop ends.
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        MainActivity.LogInfo("<MSPlayer:Show notify>",e.getMessage());
                        return;
                    }
                    {
                    	  // The texts are set after posting, so they first appear with the next
                    	  // post, 600 ms later.
                    	  notificationManager.notify(4242, notification);

                          notification.contentView.setTextViewText(R.id.player_not_title, ttl);
                          notification.contentView.setTextViewText(R.id.player_not_artist, artist);

                    }
                }
            }
        };
        notify_refresher = player_play;
        player_play.start();
     //*************************************************************
     }

    /**
     * Stops playback, clears the playing flag, stops the service, finishes the screen, stops the
     * refresher thread and removes all of this app's notifications.
     */
    private void CloseThisActivity()
    {
      if(AudioStreamPlayer.mMedia != null && AudioStreamPlayer.mMedia.isPlaying())
      {
          // The player is stopped and rewound only if it is playing; a paused player is left as it
          // is.
          AudioStreamPlayer.mMedia.stop();
          AudioStreamPlayer.mMedia.seekTo(0);
      }

      // ---------------------
      AudioStreamPlayer.AudioPlay = false;
      // ---------------------

      Intent svcDownload = new Intent(MSPlayer.this, AudioStreamPlayer.class);
      stopService(svcDownload);
      finish();
      if(notify_refresher != null) notify_refresher.interrupt();
      if(notificationManager != null)
      {
          notificationManager.cancelAll();
      }
      MainActivity.Restored = true;
    }


    //++++++++++++++++++++++++ MENU +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    private final int MENU_OPEN_MENU = 1;

    /**
     * The single menu item opens the icon menu with download, copy link and info.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Open Menu
        menu.add(0, MENU_OPEN_MENU, 0, R.string.pl_input_1).setIcon(R.drawable.menu_context);

        //++++++++++++++++++++
        return true;
        //++++++++++++++++++++
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
       // Stays false for unknown ids, so the system can still handle them.
       boolean result = false;

 	   switch(item.getItemId())
 	   {
         case MENU_OPEN_MENU:
              ShowContextMenuDialog();
         result = true;
         break;
 	   }

       //++++++++++++++++++++
       return result;
       //++++++++++++++++++++
    }
    //++++++++++++++++++++++++ MENU +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

}
