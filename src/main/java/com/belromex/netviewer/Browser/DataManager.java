/*
 * Lets the user erase browsing data one kind at a time or all at once. Each of the nine buttons
 * reaches onClick, which opens a non-cancelable confirmation dialog. For file-based data the
 * dialog first shows the current size from WorkFiles, and its positive button deletes the files,
 * disables that button and calls ShowResult. For cookies, cache and form data, confirming only
 * sets the public static flags DeleteCookie, DeleteCache and DeleteFormData, which nothing in this
 * class reads back. Pressing back sets MainActivity.Restored before finishing.
 */
package com.belromex.netviewer.Browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belromex.netviewer.FileSystem.WorkFiles;
import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

import java.io.File;

public class DataManager extends Activity implements View.OnClickListener {
	/**
	 * Set to true when the user confirms cache removal. It is public and static, so it outlives
	 * this activity, and this class never resets it to false.
	 */
	public static boolean DeleteCache=false;
	/**
	 * Set to true by the cookie branch and by remove-all; nothing here deletes cookies directly.
	 */
	public static boolean DeleteCookie=false;
	/**
	 * Set to true by the form-data branch and by remove-all; nothing here deletes form data
	 * directly.
	 */
	public static boolean DeleteFormData=false;
	/**
	 * The buttons are held as fields so onClick can tell the pressed view apart by reference and
	 * the dialog callbacks can disable them afterwards.
	 */
	private Button dwnl;
	private Button all;
	private Button ck;
	private Button cc;
	private Button ffolder;
	private Button h;
	private Button rp;
	private Button lc;
	private Button fdata;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.data_mananger);	
		 
		 // Each id must exist in data_mananger, or the setOnClickListener calls below throw
		 // NullPointerException.
		 lc = (Button)findViewById(R.id.ButtonRemoveLocalStorage);
		 ffolder= (Button)findViewById(R.id.ButtonRemoveFromFolder);
		 rp = (Button)findViewById(R.id.ButtonRemovePages);
		 dwnl = (Button)findViewById(R.id.ButtonRemoveDownl);
		 fdata = (Button)findViewById(R.id.ButtonRemoveForms);
		 ck = (Button)findViewById(R.id.ButtonRemoveCookies);
		 cc = (Button)findViewById(R.id.ButtonRemoveCache);
		 h = (Button)findViewById(R.id.ButtonRemoveHistory);
		 all = (Button)findViewById(R.id.ButtonRemoveAll);
		 
		 // This activity is the single listener for all nine buttons, and onClick branches on
		 // which view was passed in.
		 lc.setOnClickListener(this);
		 ffolder.setOnClickListener(this);
		 rp.setOnClickListener(this);
		 dwnl.setOnClickListener(this);
		 fdata.setOnClickListener(this);
		 ck.setOnClickListener(this);
		 cc.setOnClickListener(this);
		 h.setOnClickListener(this);
		 all.setOnClickListener(this);
		 
		 ck.setTypeface(Utils.getFont(this));
		 cc.setTypeface(Utils.getFont(this));
		 h.setTypeface(Utils.getFont(this));
		 all.setTypeface(Utils.getFont(this));
		 fdata.setTypeface(Utils.getFont(this));
		 ffolder.setTypeface(Utils.getFont(this));
		 dwnl.setTypeface(Utils.getFont(this));
		 rp.setTypeface(Utils.getFont(this));
		 lc.setTypeface(Utils.getFont(this));
		 
		 // The night-mode preference defaults to false, so the light background is used when it
		 // was never set.
		 boolean NightMode = Utils.PrefReadDefaultB(this, "pref_night_mode", false);
		 if(NightMode)
			 ((LinearLayout)findViewById(R.id.main_data_layout)).setBackgroundResource(R.drawable.background_dark);
		 else ((LinearLayout)findViewById(R.id.main_data_layout)).setBackgroundResource(R.drawable.background_light);		 		 
	 }

	 /**
	  * Shared confirmation message shown after every successful removal.
	  */
	 private void ShowResult(){
			MainActivity.ShowInfo(this,getString(R.string.app_removed));
	}
		
	@Override
	public void onClick(View v) {
		// These are independent ifs rather than else-ifs, but v can equal at most one button
		// field, so only one branch runs per click.
		if(v==lc){
			// Local storage is the 'localstorage' entry inside the app folder, built by plain
			// string concatenation, so Utils.app_folder has to end with a path separator.
			String target = Utils.app_folder+"localstorage";
            File sz = new File(target);
            // The size is measured before the dialog opens so the message can tell how much will
            // be freed; getFileSize turns the byte total into the text appended after the
            // app_dlt_sz label.
            long szLong = WorkFiles.getDirSize(sz);
            String sz_s = WorkFiles.getFileSize((szLong));
            // Being non-cancelable, the dialog closes only through its two buttons; the negative
            // button has a null listener and just dismisses it.
            new AlertDialog.Builder(this)
			 .setIcon(R.drawable.remove)
			 .setTitle(getString(R.string.app_remove_lc)+"?")
			 .setMessage(getString(R.string.app_dlt_sz) + sz_s)
			 .setCancelable(false)
			 .setNegativeButton(R.string.app_exit_n, null)
			 .setPositiveButton(R.string.app_exit_y,
				new DialogInterface.OnClickListener(){
			 	public void onClick(DialogInterface dialog, int whichButton) {
			 			// Afterwards the button is disabled so the same removal cannot be
			 			// confirmed twice during this visit to the screen.
			 			WorkFiles.clearLocalStorage(DataManager.this);
			 			lc.setEnabled(false);
			 			ShowResult();
			 	}}).show();
		}
		
		if(v==ffolder){
			// The whole app folder is measured, and that total includes the localstorage subfolder
			// and the ApplicationCache.db file that other branches handle separately.
			String target = Utils.app_folder;
            File sz = new File(target);
            long szLong = WorkFiles.getDirSize(sz);
            String sz_s = WorkFiles.getFileSize((szLong));
            new AlertDialog.Builder(this)
			 .setIcon(R.drawable.rp)
			 .setTitle(getString(R.string.app_remove_ffolder)+"?")
			 .setMessage(getString(R.string.app_dlt_sz) + sz_s)
			 .setCancelable(false)
			 .setNegativeButton(R.string.app_exit_n, null)
			 .setPositiveButton(R.string.app_exit_y,
				new DialogInterface.OnClickListener(){
			 	public void onClick(DialogInterface dialog, int whichButton) {
			 			WorkFiles.DeleteAllFromFolder(Utils.app_folder);
			 			// The scan runs after the delete, so it sees the folder already emptied.
			 			Utils.startScanner(DataManager.this,Utils.app_folder);
			 			ffolder.setEnabled(false);
			 			ShowResult();
			 	}}).show();
		}
		
		if(v==dwnl){
			String target = Utils.app_download;
            File sz = new File(target);
            long szLong = WorkFiles.getDirSize(sz);
            String sz_s = WorkFiles.getFileSize((szLong));
            new AlertDialog.Builder(this)
			 .setIcon(R.drawable.downl)
			 .setTitle(getString(R.string.app_remove_downl)+"?")
			 .setMessage(getString(R.string.app_dlt_sz) + sz_s)
			 .setCancelable(false)
			 .setNegativeButton(R.string.app_exit_n, null)
			 .setPositiveButton(R.string.app_exit_y,
				new DialogInterface.OnClickListener(){
			 		public void onClick(DialogInterface dialog, int whichButton) {
			 			WorkFiles.DeleteAllFromFolder(Utils.app_download);
			 			Utils.startScanner(DataManager.this,Utils.app_folder);
			 			// Besides the files, the saved download links are blanked through
			 			// DownloadM.clearList, so the download list screen shows only empty rows.
			 			DownloadM.clearList(DataManager.this);
			 			dwnl.setEnabled(false);
			 			ShowResult();
			 	}}).show();
		}
		
		// Form data has no size to report, so this dialog has a title but no message.
		if(v==fdata){
			new AlertDialog.Builder(this)
			 .setIcon(R.drawable.f_data)
			 .setTitle(getString(R.string.app_remove_fdata)+"?")
			 .setCancelable(false)
			 .setNegativeButton(R.string.app_exit_n, null)
			 .setPositiveButton(R.string.app_exit_y,
				new DialogInterface.OnClickListener(){
			 	public void onClick(DialogInterface dialog, int whichButton) {
			 			// Only the static flag is set here; no form data is deleted by this class.
			 			DataManager.DeleteFormData = true;
			 			fdata.setEnabled(false);
			 			ShowResult();
			 	}}).show();
		}
		
		// Saved pages live in Utils.app_pages and are measured and cleared the same way as the
		// other folders.
		if(v==rp){
			String target = Utils.app_pages;
            File sz = new File(target);
            long szLong = WorkFiles.getDirSize(sz);
            String sz_s = WorkFiles.getFileSize((szLong));
            new AlertDialog.Builder(this)
			 .setIcon(R.drawable.rp)
			 .setTitle(getString(R.string.app_remove_rp)+"?")
			 .setMessage(getString(R.string.app_dlt_sz) + sz_s)
			 .setCancelable(false)
			 .setNegativeButton(R.string.app_exit_n, null)
			 .setPositiveButton(R.string.app_exit_y,
				new DialogInterface.OnClickListener(){
			 	public void onClick(DialogInterface dialog, int whichButton) {
			 			WorkFiles.DeleteAllFromFolder(Utils.app_pages);
			 			Utils.startScanner(DataManager.this,Utils.app_folder);
			 			rp.setEnabled(false);
			 			ShowResult();
			 	}}).show();
		}
		
		// Like form data, cookies are handled only by setting a flag, so no size is shown.
		if(v==ck){
			new AlertDialog.Builder(this)
			 .setIcon(R.drawable.ck)
			 .setTitle(getString(R.string.app_remove_ck)+"?")
			 .setCancelable(false)
			 .setNegativeButton(R.string.app_exit_n, null)
			 .setPositiveButton(R.string.app_exit_y,
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						DataManager.DeleteCookie = true;
						ck.setEnabled(false);
						ShowResult();
					}}).show();
			}
		
		if(v==cc){
			String target = Utils.app_folder+"ApplicationCache.db";
            File sz = new File(target);
            // The cache is a single database file, so its own length is used instead of
            // getDirSize; File.length() returns 0 when the file does not exist, so the dialog then
            // reports a zero size.
            long szLong = sz.length();
            String sz_s = WorkFiles.getFileSize((szLong));
            new AlertDialog.Builder(this)
			 .setIcon(R.drawable.cc)
			 .setTitle(getString(R.string.app_remove_cc)+"?")
			 .setMessage(getString(R.string.app_dlt_sz) + sz_s)
			 .setCancelable(false)
			 .setNegativeButton(R.string.app_exit_n, null)
			 .setPositiveButton(R.string.app_exit_y,
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						DataManager.DeleteCache = true;
						cc.setEnabled(false);
						ShowResult();
					}}).show();
		}
		
		if(v==h){
			new AlertDialog.Builder(this)
			 .setIcon(R.drawable.h)
			 .setTitle(getString(R.string.app_remove_h)+"?")
			 .setCancelable(false)
			 .setNegativeButton(R.string.app_exit_n, null)
			 .setPositiveButton(R.string.app_exit_y,
				new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							// History is cleared through History.ClearHistory with this activity
							// as context, and no size is computed beforehand.
							History.ClearHistory(DataManager.this);
							ShowResult();
							h.setEnabled(false);
						}}).show();
		}
		
		if(v==all){
			new AlertDialog.Builder(this)
			 .setIcon(R.drawable.remove)
			 .setTitle(R.string.app_sure_all)
			 .setMessage(R.string.app_dlt_all_n)
			 .setCancelable(false)
			 .setNegativeButton(R.string.app_exit_n, null)
			 .setPositiveButton(R.string.app_exit_y,
				new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							// Runs every individual removal in one step: history, the three flags,
							// the app, download, pages and music folders, the download list and
							// local storage. A single media scan of the app folder follows once
							// all deletions are done.
							History.ClearHistory(DataManager.this);
							DataManager.DeleteCache = true;
							DataManager.DeleteFormData = true;
							DataManager.DeleteCookie = true;
							WorkFiles.DeleteAllFromFolder(Utils.app_folder);
							WorkFiles.DeleteAllFromFolder(Utils.app_download);
							DownloadM.clearList(DataManager.this);
							WorkFiles.DeleteAllFromFolder(Utils.app_pages);
							WorkFiles.DeleteAllFromFolder(Utils.app_music);
							WorkFiles.clearLocalStorage(DataManager.this);
							Utils.startScanner(DataManager.this,Utils.app_folder);
							fdata.setEnabled(false);
							ck.setEnabled(false);
							cc.setEnabled(false); 						 
							h.setEnabled(false);
							all.setEnabled(false);
							ShowResult();
						}}).show();
		}
	}
		
	@Override
	public void onBackPressed() {
		// The static Restored flag is set before finishing; each of the four activities here ends
		// with the same two steps.
		MainActivity.Restored = true;
		finish();
	}
}
