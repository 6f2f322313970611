/*
 * ArrayAdapter that renders AppInfo rows using the view-holder pattern. A row view is inflated
 * from the given layout only when no recycled view is offered. Its icon and label views are looked
 * up once and kept in the view's tag, so recycled rows reuse them without another findViewById.
 */
package com.welrarel.androiddialer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrarel.simplecall.R;

class AppListAdapter extends ArrayAdapter<AppInfo>
{

	private int layoutResource;
	final AboutActivity activity;

	public AppListAdapter(AboutActivity activity, Context context,  int layoutResource) 
	{
		 super(context, layoutResource);
		 this.activity=activity;
		 this.layoutResource = layoutResource;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    AppViewHolder holder;

	    if (convertView == null) 
	    {
	        // Inflated with a null parent, so the row root's layout params are not resolved
	        // against the list.
	        convertView = activity.getLayoutInflater().inflate(layoutResource, null);

	        holder = new AppViewHolder(this);
	        holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
	        holder.labelView = (TextView) convertView.findViewById(R.id.label);

	        convertView.setTag(holder);
	    } 
	    else 
	    {
	        holder = (AppViewHolder) convertView.getTag();
	    }
	    // Both label and icon are set on every call, so a recycled row shows only the current
	    // item's data.
	    holder.labelView.setText(getItem(position).title);
	    holder.iconView.setImageDrawable(getItem(position).icon);
	    return convertView;
	}
	
	
		
}
