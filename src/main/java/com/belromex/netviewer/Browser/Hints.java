/*
 * Shows a series of six hint pages, one activity per page, with the page chosen by the static
 * N_HINT. Each Next click increments N_HINT, starts a fresh Hints and finishes the current one,
 * while the sixth page's button ends the series. Page 1 is built from a string array resource, the
 * others from single strings. Closing by button or back sets MainActivity.Restored to false.
 */
package com.belromex.netviewer.Browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

public class Hints extends Activity implements View.OnClickListener {

	private Button btn_next_close;
	private TextView text_v;
	/**
	 * Read in onCreate; callers must set it to 1..6 before starting, since any other value closes
	 * the activity at once. Being static, it keeps its value after the series ends or is left with
	 * back.
	 */
	public static int N_HINT;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hints);
       
        btn_next_close = (Button)findViewById(R.id.btn_next_close);
        btn_next_close.setTypeface(Utils.getFont(this));
        btn_next_close.setOnClickListener(this);
        
        text_v = (TextView)findViewById(R.id.text1);
        text_v.setTypeface(Utils.getFont(this));
        text_v.setMovementMethod(new ScrollingMovementMethod());
        
        //Initialise Text Dialogs
        if(N_HINT == 1){
        	text_v.setTextSize(18);
        	String[] arr = getRawStr();
    		// Each array entry is appended with a trailing newline, so page 1 shows one entry per
    		// line.
    		for(int i=0;i<arr.length;i++){
    			text_v.setText(text_v.getText().toString()+arr[i]+"\n");
    		}
    		btn_next_close.setText(getString(R.string.app_hint_next));
        }else if(N_HINT == 2){
        	text_v.setText(getString(R.string.app_hint1));
    		btn_next_close.setText(getString(R.string.app_hint_next));
        }else if(N_HINT == 3){
        	text_v.setText(getString(R.string.app_hint2));
    		btn_next_close.setText(getString(R.string.app_hint_next));
        }else if(N_HINT == 4){
        	text_v.setText(getString(R.string.app_hint3)+getString(R.string.app_hint31));
    		btn_next_close.setText(getString(R.string.app_hint_next));
        }else if(N_HINT == 5){
        	text_v.setText(getString(R.string.app_hint4));
    		btn_next_close.setText(getString(R.string.app_hint_next));
        }else if(N_HINT == 6){
        	text_v.setText(getString(R.string.app_hint5));
    		btn_next_close.setText(getString(R.string.app_hint_end));
    		//Change Button Image
    		Drawable dw = getApplicationContext().getResources().getDrawable(R.drawable.go);
			// The last page changes the button text and puts the go icon on the button's right
			// side.
			btn_next_close.setCompoundDrawablesWithIntrinsicBounds(null, null, dw, null);
        }else {
        	finish();
        }
        
	}
	
	public void onClick(View v) {
		if(v == btn_next_close){
			// On page 6 the button ends the series; on earlier pages it advances.
			if(N_HINT == 6)CloseThisActivity();
			else{
				// N_HINT is incremented before the new activity starts, because that activity
				// reads it in onCreate to pick its page.
				N_HINT++;
				Intent intent = new Intent(this, Hints.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				CloseThisActivity();
			}
		}
	}
	
	private String[] getRawStr(){
		return this.getResources().getStringArray(R.array.raw_f);
	}
	
	public void onBackPressed() {
		// Back closes only the current page and leaves N_HINT unchanged.
		CloseThisActivity();
	}
	
	private void CloseThisActivity(){
		MainActivity.Restored = false;
		finish();
	}
	
}
