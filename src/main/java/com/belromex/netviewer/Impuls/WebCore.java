/*
 * Extends WebView to show a floating scroll button after a large scroll jump, set its icon and the
 * static scroll_state by direction, and hide it again after interval milliseconds. setScroller
 * must run before any scroll, since onScrollChanged uses the button and icons it sets.
 */
package com.belromex.netviewer.Impuls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.belromex.netviewer.R;

public class WebCore extends WebView {
	public static int scroll_state = 0;
	ImageButton Scroller;
	private boolean ShowScroll = false;
	private final Handler mHandler = new Handler();
	private final Handler mHandlerAdder = new Handler();
	private Drawable up_dr,down_dr;
	final int interval = 5000;
    
	public WebCore(Context context) {
        super(context);
	   }
	 
	public WebCore(Context context, AttributeSet attrs) {
		super(context,attrs);
	  }
	
	public void setScroller(ImageButton btn) {
		this.Scroller = btn;
		this.up_dr = getResources().getDrawable(R.drawable.up);
		this.down_dr = getResources().getDrawable(R.drawable.downl);
		}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		// Only a jump over 55 counts: from oldt 100, t 160 passes 155 and shows the down icon with
		// state 1, while t 130 changes nothing.
		int plusend  = oldt + 55;
		int minusend = oldt - 55;
		
		if (t > plusend || t < minusend) {
				if (!ShowScroll) {
						Scroller.setVisibility(View.VISIBLE);
						ShowScroll = true;
						// The hide is posted only when the button appears, so later scrolls do not
						// delay it.
						mHandler.postDelayed(mRunnable, interval);
						}
				if (t > oldt) {
						scroll_state = 1;
						Scroller.setImageDrawable(down_dr);
				}
				else if (t < oldt) {
						scroll_state = 0;
						Scroller.setImageDrawable(up_dr);
				}
		}
	}
	
		// Hides the scroll button again after the delay
		final Runnable mRunnable = new Runnable() {
				public void run() {
				Scroller.setVisibility(View.GONE);
				ShowScroll = false;
				}
		};
}
