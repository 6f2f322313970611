/*
 * Caches a row's icon and label views so AppListAdapter can skip findViewById on recycled rows.
 */
package com.welrarel.androiddialer;

import android.widget.ImageView;
import android.widget.TextView;

 class AppViewHolder 
{
   ImageView iconView;
   TextView labelView; 
   final AppListAdapter adapter;
   AppViewHolder(AppListAdapter adapter)
   {
      this.adapter = adapter;
   }
}
