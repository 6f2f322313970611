package com.welrarel.audio;

import com.welrarel.data.ContactInfo;
import com.welrarel.dialer.AudioInterface;
import com.welrarel.utils.IdGenerator;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class VoicePacketSender {
	private byte[] header = null;
	private byte[] packet = null;
	private int sequence;
	private int batchSize = 5;
	private int batchTarget = 5;
	private int batchLength;
	private int frameCount;
	private int totalLength;

	private final int headerSize = 12;
	private final int frameBytesConst = IdGenerator.getPacketTime();
	private final int trailerSize = 8;
	private ContactInfo settings = null;
	private final int version = 1;
	private byte[] batchBuffer;
	private int timestamp;
	private SecretKeySpec keySpec;
	private byte[] ssrc;
	private DatagramSocket socket;
	private int echoHandle = -1;
	private AudioInterface audioInterface = new AudioInterface();

	public VoicePacketSender() {
		this.sequence = 0;
		this.settings = null;
		Random rand = new Random();
		this.ssrc = new byte[4];

		this.ssrc[0] = ((byte) rand.nextInt(256));
		this.ssrc[1] = ((byte) rand.nextInt(256));
		this.ssrc[2] = ((byte) rand.nextInt(256));
		this.ssrc[3] = ((byte) rand.nextInt(256));
	}

	public final void setSettings(ContactInfo settings) {
		this.settings = settings;
		String title = settings.getTitle();

		byte[] keyBytes = title.getBytes();
		String algorithm = new String(new char[] {});

		this.keySpec = new SecretKeySpec(keyBytes, algorithm);
		this.batchTarget = ((int) Math.ceil((double) settings.getDepth()
				/ this.frameBytesConst));
		this.batchSize = this.batchTarget;

		String tag = "" + this.batchSize;

		int size = this.batchSize
				* (this.frameBytesConst / 20 * AudioCodec.getPacketDuration())
				+ 12 + 1 + this.batchSize + 8;
		// Round up to a multiple of 16 bytes
		size += 16 - size % 16;

		this.batchBuffer = new byte[size];
		this.frameCount = 0;
		this.batchLength = 0;
	}

	private byte[] encrypt(byte[] data, int length) {
		byte[] encrypted = null;
		try {
			String tag = new String(new char[] {});
			Cipher cipher = Cipher.getInstance(tag);
			cipher.init(1, this.keySpec);

			encrypted = cipher.doFinal(data, 0, length);
		} catch (Exception localException) {
			localException.printStackTrace();
		}

		return encrypted;
	}

	// 12-byte header: flags, codec, sequence number, timestamp and source id
	private byte[] buildHeader() {
		this.sequence += 1;
		if (this.sequence >= 65536) {
			this.sequence = 1;
		}
		this.timestamp = (this.sequence * (this.frameBytesConst * 8));

		byte[] header = new byte[12];

		header[0] = -128;

		if (AudioCodec.getCodec() == 18) {
			header[1] = 18;
		} else if (AudioCodec.getCodec() == 3) {
			header[1] = 3;
		}
		header[2] = ((byte) (this.sequence / 256));
		header[3] = ((byte) (this.sequence % 256));
		header[4] = ((byte) (this.timestamp / 16777216));

		this.timestamp %= 16777216;
		header[5] = ((byte) (this.timestamp / 65536));

		this.timestamp %= 65536;
		header[6] = ((byte) (this.timestamp / 256));

		this.timestamp %= 256;
		header[7] = ((byte) this.timestamp);

		for (int i = 8; i < 12; i++) {
			header[i] = this.ssrc[(i - 8)];
		}
		return header;
	}

	private byte[] buildCallHeader() {
		byte[] header = buildHeader();

		header[1] = 101;
		header[8] = 87;
		header[9] = 17;
		header[10] = -65;
		header[11] = -124;
		return header;
	}

	public final void sendFrame(byte[] frame, String destination, int port,
			boolean isCall) {
		int total = frame.length + 12;
		byte[] result = new byte[total];
		int headerLen;

		byte[] header;
		if (isCall) {
			header = buildCallHeader();
		} else {
			header = buildHeader();
		}
		this.header = header;

		headerLen = header.length;

		for (int i = 0; i < headerLen; i++) {
			result[i] = header[i];
		}

		if (isCall) {
			for (int j = 0; j < frame.length; j++) {
				result[12 + j] = frame[j];
			}

		} else {
			System.arraycopy(frame, 0, result, 12, frame.length);
		}

		this.packet = result;
		this.totalLength = (header.length + frame.length);
		transmit(destination, port, result, header.length + frame.length);
	}

	public final void close() {
		AudioInterface audioInterface = this.audioInterface;
		AudioInterface.closeUdpSocket(this.echoHandle);
	}

	private void transmit(String destination, int port, byte[] packet, int length) {
		if (this.settings == null) {
			if (this.socket != null)
				try {
					DatagramPacket datagramPacket = new DatagramPacket(packet,
							length, InetAddress.getByName(destination), port);
					this.socket.send(datagramPacket);
				} catch (Exception localException) {
				}
		} else {
			if (this.echoHandle == -1) {
				AudioInterface localAudioInterface1 = this.audioInterface;
				this.echoHandle = AudioInterface.openUdpSocket(destination,
						port);
			}
			AudioInterface localAudioInterface2 = this.audioInterface;
			AudioInterface.sendUdpPacket(this.echoHandle, packet, packet.length);
		}
	}

	public final void queueFrame(byte[] frame, String destination, int port,
			boolean isCall) {
		byte[] header;

		if (isCall) {
			header = buildCallHeader();
			this.frameCount = 0;
			this.batchLength = 0;
		} else {
			header = buildHeader();
		}
		this.header = header;

		if (this.frameCount == 0) {
			this.batchBuffer[(this.batchLength++)] = ((byte) (this.settings
					.getWeight() / 256));

			this.batchBuffer[(this.batchLength++)] = ((byte) (this.settings
					.getWeight() % 256));

			this.batchBuffer[(this.batchLength++)] = 0;

			this.batchBuffer[(this.batchLength++)] = 0;

			// Bytes 4 and 5 are filled with the length once the batch is complete
			this.batchLength += 1;

			this.batchLength += 1;

			this.batchBuffer[(this.batchLength++)] = ((byte) this.frameCount);
			this.batchBuffer[(this.batchLength++)] = ((byte) frame.length);

			for (int i = 0; i < header.length; i++) {
				this.batchBuffer[(this.batchLength + i)] = header[i];
			}
			this.batchLength += header.length;

			for (int i = 0; i < frame.length; i++) {
				this.batchBuffer[(this.batchLength + i)] = frame[i];
			}
			this.batchLength += frame.length;
		} else {
			this.batchBuffer[(this.batchLength++)] = ((byte) frame.length);
			System.arraycopy(frame, 0, this.batchBuffer, this.batchLength,
					frame.length);
			this.batchLength += frame.length;
		}

		this.frameCount += 1;

		if ((this.frameCount >= this.batchSize) || (isCall)) {
			if (isCall) {
				this.batchBuffer[6] = 1;
			} else {
				this.batchBuffer[6] = ((byte) this.batchSize);
			}
			this.batchLength -= 6;

			int total = this.batchLength + 8;
			total += 16 - total % 16;

			int lowByte = this.batchLength % 256;
			int highByte = this.batchLength / 256;

			this.batchBuffer[4] = ((byte) (96 + highByte));
			this.batchBuffer[5] = ((byte) lowByte);

			byte[] payload = new byte[total + 2];
			payload[0] = ((byte) (this.settings.getScore() / 256));
			payload[1] = ((byte) (this.settings.getScore() % 256));

			byte[] encrypted = encrypt(this.batchBuffer, total);
			this.frameCount = 0;
			this.batchLength = 0;
			// a batch that could not be encrypted is dropped
			if (encrypted == null) {
				return;
			}

			System.arraycopy(encrypted, 0, payload, 2, total);
			transmit(destination, port, payload, payload.length);
		}
	}

	public final void setSocket(DatagramSocket socket) {
		this.socket = socket;
	}
}
