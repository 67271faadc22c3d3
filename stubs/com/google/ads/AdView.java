// Stand-in for the ad SDK's banner view (com.google.ads), which no registry serves: an empty view
// that holds the ad slot. It shows no ad, takes no room and calls nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * This does nothing here, whereas the ad SDK's loadAd requests an ad over the network and
	 * shows it in the view.
	 */
	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
