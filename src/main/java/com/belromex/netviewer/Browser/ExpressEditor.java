package com.belromex.netviewer.Browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;
import com.belromex.netviewer.Tabs.Tab;

public class ExpressEditor extends Activity implements View.OnClickListener {
	private EditText url_name_txt;
	private Button btnaddthis;
	private Button closethis;
	/**
	 * The slot index passed to SaveExpressLink. It is static, so it keeps its value between
	 * launches; only the close button resets it to 0.
	 */
	public static int Edited = 0;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.express_dialog);
		 
		 btnaddthis = (Button)findViewById(R.id.btnaddthis);
		 btnaddthis.setOnClickListener(this);
		 closethis = (Button)findViewById(R.id.btnclosethis);
		 closethis.setOnClickListener(this);
		 
		 url_name_txt = (EditText)findViewById(R.id.bookm_url);
		 url_name_txt.setTypeface(Utils.getFont(this));
		 // Any failure here is ignored; select-all-on-focus only makes it easier to replace the
		 // prefilled address.
		 try{url_name_txt.setSelectAllOnFocus(true);} catch (Exception e) {}
		 
		 // 'EMPTY' marks an unset link, so it is shown as an empty field rather than as literal
		 // text.
		 MainActivity.getTabInterface().thisGetTab();
		if(Tab.CurrentString==null)
			 url_name_txt.setText("");
		 else{
			 MainActivity.getTabInterface().thisGetTab();
			 if(!Utils.isEmpty(Tab.CurrentString))
			 	{	
			 		MainActivity.getTabInterface().thisGetTab();
			 		if(!Tab.CurrentString.equalsIgnoreCase("EMPTY"))
			 			{
			 				MainActivity.getTabInterface().thisGetTab();
			 				url_name_txt.setText(Tab.CurrentString);
			 			}	
			 			else url_name_txt.setText(""); 
			 	}	
			 	else url_name_txt.setText(""); 
		 }
		 // Opens the soft keyboard together with the window so typing can start at once.
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);	 
	 }
	 
	 @Override
		public void onClick(View v) {
			if(v == closethis){
				// Closing stores 'EMPTY' in the slot, which clears that link, and then resets
				// Edited.
				MainActivity.getTabInterface().thisGetTab().SaveExpressLink("EMPTY",
			 		 Edited, false);
			 	Edited = 0;
				finish();
			}
			if(v == btnaddthis){
				String url = url_name_txt.getText().toString();
				if(Utils.isValidUrl(url)){
					MainActivity.getTabInterface().thisGetTab().SaveExpressLink(url,
		 			 Edited, false);
					finish();
				}
				else{
					if(url.contains(".")&&!Utils.isEmpty(url))
					{
						url = "http://"+url;
						MainActivity.getTabInterface().thisGetTab().SaveExpressLink(url,
			 			 Edited, false);
						finish();
					}
					else{
						// On invalid input the slot is set to 'EMPTY', but the screen stays open
						// so the user can try again.
						MainActivity.getTabInterface().thisGetTab().SaveExpressLink("EMPTY",
					 		 Edited, false);
						MainActivity.ShowInfo(this,getString(R.string.app_invalid_url));
					}
				}
			}
	 }
	 
	 @Override
		public void onBackPressed() {
			MainActivity.Restored = true;
			finish();
	}
}
