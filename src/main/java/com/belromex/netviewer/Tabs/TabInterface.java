/*
 * Holds the open Tab objects and the index of the current one. Lookups of a missing index call
 * MainActivity to add a new tab and then return tab 0. MainActivity.TabIndex is set to -1 both
 * then and when the list is cleared.
 */
package com.belromex.netviewer.Tabs;

import com.belromex.netviewer.R;

import java.util.ArrayList;

public class TabInterface {

	public static final int MAX_TABS = 100;
	/**
	 * -1 means no tab is selected; thisTab() returns 0 for it and for any index not below the list
	 * size.
	 */
	private int thisTab = -1;

	private ArrayList<Tab> tabs_list = new ArrayList<Tab>(MAX_TABS);

	public TabInterface() {
	}

	public Tab thisGetTab() {
		Tab tb = getTabFromList(thisTab());
		if (tb == null) {
			// Falls back to the first tab when the selected slot holds null, or returns null when
			// no tabs exist.
			if (tabs_list.size() > 0)
				tb = tabs_list.get(0);
			else
				tb = null;
		}
		return tb;
	}

	public void setThisTab(int tab) {
		thisTab = tab;
	}

	public int thisTab() {
		// The bound uses the current list size, so a selection left beyond the end after a removal
		// falls back to 0 instead of failing.
		if (thisTab > -1 && thisTab < tabs_list.size()) {
			return thisTab;
		}
		return 0;
	}

	public void addTabToList(int index, Tab tab) {
		if (index > MAX_TABS)
			index = 0;
		tabs_list.add(index, tab);
	}

	public Tab getTabFromList(int index) {
		try {
			Tab tb = tabs_list.get(index);
			if (tb == null) {
				MainActivity.ShowInfo(MainActivity.thisActivity, MainActivity.thisActivity.getString(R.string.app_err_tab));
				tb = tabs_list.get(0);
			}
			return tb;
		} catch (IndexOutOfBoundsException e) {
			// no such tab: open a new one and fall back to the first
			MainActivity.TabIndex = -1;
			MainActivity.addNewTab(MainActivity.thisActivity);
			return tabs_list.get(0);
		}
	}

	public void removeTabFromList(int index) {
		if (index < tabs_list.size() && index > -1) {
			tabs_list.remove(index);
		} else {
			MainActivity.ShowInfo(MainActivity.thisActivity, MainActivity.thisActivity.getString(R.string.app_err_tab));
		}
	}

	public void clearTabsList() {
		tabs_list.clear();
		// Keeps the activity's tab index at the same -1 value this class uses for "no tab
		// selected".
		MainActivity.TabIndex = -1;
	}
}
