package com.welrarel.utils;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of card types and payment methods: each pair is an icon's drawable id and its label, shown
 * in the row's android.R.id.text1 with the icon on the left.
 */
public class CardTypeAdapter extends ArrayAdapter<Pair<Integer, String>> {
	private int layoutResId;

	public CardTypeAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		layoutResId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		}
		TextView label = (TextView) row.findViewById(android.R.id.text1);
		label.setText(getItem(position).second);
		label.setCompoundDrawablesWithIntrinsicBounds(getItem(position).first, 0, 0, 0);
		return row;
	}
}
