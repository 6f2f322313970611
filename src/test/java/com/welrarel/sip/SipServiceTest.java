package com.welrarel.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import com.welrarel.Host;
import com.welrarel.audio.SequenceTracker;
import com.welrarel.auth.ResponseParser;
import com.welrarel.sip.SipEngine.DialerState;
import com.welrarel.simplecall.R;

import de.javawi.jstun.test.demo.StunServer;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The engine's jobs through SipService as the app joins it, against Debian's sipp playing the
 * provider's SIP server (stubs/sipp), jstun's STUN server and this test as the far end's audio. Each
 * test starts behind the auth step the blanked cipher stops: it gives ResponseParser the reply
 * pointing at sipp and calls SipService.onConnected(), as SessionManager would.
 */
@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {
	static final String PREFIX = "com.welrarel.simplecall.";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> broadcasts = Collections.synchronizedList(new ArrayList<Intent>());
	private final List<byte[]> rtp = Collections.synchronizedList(new ArrayList<byte[]>());
	private final List<Process> peers = new ArrayList<Process>();
	private SipService service;
	private StunServer stun;
	private DatagramSocket media;
	private int sipPort;
	private File sippLog;
	private volatile int played;

	@Before
	public void setUp() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.user_name_key), "1001")
				.putString(app.getString(R.string.password_key), "secret").commit();
		BroadcastReceiver recorder = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		};
		for (String action : new String[] { "state.change", "auth.error", "incomming.call", "message.received" }) {
			app.registerReceiver(recorder, new IntentFilter(PREFIX + action));
		}
		service = Host.bindSipService();
	}

	@After
	public void tearDown() {
		service.onDestroy();
		for (Process peer : peers) {
			peer.destroy();
		}
		if (stun != null) {
			stun.stop();
		}
		if (media != null) {
			media.close();
		}
	}

	@Test
	public void startsAuthAndRelaysItsError() throws Exception {
		service.initialize();

		await("auth error", () -> find(PREFIX + "auth.error") != null);
		assertEquals(DialerState.STATE_AUTHENTICATING, states().get(0));
		assertEquals("Network Error", find(PREFIX + "auth.error").getStringExtra(PREFIX + "dialer.state.value"));
		broadcasts.clear();
		app.sendBroadcast(new Intent(PREFIX + "dialer.credential.changed"));
		await("auth error after the account changed", () -> find(PREFIX + "auth.error") != null);
		assertEquals(DialerState.STATE_AUTHENTICATING, states().get(0));
	}

	@Test
	public void registersReregistersOnTheAlarmAndUnregisters() throws Exception {
		Process server = connect("-m", "1");

		fireRegisterAlarm();
		awaitState(DialerState.STATE_REGISTERED);
		broadcasts.clear();
		fireRegisterAlarm();
		awaitState(DialerState.STATE_REGISTERED);
		service.unregister();

		awaitState(DialerState.STATE_UNREGISTERED);
		assertTrue(server.waitFor(10, TimeUnit.SECONDS));
		assertEquals(0, server.exitValue());
		assertTrue(log().contains("Expires: 0"));
	}

	@Test
	public void placesACallWithAudioBothWaysAndHangsUp() throws Exception {
		connect();
		register();

		service.startCall(false, "1002");
		awaitState(DialerState.STATE_CONNECTED);
		await("audio both ways", () -> played > 3200 && rtp.size() > 20);
		service.hangUp();

		awaitState(DialerState.STATE_CALL_END);
		assertEquals(List.of(DialerState.STATE_INVITING, DialerState.STATE_RINGING, DialerState.STATE_CONNECTED,
				DialerState.STATE_REGISTERED, DialerState.STATE_CALL_END), states().subList(0, 5));
		assertEquals(0, code(DialerState.STATE_CALL_END));
		assertTrue(log().contains("BYE sip:1002@"));
	}

	@Test
	public void ringsOnAnIncomingCallThatIsAnsweredDeclinedOrMissed() throws Exception {
		String address = registeredAddress();

		for (String outcome : new String[] { "answered", "declined", "missed" }) {
			broadcasts.clear();
			Process caller = sipp("caller.xml", "-m", "1", "-key", "payload", "18", address);
			await("incoming call", () -> find(PREFIX + "incomming.call") != null);
			assertEquals("1002", find(PREFIX + "incomming.call").getStringExtra("dial-number"));
			int mediaPort = service.getCallManager().getMediaPort();
			if (outcome.equals("answered")) {
				service.startCall(true, null);
				awaitState(DialerState.STATE_CONNECTED);
			} else if (outcome.equals("declined")) {
				service.hangUp();
			}
			awaitState(DialerState.STATE_CALL_END);
			await(outcome + " call's media socket closed", () -> bindable(mediaPort));
			assertTrue(outcome, caller.waitFor(10, TimeUnit.SECONDS));
			assertEquals(outcome, 0, caller.exitValue());
		}
		assertTrue(log().contains("CANCEL sip:"));
	}

	@Test
	public void refusesAnIncomingCallWithoutG729() throws Exception {
		Process caller = sipp("caller.xml", "-m", "1", "-key", "payload", "0", registeredAddress());

		assertTrue(caller.waitFor(10, TimeUnit.SECONDS));
		assertTrue(log().contains("SIP/2.0 415 Unsupported Media Type"));
		Host.idle();
		assertEquals(null, find(PREFIX + "incomming.call"));
		assertEquals(List.of(), states());
	}

	/** Registers with the SIP server stand-in, which then leaves its port to a caller: the app's SIP address. */
	private String registeredAddress() throws Exception {
		Process server = connect();
		register();
		java.util.regex.Matcher contact = java.util.regex.Pattern.compile("Contact: <sip:1001@[^:]*:(\\d+)>").matcher(log());
		assertTrue(contact.find());
		server.destroy();
		server.waitFor();
		return "127.0.0.1:" + contact.group(1);
	}

	@Test
	public void mutesSendsDtmfAndTransfersInACall() throws Exception {
		connect();
		register();
		service.startCall(false, "1002");
		awaitState(DialerState.STATE_CONNECTED);
		await("audio", () -> frames(false) > 5);

		service.setMute(true);
		await("first muted frame", () -> frames(true) > 0);
		rtp.clear();
		await("muted audio", () -> frames(true) > 5);
		assertEquals(0, frames(false));
		service.setMute(false);
		await("audio again", () -> frames(false) > 5);

		service.sendDtmf((byte) 5);
		await("DTMF 5", () -> {
			synchronized (rtp) {
				return rtp.stream().anyMatch(packet -> packet[1] == 101 && packet[12] == 5);
			}
		});
		service.transferCall("1003");
		await("REFER answered", () -> log().contains("Refer-To: sip:1003@") && log().contains("202 Accepted"));
		service.hangUp();
		awaitState(DialerState.STATE_CALL_END);
	}

	@Test
	public void sendsAndReceivesSipMessages() throws Exception {
		connect();

		for (int sent = 1; sent <= 2; sent++) {
			broadcasts.clear();
			service.sendMessage("Message " + sent + " from 1001", "1002", sent);

			await("echo of message " + sent, () -> find(PREFIX + "message.received") != null);
			Intent received = find(PREFIX + "message.received");
			assertEquals("1002", received.getStringExtra(PREFIX + "message.sender"));
			assertEquals("1001", received.getStringExtra(PREFIX + "message.receiver"));
			assertEquals("Message " + sent + " from 1001", received.getStringExtra(PREFIX + "message.body").trim());
			assertEquals(sent, log().split("sent \\(\\d+ bytes\\):\\s+SIP/2.0 200 OK", -1).length - 1);
		}
	}

	/** The received audio's RTP sequence check: a late packet plays once and leaves the count where it was. */
	@Test
	public void playsALateRtpPacketOnceAndKeepsTheSequence() {
		SequenceTracker tracker = new SequenceTracker();
		assertFalse(tracker.accept(100));
		assertTrue(tracker.accept(101));
		assertTrue(tracker.accept(103));
		assertTrue(tracker.accept(102));
		assertFalse(tracker.accept(103));
		assertTrue(tracker.accept(104));
	}

	@Test
	public void unregisteringWhileRegisteringStopsTheAlarm() throws Exception {
		connect();
		service.unregister();

		assertEquals(List.of(), registerAlarms());
	}

	/** After a success and a second registration, a refresh left unanswered (-12 after ten REGISTERs) registers anew. */
	@Test
	public void registersAnewWhenARefreshTimesOut() throws Exception {
		Process server = connect();
		register();
		service.register();
		server.destroy();
		server.waitFor();
		fireRegisterAlarm();
		List<ShadowAlarmManager.ScheduledAlarm> refreshing = registerAlarms();

		Thread.sleep(10000);
		await("ten unanswered REGISTERs", () -> !registerAlarms().equals(refreshing));
		sipp("server.xml");
		fireRegisterAlarm();
		awaitState(DialerState.STATE_REGISTERED);
	}

	/** 1004 answers with early media (183 with SDP), then 200 OK without SDP; a transfer at once stops the ACK's timer. */
	@Test
	public void connectsOnAnAnswerWithoutSdpAndTransfersAtOnce() throws Exception {
		connect();
		register();
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();

		service.startCall(false, "1004");
		awaitState(DialerState.STATE_CONNECTED);
		service.transferCall("1003");
		await("REFER answered", () -> log().contains("202 Accepted"));
		service.hangUp();
		awaitState(DialerState.STATE_CALL_END);
		await("timers stopped", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> !before.contains(thread) && thread.getName().equals("Invite thread")));
	}

	@Test
	public void endsACallWhenStunDoesNotAnswer() throws Exception {
		connect();
		register();
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			System.setProperty("stun.server", "127.0.0.1:" + silent.getLocalPort());
			service.startCall(false, "1002");
			awaitState(DialerState.STATE_CALL_END);
		}
		assertEquals(400, code(DialerState.STATE_CALL_END));
	}

	/** The engine's transport started again, as a second start() or one after stop() does, after a host that cannot be resolved. */
	@Test
	public void transportWorksWhenStartedAgainAndAfterAnUnknownHost() throws Exception {
		List<String> labels = Collections.synchronizedList(new ArrayList<String>());
		com.welrarel.session.SipSession transport = new com.welrarel.session.SipSession(new com.welrarel.listeners.MediaListener() {
			public void onError(String label) {
				labels.add(label);
			}
			public void onAudio(byte[] payload, int length) {}
			public void onAudioChunk(byte[] chunk, int length) {}
			public void onResponse(com.welrarel.utils.SipMessage message) {}
			public void onRequest(com.welrarel.utils.SipMessage message) {}
		}, 0, false);
		media = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		media.setSoTimeout(5000);
		transport.start();
		transport.start();
		transport.stop();
		transport.start();
		transport.sendTo("nohost.invalid", 5060, "lost".getBytes());
		Thread.sleep(300);
		transport.sendTo("127.0.0.1", media.getLocalPort(), "sent".getBytes());
		DatagramPacket packet = new DatagramPacket(new byte[16], 16);
		do {
			media.receive(packet);
		} while (!new String(packet.getData(), 0, packet.getLength()).equals("sent"));
		media.send(new DatagramPacket("received".getBytes(), 8, InetAddress.getByName("127.0.0.1"), transport.getLocalPort()));
		await("received datagram", () -> labels.contains("received"));
		transport.stop();
	}

	@Test
	public void transportOnATakenPortDoesNotSpin() throws Exception {
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		try (DatagramSocket taken = new DatagramSocket(0)) {
			com.welrarel.session.SipSession transport = new com.welrarel.session.SipSession(null, taken.getLocalPort(), false);
			transport.start();
			Thread.sleep(1000);
			long used = 0;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(thread) && thread.getName().equals("SipReceiverThread")) {
					used += Math.max(0, java.lang.management.ManagementFactory.getThreadMXBean().getThreadCpuTime(thread.getId()));
				}
			}
			transport.stop();
			assertTrue("receiver CPU ns " + used, used < 50_000_000L);
		}
	}

	/** G.729 packets (payload type 18) the far end got, silent (all-zero payload) or not. */
	private int frames(boolean silent) {
		int count = 0;
		synchronized (rtp) {
			for (byte[] packet : rtp) {
				boolean zero = true;
				for (int i = 12; i < packet.length; i++) {
					zero &= packet[i] == 0;
				}
				count += packet[1] == 18 && zero == silent ? 1 : 0;
			}
		}
		return count;
	}

	private int code(DialerState state) {
		synchronized (broadcasts) {
			for (Intent intent : broadcasts) {
				if (state.equals(intent.getSerializableExtra(PREFIX + "dialer.state.value"))) {
					return intent.getIntExtra(PREFIX + "dialer.sate.error.code", -1);
				}
			}
		}
		return -1;
	}

	private void register() throws Exception {
		fireRegisterAlarm();
		awaitState(DialerState.STATE_REGISTERED);
		broadcasts.clear();
	}

	/** sipp as the SIP server on a free port, STUN and the far end's audio here; then the engine. */
	private Process connect(String... args) throws Exception {
		media = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		sipPort = freePort();
		Process server = sipp("server.xml", args);
		ResponseParser.getInstance().parse("*token|1|127.0.0.1|" + sipPort + "|127.0.0.1|" + sipPort + "#");
		startMedia();
		service.initialize();
		service.onConnected();
		return server;
	}

	/**
	 * jstun's STUN server on loopback (its second address 127.0.0.2) for the media's public address,
	 * the microphone as the host's would give it (a 20 ms frame of a 400 Hz tone every 20 ms), the
	 * speaker counting the tone's samples it plays, and the far end's audio: each RTP packet is kept
	 * and sent back to the app.
	 */
	private void startMedia() throws Exception {
		int stunPort = freePort();
		stun = new StunServer(stunPort, InetAddress.getByName("127.0.0.1"), freePort(), InetAddress.getByName("127.0.0.2"));
		stun.start();
		System.setProperty("stun.server", "127.0.0.1:" + stunPort);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int sample;

			@Override
			public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
				for (int i = offset; i + 1 < offset + length; i += 2, sample++) {
					short value = (short) (8000 * Math.sin(2 * Math.PI * 400 * sample / 8000));
					buffer[i] = (byte) value;
					buffer[i + 1] = (byte) (value >> 8);
				}
				try {
					Thread.sleep(length / 16);
				} catch (InterruptedException e) {
				}
				return length;
			}
		});
		ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
			for (int i = 0; i + 1 < audio.length; i += 2) {
				if (Math.abs((short) ((audio[i] & 0xFF) | (audio[i + 1] << 8))) > 1000) {
					played++;
				}
			}
		});
		Thread far = new Thread(() -> {
			try {
				while (true) {
					DatagramPacket packet = new DatagramPacket(new byte[512], 512);
					media.receive(packet);
					rtp.add(java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
					media.send(packet);
				}
			} catch (Exception closed) {
			}
		});
		far.setDaemon(true);
		far.start();
	}

	private Process sipp(String scenario, String... args) throws Exception {
		sippLog = File.createTempFile("sipp", ".log");
		List<String> command = new ArrayList<String>(List.of("sipp", "-sf", "stubs/sipp/" + scenario, "-i", "127.0.0.1", "-p", "" + sipPort,
				"-key", "rtp_port", "" + media.getLocalPort(), "-nostdin", "-timeout", "60s", "-trace_msg",
				"-message_file", sippLog.getPath()));
		command.addAll(List.of(args));
		Process peer = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		peers.add(peer);
		Thread.sleep(300);
		return peer;
	}

	private String log() {
		try {
			return new String(Files.readAllBytes(sippLog.toPath()));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private void fireRegisterAlarm() {
		for (ShadowAlarmManager.ScheduledAlarm alarm : registerAlarms()) {
			shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		}
		Host.idle();
	}

	private static boolean bindable(int port) {
		try (DatagramSocket socket = new DatagramSocket(port)) {
			return true;
		} catch (java.net.SocketException inUse) {
			return false;
		}
	}

	private List<ShadowAlarmManager.ScheduledAlarm> registerAlarms() {
		List<ShadowAlarmManager.ScheduledAlarm> register = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if ((PREFIX + "sip.register").equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				register.add(alarm);
			}
		}
		return register;
	}

	private static int freePort() throws Exception {
		try (DatagramSocket socket = new DatagramSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private Intent find(String action) {
		synchronized (broadcasts) {
			for (Intent intent : broadcasts) {
				if (intent.getAction().equals(action)) {
					return intent;
				}
			}
		}
		return null;
	}

	private List<DialerState> states() {
		List<DialerState> states = new ArrayList<DialerState>();
		synchronized (broadcasts) {
			for (Intent intent : broadcasts) {
				if (intent.getAction().equals(PREFIX + "state.change")) {
					states.add((DialerState) intent.getSerializableExtra(PREFIX + "dialer.state.value"));
				}
			}
		}
		return states;
	}

	private void awaitState(DialerState state) throws Exception {
		await(state.name(), () -> states().contains(state));
	}

	private static void await(String what, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Host.idle();
			Thread.sleep(20);
		}
	}
}
