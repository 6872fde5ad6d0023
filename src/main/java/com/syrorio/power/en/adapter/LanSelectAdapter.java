/*
 * Feeds an array of strings to a single-choice list. Positions index straight into the array.
 * getView inflates the platform's single-choice row only when no row is recycled, then sets that
 * row's text and check mark.
 */
package com.syrorio.power.en.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * The language names of LanSelectDialog, in the order given, the current one checked.
 */
public class LanSelectAdapter extends BaseAdapter {

	private Activity activity;
	private String[] items;
	private String selected;

	public LanSelectAdapter(Activity activity, String[] items, String selected) {
		this.activity = activity;
		this.items = items;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView text = (CheckedTextView) convertView.findViewById(android.R.id.text1);
		text.setText(items[position]);
		// Matched by equals, so every duplicate of the selected name is checked, and a null
		// selected checks none.
		text.setChecked(items[position].equals(selected));
		return convertView;
	}
}
