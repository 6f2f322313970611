/*
 * Fills a list with rows that each show one bundle's label and amount from BundleListInfo items.
 * Items enter through add, addAllInfos or addItem, which all funnel into addItem so null entries
 * are dropped. getView inflates or recycles a row and binds its two text views through a
 * CreditViewHolder kept as the row's tag.
 */
package com.welrarel.androiddialer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welrarel.data.BundleListInfo;
import com.welrarel.simplecall.R;
import com.welrarel.widgets.STextView;

import java.util.Iterator;
import java.util.List;

/**
 * A raw ArrayAdapter that holds BundleListInfo items and shows each item's label and amount.
 */
class CreditOverviewAdapter extends ArrayAdapter {
    final PaymentOverviewActivity activity;
    private Context context;
    private int layoutResId;

    /**
     * Routes the untyped add through addItem so nulls are skipped; a non-BundleListInfo object
     * throws ClassCastException at the cast.
     */
    public void add(Object object) {
        addItem((BundleListInfo) object);
    }

    public CreditOverviewAdapter(PaymentOverviewActivity activity,
                                 Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.activity = activity;
        this.context = context;
        layoutResId = textViewResourceId;
    }

    public void addAllInfos(List<BundleListInfo> info) {
        // A null list adds nothing, and null elements inside it are skipped one by one.
        if (info == null)
            return;
        Iterator iter = info.iterator();
        while (iter.hasNext())
            addItem((BundleListInfo) iter.next());
    }

    public void addItem(BundleListInfo item) {
        if (item == null)
            return;
        super.add(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CreditViewHolder holder;
        View v = convertView;
        // Only a new row is inflated and has its views looked up; a recycled row reuses the holder
        // stored in its tag.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(layoutResId, null);

            holder = new CreditViewHolder(this);
            holder.creditText = (STextView) v.findViewById(R.id.credit_text);
            holder.creditValue = (STextView) v.findViewById(R.id.credit_value);
            v.setTag(holder);
        } else {
            holder = (CreditViewHolder) v.getTag();
        }

        holder.creditText.setText(((BundleListInfo) getItem(position)).getLabel());
        // The value column shows the item's amount.
        holder.creditValue.setText(((BundleListInfo) getItem(position)).getAmount());

        return v;
    }
}
