/*
 * Binds Label items to list rows, one line of text per item. Each new row is inflated from the
 * platform's simple_list_item_1 layout with a MessageViewHolder in its tag, and recycled rows
 * reuse that holder.
 */
package com.welrarel.androiddialer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrarel.data.Label;

class MessageAdapter extends ArrayAdapter<Label> {
    final MessageListActivity activity;

    public MessageAdapter(MessageListActivity activity, Context context, int resource) {
        super(context, resource);
        this.activity = activity;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // The holder is read back from the tag on both paths, so a row created here is bound the
        // same way as a recycled one.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(android.R.layout.simple_list_item_1, null);

            MessageViewHolder holder = new MessageViewHolder(this);
            holder.textView = (TextView) row.findViewById(android.R.id.text1);
            row.setTag(holder);
        }

        MessageViewHolder holder = (MessageViewHolder) row.getTag();
        holder.textView.setText(getItem(position).getText());
        return row;
    }
}
