/*
 * Runs a tabbed web browser in one activity. Each tab and its caption button sit in two static
 * lists that share an index, with TabIndex pointing at the newest entry, and the selected tab's
 * view is swapped into a single frame. Lifecycle calls, key presses, menu choices and activity
 * results are all forwarded to the current tab through getTabInterface().thisGetTab(). Leaving the
 * app follows a chain: CloseOnBackPresseProc, then an optional confirmation with cleanup choices,
 * ShowDialogDelete, Close_main, the rate and buy prompts, and finally exit(). exit() keeps polling
 * until the counter MakeClose shows that every cleanup thread has finished.
 */
package com.belromex.netviewer.Tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belromex.netviewer.Browser.CustomComponents.IconContextMenu;
import com.belromex.netviewer.Browser.DataManager;
import com.belromex.netviewer.Browser.Hints;
import com.belromex.netviewer.Browser.History;
import com.belromex.netviewer.FileSystem.WorkFiles;
import com.belromex.netviewer.Impuls.DecadenceCatcher;
import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.Pref;
import com.belromex.netviewer.R;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Static handle set in onCreate, so that static methods such as ShowTabsMenu and closeTab can
	 * show dialogs and finish the activity.
	 */
	public static Activity thisActivity;
	
	/**
	 * Gates exit(): the process is killed only once this exceeds 1. Each unchecked box in the exit
	 * dialog adds 1, and each finished cleanup thread adds 1. For example, with data checked and
	 * files unchecked, the dialog leaves 1 and DeleteDataManager raises it to 2. It is volatile so
	 * the polling Sleep thread sees writes made by the cleanup threads.
	 */
	private volatile int MakeClose = 0;
	
	/**
	 * The tab list and caption list are created once per process and kept in statics. Their
	 * indices must stay in step with each other and with TabIndex.
	 */
	public static  TabInterface tabInterface = null;
	public static TabCaptionInterface tabCaptionInterface = null;
	/**
	 * Replaced each time a menu is about to be shown. onCreateDialog builds the dialog from
	 * whichever menu was stored last.
	 */
	public static IconContextMenu iconContextMenu = null;
	
   	/**
   	 * These are static so the static tab methods can reach the layout. Each onCreate binds them
   	 * again.
   	 */
   	private static LinearLayout tab_main_layout;
   	private static LinearLayout tab_frame;
   	private LinearLayout tab_inn;
   	private ImageButton new_tab;
   	private static HorizontalScrollView horizontalScrollViewTab;
   	private static LinearLayout tab_btn_table;
   	
   	public static boolean ShowTabs = false;
   	
   	/**
   	 * Fallback URL used when reopening a closed tab and no closed-tab URL has been saved.
   	 */
   	public static String HomeURL;
   	/**
   	 * Index of the newest tab, or -1 when there are none, so the tab count is TabIndex + 1.
   	 * addNewTab raises it and closeTab lowers it.
   	 */
   	public static int TabIndex = -1;
   	
   	/**
   	 * Set by Chk_kk_Act, according to whether the package it looks up is installed.
   	 */
   	public static boolean kk_activate = false;
   	
   	/**
   	 * Set to true by every pause.
   	 */
   	public static boolean Restored = false;
   	public static boolean DebugMode = false;
   	
   	/**
   	 * This is an activity request code, so it shares no namespace with the dialog ids below, even
   	 * though CONTEXT_MENU_URL_STR has the same value.
   	 */
   	public static final int VOICE_RECOGNITION_REQUEST_CODE = 2;
   	
   	/**
   	 * Dialog ids passed to showDialog and matched in onCreateDialog.
   	 */
   	public static final int CONTEXT_MENU_URL_STR = 2;
   	public static final int CONTEXT_MENU_WEB = 3;
   	public static final int CONTEXT_MENU_WEB_IMG = 4;
   	public static final int CONTEXT_MENU_WEB_SUB = 5;
   	public static final int CONTEXT_MENU_GEO = 6;
   	public static final int CONTEXT_MENU_PHONE = 7;
   	public static final int CONTEXT_MENU_MAIL = 8;
   	public static final int CONTEXT_MENU_EXPANEL = 9;
   	public static final int CONTEXT_MENU_TABS = 10;
   	
   	public static final int DIALOG1_KEY = 1;
   	
   	/**
   	 * Request code for the file chooser. It does not clash with DIALOG1_KEY because request codes
   	 * and dialog ids are matched in different callbacks.
   	 */
   	public static final int FILECHOOSER_RESULTCODE = 1;
   	
   	/**
   	 * Progress dialog shown while user data and files are deleted. exit() dismisses it before
   	 * finishing.
   	 */
   	private ProgressDialog key_dialog;
   	
   	/**
   	 * Options menu item ids. MENU_EXIT is added only when pref_btn_back is on.
   	 */
   	final int MENU_BACK = 1;
   	final int MENU_FORWARD = 2;
   	final int MENU_ACTIONS = 3;
   	final int MENU_PREF = 4;
   	final int MENU_MENUS = 5;
   	final int MENU_SEARCH = 6;
   	final int MENU_EXIT = 7;
   	
   	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before any of the findViewById calls below.
		setContentView(R.layout.tabm);
		
		thisActivity = this;
		// Crashes are appended to the app folder's log; the next start offers to send it.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof DecadenceCatcher))
			Thread.setDefaultUncaughtExceptionHandler(new DecadenceCatcher(this, true));
		
		Chk_kk_Act(this);
		// Created only when null. onDestroy empties their lists but keeps the objects.
		if (tabCaptionInterface == null) tabCaptionInterface = new TabCaptionInterface();
		if (tabInterface == null) tabInterface = new TabInterface();
    	
		tab_btn_table = (LinearLayout)findViewById(R.id.linear_second);
    	tab_main_layout = (LinearLayout)findViewById(R.id.linear_main);  
    	tab_frame = (LinearLayout)findViewById(R.id.frame_layout);
    	tab_inn = (LinearLayout)findViewById(R.id.linear_inn);
    	horizontalScrollViewTab = (HorizontalScrollView)findViewById(R.id.horizontalScrollViewTab);
    	
    	new_tab = (ImageButton)findViewById(R.id.btn_add_tab);
    	new_tab.setOnClickListener(this);
    	
        // The warning appears only when Utils.getAndroidVer() reports below 9, and only until the
        // user picks the "don't show" button, which stores true under Hints_v2/pref_ver_android.
        boolean ShowVerWarn = Utils.PrefReadBool(this, "Hints_v2", "pref_ver_android", false);
        
        if (!ShowVerWarn){
        	if (Utils.getAndroidVer() < 9) {
        		new AlertDialog.Builder(this)
            	.setTitle(getString(R.string.app_warning))
            	.setIcon(R.drawable.warn)
            	.setMessage(getString(R.string.app_ver_supp))
            	.setCancelable(false)
                .setNegativeButton("OK", null)
                .setPositiveButton(getString(R.string.app_dont_show), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
						Utils.PrefWriteBool(MainActivity.this, "Hints_v2", "pref_ver_android", true);
				}})
                .show();
        	}
        }

        // Every creation opens one fresh tab. The crash report offer comes after it.
        addNewTab(this);
        ShowForceCloseDialog();
	}

	@Override
	public void onClick(View v) {
		// The add-tab button is the only view that has this activity as its click listener.
		if (v == new_tab){
			addNewTab(this);
		}
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
	 * is the only thing that clears the flag.
	 */
	protected void Chk_kk_Act(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo("com.belromex.netviewer.pro", 0);
			kk_activate = true;
		} catch (PackageManager.NameNotFoundException e) {
			kk_activate = false;
		}
	}
	
   	/**
   	 * Returns the list index of the focused caption, which is the index of its tab. If no caption
   	 * before the newest one has focus, it falls back to TabIndex. The size check keeps the loop
   	 * inside the caption list when that list is shorter than TabIndex.
   	 */
   	public static int getFocusedTab(){
   		// Example with TabIndex 2: if caption 1 has focus, this returns 1. If caption 2 has focus,
   		// the loop never tests it, and the fallback still returns 2.
   		for (int i=0;i<TabIndex;i++) {
   			if(i<tabCaptionInterface.getCaptionslist().size() && tabCaptionInterface.getCaptionFromList(i).hasFocus()){
   				return i;
   				}
   			}
   		return TabIndex;
   	}
    
	public static void addNewTab(Context c){
		// Raised first, because setThisTab, addTabToList and the caption id all use the new index.
		// The first tab of a process goes from -1 to 0.
		TabIndex++;
		
		tabInterface.setThisTab(TabIndex);
		
    	Tab TabFactory = new Tab(c);
    	tabInterface.addTabToList(TabIndex, TabFactory);

    	// The caption must be added before setSelectTab, which looks it up by TabIndex.
    	addNewTabBtn(c, c.getString(R.string.app_new_tab));

    	// Clears the frame before the new tab's view goes in.
    	tab_frame.removeAllViews();
    	tab_frame.invalidate();
    	
    	setView(TabFactory.getMainView());
    	
    	setSelectTab(TabIndex);
	}
	
   	/**
   	 * Gives the caption at index focus. getFocusedTab then reads that focus to decide which tab is
   	 * current.
   	 */
   	private static void setSelectTab(int index){
   		// Indices above MAX_TABS are ignored without any error.
   		if (index>TabInterface.MAX_TABS) return;
   		else if (index<0) return;
   		tabCaptionInterface.getCaptionFromList(index).requestFocus();
   	}
    
   	private static void addNewTabBtn(final Context context, String caption){
   		// The caption is 55 pixels high with a 5 pixel left margin. Its width is also held at 160
   		// by the min and max settings below.
   		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  55);
		params.setMargins(5, 0, 0, 0);
    	final Button new_tab_caption = new Button(context);
    	
    	new_tab_caption.setTypeface(Utils.getFont(context));
    	new_tab_caption.setTextColor(Color.WHITE);
    	// Without this, requestFocus would fail in touch mode, and getFocusedTab could not find
    	// the touched caption.
    	new_tab_caption.setFocusableInTouchMode(true);
    	new_tab_caption.setTextSize(12.0f);
    	new_tab_caption.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    	new_tab_caption.setText(caption);
    	// The id is the index at creation. It is not renumbered when earlier tabs close.
    	new_tab_caption.setId(TabIndex);
    	new_tab_caption.setMaxWidth(160);
    	new_tab_caption.setMinWidth(160);
    	new_tab_caption.setBackgroundResource(R.drawable.btn_style_caption);
    	    	
    	// Runs on every touch event. The caption takes focus first, so getFocusedTab can return
    	// its index when the matching tab is made current.
    	new_tab_caption.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
					new_tab_caption.setSelected(true);
		    		new_tab_caption.requestFocus();
		    		
		    		tabInterface.setThisTab(getFocusedTab());
		    		setView(tabInterface.getTabFromList(getFocusedTab()).getMainView());
		    		
					// Returning false lets the button go on processing the touch, which the
					// long-click listener below depends on.
					return false;
			}});
    	
    	new_tab_caption.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ShowTabsMenu(context);
				return true;
			}
		});
    	
    	// The caption is stored at the tab's index and appended to the end of the row. This keeps
    	// list index equal to child index in tab_btn_table, which closeTab relies on when it calls
    	// removeViewAt.
    	tabCaptionInterface.addCaptionToList(TabIndex, new_tab_caption);
    	tab_btn_table.addView(new_tab_caption, params);
   	}
   	
   	public static TabInterface getTabInterface(){
   		return tabInterface;
   	}

   	/**
   	 * Puts one view into the tab frame in place of whatever was there. Any exception is swallowed,
   	 * so on failure the frame is left as the calls before it made it.
   	 */
   	public static void setView(View v){
   		try{
   			tab_frame.removeAllViewsInLayout();
   			tab_frame.removeAllViews();
   			tab_frame.addView(v);
   			tab_main_layout.invalidate();
   		} catch (Exception e){
   			
   		}
   	}
   	
   	/**
   	 * Builds a new four-item menu for the current tab and stores it in iconContextMenu before
   	 * showDialog, because onCreateDialog reads that field. The items are: open the current URL in
   	 * a new tab, refresh, close the current tab, and reopen the last closed tab's URL.
   	 */
   	private static void ShowTabsMenu(final Context context){
		iconContextMenu = new IconContextMenu(thisActivity, CONTEXT_MENU_TABS);
		
		String[] arr = context.getResources().getStringArray(R.array.context_menu_tabs);
		Resources res =  context.getResources();
				
		iconContextMenu.addItem(res, arr[0], R.drawable.tab_copy, 1);
		iconContextMenu.addItem(res, arr[1], R.drawable.refresh, 2);
		iconContextMenu.addItem(res, arr[2], R.drawable.stop, 3);
		iconContextMenu.addItem(res, arr[3], R.drawable.cancel, 4);
		
		iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener(){
			@Override
			public void onClick(int menuId){
				switch(menuId){
				case 1:
					// The URL is read before addNewTab, because afterwards thisGetTab returns the
					// new tab.
					String temp_url = getTabInterface().thisGetTab().getTHISUrl();
					addNewTab(context);
					MainActivity.getTabInterface().thisGetTab().HideExpressPanel();
					MainActivity.getTabInterface().thisGetTab().StartLoadFromUrl(temp_url);
					break;
				case 2:
					tab_frame.invalidate();
					getTabInterface().thisGetTab().Refresh();
					break;
				case 3:
					closeTab(context, getTabInterface().thisTab());
					break;
				case 4:
					// This is the URL that closeTab saved. HomeURL is used when none is stored.
					String url = Utils.PrefReadString(context, "app", "url_closed_tab", HomeURL);
					addNewTab(context);
					tabInterface.getTabFromList(TabIndex).HideExpressPanel();
					tabInterface.getTabFromList(TabIndex).StartLoadFromUrl(url);
				}
			}
		});
		
		thisActivity.showDialog(CONTEXT_MENU_TABS);
	}
   	
   	/**
   	 * With two or more tabs, removes the tab at index and shows the one before it, or the new first
   	 * tab when the first is closed. With only one tab, or none, the whole app closes and the
   	 * process is killed.
   	 */
   	public static void closeTab(Context c, int index){
   		// Runs only for a valid index while at least two tabs exist, since TabIndex > 0 means two
   		// or more.
   		if (index>-1 && TabIndex > 0){
   			// Saved so the tab menu's reopen item can load it again.
   			String last_url = tabInterface.getTabFromList(index).getTHISUrl(); 
   			Utils.PrefWriteString(c, "app", "url_closed_tab", last_url);
   			
   			// Closing index 2 shows index 1. Closing index 0 shows index 0, which after removal
   			// holds the former second tab.
   			int prev_tab = index > 0 ? index-1 : 0;
   			
   			// Both lists lose the same index, so later tabs shift down together with their
   			// captions.
   			tabCaptionInterface.removeCaptionFromList(index);
   			tabInterface.removeTabFromList(index);

   			try{
	   			// The caption's position in the row equals its list index, because addNewTabBtn
	   			// appends captions in index order.
	   			tab_btn_table.removeViewAt(index);
	   			
	   			tab_frame.removeAllViews();
	   		}catch (Exception e){
	   			e.printStackTrace();
	   		}
   			
   			tab_frame.invalidate();
   			tab_btn_table.invalidate();
   			
   			tabInterface.setThisTab(prev_tab);
   			setView(tabInterface.getTabFromList(prev_tab).getMainView());
   			
   			setSelectTab(prev_tab);
   			
   			// Lowered last, so the steps above still work with the count that includes the removed
   			// tab.
   			TabIndex--;
   		}
   		else if (TabIndex == 0 || TabIndex < 0){
   			thisActivity.finish();
   			android.os.Process.killProcess(android.os.Process.myPid());
   		}
   	}
   	
   	/**
   	 * The tab row, add button, scroll view and inner layout are always shown or hidden together.
   	 */
   	private void ShowTabs(){
   		tab_btn_table.setVisibility(LinearLayout.VISIBLE);
   		new_tab.setVisibility(ImageButton.VISIBLE);
   		horizontalScrollViewTab.setVisibility(HorizontalScrollView.VISIBLE);
   		tab_inn.setVisibility(LinearLayout.VISIBLE);
   	}
   	
   	private void HideTabs(){
   		tab_btn_table.setVisibility(LinearLayout.GONE);
   		new_tab.setVisibility(ImageButton.GONE);
   		horizontalScrollViewTab.setVisibility(HorizontalScrollView.GONE);
   		tab_inn.setVisibility(LinearLayout.GONE);
   	}
    
   	private void ShowForceCloseDialog(){
   		// Reads the crash log written by DecadenceCatcher. The dialog appears only when the log is
   		// non-empty and the user has not chosen to hide reports.
   		final String buginfo = DecadenceCatcher
				.ReadCrashLog(this);

		boolean report_hide = Utils.PrefReadBool(this, "app", "hide_report",
				false);
		if (!Utils.isEmpty(buginfo) && report_hide != true) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.app_warning))
					.setMessage(getString(R.string.app_force))
					.setNegativeButton(getString(R.string.app_exit_n), null)
					.setNeutralButton(getString(R.string.app_hide_report),
							new Dialog.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									Utils.PrefWriteBool(MainActivity.this, "app", "hide_report", true);
								}})
					.setPositiveButton(getString(R.string.app_send_report),
							new Dialog.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									// Opens a send chooser with the log as its body text. The
									// neutral button instead stores hide_report so the dialog
									// stops appearing.
									Intent intent = new Intent(Intent.ACTION_SEND);
									intent.setType("plain/text");
									intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "bugreport@mail.example" });
									intent.putExtra(Intent.EXTRA_SUBJECT, "Omega bug report");
									intent.putExtra(Intent.EXTRA_TEXT, buginfo);	
									startActivity(intent);}}).show();}}
    
   	@Override
   	protected Dialog onCreateDialog(int id)
	{ 
	// Every context menu id returns the dialog that iconContextMenu.createMenu builds, so the
	// caller must set iconContextMenu before showDialog.
	Dialog dialog = null;  
	   // a context menu id without a menu falls through to the key dialog
	   switch(id) 
	   { 
	   	  case CONTEXT_MENU_WEB: 
	   		  if (iconContextMenu != null) {
					dialog = (iconContextMenu
							.createMenu(null));
					break;
						}
	   	case CONTEXT_MENU_URL_STR: 
	   		if (iconContextMenu != null) {
				dialog = (iconContextMenu
						.createMenu(null));
				break;
					}
	   	case CONTEXT_MENU_WEB_IMG: 
	   		if (iconContextMenu != null) {
				dialog = (iconContextMenu
						.createMenu(null));
				break;
					}
	   	case CONTEXT_MENU_WEB_SUB: 
	   		if (iconContextMenu != null) {
				dialog = (iconContextMenu
						.createMenu(null));
				break;
					}
	   	case CONTEXT_MENU_GEO: 
	   		if (iconContextMenu != null) {
				dialog = (iconContextMenu
						.createMenu(null));
				break;
					}
	   	case CONTEXT_MENU_PHONE: 
	   		if (iconContextMenu != null) {
				dialog = (iconContextMenu
						.createMenu(null));
				break;
					}
	   	case CONTEXT_MENU_MAIL: 
	   		if (iconContextMenu != null) {
				dialog = (iconContextMenu
						.createMenu(null));
				break;
					}
	   	case CONTEXT_MENU_TABS:
			if (iconContextMenu != null) {
				dialog = (iconContextMenu.createMenu(null));
				break;
			}
	   	case CONTEXT_MENU_EXPANEL: 
	   		if (iconContextMenu != null) {
				dialog = (iconContextMenu
						.createMenu(null));
				break;
					}
	   	case DIALOG1_KEY:
			// Indeterminate, non-cancelable progress dialog shown while cleanup runs. Its button
			// lets the user give up waiting: it dismisses the dialog, finishes the activity and
			// kills the process.
			key_dialog = new ProgressDialog(thisActivity);
			key_dialog.setMessage(getString(R.string.pl_input_5)
					+ "\n" + getString(R.string.pl_input_3));
			key_dialog.setIndeterminate(true);
			key_dialog.setCancelable(false);
			key_dialog.setButton(getString(R.string.app_force_close), new Dialog.OnClickListener() {
				public void onClick(DialogInterface dialoginterface,int i) {
					dismissDialog(DIALOG1_KEY);
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					}
			});
			dialog = key_dialog;
			break;
  		  }
	return dialog; 
	} 
    
    /**
     * Rereads the current tab's settings, runs its user-data cleanup, and restarts WebView timers.
     * WebView.onResume is called only when Utils.getAndroidVer() reports above 10. Launch-intent
     * links are then loaded into the current tab.
     */
    private void Resume_main(){
    	getTabInterface().thisGetTab().ReadSettings();
		
		getTabInterface().thisGetTab().DeleteUserData();
	    getTabInterface().thisGetTab().mWebView.resumeTimers();
	    if (Utils.getAndroidVer() > 10) {getTabInterface().thisGetTab().mWebView.onResume();}
	    
	    TrygetIntent();
	}
    
    /**
     * WebView.pauseTimers applies to every WebView in the process, not only to the current tab.
     */
    private void Pause_main(){
		Restored = true;
		getTabInterface().thisGetTab().mWebView.pauseTimers();
	    if (Utils.getAndroidVer() > 10) {getTabInterface().thisGetTab().mWebView.onPause();}
	}
	
	@Override
	public void onLowMemory(){
	    // freeMemory on the current tab's WebView runs only when Utils.getAndroidVer() reports
	    // above 6.
	    if (Utils.getAndroidVer() > 6) {getTabInterface().thisGetTab().mWebView.freeMemory();}
	}
    
	@Override
	public void onPause() {
		// Pending cookies are synced to storage on pause when the tab keeps cookies. onResume
		// stops the sync again.
		if (getTabInterface().thisGetTab().SaveCookies == true) {
			CookieSyncManager.getInstance().sync();
		}
		Pause_main();
		super.onPause();
	}

	@Override
	public void onStop() {
		// The pause steps run again when the activity leaves the screen.
		Pause_main();
		super.onStop();
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties both lists but keeps the objects and TabIndex, which are static.
		if (getTabInterface() != null){
			getTabInterface().clearTabsList();
			tabCaptionInterface.clearCaptionsList();
		}
		finish();
	}
		
	@Override
	public void onResume() {
		super.onResume();
		if (getTabInterface().thisGetTab().SaveCookies == true) {
			CookieSyncManager.getInstance().stopSync();
		}
		Resume_main();
		// Tab bar visibility is reread on every resume, so a change made in preferences takes
		// effect on return.
		ShowTabs = Utils.PrefReadDefaultB(this, "pref_tabs", false);
		if (ShowTabs == false) {HideTabs();} else {ShowTabs();}
		
		boolean FullScreen = Utils.PrefReadDefaultB(this, "pref_fullscreen", false);
		if (FullScreen == true){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			// Low-profile system UI is requested only when Utils.getAndroidVer() reports above 13.
			if (Utils.getAndroidVer() > 13){
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// When volume scrolling is on, both volume keys are consumed on press and release, but
		// they scroll only on release, by 40 pixels.
		boolean VolumeScroll = Utils.PrefReadDefaultB(this, "pref_v_scroll", false);
		
		if (VolumeScroll == true){
			int action = event.getAction();
			int keyCode = event.getKeyCode();
			
			switch (keyCode) {
		    case KeyEvent.KEYCODE_VOLUME_UP:
		        if (action == KeyEvent.ACTION_UP) {
		        	int X = getTabInterface().thisGetTab().mWebView.getScrollX();
		        	int Y = getTabInterface().thisGetTab().mWebView.getScrollY();
		        	// Example: ScrollY 100 becomes 60. ScrollY 30 would become -10, which fails
		        	// the check, so the page stays where it is.
		        	Y = Y - 40;
		        	if (Y > 0) {
		        		getTabInterface().thisGetTab().mWebView.scrollTo(X, Y);
		        	}
		        }
		        return true;
		    case KeyEvent.KEYCODE_VOLUME_DOWN:
		        if (action == KeyEvent.ACTION_UP) {
		        	int X = getTabInterface().thisGetTab().mWebView.getScrollX();
		        	int Y = getTabInterface().thisGetTab().mWebView.getScrollY();
		        	Y = Y + 40;
		        	getTabInterface().thisGetTab().mWebView.scrollTo(X, Y);
		        }
		        return true;
		    default:
		        // Keys other than the volume keys keep their normal handling.
		        return super.dispatchKeyEvent(event);
		    }
		}
		else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only acts when the current tab is waiting on a file chooser callback. It passes the
		// picked URI, or null on cancel or missing data, and then clears the callback so it is
		// used once.
		if(requestCode==FILECHOOSER_RESULTCODE) {
	           if (null == getTabInterface().thisGetTab().mUploadMessage) {
	                return;
	           }
	           Uri result = data == null || resultCode != RESULT_OK ? null
	                    : data.getData();
	           getTabInterface().thisGetTab().mUploadMessage.onReceiveValue(result);
	           getTabInterface().thisGetTab().mUploadMessage = null;
		}
		else {
			if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
	            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	                String res_string = "";
	                
	                boolean Do = false;
	            	// The Do flag stops after the first match, so only the top recognition result
	            	// reaches the address string, followed by a tab character.
	            	for(String st: matches){
	            		if (!Do) {
	            			res_string += st + "\t";
	            			Do = true;						
	            		}
	            	}
	            	getTabInterface().thisGetTab().setAddressString(res_string);
	            	getTabInterface().thisGetTab().go_to.setImageResource(R.drawable.go);
	            }
	        
	        // Only reached for request codes other than the file chooser.
	        super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
    @Override
    public void onBackPressed()
    {
    	// With pref_btn_back off, Back always goes into the exit flow. With it on and Pref.Changed
    	// not true, Back walks the page history. When no history is left, it shows the express
    	// panel if the start-page preference contains "Express panel".
    	boolean Use_btn_Back = Utils.PrefReadDefaultB(this, "pref_btn_back", false);
    	
    	if (Use_btn_Back == false){
    		CloseOnBackPresseProc();
    	}
    	else {
    		if (Pref.Changed != true){
    			if (getTabInterface().thisGetTab().mWebView.canGoBack()){
    				getTabInterface().thisGetTab().mWebView.goBack();
    			}
    			else {
    				String ShowOnStart = PreferenceManager
    						.getDefaultSharedPreferences(this)
    						.getString("pref_list_load_first", "Express panel");
    				
    				if (ShowOnStart.contains("Express panel")) {
    					getTabInterface().thisGetTab().StopLoading();
    					getTabInterface().thisGetTab().ShowExpressPanel();
    				}
    			}
    		}
    		else {
    			CloseOnBackPresseProc();
    		}
    	}
    }
    
    
    @Override
	public boolean onMenuOpened(int featureId, Menu menu) {
    	// Brings back the tab bar, if enabled, and the address bar, which CloseOnBackPresseProc
    	// may have hidden.
    	ShowTabs = Utils.PrefReadDefaultB(this, "pref_tabs", false);
    	if (ShowTabs == true) {ShowTabs();}
    	
    	getTabInterface().thisGetTab().ShowAddressBar();
    	
    	return true;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
    		menu.add(Menu.NONE, MENU_BACK, Menu.NONE, R.string.app_goback).setIcon(
					R.drawable.previous);
			menu.add(Menu.NONE, MENU_FORWARD, Menu.NONE, R.string.app_gofor).setIcon(
					R.drawable.next);
			menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.app_goto_1).setIcon(
					R.drawable.search);
			menu.add(Menu.NONE, MENU_MENUS, Menu.NONE, R.string.app_menu_main).setIcon(
					R.drawable.menu_content);
			menu.add(Menu.NONE, MENU_ACTIONS, Menu.NONE, R.string.app_menu_action).setIcon(
					R.drawable.menu_context);
			menu.add(Menu.NONE, MENU_PREF, Menu.NONE, R.string.app_pref).setIcon(
					R.drawable.pref);
			
			// The exit item exists only when Back is used for page history, since Back then no
			// longer leads to exit.
			boolean Use_btn_Back = Utils.PrefReadDefaultB(this, "pref_btn_back", false);
			if (Use_btn_Back){
				menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, R.string.pl_input_5).setIcon(
						R.drawable.stop);
			}
			return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
	switch (item.getItemId())
	{
	case MENU_BACK:
			if (getTabInterface().thisGetTab().mWebView.canGoBack()) {getTabInterface().thisGetTab().mWebView.goBack();}
			else  {
				String ShowOnStart = PreferenceManager
						.getDefaultSharedPreferences(this)
						.getString("pref_list_load_first", "Express panel");
				
				if (ShowOnStart.contains("Express panel")) {
					getTabInterface().thisGetTab().StopLoading();
					getTabInterface().thisGetTab().ShowExpressPanel();
				}	
			}
		return true;
	case MENU_FORWARD:	    
		if (getTabInterface().thisGetTab().mWebView.canGoForward()) {getTabInterface().thisGetTab().HideExpressPanel(); getTabInterface().thisGetTab().mWebView.goForward();}
		return true;
	case MENU_ACTIONS:
			getTabInterface().thisGetTab().ShowContextMenu();
		return true;
	case MENU_PREF:
			Hints.N_HINT = 1;
			Intent act_pr = new Intent(MainActivity.this, Pref.class);
			MainActivity.this.startActivity(act_pr);
		return true;
	case MENU_MENUS:	
			getTabInterface().thisGetTab().ShowMainContextMenu();
   		return true; 
   	case MENU_SEARCH:	
   			getTabInterface().thisGetTab().SearchStart();
   		return true;
   	// Clearing AddrStringVisible makes CloseOnBackPresseProc skip the hide-bars stage and go
   	// straight to the exit confirmation.
   	case MENU_EXIT:	
   		if (Pref.Changed != true){
   			getTabInterface().thisGetTab().AddrStringVisible = 0;
   			CloseOnBackPresseProc();
   		}
   		else {
   			CloseOnBackPresseProc();
   			}
   		return true;
	default:
		return false;
	}
    }

	/**
	 * Each call performs one step. If the search bar is open, it closes that bar and stores the
	 * query. Otherwise, a visible address bar is hidden together with the tabs and a hint is
	 * shown. With neither open, the exit confirmation appears, or the app closes at once when
	 * pref_check_exit is off.
	 */
	private void CloseOnBackPresseProc(){
		if (getTabInterface().thisGetTab().SearchVis == 1){
			getTabInterface().thisGetTab().ShowAddressBar();
			// The query is stored under search_res/search before the field is hidden.
			Utils.PrefWriteString(this, "search_res", "search", getTabInterface().thisGetTab().search_field.getText().toString());

			getTabInterface().thisGetTab().search_field.setVisibility(EditText.GONE);
			getTabInterface().thisGetTab().BSearchNext.setVisibility(ImageButton.GONE);
			getTabInterface().thisGetTab().BSearchPrev.setVisibility(ImageButton.GONE);
			getTabInterface().thisGetTab().BSearchHide.setVisibility(ImageButton.GONE);
			getTabInterface().thisGetTab().SearchVis = 0;
			// Exceptions from clearMatches are ignored so the search bar still ends up closed.
			try{
				getTabInterface().thisGetTab().mWebView.clearMatches();
			}catch (Exception e){}
		}

		else{
			boolean Use_btn_Back = Utils.PrefReadDefaultB(this, "pref_btn_back", false);
			// With Back bound to page history, the bar is treated as hidden, so this path leads
			// directly to the exit confirmation.
			if (Use_btn_Back == true){
				getTabInterface().thisGetTab().AddrStringVisible = 0;
			}
			if (getTabInterface().thisGetTab().AddrStringVisible == 1){
				HideTabs();
				getTabInterface().thisGetTab().HideAddressBar();
				ShowInfo(this, getString(R.string.app_exit_help));
			}
			else {
				// The confirmation is on by default.
				boolean CheckExit = Utils.PrefReadDefaultB(this, "pref_check_exit", true);
				if (CheckExit) {
					LayoutInflater factory = LayoutInflater.from(this);
					final View CheckBoxLayout =factory.inflate(R.layout.exitl, null);
					final CheckBox DeleteFiles = (CheckBox) CheckBoxLayout.findViewById(R.id.checkbox_delete_files);
					final CheckBox DeleteData = (CheckBox) CheckBoxLayout.findViewById(R.id.checkbox_delete_data);
					
					DeleteFiles.setTypeface(Utils.getFont(this));
					DeleteData.setTypeface(Utils.getFont(this));

					new AlertDialog.Builder(this)
							.setIcon(R.drawable.network)
							.setTitle(R.string.app_exit)
							.setView(CheckBoxLayout)
							.setCancelable(false)
							.setNegativeButton(getString(R.string.app_exit_n),
									null)
							.setPositiveButton(getString(R.string.app_exit_y),
									new Dialog.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// Example: both boxes checked adds nothing, so exit()
											// waits for both cleanup threads to reach 2. One box
											// checked gives 1, and the single thread supplies the
											// second increment.
											boolean data = false;
											boolean files = false;

											if (DeleteData.isChecked()) {
												data = true;
											} else {
												MakeClose++;
											}

											if (DeleteFiles.isChecked()) {
												files = true;
											} else {
												MakeClose++;
											}

											// With nothing to delete, no thread will ever add to
											// the counter, so it is set to 2 outright.
											if (!DeleteData.isChecked()
													&& !DeleteFiles.isChecked()) {
												MakeClose = 2;
											}

											// Runs even when nothing is checked. The progress
											// dialog is then shown briefly before exit() closes
											// the app.
											ShowDialogDelete(data, files);
										}}).show();}
				else {							
					// No cleanup threads run on this path, so 2 lets exit() close at once.
					MakeClose = 2;
					Close_main();
				}
			}
		}
	}
	
	private void Close_main(){
		showQueryExitDialogs();
	}
	
	/**
	 * Counts exit attempts and picks at most one prompt. The buy prompt appears if it has never
	 * been shown, then the rate prompt if it has never been shown. After that the rate prompt
	 * returns every 10 exits until its button is clicked, and the buy prompt every 20 exits until
	 * clicked. Otherwise the current URL is saved and the app exits.
	 */
	private void showQueryExitDialogs(){
		SharedPreferences prefs_q_ddm = getSharedPreferences("app_query_dialogs", MODE_PRIVATE);
	    SharedPreferences.Editor editor_q_ddm = prefs_q_ddm.edit();
	    int LaunchRate = prefs_q_ddm.getInt("num_launch_rate", 0);
	    int LaunchBuy = prefs_q_ddm.getInt("num_launch_buy", 0);
	    
	    ++LaunchBuy;
	    ++LaunchRate;
	    
	    editor_q_ddm.putInt("num_launch_rate", LaunchRate);
	    editor_q_ddm.putInt("num_launch_buy", LaunchBuy);
	    // The incremented counts are saved now. The write at the end differs from this one only
	    // when a counter was reset.
	    editor_q_ddm.commit();
	    
	    boolean ShowKeyClicked = Utils.PrefReadBool(this, "key", "clicked", false);
	    boolean ShowKeyDialog = Utils.PrefReadBool(this, "key", "key", false);
	    
	    if (!ShowKeyDialog){
	    	showQueryBuy();
	    }
	    else {
	    	boolean RateClicked = Utils.PrefReadBool(this, "rate_bar", "clicked", false);
	    	boolean rate_dialog = Utils.PrefReadBool(this, "rate_bar", "rate", false);
	    	
	    	if (!rate_dialog){
	    		showQueryRate();
	    	}
	    	else {
	    		// Example: on the tenth exit with RateClicked false, the counter resets to 0 and
	    		// the prompt shows. The next nine exits skip it.
	    		if (LaunchRate >= 10 && !RateClicked){
	    			LaunchRate = 0;
	    			showQueryRate();
	    		}
	    		else if (LaunchBuy >= 20 && !ShowKeyClicked){
	    			LaunchBuy = 0;
	    			showQueryBuy();
	    		}
	    		else {
	    			// The current URL is saved as the last one seen before closing.
	    			getTabInterface().thisGetTab().setLastSeansUrl(getTabInterface().thisGetTab().getTHISUrl());
	    			exit();
	    		}
	    	}
	    }
        
		editor_q_ddm.putInt("num_launch_rate", LaunchRate);
	    editor_q_ddm.putInt("num_launch_buy", LaunchBuy);
	    editor_q_ddm.commit();
	}
	
	/**
	 * Both buttons end in exit(). The rate button also stores rate_bar/clicked, which stops the
	 * periodic prompt, and opens the store link.
	 */
	private void showQueryRate(){
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
        mAlertDialog.setIcon(R.drawable.network_mini);
        mAlertDialog.setCancelable(false);
        mAlertDialog.setTitle(getString(R.string.app_rate));
        mAlertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialogInterface, int i) {
              getTabInterface().thisGetTab().setLastSeansUrl(getTabInterface().thisGetTab().getTHISUrl());
              exit();
        }});

        mAlertDialog.setPositiveButton(R.string.app_rate, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
         			Utils.PrefWriteBool(MainActivity.this, "rate_bar", "clicked", true);
         			Utils.OpenStoreLink(MainActivity.this, "market://details?id=com.belromex.netviewer");
         			getTabInterface().thisGetTab().setLastSeansUrl(getTabInterface().thisGetTab().getTHISUrl());
              exit();
        }});
        mAlertDialog.show();
        
        // Marked as shown right after display, so the first-time branch in showQueryExitDialogs
        // runs only once.
        Utils.PrefWriteBool(this, "rate_bar", "rate", true);
        
		
	}
	
	/**
	 * Offers the store page of another package. The neutral and yes buttons set key/clicked so the
	 * periodic prompt stops. key/key is set after display, so the first-time branch runs only
	 * once.
	 */
	private void showQueryBuy(){
    	new AlertDialog.Builder(this)
    	.setTitle(getString(R.string.app_buy_key))
    	.setMessage(getString(R.string.app_query_buy))
    	.setIcon(getResources().getDrawable(R.drawable.network))
    	.setCancelable(false)
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialogInterface, int i) {
			 Utils.PrefWriteBool(MainActivity.this, "key", "clicked", false);}})
		.setNeutralButton(getString(R.string.app_hide_report),
				new Dialog.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						Utils.PrefWriteBool(MainActivity.this, "key", "clicked", true);
						exit();}})
        .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            	exit();}})
        .setPositiveButton(android.R.string.yes, new Dialog.OnClickListener() {
        	public void onClick(DialogInterface dialoginterface, int i) {
        		Utils.PrefWriteBool(MainActivity.this, "key", "clicked", true);
        		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belromex.netviewer.pro")));
        		exit();}}).show();
    	
    	Utils.PrefWriteBool(this, "key", "key", true);
    }
	
	/**
	 * Closes only when MakeClose exceeds 1. Otherwise it starts a Sleep thread that calls this
	 * method again after 250 ms, so it keeps polling until the cleanup threads have each added
	 * their increment.
	 */
	private void exit(){
		if (MakeClose > 1){
			// key_dialog exists only if DIALOG1_KEY was shown, so its dialog is dismissed before
			// the process is killed.
			if (key_dialog != null) {
				dismissDialog(DIALOG1_KEY);
			}
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else {
			Sleep sl = new Sleep();
			sl.start();
		}
	}
	
	/**
	 * One 250 ms wait followed by another exit() check. A thrown interruption only shortens the
	 * wait.
	 */
	private class Sleep extends Thread
    {
      @Override
      public void run()
      {
        try
        {
            Thread.sleep(250);
        }
        catch(Exception e) { }
        
        exit();
      }
    }
	
	/**
	 * The progress dialog is requested before the threads start. Close_main then starts the
	 * prompts and the exit() polling while the threads run.
	 */
	private void ShowDialogDelete(boolean data, boolean files){
		DeleteFilesManager df; 
		DeleteDataManager dm;
		
		showDialog(DIALOG1_KEY);
		
		if (data){
			dm = new DeleteDataManager();
			dm.start();
		}
		if (files){
		df = new DeleteFilesManager();
		df.start();
		}
		
		Close_main();
	}
	
	/**
	 * Loads a URL or search carried by the launch intent, on the first resume only. Returns true
	 * when a view or search action was handled.
	 */
	private boolean TrygetIntent(){
		String link;	
		Intent mIntent = getIntent();
		// Handled once: the resumes that follow find a blank intent.
		setIntent(new Intent());
		// A LINK_SHORTCUT extra is loaded first. A view action in the same intent then loads its
		// own link, and the tab's last StartLoadFromUrl call takes effect.
		if (mIntent != null) {
			Bundle extras = mIntent.getExtras();
			if (extras != null) {		
				String linkt = extras.getString("LINK_SHORTCUT");
				if (!Utils.isEmpty(linkt)) {
					getTabInterface().thisGetTab().HideExpressPanel();
					getTabInterface().thisGetTab().StartLoadFromUrl(linkt);
				}
			}
			
			if(Intent.ACTION_VIEW.equals(mIntent.getAction())
					|| Intent.ACTION_VIEW.equals(mIntent.getAction())) {
				getTabInterface().thisGetTab().HideExpressPanel();
				Uri mUri = mIntent.getData();
				link = mUri.toString();
				
				if (!link.startsWith("http://") || link.startsWith("https://")) {
					if (link.startsWith(Utils.SD_CARD)) link = "file:///" + link;
					if (link.startsWith("www.") || link.contains(".com") || link.contains(".net")){
						if (!Utils.isValidUrl(link)){
							link = "http://" + link;
						}
					}
				}
				
				getTabInterface().thisGetTab().HideExpressPanel();
				getTabInterface().thisGetTab().StartLoadFromUrl(link);
				
				return true;
			}
			
			else if(Intent.ACTION_SEARCH.equals(mIntent.getAction())
					|| Intent.ACTION_SEARCH_LONG_PRESS.equals(mIntent.getAction())
					|| MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(mIntent.getAction())
					|| Intent.ACTION_WEB_SEARCH.equals(mIntent.getAction())) {
				getTabInterface().thisGetTab().HideExpressPanel();
				// Uri.encode percent-encodes the query, so "a b" is sent as "a%20b".
				String query = mIntent.getStringExtra(SearchManager.QUERY);
				getTabInterface().thisGetTab().StartLoadFromUrl(
						"http://google.com/search?q=" + Uri.encode(query));
				return true;
			}
		}
		return false;
	}
	
    /**
     * Shows a long toast. It is static so tab code can call it with any Context.
     */
    public static void ShowInfo(Context c, String text){
 	   Toast toast = Toast.makeText(c, text, Toast.LENGTH_LONG);
 	toast.show();
 	   }
    
    /**
     * Logs only when DebugMode is on and both strings are non-null. The tag and text are wrapped
     * in [!] markers so they stand out in the log.
     */
    public static void LogInfo(String place, String text){
 	   if (DebugMode && place != null && text !=null){
 		   Log.v("[!]"+place, text+"[!]");
 	   }
 	   }
    
    /**
     * Waits 250 ms, then clears local storage, deletes everything in the app folder, and starts a
     * media scan of that folder.
     */
    private class DeleteFilesManager extends Thread
    {
      @Override
      public void run()
      {
        try
        {
            Thread.sleep(250);
        }
        catch(Exception e) { }
        
        WorkFiles.clearLocalStorage(MainActivity.this);
        WorkFiles.DeleteAllFromFolder(Utils.app_folder);
        Utils.startScanner(MainActivity.this, Utils.app_folder);
        	
        // Incremented last, so exit() cannot kill the process before the deletion has finished; the
        // lock keeps the other delete thread's increment.
        synchronized (MainActivity.this) { MakeClose++; }
      }
    }
    
    /**
     * Waits 250 ms, then clears history and the current tab's cookies and user data. The three
     * DataManager flags are set first, so they are already in place when DeleteUserData runs.
     */
    private class DeleteDataManager extends Thread
    {
      @Override
      public void run()
      {
        try
        {
            Thread.sleep(250);
        }
        catch(Exception e) { }
         
        DataManager.DeleteCache = true;
        DataManager.DeleteFormData = true;
        DataManager.DeleteCookie = true;
        History.ClearHistory(MainActivity.this);
		getTabInterface().thisGetTab().RemoveCookies();
		getTabInterface().thisGetTab().DeleteUserData();
        // Incremented after all clearing calls, for the same reasons as in DeleteFilesManager.
        synchronized (MainActivity.this) { MakeClose++; }
      }
    }
    
}
