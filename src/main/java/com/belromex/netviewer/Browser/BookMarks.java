/*
 * Shows a list of bookmarks stored in shared preferences as indexed title and link strings, with a
 * separate stored counter, and offers per-item and menu actions on them. onCreate loads the
 * counter into the static BookmCount and builds the list. Each later change (delete, import,
 * clear) rewrites the indexed entries, saves the counter and rebuilds the list with UpdateAdapter.
 * Import and clear run on worker threads behind a progress dialog that can't be cancelled, so
 * their messages and adapter updates are posted with runOnUiThread. Export writes titles and links
 * to two line-based files in the app folder, and file import reads them back in pairs by line.
 */
package com.belromex.netviewer.Browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Browser;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belromex.netviewer.Browser.CustomComponents.IconContextMenu;
import com.belromex.netviewer.FileSystem.WorkFiles;
import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An Activity in which the list position of a row equals the stored index of its bookmark, since
 * UpdateAdapter adds entries 0 to BookmCount-1 in order.
 */
public class BookMarks extends Activity {

	/**
	 * Dialog ids for showDialog: 0 is the import progress dialog and 1 the clear progress dialog.
	 */
	private static final int DIALOG1_KEY = 0;	
	private static final int DIALOG1_KEY_2 = 1;
	/**
	 * Row data for the SimpleAdapter, built again on each UpdateAdapter call.
	 */
	private ArrayList<HashMap<String, Object>> BookMarks_MAP;
	ListView listView;
	/**
	 * Caps how many bookmarks a browser import can reach, and sizes the arrays built by the two
	 * export methods.
	 */
	private final int bindex=500;// bookmarks buffer size
	private IconContextMenu iconContextMenu = null;
	/**
	 * Dialog id of the long-click menu, kept apart from 0 and 1 so onCreateDialog can tell the
	 * three dialogs apart.
	 */
	private final int CONTEXT_MENU_BOOKM=2; 
	
	/**
	 * Static copy of the stored counter, read and written by the list, delete, import and clear
	 * code; valid indices run from 0 to BookmCount-1.
	 */
	public static int BookmCount;
	
	/**
	 * Keys into each row map; UpdateAdapter binds them in this order to text1, text2 and img of
	 * the list layout.
	 */
	private final String BOOKNAME = "BookKey_Name";
	private final String BOOKURL = "BookKey_Link";
	private final String IMGKEY="BookKey_Image";
	
	// application menu
	final int MENU_EXPORT =1; 
	/**
	 * Option menu item ids, matched in onOptionsItemSelected.
	 */
	final int MENU_IMPORT =2; 
	final int MENU_CLEAR  =3; 
	final int MENU_ADD    =4; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.bookmarks);
	    // The counter must be loaded before UpdateAdapter, which loops up to it.
	    BookmCount = getBookmarksCounter(this); 
	    // UpdateAdapter also assigns listView, so it has to run before the listeners below are set
	    // on it.
	    UpdateAdapter();		    	
       // click item to go to the bookmark link
	   listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// simple click listener 
	     @Override
	     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	 // The row position is used as the storage index, and the link is loaded in the
	    	 // current tab before this screen closes.
	    	 MainActivity.getTabInterface().thisGetTab().StartLoadFromUrl(getLinkElementFromIndex(BookMarks.this, position));
	    	 finish();
		}
	   });		  
	   // long click: show options menu -> edit, copy link, send, home page, express panel, delete, shortcut
	   listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {		        
       public boolean onItemLongClick(AdapterView<?> adapterView, View view, int idd, long l) {	    	   
    	// The pressed index is kept in a static field of BookMarkEditor, because the menu click
    	// handler below and DeleteThisBookm read it later rather than receiving it.
    	BookMarkEditor.Id=idd;
   		// The menu is rebuilt on each long click. The last argument to addItem is the id passed to
   		// onClick, which differs from the array order for copy and send.
   		iconContextMenu = new IconContextMenu(BookMarks.this, CONTEXT_MENU_BOOKM);	   		
   		String [] arr=getResources().getStringArray(R.array.context_bookm);
   		Resources res = getResources();  
   		iconContextMenu.addItem(res, arr[0], R.drawable.edit, 1);		
   		iconContextMenu.addItem(res, arr[1], R.drawable.copy, 3);
   		iconContextMenu.addItem(res, arr[2], R.drawable.send, 2);
   		iconContextMenu.addItem(res, arr[3], R.drawable.home, 4);
   		iconContextMenu.addItem(res, arr[4], R.drawable.star_history,5);
   		iconContextMenu.addItem(res, arr[5], R.drawable.panel, 6);
   		iconContextMenu.addItem(res, arr[6], R.drawable.link_go, 7);  		
   		iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int menuId) {              
    		 // Context menu ids: 1 edit, 3 copy, 2 send, 4 home page, 5 express panel, 6 delete,
    		 // 7 shortcut.
    		 switch(menuId) {				    		
				case 1 :  EditThisBookm(BookMarkEditor.Id); break;
    			// Copy and send act only when Utils.isEmpty reports the link as not empty;
    			// otherwise the operation error is shown.
    			case 3 :  if(!Utils.isEmpty(getLinkElementFromIndex(BookMarks.this, BookMarkEditor.Id))){
									ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
									clipboard.setText(getLinkElementFromIndex(BookMarks.this, BookMarkEditor.Id));
									MainActivity.ShowInfo(BookMarks.this,getString(R.string.app_copyok));break;}
                                    else MainActivity.ShowInfo(BookMarks.this,getString(R.string.app_operation_err));break;
    			// The link is shared as plain text through ACTION_SEND, so the system picks the
    			// receiving app.
    			case 2 :  if(!Utils.isEmpty(getLinkElementFromIndex(BookMarks.this, BookMarkEditor.Id))){
									Intent sendIntent = new Intent();
									sendIntent.setAction(Intent.ACTION_SEND);
									sendIntent.putExtra(Intent.EXTRA_TEXT, getLinkElementFromIndex(BookMarks.this, BookMarkEditor.Id));
									sendIntent.setType("text/plain");
									startActivity(sendIntent);
									overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);break;}
                                    else MainActivity.ShowInfo(BookMarks.this,getString(R.string.app_operation_err));break;						    
				// Only a non-empty link that Utils.isValidUrl accepts is saved as the default
				// "pref_edit_homepage" preference.
				case 4 :  String url = getLinkElementFromIndex(BookMarks.this, BookMarkEditor.Id);
									if(Utils.isValidUrl(url)&&!Utils.isEmpty(url))
									{                                         
									Utils.PrefWriteDefault(BookMarks.this, "pref_edit_homepage","String",false, getLinkElementFromIndex(BookMarks.this, BookMarkEditor.Id), 0);                                         
									MainActivity.ShowInfo(BookMarks.this,getString(R.string.app_home_set_ok));
									}else MainActivity.ShowInfo(BookMarks.this,getString(R.string.app_operation_err));break;
				// Only a non-empty link that passes Utils.isValidUrl reaches the slot search
				// below.
				case 5 :            String str = getLinkElementFromIndex(BookMarks.this, BookMarkEditor.Id);
									if(Utils.isEmpty(str)||!Utils.isValidUrl(str)){MainActivity.ShowInfo(BookMarks.this,getString(R.string.app_operation_err));break;}
									// The express panel has nine slots, link1 to link9 in
									// ExpressLinks. The link goes into the first empty slot. The
									// break inside the if leaves the for loop, and the full
									// message is shown only when slot 9 is also taken.
									for(int i=1;i<10;i++)
									{  
    							   String t = Utils.PrefReadString(BookMarks.this, "ExpressLinks","link"+Integer.toString(i),"");
                                   if(t.equalsIgnoreCase("EMPTY")||Utils.isEmpty(t)){
								   Utils.PrefWriteString(BookMarks.this, "ExpressLinks","link"+Integer.toString(i), str);
								   MainActivity.ShowInfo(BookMarks.this,getString(R.string.app_add_express));break;}
                                   else if(i==9)MainActivity.ShowInfo(BookMarks.this,getString(R.string.app_exp_full));}break;
								   case 6:  DeleteThisBookm(); break;
								    // The shortcut uses the stored title and link of the pressed
								    // entry.
								    case 7 :   if(!Utils.isEmpty(getLinkElementFromIndex(BookMarks.this, BookMarkEditor.Id))){
								    	String url_ = getLinkElementFromIndex(BookMarks.this, BookMarkEditor.Id);
										String title = getTitleElementFromIndex(BookMarks.this, BookMarkEditor.Id);
										Utils.InstallShortcut(BookMarks.this, url_, title);}
										else MainActivity.ShowInfo(BookMarks.this,getString(R.string.app_operation_err));break;
								   default: break;
									}}});
   		// Returning true consumes the long press, so no plain click follows it.
   		showDialog(CONTEXT_MENU_BOOKM); return true;}}); 
       // With no bookmarks, the empty-list dialog is offered at once so the user can import or
       // close.
       if(BookmCount ==0){ShowInfoDialog(); return;}}
	
	@Override
	public void onResume() { 
	    super.onResume();
	    // The night mode preference is read on each resume, so a change made elsewhere shows when
	    // this screen comes back.
	    final boolean NightMode = Utils.PrefReadDefaultB(this, "pref_night_mode",false);
	    final LinearLayout bg = (LinearLayout)findViewById(R.id.mainl_b);
	    final ListView list_v = (ListView)findViewById(R.id.list);
	    if(NightMode){
		 bg.setBackgroundResource(R.drawable.background_dark);
		 list_v.setBackgroundResource(R.drawable.background_dark);} 
	     else {bg.setBackgroundResource(R.drawable.background_light);list_v.setBackgroundResource(R.drawable.background_light);}}	
	
	/**
	 * Passes the entry to the editor through its static fields with EditThis set to true, then
	 * closes this list; onCreate builds the list again the next time this screen opens.
	 */
	private void EditThisBookm(int Id){
	    BookMarkEditor.EditThis= true;
	    BookMarkEditor.b_title = getTitleElementFromIndex(this, Id);
	    BookMarkEditor.b_url = getLinkElementFromIndex(this, Id);
		Intent act_books_dialog = new Intent(this,BookMarkEditor.class);
		startActivity(act_books_dialog); 
		finish();}
	
	/**
	 * Removes the entry at BookMarkEditor.Id by moving each later entry down one slot and then
	 * lowering the counter. Example: with 3 entries and Id 1, slot 1 takes entry 2 and slot 2
	 * takes what is stored at index 3; the counter drops to 2, so the list shows old entries 0 and
	 * 2.
	 */
	private void DeleteThisBookm(){
		int ind=BookmCount;				
		for(int i=BookMarkEditor.Id;i<BookmCount;i++){
			if(i!=ind){int inn=i+1;// move the next link down
					setTitleElement(this, getTitleElementFromIndex(this, inn), i);
					setLinkElement(this, getLinkElementFromIndex(this, inn), i);}
			else 	{setTitleElement(this, "DELETED", i);// erase link
					setLinkElement(this, "DELETED", i);}}	        
		// The counter is saved after the shift, and the list is rebuilt from the stored entries;
		// an emptied list offers import.
		BookmCount--;		
		setBookmarksCounter(this, BookmCount);
		if(BookmCount <=0)ShowInfoDialog();
		UpdateAdapter();
	}
	
     /**
      * Writes every stored link, one per line, to OmegaBookmarksL.ddm in the app folder, creating
      * the folder if needed. An empty link is written as the app_unknown text, so each line still
      * matches the title at the same index in the titles file.
      */
     private void ExportLinksToFile() {
	        if (WorkFiles.isSDAval()){  
	        	if (WorkFiles.IO_CheckFExists(Utils.app_folder) || WorkFiles.IO_CreateFolder(Utils.app_folder))       		
	             {             
	        	FileOutputStream out;
	        	String filename = Utils.app_folder + "OmegaBookmarksL.ddm";        
	            if (BookmCount>0)
	            try { out = new FileOutputStream(filename);int to=BookmCount;
	        	String [] links = new String[bindex];
	        	for (int i = 0; i != to; i++) {
	                String result=getLinkElementFromIndex(this, i);
				    String empty = getString(R.string.app_unknown);
	                if (!Utils.isEmpty(result)) {links[i] = result;}
      			    else                {links[i]= empty;}
                    links[i] += "\n";
	                }
	            // All lines are built first and written afterwards in index order; any exception
	            // from opening or writing is logged and reported as a save error.
	            for (int i = 0; i != to; i++) {out.write(links[i].getBytes());}
	            out.close();
            MainActivity.ShowInfo(this,getString(R.string.app_filesaved)); }            
	        catch(Exception e){MainActivity.LogInfo("<SaveLinksToFile>", e.getMessage());
	        MainActivity.ShowInfo(this,getString(R.string.app_err_save_file));} 
	        else
	        MainActivity.ShowInfo(this,getString(R.string.app_bookm_empty)); 
	             }}
	        else MainActivity.ShowInfo(this, getString(R.string.app_error_sd));
	    }
     
     /**
      * Works like ExportLinksToFile but writes titles into OmegaBookmarksT.ddm. Line n of both
      * files belongs to the same bookmark, which importFromFile relies on.
      */
     private void ExportTtlsToFile() {
	        if (WorkFiles.isSDAval()){  
	        	if (WorkFiles.IO_CheckFExists(Utils.app_folder) || WorkFiles.IO_CreateFolder(Utils.app_folder))       		
	             {             
	        	FileOutputStream out;
	        	String filename = Utils.app_folder + "OmegaBookmarksT.ddm";        
	            if (BookmCount>0)
	            try { out = new FileOutputStream(filename);int to=BookmCount;
	        	String [] links = new String[bindex];
	        	for (int i = 0; i != to; i++) {
	                String result=getTitleElementFromIndex(this, i);
				    String empty = getString(R.string.app_unknown);
	                if (!Utils.isEmpty(result)) {links[i] = result;}
      			    else                {links[i]= empty;}
                    links[i] += "\n";
	                }
	            for (int i = 0; i != to; i++) {out.write(links[i].getBytes());}
	            out.close();
            MainActivity.ShowInfo(this,getString(R.string.app_filesaved)); }            
	        catch(Exception e){MainActivity.LogInfo("<SaveLinksToFile>", e.getMessage());
	        MainActivity.ShowInfo(this,getString(R.string.app_err_save_file));} 
	        else
	        MainActivity.ShowInfo(this,getString(R.string.app_bookm_empty)); 
	             }}
	        else MainActivity.ShowInfo(this, getString(R.string.app_error_sd));
	    }
     
    /**
     * Runs on the FromFile worker thread, so each message goes through runOnUiThread. Replaces the
     * stored entries from index 0 with pairs read from the two exported files.
     */
    private void importFromFile() {
	        if (WorkFiles.isSDAval()) 
	        {   
	        if (WorkFiles.IO_CheckFExists(Utils.app_folder) || WorkFiles.IO_CreateFolder(Utils.app_folder))  	
	        {                   
	        String filename_t = Utils.app_folder + "OmegaBookmarksT.ddm";
	        String filename_l = Utils.app_folder + "OmegaBookmarksL.ddm";
	        // Both files are required; if either is missing, the message names both paths and
	        // nothing is changed.
	        if(!WorkFiles.IO_CheckFExists(filename_t)||!WorkFiles.IO_CheckFExists(filename_l)) {runOnUiThread( new Runnable(){ public void run() { MainActivity.ShowInfo(BookMarks.this,getString(R.string.app_fileimport_err)+"\n "+filename_l+"\n"+filename_t); }});return;}                        
		    int i=0;
	        try {				
		    BufferedReader rd_t = new BufferedReader(new FileReader(filename_t));
		    BufferedReader rd_l = new BufferedReader(new FileReader(filename_l));
        	String line_t;
        	String line_l;
        	// Counting restarts at zero, so imported pairs overwrite slots from index 0. Stored
        	// entries past the imported count stay in preferences but fall outside the counter.
        	BookmCount=0;
		    // Lines are paired by position, and reading stops at the end of the shorter file: for
		    // example, 5 titles and 3 links give 3 bookmarks. The setters ignore an empty line, so
		    // that slot keeps its previous text.
		    while ((line_t=rd_t.readLine()) !=null) { 
		    	line_l=rd_l.readLine();		    	
		        if (line_l ==null) break;
		    	setTitleElement(this,line_t, i);
		    	setLinkElement(this,line_l, i);
		    	// The counter is saved after each pair, so pairs read before a failure still
		    	// count.
		    	i++;BookmCount++;setBookmarksCounter(this, BookmCount); }
		    rd_t.close();rd_l.close();	
		    } catch (IOException e) { MainActivity.LogInfo("<LoadLinksFromFile>", e.getMessage());
		    runOnUiThread( new Runnable(){ public void run() { MainActivity.ShowInfo(BookMarks.this,getString(R.string.app_fileimport_err)); }});return;}
		    runOnUiThread(new Runnable() { public void run() {MainActivity.ShowInfo(BookMarks.this, getString(R.string.app_fileimport)); }});
	        }} else 
	        runOnUiThread( new Runnable(){ public void run() { MainActivity.ShowInfo(BookMarks.this, getString(R.string.app_error_sd)); }});		    
	    }
  
  /**
   * Worker that waits 400 ms, blanks all entries, rebuilds the list and shows the empty-list
   * dialog, then dismisses the clear progress dialog opened by ShowClearDialog.
   */
  private class ClearDialog extends Thread { public void run() {
	  try {Thread.sleep(400);} catch (Exception e) {}
	  ClearBookmarks(BookMarks.this);UpdateAdapter();runOnUiThread(new Runnable() { public void run() {ShowInfoDialog(); }});
	  HideDialog(DIALOG1_KEY_2);}}
  
  /**
   * Worker for file import; it dismisses the progress dialog with id 0 when done.
   */
  private class FromFile extends Thread { public void run() { 
     try {Thread.sleep(400);} catch (Exception e) {}	
     importFromFile(); UpdateAdapter(); HideDialog(DIALOG1_KEY);}}
  
  /**
   * Worker for browser import; it shares the id 0 progress dialog with file import.
   */
  private class FromAndroid extends Thread { public void run() { 
	 try {Thread.sleep(400);} catch (Exception e) {}
     importBrowserBookmarks(); UpdateAdapter(); HideDialog(DIALOG1_KEY);}}
   
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		menu.add(Menu.NONE, MENU_ADD,   Menu.NONE,R.string.app_add_bookm).setIcon(R.drawable.exp_add);
		menu.add(Menu.NONE, MENU_EXPORT,Menu.NONE,R.string.app_menu_export_b).setIcon(R.drawable.file_save);
		menu.add(Menu.NONE, MENU_IMPORT,Menu.NONE,R.string.app_menu_import_b).setIcon(R.drawable.import_pic);
		menu.add(Menu.NONE, MENU_CLEAR, Menu.NONE,R.string.app_menu_clear_bookmarks).setIcon(R.drawable.remove);		
		return true;		}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {	
		  case MENU_IMPORT :   ShowImportDialog();   break; 		    
		  // Clearing asks for confirmation first, and only the positive button starts the clear
		  // thread.
		  case MENU_CLEAR  :    
		  new AlertDialog.Builder(this) 
		 .setIcon(R.drawable.bookm)
		 .setTitle(getString(R.string.app_menu_clear_bookmarks)+"?")  
		 .setNegativeButton(R.string.app_exit_n, null)
		 .setPositiveButton(R.string.app_exit_y, new DialogInterface.OnClickListener(){                      
		 public void onClick(DialogInterface dialog, int whichButton){ ShowClearDialog();}})
		 .show();
		 break;
		 // Export writes the links file and then the titles file, and each shows its own result
		 // message.
		 case MENU_EXPORT :   ExportLinksToFile();ExportTtlsToFile(); break; 
		 // This screen closes before the editor opens, which is why AddNewBookmark starts the
		 // editor through MainActivity.thisActivity.
		 case MENU_ADD    :   finish();AddNewBookmark();break;		  
		 default : result = false;}		
	return result;	}
			
     /**
      * Offers three paths: import from the system browser, add one bookmark by hand, or import
      * from the exported files.
      */
     private void ShowImportDialog(){
       new AlertDialog.Builder(this) 
	   .setIcon(R.drawable.import_pic)
	   .setTitle(getString(R.string.app_import_b))
	   .setNeutralButton(getString(R.string.app_import_browser), new DialogInterface.OnClickListener() {					
	    @Override
	    public void onClick(DialogInterface dialog, int which) {ShowDialogImportFromBrowser();}})
	   .setNegativeButton(getString(R.string.app_add_bookm), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialogInterface, int i) {finish();AddNewBookmark(); }}) 	  
	   .setPositiveButton(getString(R.string.app_import_file), new DialogInterface.OnClickListener() {					
		@Override
		public void onClick(DialogInterface dialog, int which) {ShowDialogImportFromFile();}})
		.show();
	 }
	  
     /**
      * Each of these shows its progress dialog first, then starts the worker thread that dismisses
      * it when done.
      */
     private void ShowDialogImportFromFile() { showDialog(DIALOG1_KEY); FromFile s = new FromFile(); s.start();}
     private void ShowDialogImportFromBrowser(){ showDialog(DIALOG1_KEY); FromAndroid s = new FromAndroid(); s.start();}
     private void ShowClearDialog(){showDialog(DIALOG1_KEY_2); ClearDialog s = new ClearDialog(); s.start();}
     private void HideDialog(final int ID){dismissDialog(ID);}
	
	/**
	 * Called by showDialog for the three dialog ids. The two progress dialogs are indeterminate
	 * and can't be cancelled, so they stay until their worker dismisses them.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG1_KEY: 
        	ProgressDialog progressDialog = new ProgressDialog(this);
	        progressDialog.setMessage(getString(R.string.app_import_b)+"\n"+getString(R.string.app_dwnld_msg));       	        
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(false);
        dialog = progressDialog; break;
        case CONTEXT_MENU_BOOKM :
		 if (iconContextMenu != null) {dialog = iconContextMenu.createMenu(null); break;}
		 // no context menu built: falls through to the clear progress dialog
        case DIALOG1_KEY_2: 
        	ProgressDialog progressDialog_2 = new ProgressDialog(this); 
        	progressDialog_2.setMessage(getString(R.string.app_menu_clear_bookmarks)+"\n"+getString(R.string.app_dwnld_msg));  
        	progressDialog_2.setIndeterminate(true);
        	progressDialog_2.setCancelable(false);
        dialog = progressDialog_2; break;
   }	return dialog;	}
	
     /**
      * Builds one row per stored index from 0 to BookmCount-1, each with the title, the link and a
      * fixed star icon. The rows are built on the calling thread, which may be a worker, and only
      * setAdapter and the layout animation are posted to the UI thread.
      */
     private void UpdateAdapter(){
	 listView=(ListView)findViewById(R.id.list); 
	 BookMarks_MAP = new ArrayList<HashMap<String, Object>>();	  
	 for(int i=0; i<BookmCount;i++){
	 final String ttl = getTitleElementFromIndex(this,i);
	 final String lnk = getLinkElementFromIndex(this, i);  
	 HashMap<String, Object> hm = new HashMap<String, Object>(); 
	 hm.put(BOOKNAME,  ttl);	
	 hm.put(BOOKURL,   lnk);
	 hm.put(IMGKEY,    R.drawable.star_history);
	 BookMarks_MAP.add(hm);} 
    
 	 final SimpleAdapter adapter = new SimpleAdapter(this,BookMarks_MAP,
     R.layout.list,new String[] {BOOKNAME,BOOKURL,IMGKEY},
     new int[] { R.id.text1, R.id.text2, R.id.img });
 	 runOnUiThread(new Runnable() {
 		  @Override
 		  public void run() {listView.setAdapter(adapter); 
 		  listView.setLayoutAnimation(Utils.getListViewAnimation());}});}
 	 		          							
  /**
   * Appends bookmarks from the system browser's bookmark table, reading the title and url of rows
   * whose bookmark flag is 1. It runs on the FromAndroid worker thread, so its messages go through
   * runOnUiThread.
   */
  private void importBrowserBookmarks(){ int i=0;
  String[] proj = new String[] { Browser.BookmarkColumns.TITLE, Browser.BookmarkColumns.URL }; 
  String sel = Browser.BookmarkColumns.BOOKMARK + " = 1"; // 0 = history, 1 = bookmark  
  Cursor mCur = managedQuery(Browser.BOOKMARKS_URI, proj, sel, null, null);
  startManagingCursor(mCur);
  mCur.moveToFirst();
  String title = "";
  String url = "";    
  // An empty result shows the operation error and stores nothing.
  if (mCur.moveToFirst() && mCur.getCount() >0) {
  // Rows are added after the stored bookmarks, up to bindex (500) in all; the counter is saved
  // after each row.
  BookmCount=getBookmarksCounter(BookMarks.this);
  while (mCur.isAfterLast() == false && BookmCount<bindex)
  { try {title = mCur.getString(mCur.getColumnIndex(Browser.BookmarkColumns.TITLE));
	    url = mCur.getString(mCur.getColumnIndex(Browser.BookmarkColumns.URL));
	    // Title and link go to the same index, BookmCount, so a row whose title or url is empty
	    // leaves that slot's old text in place.
	    setTitleElement(BookMarks.this, title, BookmCount);
	    setLinkElement(BookMarks.this, url, BookmCount);
	    BookmCount++;setBookmarksCounter(BookMarks.this, BookmCount);mCur.moveToNext(); i++;}
        catch (Exception e) {runOnUiThread( new Runnable(){ public void run() { MainActivity.ShowInfo(BookMarks.this, getString(R.string.app_fileimport_err)); }});
        }} runOnUiThread( new Runnable(){ public void run() { MainActivity.ShowInfo(BookMarks.this, getString(R.string.app_fileimport)); }});} 
  else
  runOnUiThread( new Runnable(){ public void run() { MainActivity.ShowInfo(BookMarks.this, getString(R.string.app_operation_err)); }});}
    		          		 
     /**
      * The count is re-read from preferences before the loop, so the loop covers the stored count,
      * not a possibly stale static value. The entries are blanked directly, as the setters skip
      * empty strings.
      */
     public void ClearBookmarks(Context c) {
     BookmCount = getBookmarksCounter(this); int to=BookmCount;
     for(int i=0; i!=to ;i++){Utils.PrefWriteString(c, "Bookm_L", "Index_"+i, "");Utils.PrefWriteString(c, "Bookm_T", "Index_"+i, "");}
     BookmCount = 0;
     setBookmarksCounter(c,BookmCount);}
     						
     /**
      * Dialog for an empty list that can't be cancelled: the import button opens the import
      * choices, and OK closes this screen.
      */
     private void ShowInfoDialog() {
	   new AlertDialog.Builder(this)
	  .setTitle(getString(R.string.menu_bookm))
	  .setMessage(getString(R.string.app_bookm_empty))
	  .setIcon(R.drawable.import_pic)   
	  .setCancelable(false)
	  .setNegativeButton(getString(R.string.app_import_b), new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialoginterface, int i) {ShowImportDialog();}})
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialoginterface, int i) {finish();}})
	  .show();
    }
	
	/**
	 * Reads the stored bookmark count from the "Bookmcounter" preferences, returning 0 when none
	 * has been saved.
	 */
	public static int getBookmarksCounter(Context c) {
		final String name="Bookmcounter";
		final String key="counter";
		return Utils.PrefReadInt(c, name,key,0);
	}
	
	/**
	 * Saves the count under the same name and key that getBookmarksCounter reads.
	 */
	public static void setBookmarksCounter(Context c, int counter) {
		   final String name="Bookmcounter";
		   final String key="counter";
		   Utils.PrefWriteInt(c, name,key,counter);
	}
	
    /**
     * Reads the link at an index from the "Bookm_L" preferences, under the key "Index_" plus the
     * index (for example "Index_3"), and returns an empty string when nothing is stored there.
     */
    public static String getLinkElementFromIndex(final Context c,final int index) {
	  final String name="Bookm_L";
	  final String key="Index_";
	  return Utils.PrefReadString(c, name, key+Integer.toString(index), "");}
	 
    /**
     * Title counterpart of getLinkElementFromIndex, reading "Bookm_T" with the same key scheme and
     * the same empty default.
     */
    public static String getTitleElementFromIndex(final Context c, final int index) {
	  final String name="Bookm_T";
	  final String key="Index_";
	  return Utils.PrefReadString(c, name, key+Integer.toString(index), "");}
		 
    /**
     * Stores a link at an index. An empty element writes nothing, so the previous value at that
     * index stays.
     */
    public static void setLinkElement(Context c, String element, int index) {
	  final String name="Bookm_L";
	  final String key="Index_";
	  if(!Utils.isEmpty(element))
	  Utils.PrefWriteString(c, name, key+Integer.toString(index), element);}
		
    /**
     * Title counterpart of setLinkElement, writing to "Bookm_T" and skipping empty input in the
     * same way.
     */
    public static void setTitleElement(Context c, String element, int index) {
	  final String name="Bookm_T";
	  final String key="Index_";
	  if(!Utils.isEmpty(element))
	  Utils.PrefWriteString(c, name, key+Integer.toString(index), element);}
       
       /**
        * Opens the editor in add mode by clearing its static title and url and setting EditThis to
        * false. The start and the transition go through MainActivity.thisActivity because callers
        * finish this activity first.
        */
       private void AddNewBookmark(){
	   BookMarkEditor.EditThis= false;
	   BookMarkEditor.b_title = "";
	   BookMarkEditor.b_url = "";
	   Intent act_booksm = new Intent(this,BookMarkEditor.class);
	   MainActivity.thisActivity.startActivity(act_booksm); 
	   MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);}
       
       /**
        * Back sets MainActivity.Restored to true before closing this screen.
        */
       @Override 
   	public void onBackPressed(){MainActivity.Restored = true;finish();}
}
