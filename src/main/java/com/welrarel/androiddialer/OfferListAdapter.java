/*
 * Renders BundleListInfo offers as CheckedTextView rows for a list or spinner. Checked state comes
 * either from the adapter's own selectedPosition or, when built with useChecked true, from each
 * item's isSelected flag. The row text is the label plus any tips message in parentheses.
 */
package com.welrarel.androiddialer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.welrarel.data.BundleListInfo;

class OfferListAdapter extends ArrayAdapter<BundleListInfo> {
    final CurrentOffersActivity activity;
    private Context context;
    private int layoutResId;
    private int selectedPosition;
    private boolean useItemChecked;

    /**
     * Drop-down rows reuse getView, so a spinner's open list looks the same as its closed view.
     */
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    public OfferListAdapter(CurrentOffersActivity activity, Context context, int textViewResourceId, boolean useChecked) {
        super(context, textViewResourceId);
        this.activity = activity;
        this.context = context;
        layoutResId = textViewResourceId;
        // -1 matches no row position, so while it holds this value no row is checked in position
        // mode.
        selectedPosition = -1;
        useItemChecked = useChecked;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final OfferViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResId, null);

            holder = new OfferViewHolder(this);
            holder.checkedText = (CheckedTextView) row.findViewById(android.R.id.text1);
            holder.checkedText.setTextAppearance(context,
                    android.R.style.TextAppearance_Small);
            // The check mark drawable is removed once, when the row is created, in both modes;
            // only the checked state is updated on each bind.
            holder.checkedText.setCheckMarkDrawable(null);
            row.setTag(holder);
        } else {
            holder = (OfferViewHolder) row.getTag();
        }

        if (!useItemChecked) {
            if (selectedPosition == position) {
                holder.checkedText.setChecked(true);
            } else {
                holder.checkedText.setChecked(false);
            }
            holder.checkedText.setCheckMarkDrawable(null);
        } else {
            holder.checkedText.setChecked(getItem(position).isSelected());
        }
        // With label "Bundle 5" and tips "save 10%" the row reads "Bundle 5 (save 10%)"; a null
        // tips message leaves the label as it is.
        if (getItem(position).getTipsMessage() == null)
            holder.checkedText.setText(getItem(position).getLabel());
        else
            holder.checkedText.setText(getItem(position).getLabel() + " (" + getItem(position).getTipsMessage() + ")");
            
     
        return row;
    }
}
