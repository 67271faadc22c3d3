/*
 * Shows the browsing history kept in shared preferences as a newest-first list, with actions on
 * each entry plus import, export and clearing. Entries live under keys Index_0, Index_1 and so on
 * in the History_L (links) and History_T (titles) preference sets, with the entry count under
 * Historycounter/counter and mirrored in the static h_elements_count. List position p maps to
 * stored index h_elements_count - 1 - p. File import, browser import and clearing run on worker
 * threads that first show a progress dialog, then rebuild the adapter and dismiss the dialog by
 * its id. Export writes links and titles to two parallel text files, one entry per line, which
 * file import reads back in step.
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
import android.text.ClipboardManager;
import android.util.Log;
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
 * The static accessors take a Context instead of using the activity fields, so they work without a
 * running History instance.
 */
public class History extends Activity {

	/**
	 * Upper bound on entries: browser import stops at this index, and both exports size their line
	 * arrays with it. An export of more than 400 entries therefore fails inside its try block and
	 * shows the save-error message.
	 */
	public static final int hindex = 400;
	
	/**
	 * Row data for the SimpleAdapter, rebuilt from preferences on each UpdateAdapter call; element
	 * 0 is the newest entry.
	 */
	private ArrayList<HashMap<String, Object>> History_MAP;
	private ListView listView;
	/**
	 * Keys of each row map; UpdateAdapter binds image, title and link in that order to R.id.img,
	 * R.id.text1 and R.id.text2.
	 */
	private final String H_TITLE = "H_TITLE";
	private final String H_LINK = "H_LINK";
	private final String H_IMG = "H_IMG";
	/**
	 * Static copy of the stored entry count, shared by every instance and by the static
	 * ClearHistory. The position-to-index mapping in the click handlers and UpdateAdapter depends
	 * on it, so it must match the stored counter whenever the list is shown. onCreate, both
	 * imports and ClearHistory keep the two in step.
	 */
	public static int h_elements_count = 0;

	/**
	 * Rebuilt on each long click; onCreateDialog turns it into the dialog for CONTEXT_MENU_HISTORY
	 * and returns null while it is still unset.
	 */
	private IconContextMenu iconContextMenu = null;
	/**
	 * Dialog id for the context menu; it must differ from the progress dialog ids DIALOG1_KEY (0)
	 * and DIALOG1_KEY_2 (1), since onCreateDialog switches on all three.
	 */
	private final int CONTEXT_MENU_HISTORY = 2;
	
	/**
	 * Options menu item ids checked in onOptionsItemSelected; the items appear as export, import,
	 * clear because of their add order, not these values.
	 */
	final int MENU_EXPORT = 1;
	final int MENU_CLEAR = 2;
	final int MENU_IMPORT = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
        	setContentView(R.layout.history);
        	// Night mode only picks the layout background here; onResume repeats this for the
        	// layout and the list.
        	boolean NightMode = Utils.PrefReadDefaultB(History.this, "pref_night_mode", false);
        	if (NightMode)
        	{
        		((LinearLayout) findViewById(R.id.mainl)).setBackgroundResource(R.drawable.background_dark);
        	}
        	else
        	{
        		((LinearLayout) findViewById(R.id.mainl)).setBackgroundResource(R.drawable.background_light);
        	}
    	    // The count must be loaded before UpdateAdapter, which builds exactly this many rows.
    	    h_elements_count = getHistoryCounter(History.this);
    	    if (h_elements_count == 0)
    	    {
    	    	// The empty-history dialog cannot be cancelled: OK closes the activity, and the
    	    	// other button leads to import. The list is still built below so the listeners
    	    	// attach.
    	    	ShowInfoDialog();
    	    }
    	    // UpdateAdapter assigns listView, so it must run before the listeners are set on the
    	    // next lines.
    	    UpdateAdapter();
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    		{					
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    			{
    				// Rows are newest first: with 5 entries, position 0 reads index 4 and position
    				// 4 reads index 0.
    				int pl = h_elements_count - 1;
    				// Loads the chosen link in the current tab of MainActivity, then closes the
    				// history screen.
    				MainActivity.getTabInterface().thisGetTab().StartLoadFromUrl(History.getLinkElementFromIndex(History.this, (pl - position)));
    	      			History.this.finish();
    			}
    		});
    		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    		{
    			@Override
    			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, long l) 
    			{
    				// The ids 1 to 5 given to addItem are the values the switch below receives.
    				iconContextMenu = new IconContextMenu(History.this, CONTEXT_MENU_HISTORY);
	                // Labels come from the context_history array by position, so it needs at least
	                // five items.
	                String[] arr = getResources().getStringArray(R.array.context_history);
	                Resources res = getResources();
	                iconContextMenu.addItem(res, arr[0], R.drawable.copy, 1);
	                iconContextMenu.addItem(res, arr[1], R.drawable.send, 2);
	                iconContextMenu.addItem(res, arr[2], R.drawable.home, 3);
	                iconContextMenu.addItem(res, arr[3], R.drawable.panel, 4);
	                iconContextMenu.addItem(res, arr[4], R.drawable.link_go, 5);
	                // Each case derives the stored index again from pos and the current
	                // h_elements_count.
	                iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() 
	                {
	                    @Override
	                    public void onClick(int menuId) 
	                    {
	                        switch (menuId) 
	                        {
	                        	case 1:
	                        	{
	                        		int pl = h_elements_count - 1;
	                        		// Copies the link; an empty stored link shows the operation
	                        		// error instead.
	                        		if (!Utils.isEmpty(History.getLinkElementFromIndex(History.this, (pl - pos))))
	                        		{
	                        			ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
	                        			clipboard.setText(History.getLinkElementFromIndex(History.this, (pl - pos)));
	                        			MainActivity.ShowInfo(History.this, History.this.getString(R.string.app_copyok));
	                        		}
	                        		else
	                        		{
	                        			MainActivity.ShowInfo(History.this, getString(R.string.app_operation_err));
	                        		}	
	                        		break;
	                        	}
	                        	case 2:
	                        	{
	                        		int pl = h_elements_count - 1;
	                        		if (!Utils.isEmpty(History.getLinkElementFromIndex(History.this, (pl - pos))))
	                        		{
	                        			// Shares the link as plain text to an app that handles
	                        			// ACTION_SEND.
	                        			Intent sendIntent = new Intent();
	                        			sendIntent.setAction(Intent.ACTION_SEND);
	                        			sendIntent.putExtra(Intent.EXTRA_TEXT, History.getLinkElementFromIndex(History.this, (pl - pos)));
	                        			sendIntent.setType("text/plain");
	                        			History.this.startActivity(sendIntent);
	                        			History.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	                        		}		
	                        		else
	                        		{
	                        			MainActivity.ShowInfo(History.this, getString(R.string.app_operation_err));
	                        		}
	                        		break;
	                        	}
	                        	case 3:
	                        	{
	                        		int pl = h_elements_count - 1;
	                        		String string = History.getLinkElementFromIndex(History.this, (pl - pos));
	                        		// The homepage is set only for a non-empty link that
	                        		// Utils.isValidUrl accepts; it is written to the default
	                        		// preference pref_edit_homepage.
	                        		if (Utils.isValidUrl(string) && !Utils.isEmpty(string))
	                        		{
	                        			Utils.PrefWriteDefault(History.this, "pref_edit_homepage", "String", false, History.getLinkElementFromIndex(History.this, (pl - pos)), 0);
	                        			MainActivity.ShowInfo(History.this, getString(R.string.app_home_set_ok));
	                        		}
	                        		else
	                        		{
	                        			MainActivity.ShowInfo(History.this, getString(R.string.app_operation_err));
	                        		}
	                        		break;
	                        	}
	                        	case 4:
	                        	{
	                        		int pl = h_elements_count - 1;
	                        		String string = History.getLinkElementFromIndex(History.this, (pl - pos));
	                        		// Same checks as the homepage case before the link goes into
	                        		// an express-link slot.
	                        		if (!Utils.isEmpty(string) && Utils.isValidUrl(string))
	                        		{
	                        			// There are nine express-link slots, link1 to link9. A slot
	                        			// counts as free when it is empty or holds "EMPTY". The
	                        			// link goes into the first free slot, and the full message
	                        			// appears only when slot 9 is also taken.
	                        			for (int i = 1; i < 10; i++)
	                        			{
		                        			String str = Utils.PrefReadString(History.this, "ExpressLinks", "link"+Integer.toString(i), "");
		                        			if (str.equalsIgnoreCase("EMPTY") || Utils.isEmpty(str))
		                        			{
		                        				Utils.PrefWriteString(History.this, "ExpressLinks", "link"+Integer.toString(i), string);
		                        				MainActivity.ShowInfo(History.this, getString(R.string.app_add_express));
		                        				break;
		                        			}
		                        			else
		                        			{
		                        				if (i == 9) MainActivity.ShowInfo(History.this, getString(R.string.app_exp_full));
		                        			}
	                        			}
	                        		}
	                        		else
	                        		{
	                        			MainActivity.ShowInfo(History.this, getString(R.string.app_operation_err));
	                        		}	
	                        		break;
	                        	}
	                        	case 5:
	                        	{
	                        		int pl = h_elements_count - 1;
	                        		// Passes link and title to Utils.InstallShortcut; an empty
	                        		// link skips it without any message.
	                        		if (!Utils.isEmpty(History.getLinkElementFromIndex(History.this, (pl - pos))))
	                        		{
	                        			String url = History.getLinkElementFromIndex(History.this, (pl - pos));
	                        			String title = History.getTitleElementFromIndex(History.this, (pl - pos));
	                        			Utils.InstallShortcut(History.this, url, title);
	                        		}
	                        		break;
	                        	}
	                        }
	                    }
	                });
	                // onCreateDialog builds this dialog from iconContextMenu.
	                History.this.showDialog(CONTEXT_MENU_HISTORY);
	                return true;
    		    }
    		});
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    // Applied again on every resume so that a night-mode change made while this screen was in
	    // the background shows on return.
	    boolean NightMode = Utils.PrefReadDefaultB(History.this, "pref_night_mode", false);
	    LinearLayout bg = (LinearLayout)findViewById(R.id.mainl);
	    ListView list_v = (ListView)findViewById(R.id.list);
	    if (NightMode)
    	{
	    	bg.setBackgroundResource(R.drawable.background_dark);
	    	list_v.setBackgroundResource(R.drawable.background_dark);
    	}
    	else
    	{
    		bg.setBackgroundResource(R.drawable.background_light);
    		list_v.setBackgroundResource(R.drawable.background_light);
    	}
	}
	
	/**
	 * Stored count of entries, 0 when none has been written yet.
	 */
	public static int getHistoryCounter(Context c) 
	{
		return Utils.PrefReadInt(c, "Historycounter", "counter", 0);
    }
	
	public static void setHistoryCounter(Context c, int counter) 
	{
		Utils.PrefWriteInt(c, "Historycounter", "counter", counter);
	}
	
	/**
	 * Link at a stored index, or "" when that index was never written or was cleared.
	 */
	public static String getLinkElementFromIndex(Context c, int index) 
	{
		return Utils.PrefReadString(c, "History_L", "Index_" + Integer.toString(index), "");
	}
	
	/**
	 * Reads the History_D set, which no method here writes, and logs each read at verbose level.
	 */
	public static String getDataElementFromIndex(Context c, int index) 
	{

		String element = "";

		element = Utils.PrefReadString(c, "History_D", "Index_" + Integer.toString(index), element);
		
		Log.v("Read DATE", "Element: " + element + " Num: " + Integer.toString(index));

		return element;
	}
	
	public static String getTitleElementFromIndex(Context c, int index) 
	{
		return Utils.PrefReadString(c, "History_T", "Index_" + Integer.toString(index), "");
	}
	
	/**
	 * Writes only the link; callers keep the counter in step through setHistoryCounter.
	 */
	public static void setLinkElement(Context c, String element, int index) 
	{
		Utils.PrefWriteString(c, "History_L", "Index_" + Integer.toString(index), element);
	}
	
	public static void setTitleElement(Context c, String element, int index) 
	{
		Utils.PrefWriteString(c, "History_T", "Index_" + Integer.toString(index), element);
	}

	/**
	 * Runs on the FromFile worker thread, so every message goes through runOnUiThread. Both folder
	 * branches do the same read; the missing-folder branch first creates the app folder and stops
	 * with an error message if that fails.
	 */
	private void importFromFile() 
	{
		if (WorkFiles.isSDAval()) 
		{
			if (!WorkFiles.IO_CheckFExists(Utils.app_folder)) 
			{
			    if (!WorkFiles.IO_CreateFolder(Utils.app_folder))
			    {
			        runOnUiThread(new Runnable() 
					{
			            public void run() {
			            	MainActivity.ShowInfo(History.this, History.this.getString(R.string.app_fileimport_err));
			            }
			        });	    	
			    }
			    else
			    {
			    		
			    	// These are the file names ExportTtlsToFile and ExportLinksToFile write.
			    	final String filename_t = Utils.app_folder + "OmegaHistoryTtls.ddm";
			    	final String filename_l = Utils.app_folder + "OmegaHistoryLinks.ddm";
			        if (WorkFiles.IO_CheckFExists(filename_t) && WorkFiles.IO_CheckFExists(filename_l)) 
			        {
			            try 
			            {
			                BufferedReader rd_t = new BufferedReader(new FileReader(filename_t));
			                BufferedReader rd_l = new BufferedReader(new FileReader(filename_l));
			                String line_t = null;
			                String line_l = null;
			                int i = 0;
			    			// Import replaces history from index 0; entries past the new count
			    			// stay in preferences but fall outside h_elements_count.
			    			h_elements_count = 0;
			                // Line i of each file becomes entry i. The loop ends when either file
			                // runs out; if the titles file is longer, one extra title line is read
			                // and dropped. Example: 3 titles and 2 links give 2 entries.
			                while ((line_t = rd_t.readLine()) != null && (line_l = rd_l.readLine()) != null) 
			                {
			                   	setTitleElement(History.this, line_t, i);
		                   		setLinkElement(History.this, line_l, i);
			                   	h_elements_count++;
			                	i++;
			                }
			                rd_t.close();
			                rd_l.close();
			                // The counter is saved only after the loop finishes. An IOException
			                // skips this, leaving h_elements_count at the number of lines read so
			                // far while the stored counter keeps its old value.
			                setHistoryCounter(History.this, h_elements_count);
			            } 
			            catch (IOException e) 
			            {
			            	MainActivity.LogInfo("<LoadFromFile>", e.getMessage());
			            }
			            // Posted after the try block, so it also appears after a caught
			            // IOException.
			            runOnUiThread(new Runnable() 
						{
			            	public void run() 
			            	{
			            		MainActivity.ShowInfo(History.this, History.this.getString(R.string.app_fileimport));
			            	}
			            });	  	
			        }
			        else
			        {
			        	runOnUiThread(new Runnable() 
						{
			            	public void run() {
			            		MainActivity.ShowInfo(History.this, History.this.getString(R.string.app_fileimport_err) + "\n " + filename_l + "\n" + filename_t);
			            	}
			            });	             	
			        }
			    }
			}
			else
			{
			    	final String filename_t = Utils.app_folder + "OmegaHistoryTtls.ddm";
			    	final String filename_l = Utils.app_folder + "OmegaHistoryLinks.ddm";
			        if (WorkFiles.IO_CheckFExists(filename_t) && WorkFiles.IO_CheckFExists(filename_l)) 
			        {
			            try 
			            {
			                BufferedReader rd_t = new BufferedReader(new FileReader(filename_t));
			                BufferedReader rd_l = new BufferedReader(new FileReader(filename_l));
			                String line_t = null;
			                String line_l = null;
			                int i = 0;
			                h_elements_count = 0;
			                while ((line_t = rd_t.readLine()) != null && (line_l = rd_l.readLine()) != null) 
			                {
			                	setTitleElement(History.this, line_t, i);
		                  		setLinkElement(History.this, line_l, i);
			                   	h_elements_count++;
			                	i++;
			                }
			                rd_t.close();
			                rd_l.close();
			                setHistoryCounter(History.this, h_elements_count);
			            } 
			            catch (IOException e) 
			            {
			            	MainActivity.LogInfo("<LoadFromFile>", e.getMessage());
			            }
			            runOnUiThread(new Runnable() 
						{
			            	public void run() 
			            	{
			            		MainActivity.ShowInfo(History.this, History.this.getString(R.string.app_fileimport));
			            	}
			            });	
			        }
			        else
			        {
			        	runOnUiThread(new Runnable() 
						{
			            	public void run() 
			            	{
			            		MainActivity.ShowInfo(History.this, History.this.getString(R.string.app_fileimport_err) + "\n " + filename_l + "\n" + filename_t);
			            	}
			            });	           	
			        }		
			}
		}
		else
		{
			runOnUiThread(new Runnable() 
		    {
		        public void run() 
		        {
		        	MainActivity.ShowInfo(History.this, History.this.getString(R.string.app_error_sd));
		        }
		    });	
		}
	}
	
	/**
	 * Runs on the UI thread from the options menu, so it calls ShowInfo directly. Writes one title
	 * per line to OmegaHistoryTtls.ddm in the app folder, creating the folder first when needed;
	 * if creation fails nothing is written or shown.
	 */
	private void ExportTtlsToFile() 
	{
		if (WorkFiles.isSDAval()) 
		{		
			if (!WorkFiles.IO_CheckFExists(Utils.app_folder)) 
			{
			    if (!WorkFiles.IO_CreateFolder(Utils.app_folder))
			    {
			    	
			    }
			    else
			    {
			    	String filename = Utils.app_folder + "OmegaHistoryTtls.ddm";	    		
			    	if (h_elements_count > 0)
			    	{
				    	try 
						{
							FileOutputStream out = new FileOutputStream(filename);
							int to = h_elements_count;
							
							// All lines are built before any is written; the array has hindex
							// slots.
							String[] ttls = new String[hindex];

							for (int i = 0; i != to; i++) 
							{
								String result = getTitleElementFromIndex(History.this, i); 
								String empty = getString(R.string.app_unknown);
								// Empty titles become the app_unknown text so every entry still
								// takes exactly one line. This keeps the file aligned line by line
								// with the links file that importFromFile pairs it with.
								if (!Utils.isEmpty(result)) ttls[i] = result;
								else ttls[i] = empty;
								ttls[i] = ttls[i] + "\n";
							}
							
							for (int i = 0; i != to; i++) 
							{
								// getBytes uses the platform default charset, the same one
								// FileReader uses when importFromFile reads the file back.
								byte[] av = ttls[i].getBytes();
								out.write(av);
							}
							MainActivity.ShowInfo(History.this, getString(R.string.app_filesaved));
						} 
						catch (Exception e) 
						{
							MainActivity.LogInfo("<SaveTtlsToFile>", e.getMessage());
							MainActivity.ShowInfo(History.this, getString(R.string.app_err_save_file));
						}
			    	}
			    	else
			    	{
			    		MainActivity.ShowInfo(History.this, getString(R.string.app_hist_empty));
			    	}
			    		
			    }
			}
			else
			{
			    	String filename = Utils.app_folder + "OmegaHistoryTtls.ddm";	    		
			    	if (h_elements_count > 0)
			    	{
				    	try 
						{
							FileOutputStream out = new FileOutputStream(filename);
							int to = h_elements_count;
							
							String[] ttls = new String[hindex];

							for (int i = 0; i != to; i++) 
							{
								String result = getTitleElementFromIndex(History.this, i); 
								String empty = getString(R.string.app_unknown);
								if (!Utils.isEmpty(result)) ttls[i] = result;
								else ttls[i] = empty;
								ttls[i] = ttls[i] + "\n";
							}
							
							for (int i = 0; i != to; i++) 
							{
								byte[] av = ttls[i].getBytes();
								out.write(av);
							}
							MainActivity.ShowInfo(History.this, getString(R.string.app_filesaved));
						} 
						catch (Exception e) 
						{
							MainActivity.LogInfo("<SaveTtlsToFile>", e.getMessage());
							MainActivity.ShowInfo(History.this, getString(R.string.app_err_save_file));
						}
			    	}
			    	else
			    	{
				    	MainActivity.ShowInfo(History.this, getString(R.string.app_hist_empty));
			    	}
			}
		}
		else
		{
			MainActivity.ShowInfo(History.this, getString(R.string.app_error_sd));
		}
	}
	
	/**
	 * Same steps as ExportTtlsToFile, but for links, written to OmegaHistoryLinks.ddm.
	 */
	private void ExportLinksToFile() 
	{
		if (WorkFiles.isSDAval()) 
		{		
			if (!WorkFiles.IO_CheckFExists(Utils.app_folder)) 
			{
			    if (!WorkFiles.IO_CreateFolder(Utils.app_folder))
			    {
			    	
			    }
			    else
			    {
			    	String filename = Utils.app_folder + "OmegaHistoryLinks.ddm";	    		
			    	if (h_elements_count > 0)
			    	{
				    	try 
						{
							FileOutputStream out = new FileOutputStream(filename);
							int to = h_elements_count;
							
							String[] links = new String[hindex];

							for (int i = 0; i != to; i++) 
							{
								String result = getLinkElementFromIndex(History.this, i);
								String empty = getString(R.string.app_unknown);
								// The placeholder for empty links keeps the line count equal to
								// that of the titles file.
								if (!Utils.isEmpty(result)) links[i] = result;
								else links[i] = empty;
								links[i] = links[i] + "\n";
							}
							
							for (int i = 0; i != to; i++) 
							{
								byte[] av = links[i].getBytes();
								out.write(av);
							}
							MainActivity.ShowInfo(History.this, getString(R.string.app_filesaved));
						} 
						catch (Exception e) 
						{
							MainActivity.LogInfo("<SaveLinksToFile>", e.getMessage());
							MainActivity.ShowInfo(History.this, getString(R.string.app_err_save_file));
						}
			    	}
			    	else
			    	{
			    		MainActivity.ShowInfo(History.this, getString(R.string.app_hist_empty));
			    	}
			    }
			}
			else
			{
			    	String filename = Utils.app_folder + "OmegaHistoryLinks.ddm";	    		
			    	if (h_elements_count > 0)
			    	{
				    	try 
						{
							FileOutputStream out = new FileOutputStream(filename);
							int to = h_elements_count;
							
							String[] links = new String[hindex];

							for (int i = 0; i != to; i++) 
							{
								String result = getLinkElementFromIndex(History.this, i);
								String empty = getString(R.string.app_unknown);
								if (!Utils.isEmpty(result)) links[i] = result;
								else links[i] = empty;
								links[i] = links[i] + "\n";
							}
							
							for (int i = 0; i != to; i++) 
							{
								byte[] av = links[i].getBytes();
								out.write(av);
							}
							MainActivity.ShowInfo(History.this, getString(R.string.app_filesaved));
						} 
						catch (Exception e) 
						{
							MainActivity.LogInfo("<SaveLinksToFile>", e.getMessage());
							MainActivity.ShowInfo(History.this, getString(R.string.app_err_save_file));
						}
				    }
			    	else
			    	{
			    		MainActivity.ShowInfo(History.this, getString(R.string.app_hist_empty));
			    	}
			}
		}
		else
		{
			MainActivity.ShowInfo(History.this, getString(R.string.app_error_sd));
		}
	}
	
    /**
     * Runs on the FromAndroid worker thread and reads the platform browser provider. With
     * HISTORY_PROJECTION, column 1 is the URL and column 5 the title.
     */
    private void importBrowserHistory()
    {
            Cursor mCur = managedQuery(android.provider.Browser.BOOKMARKS_URI, android.provider.Browser.HISTORY_PROJECTION, null, null, null);
            mCur.moveToFirst();
            // moveToFirst returns false on an empty cursor, so nothing is written or shown when
            // the provider has no rows.
            if (mCur.moveToFirst() && mCur.getCount() > 0) 
            {
                    // Rows are added after the stored entries and stop at hindex, which is 400, in
                    // all.
                    int i = getHistoryCounter(History.this);
                    while (mCur.isAfterLast() == false && i < hindex) 
                    {
                    		try
                    		{
                            	// An empty URL or title is stored as the app_unknown text.
                            	if (!Utils.isEmpty(mCur.getString(1)))
                            	{
                            		setLinkElement(History.this, mCur.getString(1), i);
                            	}
                            	else
                            	{
                            		setLinkElement(History.this, getString(R.string.app_unknown), i);
                            	}
                            	if (!Utils.isEmpty(mCur.getString(5)))
                            	{	
                            		setTitleElement(History.this, mCur.getString(5), i);
                            	}
                            	else
                            	{
                            		setTitleElement(History.this, getString(R.string.app_unknown), i);
                            	}
                            	Utils.getDate();
                            	// The counter runs to the last row written.
                            	h_elements_count = i + 1;
                            	// The counter is saved after each row, so rows already written
                            	// stay counted if a later row fails.
                            	setHistoryCounter(History.this, h_elements_count);
                            	mCur.moveToNext();
                            	i++;
                    		}
                    		catch (Exception e) 
                    		{
                        		// A failing row posts the import-error message on the UI thread.
                        		runOnUiThread(new Runnable() 
                        		{
    					            public void run() 
    					            {
    					            	runOnUiThread(new Runnable() 
    				        		    {
    				        		        public void run() 
    				        		        {
    				        		        	MainActivity.ShowInfo(History.this, History.this.getString(R.string.app_fileimport_err));
    				        		        }
    				        		    });	
    					            }
    					        });
                    		}
                    }
                    // Posted once, after the loop ends.
                    runOnUiThread(new Runnable() 
                    {
                        public void run() 
                        {
                            MainActivity.ShowInfo(History.this, History.this.getString(R.string.app_fileimport));
                        }
                    });	
            }
    }     

	/**
	 * Called from onCreate on the UI thread and from the worker threads after import or clear;
	 * only the adapter change is posted to the UI thread. Row i shows stored index
	 * h_elements_count - 1 - i, so the newest entry comes first.
	 */
	private void UpdateAdapter()
	{	
		listView = (ListView) findViewById(R.id.list);
	    History_MAP = new ArrayList<HashMap<String, Object>>();
    	for (int i = 0; i < h_elements_count; i++) 
		{
		   int pl = h_elements_count - 1;
		   String ttl = getTitleElementFromIndex(History.this, (pl - i));
		   String lnk = getLinkElementFromIndex(History.this, (pl - i));
		   
		   HashMap<String, Object> hm = new HashMap<String, Object>();
		   hm.put(H_IMG, R.drawable.star_history);
		   hm.put(H_TITLE, ttl);
		   hm.put(H_LINK, lnk);
		   History_MAP.add(hm);
		}
		// The from and to arrays pair by position: the image key goes to R.id.img, the title to
		// R.id.text1, the link to R.id.text2.
		final SimpleAdapter adapter = new SimpleAdapter(History.this, History_MAP, R.layout.list, new String[] { H_IMG, H_TITLE, H_LINK }, new int[] { R.id.img, R.id.text1, R.id.text2 });
		// Called on the UI thread, runOnUiThread runs the Runnable at once, so listView has its
		// adapter before onCreate returns.
		runOnUiThread(new Runnable() {
            public void run() 
			{
				listView.setAdapter(adapter);
				listView.setLayoutAnimation(Utils.getListViewAnimation());
            }
        });	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add(0, MENU_EXPORT, 0, R.string.app_menu_export_h).setIcon(R.drawable.file_save);
		menu.add(0, MENU_IMPORT, 0, R.string.app_menu_import_h).setIcon(R.drawable.import_pic);
		menu.add(0, MENU_CLEAR, 0, R.string.app_menu_clear_history).setIcon(R.drawable.remove);
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {    
    	boolean result = true;
        switch (item.getItemId()) 
        {
            case MENU_EXPORT:
            {
                // Links are exported before titles, and each method shows its own result message,
                // so a full export shows two messages.
                ExportLinksToFile();
                ExportTtlsToFile();
                break;
            }
            case MENU_IMPORT:
            {
                ShowImportDialog();
                break;
            }
            case MENU_CLEAR:
            {
                // Clearing needs a confirmation: Yes starts the clear thread, and No, with a null
                // listener, just closes the dialog.
                new AlertDialog.Builder(History.this).setIcon(R.drawable.h).setTitle(getString(R.string.app_remove_h) + "?")
        		.setNegativeButton(R.string.app_exit_n, null)
                .setPositiveButton(R.string.app_exit_y, new DialogInterface.OnClickListener() 
                {
        			public void onClick(DialogInterface dialog, int which) 
        			{
        				ShowClearDialog();
        			}
        		}).show();
        		break;
            }

            default: {
            	// Unknown items return false so the framework can handle them.
            	result = false;
                break;
            }
        }
        return result;
    }
    
    /**
     * Shown when the history is empty, both at start and after a clear.
     */
    private void ShowInfoDialog() 
    {   	
              AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);      
              alertDialog.setTitle(getString(R.string.menu_hist));      
              alertDialog.setMessage(getString(R.string.app_hist_empty));      
              alertDialog.setIcon(R.drawable.import_pic);     
              alertDialog.setCancelable(false);      
              alertDialog.setNegativeButton(getString(R.string.app_import_h), new DialogInterface.OnClickListener() 
              {          
                  public void onClick(DialogInterface dialoginterface, int i) 
                  {    
                      ShowImportDialog();
                  }    
              });       
              alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
              {          
                  public void onClick(DialogInterface dialoginterface, int i) 
                  {  
                      History.this.finish();
                  }    
              });      
              alertDialog.show();    
    }
    
    private void ShowImportDialog() 
    {   	
    			// The neutral button imports from the Android browser and the positive one from
    			// the exported files.
    			new AlertDialog.Builder(History.this).setIcon(R.drawable.import_pic).setTitle(getString(R.string.app_import_h))
 
    				.setNeutralButton(getString(R.string.app_import_browser), new DialogInterface.OnClickListener() 
    			    {
    						public void onClick(DialogInterface dialog, int which) 
    						{
    							ShowDialogImportAndroid();
    						}
    				})
    				
    				.setPositiveButton(getString(R.string.app_import_file), new DialogInterface.OnClickListener() 
    			    {
    						public void onClick(DialogInterface dialog, int which) 
    						{
    							ShowDialogImportFile();
    						}
    				})				
    				.show();
    }
    
    /**
     * Blanks links and titles for indexes 0 up to and including the stored count, one slot more
     * than there are entries, then zeroes both counters. Example: counter 3 clears Index_0 to
     * Index_3. The History_D set is left as it is.
     */
    public static void ClearHistory(Context c)
    {
    	h_elements_count = getHistoryCounter(c);
        for (int i = 0; i <= h_elements_count; i++)
        {
        	setLinkElement(c,"",i);
        	setTitleElement(c,"",i);
        }
        h_elements_count = 0;
        setHistoryCounter(c, h_elements_count);  	
    }
    
    /**
     * The progress dialog is shown first on the UI thread; FromFile dismisses it by id 0 when
     * done.
     */
    private void ShowDialogImportFile()
    {	
        showDialog(DIALOG1_KEY);
        FromFile ff = new FromFile();
        ff.start();
    }
    
    private void ShowDialogImportAndroid()
    {	
        showDialog(DIALOG1_KEY);
        FromAndroid fa = new FromAndroid();
        fa.start();
    }
    
    /**
     * Uses the second progress dialog id, which ClearDialog dismisses as 1.
     */
    private void ShowClearDialog()
    {	
        showDialog(DIALOG1_KEY_2);
        ClearDialog cd = new ClearDialog();
        cd.start();
    }
    
    /**
     * ID must belong to a dialog shown earlier with showDialog.
     */
    private void HideDialog(int ID)
    {	
    	dismissDialog(ID);
    }
    
	private class FromAndroid extends Thread 
	{
		public void run() 
		{
			try 
			{
				// The short pause lets the progress dialog from showDialog(DIALOG1_KEY) appear before
				// the import starts. An interrupted sleep is ignored and the import still runs.
				Thread.sleep(400);
			} 
			catch (Exception e) 
			{
			}
			History.this.importBrowserHistory();
			History.this.UpdateAdapter();
			History.this.HideDialog(0);
		}
	}
	
	/**
	 * Same sequence as FromAndroid, but with the file import.
	 */
	private class FromFile extends Thread 
	{
		public void run() 
		{
			try 
			{
				Thread.sleep(400);
			} 
			catch (Exception e) 
			{
			}
			History.this.importFromFile();
			History.this.UpdateAdapter();
			History.this.HideDialog(0);
		}
	}
	
	/**
	 * Worker for clearing: wipes the stored entries, rebuilds the now empty list, shows the
	 * empty-history dialog, then dismisses progress dialog 1.
	 */
	private class ClearDialog extends Thread 
	{
		public void run() 
		{
			try 
			{
				Thread.sleep(400);
			} 
			catch (Exception e) 
			{
			}
			ClearHistory(History.this);
			History.this.UpdateAdapter();
			History.this.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					History.this.ShowInfoDialog();
				}
			});
			History.this.HideDialog(1);
		}
	}

	/**
	 * Activity.showDialog calls this only on the first show of an id and reuses the dialog after
	 * that.
	 */
	@Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog = null;
        switch (id) 
        {
        case DIALOG1_KEY:
            {	
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.app_import_h) + "\n" + getString(R.string.app_dwnld_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                break;
            }
        case DIALOG1_KEY_2:
        {	
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.app_remove_h) + "\n" + getString(R.string.app_dwnld_msg));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            break;
        }
        case CONTEXT_MENU_HISTORY:
        {
        	// Returns null if no long click has built a menu yet.
        	if (iconContextMenu != null) dialog = iconContextMenu.createMenu(null);
        	break;
	    }
        default: {
            	dialog = null;
            	}
            break;
        }

        return dialog;            
    }
	
    /**
     * The literal ids 0 and 1 in FromFile, FromAndroid and ClearDialog refer to these values, so
     * neither side can change alone.
     */
    private static final int DIALOG1_KEY = 0;
    private static final int DIALOG1_KEY_2 = 1;
	
	@Override
    public void onBackPressed() 
	{
        // Sets the MainActivity.Restored flag before closing, in place of the default back
        // handling.
        MainActivity.Restored = true;
        this.finish();
    }

}
