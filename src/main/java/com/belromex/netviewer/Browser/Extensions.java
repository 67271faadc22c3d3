package com.belromex.netviewer.Browser;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

/**
 * Lists plugins. The same error message is shown whether PluginContainer reports nothing or
 * throws.
 */
public class Extensions extends ListActivity  {
	private LinearLayout mainL;
	View main_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugins);
		boolean NightMode = Utils.PrefReadDefaultB(this, "pref_night_mode", false);
		if(NightMode){
			mainL = (LinearLayout) findViewById(R.id.bg);
			mainL.setBackgroundResource(R.drawable.background_dark);
		}
		else {
			mainL = (LinearLayout) findViewById(R.id.bg);
			mainL.setBackgroundResource(R.drawable.background_light);
		}
		
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent,
					View v, final int position, long id) {
				// Returning true consumes the long press, so no item click follows it.
				ShowPlugMenu();
				return true;
			}});
		
		try{
			PluginContainer container = new PluginContainer(this);
			if(container.isNull()){
				MainActivity.ShowInfo(Extensions.this, getString(R.string.app_plugins_err));
			}
		}catch(Exception e){MainActivity.ShowInfo(Extensions.this, getString(R.string.app_plugins_err));}
	}
	private void ShowPlugMenu(){}
		
	@Override
	public void onBackPressed() {
		MainActivity.Restored = true;
		finish();
	}
}
