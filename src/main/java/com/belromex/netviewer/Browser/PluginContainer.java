/*
 * Lists installed launcher activities and launches packages on request. The constructor queries
 * the package manager once for every MAIN/LAUNCHER activity, and getPluginList and isNull report
 * on that one snapshot. checkPlugin looks names up in a private preferences store. startPlugin and
 * aboutPlugin both launch a package through its launch intent.
 */
package com.belromex.netviewer.Browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ArrayAdapter;

import java.util.List;

@SuppressWarnings("deprecation")
public class PluginContainer {
	/**
	 * Filled only in the constructor, so apps installed later do not appear until a new container
	 * is built.
	 */
	private List<ResolveInfo> plugins = null;
	private ArrayAdapter<String> pl_paths = null;
	private SharedPreferences Pref;
	private SharedPreferences.Editor ed;

	@SuppressWarnings("deprecation")
	public PluginContainer(Context context) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Flags of 0 add no extra matching options, so the list covers every activity that answers
		// MAIN with the LAUNCHER category.
		plugins = context.getPackageManager().queryIntentActivities(mainIntent,
				0);
	}
	
    /**
     * getPackageInfo throws NameNotFoundException for a missing package, so the catch turns that
     * into false.
     */
    boolean isPackageInstalled(Context context,String packagename) {
       PackageManager pm = context.getPackageManager();
       try {
          pm.getPackageInfo(packagename, 0);
          return true;
       } catch (PackageManager.NameNotFoundException e) {
          return false;
       }
    }
	

	public List<ResolveInfo> getPluginList() {
		return plugins;
	}

	/**
	 * True only when the constructor's query produced no list object.
	 */
	public boolean isNull() {
		if (plugins == null)
			return true;
		else
			return false;
	}

	public ArrayAdapter<String> getPluginListPaths() {
		return pl_paths;
	}

	// a plugin counts as official only if it is marked so in the preferences
	public boolean checkPlugin(String name, String path,Context context) {
		// Pref and ed are reassigned on every call rather than kept from the constructor.
		Pref = context.getSharedPreferences("OmegaPlugins", Context.MODE_WORLD_READABLE);
        ed = Pref.edit();
		boolean official=Pref.getBoolean(name, false);
		if(official) return true;
		else{
		// An unmarked name is stored as false, so the key exists afterwards. For example, the
		// first call for "x" writes x=false and returns false, and later calls read that false.
		ed.putBoolean(name, false);
		ed.commit(); 
		return false;
		}
	}

	// the given url is ignored; always opens the app's market page
	public void installPlugin(String url, Context c) {
		String url1="market://details?id=com.belromex.netviewer";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url1));
		c.startActivity(i);
	}

	public void startPlugin(Context context,String pakageName) {
		Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(pakageName);
		context.startActivity(LaunchIntent);
	}
	
	public void aboutPlugin(Context context,String pakageName) {
		Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(pakageName);
		// This is the same launch as startPlugin, plus a boolean "About" extra set to true.
		LaunchIntent.putExtra("About", true);
		context.startActivity(LaunchIntent);
	}

}
