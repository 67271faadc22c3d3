/*
 * Builds an icon list dialog from items that were added beforehand, and returns it from createMenu
 * for the host activity's managed-dialog callback. Each item is kept as a title, an icon and an
 * action id at the same index in three parallel lists. The adapter row at a position takes its
 * icon from that index, and a tap sends the action id at that index to the listener. Tapping an
 * item and cancelling both remove the managed dialog.
 */
package com.belromex.netviewer.Browser.CustomComponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Context menu of icons and titles, shown as the activity's managed dialog dialogId. A tap hands
 * the item's action id to the listener and closes the menu; the dialog is then removed, so the
 * next showDialog with that id builds the menu anew.
 */
public class IconContextMenu {

	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	/**
	 * Used both as the adapter's context and as the owner of the managed dialog dialogId.
	 */
	private final Activity parent;
	private final int dialogId;
	/**
	 * titles, icons and actions grow together in addItem only, so index i names one item in all
	 * three lists.
	 */
	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<Drawable> icons = new ArrayList<Drawable>();
	private final ArrayList<Integer> actions = new ArrayList<Integer>();
	private IconContextMenuOnClickListener listener;

	public IconContextMenu(Activity parent, int dialogId) {
		this.parent = parent;
		this.dialogId = dialogId;
	}

	public void addItem(Resources res, String title, int imageResourceId, int actionId) {
		titles.add(title);
		// The drawable is loaded once, when the item is added, and not each time a row is drawn.
		icons.add(res.getDrawable(imageResourceId));
		actions.add(actionId);
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		this.listener = listener;
	}

	public Dialog createMenu(String menuTitle) {
		// Backed by the live titles list, so items added after the menu is created could appear
		// without their icons being in step.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent, android.R.layout.select_dialog_item, android.R.id.text1, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup group) {
				TextView row = (TextView) super.getView(position, convertView, group);
				Drawable icon = icons.get(position);
				// setCompoundDrawables draws only within the drawable's bounds, so without this
				// the icon would be zero-sized and invisible.
				icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
				row.setCompoundDrawables(icon, null, null, null);
				// The padding is 12 pixels, not scaled to dp.
				row.setCompoundDrawablePadding(12);
				return row;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		if (menuTitle != null) builder.setTitle(menuTitle);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Removed before the listener runs, so an action that calls showDialog again gets
				// a freshly built menu.
				parent.removeDialog(dialogId);
				// Maps the tapped list position back to its action id; for example, the second
				// added item gives actions.get(1).
				if (listener != null) listener.onClick(actions.get(which));
			}
		});
		// Back or an outside tap also removes the dialog, so a stale instance is never reused.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				parent.removeDialog(dialogId);
			}
		});
		return builder.create();
	}
}
