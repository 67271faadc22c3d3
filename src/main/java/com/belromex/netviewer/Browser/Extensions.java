/*
 * Lists the installed plugins found by PluginContainer. onCreate builds the row labels in the same
 * order as container.getPluginList(), so a row position indexes the plugin entry directly. A long
 * press on a row opens ShowPlugMenu. When the container reports isNull or its construction throws,
 * an error message is shown and no adapter is set, so the list stays empty.
 */
package com.belromex.netviewer.Browser;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

import java.util.ArrayList;

public class Extensions extends ListActivity  {
	private LinearLayout mainL;
	View main_view;
	/**
	 * Built in onCreate; long presses can reach ShowPlugMenu only when rows exist, and rows exist
	 * only after the container was built successfully.
	 */
	private PluginContainer container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugins);
		// The night-mode preference defaults to false, which selects the light background.
		boolean NightMode = Utils.PrefReadDefaultB(this, "pref_night_mode", false);
		if(NightMode){
			mainL = (LinearLayout) findViewById(R.id.bg);
			mainL.setBackgroundResource(R.drawable.background_dark);
		}
		else {
			mainL = (LinearLayout) findViewById(R.id.bg);
			mainL.setBackgroundResource(R.drawable.background_light);
		}
		
		// A long press, not a tap, opens the menu; returning true consumes the event so no normal
		// click follows.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent,
					View v, final int position, long id) {
				ShowPlugMenu(position);
				return true;
			}});
		
		try{
			container = new PluginContainer(this);
			if(container.isNull()){
				MainActivity.ShowInfo(Extensions.this, getString(R.string.app_plugins_err));
			}
			else{
				ArrayList<String> labels = new ArrayList<String>();
				// Labels come from the package manager, and the ArrayList keeps getPluginList
				// order so list positions stay aligned with plugin entries.
				for(ResolveInfo plugin : container.getPluginList()) labels.add(plugin.loadLabel(getPackageManager()).toString());
				setListAdapter(new ArrayAdapter<String>(this, R.layout.row_list, labels));
			}
		}catch(Exception e){MainActivity.ShowInfo(Extensions.this, getString(R.string.app_plugins_err));}
	}
	/** Starts the plugin at that position of the list, or shows its about. */
	private void ShowPlugMenu(int position){
		// The package name is read before the dialog opens and held as final for its callback.
		final String pkg = container.getPluginList().get(position).activityInfo.packageName;
		new AlertDialog.Builder(this)
		.setTitle(getListAdapter().getItem(position).toString())
		.setItems(new String[] {getString(R.string.app_start_app), getString(R.string.pref_about)}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is the start entry; any other index opens the about entry.
				if(which == 0) container.startPlugin(Extensions.this, pkg);
				else container.aboutPlugin(Extensions.this, pkg);
			}})
		.show();
	}
		
	@Override
	public void onBackPressed() {
		// The static Restored flag is set before the plugin list closes.
		MainActivity.Restored = true;
		finish();
	}
}
