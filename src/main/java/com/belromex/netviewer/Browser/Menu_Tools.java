/*
 * Shows a tools menu that opens the app's other screens. These are a video player for a typed URL,
 * an audio player, bookmarks, history, a data manager, the downloads file manager and extensions.
 * onCreate binds seven buttons, styles them from the night-mode preference and applies the shared
 * font. onClick matches the clicked view by identity, starts the target with a zoom transition and
 * closes the menu. The video branch is the exception: it opens a URL dialog, and the menu closes
 * only when a dialog button leads to finish. Back sets the static MainActivity.Restored flag
 * before closing.
 */
package com.belromex.netviewer.Browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.Players.MSPlayer;
import com.belromex.netviewer.Players.VideoStreamPlayer;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

public class Menu_Tools extends Activity implements View.OnClickListener{
	
	// ---Buttons---
	private Button BAPlayer;
	private Button BVPlayer;   
	private Button BBookm; 
	private Button BDataM;
	private Button BHistory;
	private Button BDownload;
	private Button BExtenstions;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_tools);
		
		// Defaults to false when unset, which selects btn_style over btn_style_night below.
		boolean NightMode = Utils.PrefReadDefaultB(this, "pref_night_mode", false);
		
		
		// ---Create buttons---
		BVPlayer = (Button)findViewById(R.id.ButtonVPlayer);
		BVPlayer.setOnClickListener(this);
		BAPlayer = (Button)findViewById(R.id.ButtonAPlayer);
		BAPlayer.setOnClickListener(this);	
		BBookm = (Button)findViewById(R.id.ButtonBookm);
		BBookm.setOnClickListener(this);
		BHistory = (Button)findViewById(R.id.ButtonHistory);
		BHistory.setOnClickListener(this);	
		BDataM = (Button)findViewById(R.id.ButtonDataM);
		BDataM.setOnClickListener(this);
		BDownload = (Button)findViewById(R.id.ButtonDwn);
		BDownload.setOnClickListener(this);
		BExtenstions = (Button)findViewById(R.id.ButtonExt);
		BExtenstions.setOnClickListener(this);
		
		
		if(NightMode){		
			BVPlayer.setBackgroundResource(R.drawable.btn_style_night);
			BVPlayer.setBackgroundResource(R.drawable.btn_style_night);
			BAPlayer.setBackgroundResource(R.drawable.btn_style_night);
			BBookm.setBackgroundResource(R.drawable.btn_style_night);
			BHistory.setBackgroundResource(R.drawable.btn_style_night);
			BDataM.setBackgroundResource(R.drawable.btn_style_night);
			BDownload.setBackgroundResource(R.drawable.btn_style_night);
			BExtenstions.setBackgroundResource(R.drawable.btn_style_night);
		}
		else{
			BVPlayer.setBackgroundResource(R.drawable.btn_style);
			BVPlayer.setBackgroundResource(R.drawable.btn_style);
			BAPlayer.setBackgroundResource(R.drawable.btn_style);
			BBookm.setBackgroundResource(R.drawable.btn_style);
			BHistory.setBackgroundResource(R.drawable.btn_style);
			BDataM.setBackgroundResource(R.drawable.btn_style);
			BDownload.setBackgroundResource(R.drawable.btn_style);
			BExtenstions.setBackgroundResource(R.drawable.btn_style);
		}
		
		
		
		// ---Main font---
		BVPlayer.setTypeface(Utils.getFont(this));
		BAPlayer.setTypeface(Utils.getFont(this));
		BBookm.setTypeface(Utils.getFont(this));
		BHistory.setTypeface(Utils.getFont(this));
		BDataM.setTypeface(Utils.getFont(this));
		BDownload.setTypeface(Utils.getFont(this));
		BExtenstions.setTypeface(Utils.getFont(this));
	}
	
	
	/**
	 * Each branch tests view identity against a field bound in onCreate, so only one branch runs
	 * per click.
	 */
	public void onClick(View v) {
		
			if(v==BVPlayer) 
				{
				// This branch does not call finish itself, so the menu stays behind the dialog
				// until a button is pressed.
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.pl_input_1);
				alert.setMessage(R.string.pl_input_2);
				// ---Set an EditText view to get user input---
				final EditText input = new EditText(this);
				// The URI variation gives the text field a URL-oriented keyboard.
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
				alert.setView(input);
				alert.setPositiveButton(R.string.app_exit_y, 
				new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) {
				String str = input.getText().toString();
				// When Utils.isValidUrl rejects the text, only an error is shown and finish is not
				// called, so the menu stays open for another try.
				if(Utils.isValidUrl(str)){
				Intent vd = new Intent(Menu_Tools.this, VideoStreamPlayer.class);  
				// The typed URL reaches VideoStreamPlayer under the "video_path" extra.
				vd.putExtra("video_path", str);
				startActivity(vd);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
				}
				else{
				MainActivity.ShowInfo(Menu_Tools.this, getString(R.string.app_operation_err));
				}
				
				} 
				}); 
				alert.setNegativeButton(R.string.app_exit_n, 
				new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 

				// Pressing the negative button closes the whole menu, not just the dialog.
				finish();
				//Canceled.
				} 
				}); 
				
				// Cancelling the dialog without pressing a button runs neither listener, so the
				// menu remains open.
				alert.show();
				}

			if(v==BAPlayer) 
			{
					// The static FileManager.FILE_OPEN is set before MSPlayer starts, so whatever
					// code reads it sees "ES".
					FileManager.FILE_OPEN="ES";
					Intent act_pl = new Intent(Menu_Tools.this, MSPlayer.class);
		    	    startActivity(act_pl);
		    	    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		    	    finish();
		}
			
			if(v==BBookm) 
			{
					Intent act_books = new Intent(Menu_Tools.this, BookMarks.class);
		    	    startActivity(act_books);
		    	    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		    	    finish();
			}
			
			if(v==BHistory) 
			{
					Intent act_history = new Intent(Menu_Tools.this, History.class);
		    	    startActivity(act_history);
		    	    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		    	    finish();
			}
			
			if(v==BDataM) 
			{
					Intent act_data_m = new Intent(Menu_Tools.this, DataManager.class);
		    	    startActivity(act_data_m);
		    	    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		    	    finish();
			}
			
			if(v==BDownload) 
			{
					// Opens the file manager in ACTIVITY_MODE_LOADINGS on the downloads
					// folder. The offline-pages menu item uses ACTIVITY_MODE_OFFLINER instead.
					Utils.startFileManager(this, FileManager.ACTIVITY_MODE_LOADINGS, Utils.app_download);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		    		finish();
			}
			
			if(v==BExtenstions) 
			{
					Intent exten = new Intent(Menu_Tools.this, Extensions.class);
		    	    startActivity(exten);
		    	    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		    	    finish();
			}
				
	}
	
	
	@Override
    public void onBackPressed() {
		// Closing with back marks MainActivity.Restored before finishing.
		MainActivity.Restored=true;
		finish();
    }

}
