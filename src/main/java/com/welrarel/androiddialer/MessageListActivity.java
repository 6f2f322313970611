/*
 * Lists the parties that the sender given in the "msg.sender" extra has exchanged messages with,
 * read from WelrarelDatabaseHelper. Tapping a row opens ConversationActivity for that party. The
 * create row asks for a phone number in a dialog and opens a conversation with it.
 */
package com.welrarel.androiddialer;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrarel.data.Label;
import com.welrarel.data.WelrarelDatabaseHelper;
import com.welrarel.simplecall.R;

import java.util.List;

public class MessageListActivity extends ListActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * May be null if the launching intent carries no "msg.sender" extra; it is passed to the
	 * database query as is.
	 */
	private String sender;
	RelativeLayout createMsgLayout;
	MessageAdapter adapter;
	List<Label> conversations;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list_layout);

		// Show list of senders message

		sender = getIntent().getStringExtra("msg.sender");

		createMsgLayout = (RelativeLayout) findViewById(R.id.create_msg);
		createMsgLayout.setOnClickListener(this);

		adapter = new MessageAdapter(this, this,
				android.R.layout.simple_list_item_1);
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading on every resume picks up parties added while a conversation screen was open.
		loadConversations();
	}

	private void loadConversations()
	{
		WelrarelDatabaseHelper dbHelper = new WelrarelDatabaseHelper(this);
		conversations = dbHelper.getOtherParties(sender);

		// The adapter is cleared before the new rows are added, so repeated resumes don't
		// duplicate entries.
		adapter.clear();
		adapter.addAll(conversations);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		if (v == createMsgLayout)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View alertLayout = inflater.inflate(R.layout.opcode_promt_layout, null);
			((TextView) alertLayout.findViewById(R.id.textView1)).setText("Phone number");
			final EditText input = (EditText) alertLayout.findViewById(R.id.editTextDialogUserInput);
			alert.setView(alertLayout);
			alert.setTitle("Let's start chat");
			alert.setCancelable(true);

			alert.setPositiveButton("Start chat", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
					// Only an empty field is skipped. A number made of spaces still opens a
					// conversation.
					if (!input.getText().toString().isEmpty())
						startActivity(new Intent(MessageListActivity.this, ConversationActivity.class)
								.putExtra("msg_rcver", input.getText().toString()));
				}
			});

			AlertDialog dialog = alert.create();
			dialog.show();

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The row's label text is passed as the receiver under the same "msg_rcver" key the dialog
		// uses.
		startActivity(new Intent(this, ConversationActivity.class).putExtra("msg_rcver",
				adapter.getItem(position).getText()));

	}

}
