/*
 * Keeps a history of download links in preference storage through Utils and lists it on screen.
 * The links sit in the 'DownloadM' store under keys index_0, index_1 and so on, with a running
 * count under 'items' in 'LoadingsListItems'. addItemToList appends at the current count, and
 * clearList blanks all lindex slots and sets the count to zero. onCreate reads the fixed lindex
 * slots into the ListView; tapping a non-empty row opens ShowDialogCheck, which offers to open the
 * downloaded file if it exists or to fetch the link again.
 */
package com.belromex.netviewer.Browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belromex.netviewer.FileSystem.WorkFiles;
import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

public class DownloadM extends Activity {	
	private ArrayAdapter<String> LoadingsList;
	private ListView list_loadings_view;
	/**
	 * The fixed number of slots that are read, shown and cleared; 300 slots means keys index_0
	 * through index_299.
	 */
	public static final int lindex = 300; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loadingslist);
        final String[] list;
        // The array always has lindex entries whatever the stored count is, so unused slots come
        // back as the empty default and appear as blank rows.
        list = new String[lindex];
        
        for(int i = 0; i<lindex;i++)
        	list[i] = getLinkFromIndex(i);
        
        list_loadings_view 	= (ListView) findViewById(R.id.list_history);
        list_loadings_view.setFastScrollEnabled(true);
        LoadingsList = new ArrayAdapter<String>(this, R.layout.row_list, list);
        list_loadings_view.setAdapter(LoadingsList);
        list_loadings_view.setLongClickable(true);
        list_loadings_view.setLayoutAnimation(Utils.getListViewAnimation());
        
        list_loadings_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Blank rows from unused slots fail the isEmpty test, so tapping them does
				// nothing.
				if(parent.getAdapter().getItem(position).toString()!=null&&
				!Utils.isEmpty(parent.getAdapter().getItem(position).toString())){
						String path = parent.getAdapter().getItem(position).toString();
						ShowDialogCheck(path);
				}
			}
        });
	}
    
    /**
     * Writes the new link at the current count, then stores count+1. For example, with 4 stored
     * links the new one goes to index_4 and the count becomes 5. The count is not limited here,
     * while onCreate shows only the first lindex slots.
     */
    public static void addItemToList(Context c, String val) {
    	int i = getItemsCount(c);
    	WriteLinksToList(c, i, val);
    	i++;
 	    setItemsCount(c, i);	
	}

	/**
	 * A missing key returns the empty-string default, which the tap handler treats as no link.
	 */
	private String getLinkFromIndex(int id){
		return Utils.PrefReadString(DownloadM.this, "DownloadM","index_"+Integer.toString(id),"");
	}
    
    public static void WriteLinksToList(Context c, int id, String val) {
		Utils.PrefWriteString(c, "DownloadM","index_"+Integer.toString(id), val);
	}
    
    public static int getItemsCount(Context c) {
  		return Utils.PrefReadInt(c, "LoadingsListItems","items",0);
  	}

  	public static void setItemsCount(Context c, int id) {
  		Utils.PrefWriteInt(c, "LoadingsListItems","items", id);
  	}
    
    /**
     * Clearing writes empty strings instead of removing the keys, which matches the empty default
     * read in getLinkFromIndex.
     */
    public static void clearList(Context c) {
    	for(int i = 0; i<lindex;i++){
    		WriteLinksToList(c,i,"");
    	}
    	setItemsCount(c,0);
    }
    
    private void ShowDialogCheck(final String path){
    	// The local copy is found by taking the file name from the link and placing it in the
    	// download folder; for example, a link ending in /a.pdf maps to Utils.app_download plus
    	// a.pdf.
    	String filename = WorkFiles.getFileName(path);
    	final String filepath = Utils.app_download+filename;
    	// When no file name can be taken from the link, the tap shows nothing.
    	if(filename!=null){
    		// If the file exists, the negative button downloads again and the positive button
    		// opens it; otherwise a single dialog asks whether to download again.
    		if(WorkFiles.IO_CheckFExists(filepath)){
    			new AlertDialog.Builder(this)
                .setIcon(R.drawable.downl)
                .setTitle(getString(R.string.app_download_title))
                .setNegativeButton(R.string.app_download_again, new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int whichButton) {
    	  			  	Utils.getFileFromUrl(DownloadM.this,path);
    			}}).setPositiveButton(R.string.app_download_open,  new DialogInterface.OnClickListener(){
        			public void onClick(DialogInterface dialog, int whichButton) {
        						// Builds a file URI from the absolute path and lets the system
        						// pick a viewer by the MIME type guessed from the name;
        						// startActivity throws ActivityNotFoundException when no installed
        						// app handles that type.
        						String Strpath = "file:///"+filepath;
        						Intent tent = new Intent();
            					tent.setAction(Intent.ACTION_VIEW);
            					tent.setDataAndType(Uri.parse(Strpath), WorkFiles.getfastMimeType(Strpath));
            					startActivity(tent);
            					MainActivity.ShowInfo(DownloadM.this,getString(R.string.app_str_open)+
                				WorkFiles.getFileName(Strpath));
    		}}).show();
    		}
    		else{
    			new AlertDialog.Builder(this)
                .setIcon(R.drawable.downl)
                .setTitle(getString(R.string.app_download_again)+"?")
                .setMessage(getString(R.string.app_str_cntr))
                .setNegativeButton(R.string.app_exit_n, null)
                .setPositiveButton(R.string.app_input_title_loads, new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int whichButton) {
    	  			  	Utils.getFileFromUrl(DownloadM.this,path);
    			}}).show();
    		}    		
    	}
    }
    
	@Override
	public void onBackPressed() {
		MainActivity.Restored = true;
		finish();
	}
}
