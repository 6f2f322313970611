/*
 * Renders payment options from BundleListInfo items as CheckedTextView rows and reports whether
 * any item is selected. Checked state comes from selectedPosition in position mode, or from each
 * item's isSelected flag when built with useChecked true. Rows are recycled through a
 * ProcessViewHolder stored as the row's tag.
 */
package com.welrarel.androiddialer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.welrarel.data.BundleListInfo;

class PaymentProcessAdapter extends ArrayAdapter<BundleListInfo> {
    final PaymentProcessActivity activity;
    private Context context;
    /**
     * Package-visible so other classes in the package can mark the chosen row; the -1 set in the
     * constructor means no row is checked in position mode.
     */
    int selectedPosition;
    private boolean useItemChecked;
    private int layoutResId;

    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * Scans items in order and stops at the first selected one; an empty adapter returns false. It
     * reads item flags only, so selectedPosition has no effect on its answer.
     */
    public boolean hasCheckedItem() {
        boolean hasChecked = false;
        int n = getCount();
        for (int i = 0; i < n; ++i) {
            if ((getItem(i)).isSelected()) {
                hasChecked = true;
                break;
            }
        }
        return hasChecked;
    }

    public PaymentProcessAdapter(PaymentProcessActivity activity, Context context, int textViewResourceId, boolean useChecked) {
        super(context, textViewResourceId);
        this.activity = activity;
        this.context = context;
        layoutResId = textViewResourceId;
        selectedPosition = -1;
        useItemChecked = useChecked;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ProcessViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResId, null);

            holder = new ProcessViewHolder(this);
            holder.checkedText = (CheckedTextView) row.findViewById(android.R.id.text1);
            holder.checkedText.setTextAppearance(context,
                    android.R.style.TextAppearance_Small);
            row.setTag(holder);
        } else {
            holder = (ProcessViewHolder) row.getTag();
        }

        if (!useItemChecked) {
            if (selectedPosition == position) {
                holder.checkedText.setChecked(true);
            } else {
                holder.checkedText.setChecked(false);
            }
            // Here the check mark drawable is dropped only in position mode; in item-flag mode
            // whatever mark the row layout supplies is kept and follows isSelected.
            holder.checkedText.setCheckMarkDrawable(null);
        } else {
            holder.checkedText.setChecked(getItem(position).isSelected());
        }

        if (getItem(position).getTipsMessage() == null)
            holder.checkedText.setText(getItem(position).getLabel());
        else
            holder.checkedText.setText(getItem(position).getLabel() + " (" + getItem(position).getTipsMessage() + ")");
        return row;
    }
}
