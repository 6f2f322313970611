/*
 * Runs the media side of one call, either directly over a UDP socket the handler owns or through a
 * relay described by a CallSummary, and that choice is fixed by whether the constructor got a
 * relay. start() runs once, calling initMedia, which builds the AudioEngine and PacketSender and
 * then startAudio; only in direct mode does startAudio also start a thread that reads the socket.
 * Outgoing audio arrives through send, which sends at once in direct mode and queues in relay
 * mode. Incoming RTP goes through handleRtpPacket, or through handleBundledPackets for multi-frame
 * bundles, and both are ignored until started is set. stop clears the flags and closes the engine,
 * the transport and the owned socket.
 */
package com.welrarel.call;

import android.content.Context;
import android.media.AudioManager;

import com.welrarel.audio.AudioEngine;
import com.welrarel.audio.PacketSender;
import com.welrarel.audio.SequenceTracker;
import com.welrarel.data.CallSummary;
import com.welrarel.listeners.PacketSink;
import com.welrarel.sip.CallManager;
import com.welrarel.stun.StunClient;
import com.welrarel.utils.CommonUtils;
import com.welrarel.utils.IdGenerator;
import com.welrarel.utils.Logger;
import com.welrarel.utils.StringUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import de.javawi.jstun.test.DiscoveryInfo;

public class CallHandler implements PacketSink {
	private Context context;
	private boolean started;
	/**
	 * Volatile because the receiver thread polls it while stop sets it from another thread.
	 */
	private volatile boolean stopped = false;
	private Thread receiverThread = null;
	private boolean initialized;
	private SequenceTracker jitterBuffer;
	private boolean muted;
	private AudioEngine audioHandler;
	private CallManager callManager;
	private int publicPort = -1;
	private String publicAddress = "";
	String remoteAddress;
	CallSummary callInfo = null;
	int remotePort;
	private DatagramSocket socket;
	PacketSender rtpTransport;
	private int lastSequence = -1;
	private byte[] silenceBuffer;
	private long packetCount = 0;
	private long ssrc = 654646L;
	private int expectedSequence = 0;
	private long lostPackets = 0;
	private long receivedPackets = 0;
	private byte[] lastPacket;

	private long queuedPackets = 0;

	public CallHandler(Context context, String remoteIp, int remotePort, CallSummary relay,
			CallManager callManager) throws SocketException {
		this.context = context;

		remoteAddress = remoteIp;
		this.remotePort = remotePort;
		callInfo = relay;

		initialized = false;
		this.callManager = callManager;

		// One frame of zeros, sent in place of live audio while muted in direct mode.
		silenceBuffer = new byte[IdGenerator.frameSize()];

		jitterBuffer = new SequenceTracker();
		// Only direct calls own a socket. The 10-second timeout makes a blocked receive throw now
		// and then, so receiveLoop can recheck stopped.
		if (relay == null) {
			socket = new DatagramSocket();
			socket.setSoTimeout(10000);
		}
	}

	public void initMedia() {
		// Guards against a second AudioEngine and transport if initMedia runs again.
		if (audioHandler == null) {
			audioHandler = new AudioEngine(context, this);

			try {
				rtpTransport = new PacketSender();

				// A relayed transport is set up from the summary; a direct one shares the socket
				// that the receiver thread reads.
				if (callInfo != null) {
					rtpTransport.setSummary(callInfo);
				} else {
					rtpTransport.setSocket(socket);
				}
			} catch (Exception err) {
				Logger.log("CallHandler", "Failed to create rtp socket");
			}

			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			this.startAudio(am);
		}
	}

	/**
	 * When relayed, the argument is ignored and the relay's host is used.
	 */
	public void setRemoteAddress(String remoteAddress) {
		if (callInfo != null)
			this.remoteAddress = callInfo.getRelayHost();
		else
			this.remoteAddress = remoteAddress;
	}

	/**
	 * When relayed, the argument is ignored and the relay's media port is used.
	 */
	public void setRemotePort(int remotePort) {
		if (callInfo != null)
			this.remotePort = callInfo.getMediaRelayPort();
		else
			this.remotePort = remotePort;
	}

	/**
	 * When relayed, this returns the relay's RTP send port. Otherwise STUN is asked only
	 * until a port and address are cached. Any failure resets both so the next call retries, and
	 * -1 is returned.
	 */
	public int discoverPublicAddress() {
		// Relayed calls skip STUN, and publicAddress takes the relay host so getPublicAddress
		// reports it.
		if (callInfo != null) {
			publicAddress = callInfo.getRelayHost();
			return callInfo.getRtpSendPort();
		}

		// STUN runs only while the port is -1 or the address is empty, so a successful result is
		// reused.
		if (publicPort == -1 || publicAddress == null
				|| publicAddress.isEmpty()) {
			// 3478 is the standard STUN port; the system property stun.server (host:port) points it elsewhere.
			String[] stunServer = System.getProperty("stun.server", "203.0.113.10:3478").split(":");
			// The property value is split at ':' into host and port, so it must hold exactly one
			// colon.
			StunClient stun = new StunClient(socket, stunServer[0], Integer.parseInt(stunServer[1]));
			try {
				DiscoveryInfo result = stun.discover();
				// On an error result the fields keep their earlier values, so -1 is returned if
				// nothing was cached.
				if (!result.isError()) {
					publicPort = result.getPublicPort();
					publicAddress = result.getPublicIP().getHostAddress()
							.toUpperCase();
				}
			} catch (Exception err) {
				publicPort = -1;
				publicAddress = "";
				err.printStackTrace();
			}
		}

		return publicPort;
	}

	/**
	 * Reads one datagram per pass. Exceptions, including the socket timeout, are swallowed so the
	 * loop runs until stopped is set or the socket closes.
	 */
	final void receiveLoop() {
		while (!stopped) {
			byte[] buffer;
			try {
				// Datagrams longer than 512 bytes are cut to the buffer size by DatagramPacket.
				buffer = new byte[512];
				DatagramPacket rawPacket = new DatagramPacket(buffer, buffer.length);

				socket.receive(rawPacket);

				byte[] rtpPayload = rawPacket.getData();
				int packetSize = rawPacket.getLength();

				this.handleRtpPacket(rtpPayload, packetSize);

			} catch (Exception err) {
			}
		}
	}

	/**
	 * Only the first call does anything. The engine is paused at once if the call manager reports
	 * the call on hold.
	 */
	public void start() {
		if (!initialized) {
			initialized = true;

			this.initMedia();

			audioHandler.setPaused(callManager.isOnHold());
		}
	}

	/**
	 * Capture and playback start in every mode, but the receiver thread only when the call is
	 * direct, because a relayed call has no owned socket.
	 */
	public void startAudio(AudioManager am) {
		started = true;
		audioHandler.start(true);
		audioHandler.startPlayback();

		CommonUtils.setAudioMode(am);

		if (callInfo == null) {
			receiverThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Thread.currentThread().setName("RtpReceiverThread");

					receiveLoop();
				}
			});
			receiverThread.start();
		}

	}

	@Override
	public void send(byte[] pcmAudio) {
		if (callInfo == null) {
			if (muted) {
				rtpTransport.sendFrame(silenceBuffer, remoteAddress,
						remotePort, false);
			} else {
				rtpTransport.sendFrame(pcmAudio, remoteAddress, remotePort,
						false);
			}
		} else if (rtpTransport != null) {
			rtpTransport.queueFrame(pcmAudio, remoteAddress, remotePort, false);
		}
	}

	/**
	 * Sends a four-byte event beginning with the digit on its own short-lived thread. The trailing
	 * true marks it for the transport as not being an audio frame.
	 */
	public void sendDtmf(final byte digit) {
		if (rtpTransport != null) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Thread.currentThread().setName("DtmfThread");

					byte[] data = new byte[] { digit, 10, 6, 64 };
					if (callInfo == null) {
						rtpTransport.sendFrame(data, remoteAddress,
								remotePort, true);
					} else {
						rtpTransport.queueFrame(data, remoteAddress,
								remotePort, true);
					}
				}
			});
			t.start();
		}
	}

	public void handleRtpPacket(byte[] rawPacket, int length) {
		// A packet shorter than the 12-byte RTP fixed header, or a length past the array, is
		// dropped.
		if (rawPacket == null || length < 12 || length > rawPacket.length) {
			return;
		}
		if (started) {
			// Sequence is big-endian bytes 2–3, for example 0x01,0x02 gives 258. The timestamp is
			// bytes 4–7, read into an int.
			int sequence = ((rawPacket[2] & 0xFF) * 256) + (rawPacket[3] & 0xFF);
			int rtpTimestamp = ((rawPacket[4] & 0xFF) * 16777216)
					+ ((rawPacket[5] & 0xFF) * 65536)
					+ ((rawPacket[6] & 0xFF) * 256) + (rawPacket[7] & 0xFF);

			// Only sequences the tracker accepts are decoded; the payload is everything after the
			// 12-byte header.
			if (jitterBuffer.accept(sequence)) {
				byte[] payload = new byte[length - 12];
				System.arraycopy(rawPacket, 12, payload, 0, length - 12);
				audioHandler.receive(payload, length - 12, rtpTimestamp, 0);
			}

			lastSequence = sequence;
		}
	}

	// Byte 0 holds the frame count; each frame is preceded by a one-byte
	// length and the first length is followed by a 12-byte header. Gaps of
	// up to 40 sequence numbers are filled with empty frames.
	public void handleBundledPackets(byte[] rawPackets, int length) {
		if (rawPackets == null || rawPackets.length < 10) {
			return;
		}
		if (started) {
			// The count is read as a signed byte, so a value of 0x80 or more is negative and no
			// frame is processed. Sequence is bytes 4–5 and time bytes 6–9, both big-endian.
			int packetCount = rawPackets[0];
			int sequence = ((rawPackets[4] & 0xFF) * 256)
					+ (rawPackets[5] & 0xFF);
			int time = ((rawPackets[6] & 0xFF) * 16777216)
					+ ((rawPackets[7] & 0xFF) * 65536)
					+ ((rawPackets[8] & 0xFF) * 256) + (rawPackets[9] & 0xFF);
			int index = 1;
			int payloadSize = 0;

			lastPacket = rawPackets;
			if (packetCount > 0) {
				// The first frame's length also sizes any empty filler frames below.
				payloadSize = rawPackets[1] & 0xFF;
			}

			// Fills only when this is not the first bundle (expectedSequence nonzero) and the
			// sequence jumped forward by more than one. For example, expected 100 and received 105
			// gives a gap of 5, so lostPackets grows by 6 and 6 empty frames flagged 1 are played
			// at the bundle's time. A gap of 30 is capped at 22 frames, and gaps over 40 are not
			// filled.
			if ((expectedSequence + 1 != sequence) && (expectedSequence < sequence)
					&& (expectedSequence != 0 && sequence > expectedSequence)) {
				int gap = sequence - expectedSequence;

				if (gap <= 40) {
					lostPackets += (gap + 1);
					gap = Math.min(22, gap + 1);

					for (int i = 0; i < gap; i++) {
						audioHandler.receive(new byte[payloadSize],
								payloadSize, time, 1);
					}
				}
			}

			receivedPackets += packetCount;

			// The counters restart from zero if either has gone negative through long overflow.
			if (receivedPackets < 0 || lostPackets < 0) {
				queuedPackets = 0;
				receivedPackets = 0;
				lostPackets = 0;
			}
			// Keeps queuedPackets from exceeding receivedPackets.
			if (queuedPackets > receivedPackets) {
				queuedPackets = 0;
			}

			// index starts at the first length byte, and the first payload is offset past a
			// 12-byte header. For a count of 2 with byte 1 = 160, frame 0 spans bytes 14–173,
			// frame 1's length sits at 174 and its payload starts at 175. Each later frame
			// advances time by its length times 8, so 160 bytes adds 1280. Reading stops if a
			// length byte or a payload would pass the end.
			for (int i = 0; i < packetCount; i++) {
				queuedPackets++;
				// Records each frame's sequence, so after the loop it holds the last one. A next
				// bundle that starts one higher then counts as no gap.
				expectedSequence = sequence;
				if (index >= rawPackets.length)
					break;
				payloadSize = rawPackets[index++] & 0xFF;
				int start = i == 0 ? index + 12 : index;
				if (i > 0) {
					time += (payloadSize * 8);
				}

				if (jitterBuffer.accept(sequence)) {
					if (start + payloadSize > rawPackets.length)
						break;

					byte[] payload = StringUtils.slice(rawPackets, start, start
							+ payloadSize);
					audioHandler.receive(payload, payloadSize, time, 0);
				} else {
					Logger.log("CallHandler", "pkt loss " + sequence);
				}

				index = start + payloadSize;

				sequence++;
			}

			// Left one past the last frame's sequence.
			lastSequence = sequence;
		}
	}

	/**
	 * Clearing started makes both packet handlers ignore input. Closing the socket unblocks a
	 * pending receive, after which the loop sees stopped and exits. If any close throws, the same
	 * steps are tried once more and further errors are dropped.
	 */
	public void stop() {
		started = false;
		stopped = true;
		try {
			Thread.sleep(300);
		} catch (Exception err) {
		}

		try {
			if (audioHandler != null)
				audioHandler.stop();
			if (rtpTransport != null)
				rtpTransport.close();
			if (callInfo == null)
				socket.close();
		} catch (Exception err) {
			try {
				if (audioHandler != null)
					audioHandler.stop();
				if (rtpTransport != null)
					rtpTransport.close();
				if (callInfo == null)
					socket.close();
			} catch (Exception err2) {

			}
		}
	}

	/**
	 * Needs start or initMedia to have run first, since audioHandler is created there.
	 */
	public void setMuted(boolean muted) {
		this.muted = muted;
		audioHandler.setPaused(muted);
	}

	/**
	 * Empty until discoverPublicAddress succeeds or runs in relay mode.
	 */
	public String getPublicAddress() {
		return publicAddress;
	}
}
