/*
 * Plain holder for one about-screen row's icon, title and summary, tied to its AboutActivity.
 */
package com.welrarel.androiddialer;

import android.graphics.drawable.Drawable;

class AppInfo
{
	public Drawable icon;
	public String title;
	public String summary;
	final AboutActivity activity;

	AppInfo(AboutActivity activity)
	{
		this.activity = activity;
	}
}
