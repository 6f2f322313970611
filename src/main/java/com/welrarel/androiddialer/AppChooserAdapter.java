/*
 * Adapts a list of AppEntry items into rows that show each entry's icon and label. Rows are
 * inflated from the app chooser item layout through the activity's inflater. Each new row stores
 * its view lookups in a holder set as the row's tag, so recycled rows skip findViewById.
 */
package com.welrarel.androiddialer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrarel.simplecall.R;

final class AppChooserAdapter extends ArrayAdapter<AppEntry> {

    private int layoutId = R.layout.app_chooser_item;
    final AboutActivity activity;

    public AppChooserAdapter(AboutActivity aboutactivity, Context context) {
        super(context, R.layout.app_chooser_item);
        activity = aboutactivity;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        AppViewHolder viewHodler = null;
        // A row is inflated and its child views looked up only when no recycled row is passed in;
        // a recycled row reuses the holder from its tag.
        if (view == null) {
            LayoutInflater factory = activity.getLayoutInflater();
            int j = layoutId;
            view = factory.inflate(j, null);
            viewHodler = new AppViewHolder(this, (byte) 0);
            viewHodler.icon = (ImageView) view.findViewById(R.id.icon);
            viewHodler.label = (TextView) view.findViewById(R.id.label);
            view.setTag(viewHodler);
        } else {
            viewHodler = (com.welrarel.androiddialer.AppViewHolder)view.getTag();
        }
        viewHodler.label.setText(((AppEntry) getItem(i)).label);
        viewHodler.icon.setImageDrawable(((AppEntry) getItem(i)).icon);
        return view;
    }
}
