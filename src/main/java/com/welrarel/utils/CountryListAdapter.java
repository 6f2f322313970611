package com.welrarel.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrarel.simplecall.R;

import java.io.InputStream;

/**
 * Country spinner of the signup screen. Each item is a Pair of the country name and its flag's file
 * name "<code>_<ISO>.png", which is read from the assets folder "flags".
 */
public class CountryListAdapter extends ArrayAdapter<Pair<String, String>> {

	private int layoutResource;
	private int dropDownResource;

	public CountryListAdapter(Context context, int layoutResource, int dropDownResource) {
		super(context, layoutResource);
		this.layoutResource = layoutResource;
		this.dropDownResource = dropDownResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindRow(position, convertView, parent, layoutResource);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindRow(position, convertView, parent, dropDownResource);
	}

	private View bindRow(int position, View convertView, ViewGroup parent, int resource) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		Pair<String, String> country = getItem(position);
		((TextView) convertView.findViewById(R.id.country_name_tv)).setText(country.first);

		ImageView flag = (ImageView) convertView.findViewById(R.id.flag_iv);
		try {
			InputStream in = getContext().getAssets().open("flags/" + country.second);
			flag.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (Exception e) {
			// A country without a flag file shows its name alone.
			flag.setImageDrawable(null);
		}
		return convertView;
	}
}
