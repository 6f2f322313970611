package com.welrarel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.welrarel.Host;
import com.welrarel.androiddialer.AccountPreference;
import com.welrarel.androiddialer.WelrarelDialerActivity;
import com.welrarel.sip.SipEngine;
import com.welrarel.sip.SipEngine.DialerState;
import com.welrarel.sip.SipService;
import com.welrarel.simplecall.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BalanceRequestTest {

	/**
	 * Registered, the dialer (operator 3317) starts its SimpleCallTask for the balance. The request
	 * cannot be built: SimpleCallTask.encrypt's cipher name is blanked, so requestBalance ends in
	 * doInBackground's catch and no balance is shown.
	 */
	@Test
	public void registeredDialerAsksForTheBalanceAndShowsNoneWithoutTheCipher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.user_name_key), "1001")
				.putString(app.getString(R.string.password_key), "secret").commit();
		ExecutorService tasks = Executors.newSingleThreadExecutor();
		AtomicInteger started = new AtomicInteger();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			started.incrementAndGet();
			tasks.execute(task);
		});
		Host.installContacts();
		SipService service = Host.bindSipService();
		WelrarelDialerActivity dialer = Host.launch(new Intent(app, WelrarelDialerActivity.class));
		Host.idle();
		int before = started.get();

		service.onDialerStateChanged(DialerState.STATE_REGISTERED, 0);
		Host.idle();
		tasks.shutdown();
		assertTrue(tasks.awaitTermination(20, TimeUnit.SECONDS));
		Host.idle();

		assertEquals(before + 1, started.get());
		assertEquals("Registered", ((TextView) dialer.findViewById(R.id.account_status)).getText().toString());
		assertNotEquals(View.VISIBLE, dialer.findViewById(R.id.balance_status).getVisibility());
	}

	/**
	 * The engine's ping session cannot build its packet without the blanked cipher, so it never registers
	 * its ping receiver; closing it still ends the session.
	 */
	@Test
	public void closesAPingSessionWhoseSetupFailed() throws Throwable {
		Application app = RuntimeEnvironment.getApplication();
		ResponseParser.getInstance().parse("*127.0.0.1|5060|127.0.0.1|5060|127.0.0.1|5060#");
		SipEngine engine = new SipEngine(app, AccountPreference.buildSipAccount(app), null, null);
		SessionManager sessions = new SessionManager(null, app);

		sessions.openSession(engine);
		sessions.closeSession();
		engine.finalize();

		assertNull(sessions.getSession());
	}
}
