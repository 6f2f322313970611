/*
 * Shows CallRecord items as chat bubbles. Each row inflates one layout holding both a sender and a
 * receiver bubble, and getView makes exactly one visible according to the record's isSelected
 * flag. The record's country field supplies the message text, as stored by
 * NewMessageArriveBroadcastReceiver. Inflated rows keep their looked-up child views in a
 * ViewHolder stored as the view tag, so recycled rows skip findViewById.
 */
package com.welrarel.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrarel.data.CallRecord;
import com.welrarel.simplecall.R;

public class MessageAdapter extends ArrayAdapter<CallRecord> {

 
 /**
  * Must be an Activity, because getView casts it to reach the layout inflater.
  */
 private Context context;

 public MessageAdapter(Context context, int textViewResourceId) {
  super(context, textViewResourceId);
  this.context = context;
 }


 @Override
 public boolean isEnabled(int position) {
  // Every row is disabled, so list items never react to taps or selection.
  return false;
 }

 @Override
 public View getView(int position, View convertView, ViewGroup parent) {

  ViewHolder holder;

  if (convertView == null) {
   LayoutInflater vi = ((Activity) context).getLayoutInflater();
   // Inflated with a null parent, so the root's layout parameters from XML are not applied by the
   // inflater.
   convertView = vi.inflate(R.layout.conversation_list_item_layout, null);
   holder = new ViewHolder(this);

   holder.senderMsg = (TextView)convertView.findViewById(R.id.sender_msg);
   holder.senderAvatar = (ImageView)convertView.findViewById(R.id.sender_avater);
   holder.receiverMsg = (TextView)convertView.findViewById(R.id.receiver_msg);
   holder.receiverAvatar = (ImageView)convertView.findViewById(R.id.receiver_avater);
   holder.senderLayout = (LinearLayout)convertView.findViewById(R.id.sender_layout);
   holder.receiverLayout = (LinearLayout)convertView.findViewById(R.id.receiver_layout);
   convertView.setTag(holder);

  } else {
   // A recycled row already carries its holder from the branch above.
   holder = (ViewHolder) convertView.getTag();
  }

  CallRecord message = getItem(position);
  
  
  // Both branches set the visibility of both layouts, because a recycled row may still show the
  // other side.
  if(message.isSelected()){
	  holder.receiverLayout.setVisibility(View.GONE);
	  holder.senderLayout.setVisibility(View.VISIBLE);
	  holder.senderMsg.setText(message.getCountry());
  }else{
	  holder.receiverLayout.setVisibility(View.VISIBLE);
	  holder.senderLayout.setVisibility(View.GONE);
	  holder.receiverMsg.setText(message.getCountry());
  }

  return convertView;
 }

}
