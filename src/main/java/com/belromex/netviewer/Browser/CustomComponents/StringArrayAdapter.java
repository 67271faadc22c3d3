/*
 * Array adapter that puts each string of the given array into the rowtext view of R.layout.row.
 */
package com.belromex.netviewer.Browser.CustomComponents;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belromex.netviewer.R;

/** List adapter showing each string in the rowtext view of R.layout.row. */
public class StringArrayAdapter extends ArrayAdapter<String> {

	public StringArrayAdapter(Context context, String[] values) {
		super(context, R.layout.row, R.id.rowtext, values);
	}
}
