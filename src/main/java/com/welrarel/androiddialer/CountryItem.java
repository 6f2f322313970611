/*
 * Pairs a country name with its phone code text for one CountryAdapter row, keeping the owning
 * AboutActivity.
 */
package com.welrarel.androiddialer;

 class CountryItem
{
	String countryName;
	String phoneCode;
	final AboutActivity activity;

	public CountryItem(AboutActivity activity, String countryName, String phoneCode)
	{
		this.activity = activity;
		this.countryName = countryName;
		this.phoneCode = phoneCode;
	}
}
