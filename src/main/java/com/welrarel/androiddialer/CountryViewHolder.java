/*
 * Holds a country row's two TextViews in the row's tag for CountryAdapter to reuse.
 */
package com.welrarel.androiddialer;

import android.widget.TextView;

class CountryViewHolder 
{
	final CountryAdapter adapter;
	TextView countryView, phoneView;

	CountryViewHolder(CountryAdapter adapter) 
	{
		this.adapter = adapter;
	}
}
