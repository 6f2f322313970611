package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welrarel.Host;
import com.welrarel.data.CallRecord;
import com.welrarel.data.Label;
import com.welrarel.data.WelrarelDatabaseHelper;
import com.welrarel.simplecall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

	static void store(String sender, String receiver, String body) {
		CallRecord record = new CallRecord();
		record.setName(sender);
		record.setNumber(receiver);
		record.setCountry(body);
		record.setTimestamp(System.currentTimeMillis());
		new WelrarelDatabaseHelper(RuntimeEnvironment.getApplication()).insertMessage(record);
	}

	@Test
	public void listsOtherPartiesAndOpensTheirConversation() {
		store("alice", "bob", "hi");
		store("carol", "alice", "hello");
		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class,
				new Intent().putExtra("msg.sender", "alice")).setup().get();
		ListView parties = list.getListView();
		assertEquals(2, parties.getAdapter().getCount());
		assertEquals("bob", ((Label) parties.getAdapter().getItem(0)).getText());

		parties.performItemClick(null, 1, 0);
		assertEquals("carol", shadowOf(list).getNextStartedActivity().getStringExtra("msg_rcver"));

		list.findViewById(R.id.create_msg).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertNull(shadowOf(list).getNextStartedActivity());

		list.findViewById(R.id.create_msg).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("4420");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("4420", chat.getStringExtra("msg_rcver"));
	}
}
