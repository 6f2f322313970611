/*
 * ArrayAdapter that shows CountryItem rows, reusing views the same way AppListAdapter does. A row
 * is inflated from the supplied layout only when none is recycled, and its country and phone
 * TextViews are cached in the view's tag.
 */
package com.welrarel.androiddialer;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrarel.simplecall.R;

class CountryAdapter extends ArrayAdapter<CountryItem> 
{

		final AboutActivity activity;
		private Context context;
		private int layoutResource;

		public CountryAdapter(AboutActivity activity, Context context, int layoutResource) 
		{
			super(context, layoutResource);
			this.activity = activity;
			this.context = context;
			this.layoutResource = layoutResource;
		}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		CountryViewHolder holder;

		if (convertView == null)
		{
			convertView = activity.getLayoutInflater().inflate(layoutResource, null);

			holder = new CountryViewHolder(this);
			holder.countryView = (TextView) convertView.findViewById(R.id.country);
			holder.phoneView = (TextView) convertView.findViewById(R.id.phone);

			convertView.setTag(holder);
		}
		else
		{
			holder = (CountryViewHolder) convertView.getTag();
		}
		holder.countryView.setText(getItem(position).countryName);
		
		// The phone code is wrapped in a new SpannableString with an UnderlineSpan from 0 to its
		// full length, so the whole code displays underlined. The span is rebuilt on every bind.
		SpannableString content = new SpannableString(getItem(position).phoneCode);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		holder.phoneView.setText(content);
		return convertView;
	}
	
}
