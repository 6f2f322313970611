/*
 * Chat screen for one recipient. It starts and binds SipService, and once the service connects it
 * loads stored messages between the recipient and the local account username. A broadcast naming
 * this recipient triggers a reload. Sending first inserts the message into the local database,
 * then hands the text and the new row id to the service and appends the record to the list.
 */
package com.welrarel.androiddialer;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrarel.data.CallRecord;
import com.welrarel.data.WelrarelDatabaseHelper;
import com.welrarel.simplecall.R;
import com.welrarel.sip.SipBinder;
import com.welrarel.sip.SipService;
import com.welrarel.utils.MessageAdapter;

import java.util.List;

public class ConversationActivity extends ListActivity implements View.OnClickListener {

	private Button sendButton;
	private TextView messageText;
	private WelrarelDatabaseHelper messageStore;
	SipService sipService;
	MessageAdapter messageAdapter;
	String recipient = "";
	/**
	 * Stays empty until the service connects and supplies the account username.
	 */
	String localNumber = "";

	BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.welrarel.simplecall.message.cupdate")) {

				String msgSender = intent.getStringExtra("msg_rcver");

				// Only updates for the open conversation reload the list; messages for other
				// senders are ignored.
				if (!msgSender.isEmpty() && msgSender.equals(recipient)) {
					reloadMessages();

				}
			}

		}

	};

	private ServiceConnection sipConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			sipService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			SipBinder binder = (SipBinder) service;
			sipService = binder.getService();
			if (sipService != null) {
				localNumber = sipService.getAccount().getUsername();
				// Messages load only after binding, because the query needs localNumber from the
				// account.
				reloadMessages();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_layout);
		Intent intent = new Intent(this, SipService.class);
		// bindService with flags 0 does not create the service, so it must already have been
		// started here for the binding to connect.
		startService(intent);
		bindService(intent, sipConnection, 0);
		messageStore = new WelrarelDatabaseHelper(this);
		sendButton = (Button) findViewById(R.id.snd_chat);
		messageText = (TextView) findViewById(R.id.chat_text);
		sendButton.setOnClickListener(this);
		messageAdapter = new MessageAdapter(this, 0);
		getListView().setAdapter(messageAdapter);
		recipient = getIntent().getStringExtra("msg_rcver");
		registerReceiver(messageReceiver, new IntentFilter("com.welrarel.simplecall.message.cupdate"));
		messageText.setHint("send to " + recipient);

	}

	/**
	 * Replaces the whole adapter contents with a fresh query result, then scrolls to the last
	 * item.
	 */
	final void reloadMessages() {
		List<CallRecord> data = messageStore.getMessagesBetween(recipient, localNumber);
		messageAdapter.clear();
		messageAdapter.addAll(data);
		messageAdapter.notifyDataSetChanged();
		scrollToBottom();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unbindService(sipConnection);
			unregisterReceiver(messageReceiver);
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View view) {
		if (view == sendButton) {

			if (!messageText.getText().toString().isEmpty() && sipService != null) {
				// The message travels in CallRecord fields: the text goes in country, "text/plain"
				// in iso, and 909 as the type.
				CallRecord record = new CallRecord();
				record.setName(sipService.getAccount().getUsername());
				record.setNumber(recipient);
				record.setCountry(messageText.getText().toString());
				record.setTimestamp(System.currentTimeMillis());
				record.setDuration(-1L);
				record.setIso("text/plain");
				record.setType(909);
				record.setBlocked(true);
				record.setSelected(true);
				// The row is inserted before sending, so the service receives the database id
				// along with the text.
				long messageId = messageStore.insertMessage(record);
				sipService.sendMessage(messageText.getText().toString(), recipient, messageId);
				if (messageAdapter != null) {
					// Duration is overwritten with the row id, so the item shown in the list
					// carries the stored message id.
					record.setDuration(messageId);
					messageAdapter.add(record);
					messageText.setText("");
					messageText.setHint("send to " + recipient);
					messageAdapter.notifyDataSetChanged();
					scrollToBottom();
				}

			}
		}
	}

	private void scrollToBottom() {
		// Posted so the selection applies after the list has taken in the new items; an empty
		// adapter gives -1.
		getListView().post(new Runnable() {
			@Override
			public void run() {
				getListView().setSelection(messageAdapter.getCount() - 1);
			}
		});

	}

}
