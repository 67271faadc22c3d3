/*
 * Shows a small page-action menu on top of the browser, and every button acts on the current tab
 * taken from MainActivity.getTabInterface().thisGetTab(). onCreate binds the six buttons, styles
 * them from the night-mode preference and applies the shared font. onClick then matches the
 * clicked view against those fields and runs one action: reload, toggle the express panel,
 * bookmark, save, go home or open offline pages. Each action closes the menu. Back and the
 * express-panel toggle set the static MainActivity.Restored flag before closing.
 */
package com.belromex.netviewer.Browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;
import com.belromex.netviewer.Tabs.Tab;

public class Menu_Action extends Activity implements View.OnClickListener{
	
	// ---Buttons---
	private Button BARefresh;            
	private Button BAddBookm;
	private Button BExpress;
	private Button BHome;
	private Button BOffline;
	private Button BSave;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_action);
		
		// Defaults to false when the preference has never been stored, which selects the day
		// drawable below.
		boolean NightMode = Utils.PrefReadDefaultB(this, "pref_night_mode", false);
		
		
		// ---Create buttons---
		BARefresh = (Button)findViewById(R.id.ButtonUpdate);
		BARefresh.setOnClickListener(this);
		BAddBookm = (Button)findViewById(R.id.ButtonAAddBookm);
		BAddBookm.setOnClickListener(this);	
		BSave = (Button)findViewById(R.id.ButtonASavePage);
		BSave.setOnClickListener(this);
		BHome = (Button)findViewById(R.id.ButtonAHome);
		BHome.setOnClickListener(this);	
		BOffline = (Button)findViewById(R.id.ButtonAAutonom);
		BOffline.setOnClickListener(this);
		BExpress = (Button)findViewById(R.id.ButtonAPanel);
		BExpress.setOnClickListener(this);
		
		
		if(NightMode){		
			BARefresh.setBackgroundResource(R.drawable.btn_style_night);
			BAddBookm.setBackgroundResource(R.drawable.btn_style_night);
			BSave.setBackgroundResource(R.drawable.btn_style_night);
			BHome.setBackgroundResource(R.drawable.btn_style_night);
			BOffline.setBackgroundResource(R.drawable.btn_style_night);
			BExpress.setBackgroundResource(R.drawable.btn_style_night);
		}
		else{
			BARefresh.setBackgroundResource(R.drawable.btn_style);
			BAddBookm.setBackgroundResource(R.drawable.btn_style);
			BSave.setBackgroundResource(R.drawable.btn_style);
			BHome.setBackgroundResource(R.drawable.btn_style);
			BOffline.setBackgroundResource(R.drawable.btn_style);
			BExpress.setBackgroundResource(R.drawable.btn_style);
		}
		
		
		
		// ---Main font---
		BARefresh.setTypeface(Utils.getFont(this));
		BAddBookm.setTypeface(Utils.getFont(this));
		BSave.setTypeface(Utils.getFont(this));
		BHome.setTypeface(Utils.getFont(this));
		BOffline.setTypeface(Utils.getFont(this));
		BExpress.setTypeface(Utils.getFont(this));
		
    }
	
	
	public void onClick(View v) {
		
		// The branches compare view identity against the fields set in onCreate, so a click
		// matches only one of them.
		if(v==BExpress){
			Tab tab=MainActivity.getTabInterface().thisGetTab(); 
			// The tab's own ExpressPanelShowed flag chooses the direction, so each press reverses
			// the current state.
			if(tab.ExpressPanelShowed){
				tab.HideExpressPanel();
			}
			else{
				tab.ShowExpressPanel();
			}
			MainActivity.Restored=true; //need to update interface
			finish();
		}
		
		if(v==BARefresh){
			// Reload works by passing the tab's current URL back into StartLoadFromUrl.
			MainActivity.getTabInterface().thisGetTab().StartLoadFromUrl(MainActivity.getTabInterface().thisGetTab().getTHISUrl());
			finish();
		}
		
		if(v==BAddBookm){
        	// The launching intent is expected to carry "Title" and "Url" extras, and this branch
        	// reads them from it.
        	Intent i = getIntent();
        	Bundle extras = i.getExtras();
        	// ---Get data---
        	BookMarkEditor.b_title = extras.getString("Title");
        	BookMarkEditor.b_url = extras.getString("Url");  
        	BookMarkEditor.EditThis=false;
        	Intent act_booksm = new Intent(Menu_Action.this, BookMarkEditor.class);
    	    startActivity(act_booksm);
    	    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    	    finish();
		}
		
		if(v==BSave){
			// Saving is skipped while the express panel is showing. A failed save is reported, and
			// the menu closes in every case.
			if(!MainActivity.getTabInterface().thisGetTab().ExpressPanelShowed){  //cancel this operation
				try{
		        String title = MainActivity.getTabInterface().thisGetTab().getTHISTitle();
		        String url = MainActivity.getTabInterface().thisGetTab().getTHISUrl();
		        // The save runs with MainActivity.thisActivity as its context rather than this
		        // short-lived menu.
		        Utils.SavePage(MainActivity.thisActivity, url, title);
				}
				catch(Exception e){
					// Any exception from reading the tab or saving ends up here, and the message
					// is shown with this menu as its context.
					MainActivity.ShowInfo(Menu_Action.this, getString(R.string.app_err_save_file));
				}
				
			}
			finish();
		}
		
		if(v==BHome) 
			{
			// Loads the static MainActivity.HomeURL into the current tab.
			MainActivity.getTabInterface().thisGetTab().StartLoadFromUrl(MainActivity.HomeURL);
			finish();
			}
		
		if(v==BOffline){ 
			// Opens the file manager on the saved-pages folder Utils.app_pages.
			Utils.startFileManager(this, FileManager.ACTIVITY_MODE_OFFLINER, Utils.app_pages);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			finish();
		}
		
		
		
	}
	
	
	@Override
    public void onBackPressed() {
		// Leaving with back marks MainActivity.Restored, as the express-panel toggle does.
		MainActivity.Restored=true;
		finish();
    }

}
