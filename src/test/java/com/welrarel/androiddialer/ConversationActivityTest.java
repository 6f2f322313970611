package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.welrarel.Host;
import com.welrarel.data.CallRecord;
import com.welrarel.data.WelrarelDatabaseHelper;
import com.welrarel.simplecall.R;
import com.welrarel.sip.SipService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

	/** The app's SipService, noting what the screen hands to sendMessage. */
	public static class NotingSipService extends SipService {
		String sent;

		@Override
		public void sendMessage(String text, String to, long id) {
			sent = text + " to " + to + " #" + id;
			super.sendMessage(text, to, id);
		}
	}

	@Test
	public void sentMessageIsStoredAndHandedOnAndAnIncomingOneReloadsTheThread() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.user_name_key), "alice").commit();
		MessageListActivityTest.store("bob", "alice", "hi");
		NotingSipService service = Host.bindSipService(NotingSipService.class);
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
				new Intent().putExtra("msg_rcver", "bob")).setup().get();
		Host.idle();
		ListView thread = chat.getListView();
		assertEquals(1, thread.getAdapter().getCount());

		chat.findViewById(R.id.snd_chat).performClick();
		assertNull(service.sent);
		((EditText) chat.findViewById(R.id.chat_text)).setText("hello bob");
		chat.findViewById(R.id.snd_chat).performClick();
		assertEquals("hello bob to bob #2", service.sent);
		assertEquals(2, new WelrarelDatabaseHelper(app).getMessagesBetween("bob", "alice").size());

		app.sendBroadcast(new Intent("com.welrarel.simplecall.message.received")
				.putExtra("com.welrarel.simplecall.message.sender", "bob")
				.putExtra("com.welrarel.simplecall.message.receiver", "alice")
				.putExtra("com.welrarel.simplecall.message.body", "bye"));
		Host.idle();
		assertEquals(3, thread.getAdapter().getCount());
		assertEquals("bye", ((CallRecord) thread.getAdapter().getItem(2)).getCountry());
	}
}
