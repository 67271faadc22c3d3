/*
 * Keeps the caption buttons in a list and changes their text. Lookups fall back to the first
 * button when an entry is null or the index is out of range, and a bad remove index shows an error
 * message instead of throwing.
 */
package com.belromex.netviewer.Tabs;

import android.widget.Button;

import com.belromex.netviewer.R;

import java.util.ArrayList;

public class TabCaptionInterface {

	private ArrayList<Button> btns_list = new ArrayList<Button>(TabInterface.MAX_TABS);

	public TabCaptionInterface() {
	}

	public ArrayList<Button> getCaptionslist() {
		return btns_list;
	}

	public void addCaptionToList(int index, Button btn) {
		// Only indices above MAX_TABS are redirected to the front; ArrayList.add still throws when
		// the index exceeds the current size, e.g. index 5 on a 3-button list.
		if (index > TabInterface.MAX_TABS)
			index = 0;
		btns_list.add(index, btn);
	}

	public Button getCaptionFromList(int index) {
		try {
			Button btn = btns_list.get(index);
			if (btn == null) {
				MainActivity.ShowInfo(MainActivity.thisActivity, MainActivity.thisActivity.getString(R.string.app_err_cap));
				btn = btns_list.get(0);
			}
			return btn;
		} catch (IndexOutOfBoundsException e) {
			// Any out-of-range index yields the first button, so callers always get a button while
			// the list is non-empty.
			return btns_list.get(0);
		}
	}

	public void removeCaptionFromList(int index) {
		if (index < btns_list.size() && index > -1) {
			btns_list.remove(index);
		} else {
			MainActivity.ShowInfo(MainActivity.thisActivity, MainActivity.thisActivity.getString(R.string.app_err_cap));
		}
	}

	public void clearCaptionsList() {
		btns_list.clear();
	}

	public void setTabCaption(int index, String caption) {
		// long captions are cut to 14 characters
		if (caption.length() > 14) {
			// A 20-character caption keeps its first 14 characters plus "...", giving 17 on the
			// button.
			caption = caption.substring(0, 14);
			caption += "...";
		}
		getCaptionslist().get(index).setText(caption);
	}
}
