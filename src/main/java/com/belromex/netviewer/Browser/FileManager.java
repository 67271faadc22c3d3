/*
 * Lists a directory and lets the user open, rename, delete or inspect its entries, with behaviour
 * chosen by the static ACTIVITY_MODE that callers set before starting the activity. onCreate picks
 * the starting folder and the action button from the mode. getDir fills the name and path lists
 * that every click handler indexes by row position. onListItemClick either enters a folder or
 * routes a file to a player, the current browser tab or an external app by extension and MIME
 * type. A long press opens a dialog of file operations, and after rename or delete the listing is
 * rebuilt from ROOT.
 */
package com.belromex.netviewer.Browser;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belromex.netviewer.Browser.CustomComponents.StringArrayAdapter;
import com.belromex.netviewer.FileSystem.WorkFiles;
import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.Players.MSPlayer;
import com.belromex.netviewer.Players.VideoStreamPlayer;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileManager extends ListActivity implements View.OnClickListener {

	/**
	 * Read in onCreate, onClick, onListItemClick and onCreateOptionsMenu, so it must hold one of
	 * the four values below before the activity starts; any other value makes onCreate finish at
	 * once.
	 */
	public static int ACTIVITY_MODE;
	public static final int ACTIVITY_MODE_OPENFILE = 1; //Choosing files from sdcard folder
	public static final int ACTIVITY_MODE_OFFLINER = 2; //Choosing offline pages
	public static final int ACTIVITY_MODE_LOADINGS = 3; //Choosing loaded files
	public static final int ACTIVITY_MODE_MUSIC = 4; //Choosing music files

	/**
	 * Top folder of the browse: getDir adds no ROOT or back rows when listing it, rename and
	 * delete reload it, and OPENFILE and MUSIC modes start there.
	 */
	public static String ROOT = "";
	/**
	 * Absolute path of the audio file picked for MSPlayer; it is set just before that activity
	 * starts, since the launching intent carries no extra.
	 */
	public static String FILE_OPEN = "";
	/**
	 * Display names built by getDir, with path holding the full path for each name; after sorting,
	 * path index i is the file shown in row i, which every click and long-click handler relies on.
	 */
	private List<String> item = null;
	private List<String> path = null;
	private Button myAct;
	private TextView myPath;

	/**
	 * Id of the only options-menu entry, the downloads list, added only in LOADINGS mode.
	 */
	final int MENU_LOADS_LIST = Menu.FIRST;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager);
		getListView().setFastScrollEnabled(true);

		myAct = (Button)findViewById(R.id.btn_action);
		myAct.setOnClickListener(this);
		myAct.setTypeface(Utils.getFont(this));

		myPath = (TextView)findViewById(R.id.path);
		myPath.setTypeface(Utils.getFont(this));
		
		getListView().setLongClickable(true);
		
		//Choosing current open file from SDCARD
		if(ACTIVITY_MODE == ACTIVITY_MODE_OPENFILE || ACTIVITY_MODE == ACTIVITY_MODE_MUSIC){
			// Plain browsing needs no extra action, so the button is hidden and the list starts at
			// ROOT.
			myAct.setVisibility(View.GONE);
			getDir(ROOT);
		}
		//Choosing offline pages for loading
		else if(ACTIVITY_MODE == ACTIVITY_MODE_OFFLINER){
			// The app folder and pages folder are prepared first; if either step fails, getDir is
			// skipped and no adapter is set, so the list stays empty.
			if(WorkFiles.PrepareAppFolder()){
				if(WorkFiles.PreparePagesFolder()) getDir(Utils.app_pages);
			}
			// Here the button leads to the SD-card chooser (see onClick).
			myAct.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.open_file),null,null,null);
			myAct.setText(getString(R.string.pref_btn_title));
		}
		//Choosing loading file for viewing
		else if(ACTIVITY_MODE == ACTIVITY_MODE_LOADINGS){
			// Same preparation as above, for the downloads folder; the button then opens the URL
			// dialog.
			if(WorkFiles.PrepareAppFolder()){
				if(WorkFiles.PrepareDownloadsFolder()) getDir(Utils.app_download);
			}
			myAct.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.downl),null,null,null);
			myAct.setText(getString(R.string.app_input_title_loads));
		}else finish();
		
		// Long press opens the operations dialog for the row's path; returning true consumes the
		// event, so no normal click follows.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				ShowFileMenu(path.get(position));
				return true; 
			}
		}); 
	}

	public void onResume() {
		super.onResume();
		// Read on every resume, so a night-mode change made on another screen applies when the
		// user comes back here.
		boolean NightMode = Utils.PrefReadDefaultB(this, "pref_night_mode", false);
		LinearLayout bg = (LinearLayout)findViewById(R.id.bg);
		if(NightMode){ 
			bg.setBackgroundResource(R.drawable.background_dark);
			getListView().setBackgroundResource(R.drawable.background_dark);
		}
		else{ 
			bg.setBackgroundResource(R.drawable.background_light);
			getListView().setBackgroundResource(R.drawable.background_light);
		}
	}

	/**
	 * Rebuilds the listing for dirPath and replaces the adapter; the label shows the location
	 * string followed by dirPath. Example: with ROOT "/r" and dirPath "/r/m" holding file "b.mp3"
	 * and folder "A", the names before sorting are ROOT, the back row, "A/" and "b.mp3".
	 */
	private void getDir(String dirPath) {
		myPath.setText(getString(R.string.app_location) + dirPath);

		item = new ArrayList<String>();
		path = new ArrayList<String>();

		File f = new File(dirPath);
		File[] files = f.listFiles();
		if(files == null) files = new File[0]; //Unreadable or missing directory
		if(files != null) Arrays.sort(files); //Sorting array of files

		// Below ROOT, two navigation rows come first: one whose name and path are ROOT itself, and
		// a back row pointing to the parent folder.
		if (!dirPath.equals(ROOT)) {
			item.add(ROOT);
			path.add(ROOT);
			item.add("<< "+getString(R.string.app_back_to));
			path.add(f.getParent());
		}

		// Folders get a trailing "/" in their displayed name so they stand apart from files; their
		// path keeps no slash.
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			path.add(file.getPath());
			if (file.isDirectory()) item.add(file.getName() + "/");
			else item.add(file.getName());
		}
		String [] array = new String[files.length];

		//Custom Sorting
		String [] arr_fin = item.toArray(new String[files.length]);
		// Names compare with String.compareTo, so uppercase sorts before lowercase, e.g. "Zip"
		// before "apps"; any comparison involving the back row returns 1.
		Arrays.sort(arr_fin, new Comparator<String>() {
			@Override public int compare(String object1, String object2) {
				if((object1.contains("<<"))||(object2.contains("<<"))) return 1;
				else return object1.compareTo(object2);
			}
		});

		// The paths follow the names into their sorted order, so each row acts on the file it shows.
		ArrayList<String> sorted_path = new ArrayList<String>();
		// indexOf finds the name in the unsorted item list, whose position matches the path
		// recorded for it.
		for (String name : arr_fin) sorted_path.add(path.get(item.indexOf(name)));
		path = sorted_path;

		// The adapter shows arr_fin, the sorted names, so row positions line up with the reordered
		// path list.
		StringArrayAdapter fileList = new StringArrayAdapter(this, arr_fin);
		setListAdapter(fileList);
	}

	/**
	 * Only the action button is handled; it is hidden in OPENFILE and MUSIC modes, and in those
	 * modes nothing happens here.
	 */
	public void onClick(View v) {
		if(v == myAct){
			//Run File Manager for file choosing
			if(ACTIVITY_MODE == ACTIVITY_MODE_OFFLINER){
				// Restarts the chooser in OPENFILE mode at the SD card and closes this instance,
				// so the pages list is replaced rather than stacked.
				Utils.startFileManager(this, ACTIVITY_MODE_OPENFILE, Utils.SD_CARD);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
			//Run Downloading Dialog
			else if(ACTIVITY_MODE == ACTIVITY_MODE_LOADINGS){
				LoadingDialog();
			}
		}
	}

	//DownloadM Dialog there news urls are inputting
	private void LoadingDialog(){
		// Without a connection, only a notice is shown and no dialog opens.
		if(Utils.isOnline(this)){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.app_input_title_loads);
			alert.setMessage(R.string.app_input_loads); //message

			// Set an EditText view to get user input 
			final EditText input = new EditText(this);

			alert.setView(input);
			input.setText("http://");
			alert.setPositiveButton(R.string.app_exit_y, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(!((input.getText().toString()).equalsIgnoreCase("http://"))){
						if(Utils.isValidUrl(input.getText().toString())){
							String link = input.getText().toString();
							Utils.getFileFromUrl(FileManager.this, link);
						}
						else MainActivity.ShowInfo(FileManager.this, getString(R.string.app_str_cntr));
					}
					else{
						MainActivity.ShowInfo(FileManager.this, getString(R.string.app_str_cntr));
					}
				}
			});

			// Cancelling closes the whole activity, not just the dialog.
			alert.setNegativeButton(R.string.app_exit_n, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			});

			alert.show();   
		}else{
			MainActivity.ShowInfo(this, getString(R.string.app_connect));
		}
	}

	/**
	 * Reads path.get(position), so it depends on getDir having aligned path with the displayed
	 * rows.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = new File(path.get(position));

		// Folders are entered only when readable; otherwise a dialog titled with the bracketed
		// folder name appears, and its OK button just closes it.
		if (file.isDirectory()){
			if(file.canRead()){
				getDir(path.get(position));
			}else{
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.network)
				.setTitle("[" + file.getName() + "]")
				.setMessage(getString(R.string.app_str_cntr))
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
		}

		else{// Try open file
			if(ACTIVITY_MODE != ACTIVITY_MODE_MUSIC){
				String mime_t = WorkFiles.getMimeType(file.getAbsolutePath());
				String ext = WorkFiles.getFileExt(file.getAbsolutePath());
				if(ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("pdf") || ext.equalsIgnoreCase("doc") ||
						ext.equalsIgnoreCase("docx") || ext.equalsIgnoreCase("xlsx") || ext.equalsIgnoreCase("ppt") ||
						ext.equalsIgnoreCase("pps") || ext.equalsIgnoreCase("pptx") || ext.equalsIgnoreCase("odt") ||
						ext.equalsIgnoreCase("ods") || ext.equalsIgnoreCase("odp") || ext.equalsIgnoreCase("sxw") ||
						ext.equalsIgnoreCase("sxc") || ext.equalsIgnoreCase("sxi") || ext.equalsIgnoreCase("wpd") ||
						ext.equalsIgnoreCase("csv") || ext.equalsIgnoreCase("tsv") || ext.equalsIgnoreCase("rtf"))
				{
					LoadFileInIntent(file.getAbsolutePath());
				}
				else if(mime_t.equalsIgnoreCase("audio/*")){
					// Audio is handed to MSPlayer through FILE_OPEN, and this activity finishes
					// after starting it.
					FILE_OPEN = file.getAbsolutePath();
					Intent as = new Intent(this, MSPlayer.class); startActivity(as);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit); finish();
				}
				else if(mime_t.equalsIgnoreCase("text/*") || mime_t.equalsIgnoreCase("image/*")){
					// Text and images load in the current browser tab as file URLs.
					LoadFileInBrowser(file);
				}
				else if(mime_t.equalsIgnoreCase("*/*")){
					LoadFileInIntent(file.getAbsolutePath());
				}
				else if(mime_t.equalsIgnoreCase("video/*")){
					// Video goes to VideoStreamPlayer with the path in the "video_path" extra;
					// unlike the audio case, this activity stays open, so back returns to the
					// list.
					Intent vd = new Intent(this, VideoStreamPlayer.class);
					vd.putExtra("video_path", file.getAbsolutePath());
					startActivity(vd); overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				}
				else{
					// Any other MIME value gives an unsupported-type notice.
					MainActivity.ShowInfo(this, getString(R.string.app_ext_err));
				}
			}else{//Load Music Files
				// In MUSIC mode only audio files react to a tap; anything else is ignored without
				// a message.
				if(WorkFiles.getMimeType(file.getAbsolutePath()).equalsIgnoreCase("audio/*")){
					FILE_OPEN = file.getAbsolutePath();
					Intent acc = new Intent(this, MSPlayer.class); startActivity(acc);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit); finish();
				}
			}
		}
	}

	//Open file in WebView
	private void LoadFileInBrowser(File name){
		// Loads the file into the tab MainActivity reports as current, shows an opened notice with
		// the file name and finishes this screen.
		MainActivity.getTabInterface().thisGetTab().StartLoadFromUrl("file://"+name.getAbsolutePath());
		MainActivity.ShowInfo(this, getString(R.string.app_str_open)+name.getName());
		finish();
	}

	//Open file in Intent
	private void LoadFileInIntent(String filepath){
		// Builds a file URI from the path; getfastMimeType derives the type from that same string.
		String s = "file:///"+filepath;
		Intent tent = new Intent();
		tent.setAction(android.content.Intent.ACTION_VIEW);
		tent.setDataAndType(Uri.parse(s), WorkFiles.getfastMimeType(s)); // action=VIEW with the uri
		// The intent starts only if Utils.checkForApp reports a handler; startActivity with no
		// matching activity would throw ActivityNotFoundException.
		if(Utils.checkForApp(tent, this)){
			startActivity(tent);
			MainActivity.ShowInfo(this, getString(R.string.app_str_open)+WorkFiles.getFileName(s));
		}
		else MainActivity.ShowInfo(this, getString(R.string.app_installed_fail));
	}

	//Show file in ALertDialog form
	private void ShowInFoAboutFile(File fl){
		String file_length;
		// Folders report the total from WorkFiles.getDirSize, files their own length; getFileSize
		// formats both.
		if(fl.isDirectory()) file_length = WorkFiles.getFileSize(WorkFiles.getDirSize(fl));
		else file_length = WorkFiles.getFileSize(fl.length());
		// Date.toString prints this timestamp in the device's default time zone.
		Date lastModified = new Date(fl.lastModified());
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.app_file_about_title))
		.setMessage(getString(R.string.app_file_about_name)+"\n"+fl.getName()+"\n"+
				getString(R.string.app_file_about_path)+"\n"+fl.getPath()+"\n"+
				getString(R.string.app_file_about_change)+"\n"+lastModified+"\n"+
				getString(R.string.app_file_about_ext)+"\n"+WorkFiles.getFileExt(fl.getAbsolutePath())+"\n"+
				getString(R.string.app_file_about_size)+"\n"+file_length)
				.setPositiveButton("OK", null)
				.show();
	}

	//Show Context Menu for file managing
	private void ShowFileMenu(final String filepath){
		// Indices 0 to 3 map to open, rename, delete and info, in the order of the
		// context_menu_filemenu array; each branch works on the long-pressed filepath.
		new AlertDialog.Builder(this)
		.setTitle(WorkFiles.getFileName(filepath))
		.setItems(R.array.context_menu_filemenu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {

				if(i == 0){ //Load file in Intent
					File fl = new File(filepath);
					// Folders cannot be opened externally and get an operation-error notice.
					if(!fl.isDirectory()) LoadFileInIntent(filepath);
					else MainActivity.ShowInfo(FileManager.this, getString(R.string.app_operation_err));
				}

				if(i == 1){ //Rename selected file/directory
					AlertDialog.Builder alert = new AlertDialog.Builder(FileManager.this);
					alert.setMessage(R.string.app_rename_file);
					View RenameLayout = LayoutInflater.from(FileManager.this).inflate(R.layout.renamel, null);
					final EditText input_file = (EditText)RenameLayout.findViewById(R.id.edit_old);
					final EditText input_newfile = (EditText)RenameLayout.findViewById(R.id.edit_new);

					alert.setView(RenameLayout); // Set an EditText view to get user input 

					// The parent path plus "/" stays fixed, so the new name lands in the same
					// folder; e.g. "/r/m/a.txt" renamed to "b.txt" becomes "/r/m/b.txt".
					final String pth = WorkFiles.getFilePath(filepath)+"/";
					final String nm = WorkFiles.getFileName(filepath);
					// The current name is shown for reference and focus goes to the new-name
					// field; the neutral button has no listener and only closes the dialog.
					input_file.setText(nm); //file
					input_newfile.requestFocus(); //newfile

					alert.setNeutralButton(getString(R.string.app_exit_n), null);

					alert.setPositiveButton(getString(R.string.app_exit_y), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String newpath = input_newfile.getText().toString();
							if(WorkFiles.IO_FileRename(pth+nm, pth+newpath)) MainActivity.ShowInfo(FileManager.this, getString(R.string.app_renamed_ok));
							else MainActivity.ShowInfo(FileManager.this, getString(R.string.app_renamed_err));
							// After either outcome the list reloads from ROOT, not from the folder
							// being browsed.
							getDir(ROOT); //Refreshing browsing directory
						}
					}).show();
				}

				if(i == 2){ //Delete file/folder
					new AlertDialog.Builder(FileManager.this)
					.setIcon(R.drawable.remove)
					.setTitle(getString(R.string.app_remove_file)+"?")
					.setNegativeButton(R.string.app_exit_n, null)
					.setPositiveButton(R.string.app_exit_y, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							File fl = new File(filepath);
							// Regular files are deleted with a result check; anything else goes to
							// WorkFiles.DeleteFolder and the success notice follows.
							if(fl.isFile()){
								if(WorkFiles.IO_DeleteFile(filepath)) MainActivity.ShowInfo(FileManager.this, getString(R.string.app_deleted_ok));
								else MainActivity.ShowInfo(FileManager.this, getString(R.string.app_deleted_err));
							}else{
								WorkFiles.DeleteFolder(fl);
								MainActivity.ShowInfo(FileManager.this, getString(R.string.app_deleted_ok));
							}
							getDir(ROOT); //Refreshing browsing directory
						}
					})
					.show();
				}

				if(i == 3){ //Show file info
					File fl = new File(filepath);
					ShowInFoAboutFile(fl);
				}
			}
		}).show();
	}

	public boolean onCreateOptionsMenu(Menu menu){
		// The downloads-list entry is added only in LOADINGS mode.
		if(ACTIVITY_MODE == ACTIVITY_MODE_LOADINGS){
			menu.add(0, MENU_LOADS_LIST, 0, R.string.app_menu_loadslist).setIcon(R.drawable.list);
		}
		return true; 
	}

	public boolean onOptionsItemSelected(MenuItem item) { 
		boolean result = true;
		switch (item.getItemId()){
		case MENU_LOADS_LIST:
			ShowLoadingsList();
			break;
		default:
			// Unhandled ids return false so the framework's default handling applies.
			result = false;
			break;
		}
		return result;
	}
	
	private void ShowLoadingsList(){
		// Opens DownloadM on top of this activity without finishing it, so back returns here.
		Intent as = new Intent(FileManager.this, DownloadM.class);
		startActivity(as);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	public void onBackPressed() {
		// Sets MainActivity.Restored to true before closing; the close path in Hints sets it to
		// false.
		MainActivity.Restored = true;
		finish();
	}
}
