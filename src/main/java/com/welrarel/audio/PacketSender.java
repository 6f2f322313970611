/*
 * Builds RTP-style packets for outgoing audio frames. sendFrame sends one header plus frame right
 * away. queueFrame collects frames behind a short prefix until framesPerBatch is reached, or sends
 * at once for GSM; it then encrypts the padded batch and prepends a two-byte connection index.
 * setSummary must be called before queueFrame, because it supplies the key, the batch size and the
 * buffer. It also switches sendPacket from the socket given to setSocket to a stream opened
 * through AudioInterface.
 */
package com.welrarel.audio;

import com.welrarel.data.CallSummary;
import com.welrarel.dialer.AudioInterface;
import com.welrarel.utils.IdGenerator;
import com.welrarel.utils.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PacketSender {
    private int timestamp;
    private int packetLength;
    private int frameCount;
    private int bufferPos;
    private byte[] batchBuffer;
    private SecretKeySpec keySpec;
    private DatagramSocket socket;
    private byte[] header = null;
    private byte[] lastPacket = null;
    private int framesPerBatch = 5;
    private int maxFrames = 5;
    private final int headerSize = 12;
    private final int packetTime = IdGenerator.getPacketTime();
    private final int fixedOverhead = 8;
    private CallSummary summary = null;
    private final int mediaType = 1;
    private int streamId = -1;
    private AudioInterface audio = null;
    private int packetCounter;
    /**
     * Four random bytes, fixed for this sender's lifetime, copied into bytes 8 to 11 of every
     * header except the GSM ones.
     */
    private byte[] sessionId;

    public PacketSender() {
        audio = new AudioInterface();
        packetCounter = 0;
        summary = null;
        Random rand = new Random();
        sessionId = new byte[4];
        sessionId[0] = (byte) rand.nextInt(256);
        sessionId[1] = (byte) rand.nextInt(256);
        sessionId[2] = (byte) rand.nextInt(256);
        sessionId[3] = (byte) rand.nextInt(256);
    }

    public void setKey(String keyString) {
        String algorithm = new String(new char[]{});
        keySpec = new SecretKeySpec(keyString.getBytes(), algorithm);
    }

    public void setSummary(CallSummary sum) {
        summary = sum;
        setKey(summary.getSessionKey());
        // Frames per batch, rounded up: for example, a bundle size of 100 with packetTime 40 gives
        // 3.
        maxFrames = (int) Math.ceil((double) summary.getRtpBundleSize() / packetTime);
        prepareBatch();
        frameCount = 0;
        bufferPos = 0;
    }

    private void prepareBatch() {
        framesPerBatch = maxFrames;
        Logger.log("", "" + framesPerBatch);
        // Sizes the buffer for a full batch: for example, 5 frames of 20 bytes (packetTime 20)
        // give 12+1+5+8+100 = 126, which is padded to 128.
        int totalSize = headerSize + 1 + framesPerBatch + fixedOverhead
                + (framesPerBatch * ((packetTime / 20) * AudioCodec
                .getEncodedFrameSize()));
        // pad to a whole number of 16-byte cipher blocks
        batchBuffer = new byte[totalSize + (16 - totalSize % 16)];
    }

    private byte[] encrypt(byte[] data, int offset, int len) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance(new String(new char[]{}));
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            result = cipher.doFinal(data, offset, len);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    // 12-byte RTP header: flags, payload type, sequence, timestamp, source id
    private byte[] buildHeader(int frameLength) {
        // The sequence number wraps from 65535 back to 1, and the timestamp advances by
        // packetTime*8 per packet. Both are written big-endian: counter 300 with packetTime 20
        // gives sequence bytes 1, 44 and timestamp 48000 as 0, 0, 187, 128.
        packetCounter++;
        if (packetCounter >= 65536) {
            packetCounter = 1;
        }
        timestamp = packetCounter * (packetTime * 8);
        byte[] packetHeader = new byte[headerSize];
        packetHeader[0] = -128;
        if (AudioCodec.getMode() == 18) {
            packetHeader[1] = 18;
        } else if (AudioCodec.getMode() == 3) {
            packetHeader[1] = 3;
        }
        packetHeader[2] = (byte) (packetCounter / 256);
        packetHeader[3] = (byte) (packetCounter % 256);
        packetHeader[4] = (byte) (timestamp / 16777216);
        timestamp = timestamp % 16777216;
        packetHeader[5] = (byte) (timestamp / 65536);
        timestamp = timestamp % 65536;
        packetHeader[6] = (byte) (timestamp / 256);
        timestamp = timestamp % 256;
        packetHeader[7] = (byte) timestamp;
        for (int i = 8; i < 12; i++) {
            packetHeader[i] = sessionId[i - 8];
        }
        return packetHeader;
    }

    /**
     * Keeps the sequence and timestamp but replaces the payload type and source-id bytes with
     * fixed values.
     */
    private byte[] buildGsmHeader(int frameLength) {
        byte[] packetHeader = buildHeader(frameLength);
        packetHeader[1] = 101;
        packetHeader[8] = 87;
        packetHeader[9] = 17;
        packetHeader[10] = -65;
        packetHeader[11] = -124;
        return packetHeader;
    }

    /**
     * Sends one unencrypted packet of header plus frame, and still advances the sequence counter
     * that queueFrame shares.
     */
    public void sendFrame(byte[] frame, String destHost, int destPort,
                          boolean isGsm) {
        byte[] finalFrame = new byte[headerSize + frame.length];
        if (isGsm) {
            header = buildGsmHeader(frame.length);
        } else {
            header = buildHeader(frame.length);
        }
        for (int i = 0; i < header.length; i++) {
            finalFrame[i] = header[i];
        }
        if (isGsm) {
            for (int i = 0; i < frame.length; i++) {
                finalFrame[headerSize + i] = frame[i];
            }
        } else {
            System.arraycopy(frame, 0, finalFrame, headerSize, frame.length);
        }
        lastPacket = finalFrame;
        packetLength = header.length + frame.length;
        sendPacket(destHost, destPort, finalFrame, header.length + frame.length);
    }

    /**
     * Closes the stream that sendPacket opened; if none was opened, -1 is passed.
     */
    public void close() {
        audio.closeUdpSocket(streamId);
    }

    public void queueFrame(byte[] frame, String destHost, int destPort,
                            boolean isGsm) {
        // A GSM frame always starts a new batch and is sent alone.
        if (isGsm) {
            header = buildGsmHeader(frame.length);
            frameCount = 0;
            bufferPos = 0;
        } else {
            header = buildHeader(frame.length);
        }
        // The first frame writes an 8-byte prefix: the session id, two zero bytes, two length
        // bytes and a count byte that are filled in at send time, and this frame's length. The
        // 12-byte header and the frame follow it. Each later frame adds only its length byte and
        // its data.
        if (frameCount == 0) {
            batchBuffer[bufferPos++] = (byte) (summary.getSessionId() / 256);
            batchBuffer[bufferPos++] = (byte) (summary.getSessionId() % 256);
            batchBuffer[bufferPos++] = 0;
            batchBuffer[bufferPos++] = 0;
            bufferPos++;
            bufferPos++;
            batchBuffer[bufferPos++] = (byte) frameCount;
            batchBuffer[bufferPos++] = (byte) frame.length;
            for (int i = 0; i < header.length; i++) {
                batchBuffer[bufferPos + i] = header[i];
            }
            bufferPos += header.length;
            for (int i = 0; i < frame.length; i++) {
                batchBuffer[bufferPos + i] = frame[i];
            }
            bufferPos += frame.length;
        } else {
            batchBuffer[bufferPos++] = (byte) frame.length;
            System.arraycopy(frame, 0, batchBuffer, bufferPos, frame.length);
            bufferPos += frame.length;
        }

        frameCount++;
        if (frameCount >= framesPerBatch || isGsm) {
            if (isGsm) {
                batchBuffer[6] = 1;
            } else {
                batchBuffer[6] = (byte) framesPerBatch;
            }
            // The stored length leaves out the first six bytes. For example, five 20-byte frames
            // fill 8+12+20+4*21 = 124 bytes, giving length 118, stored as high byte 96 and low
            // byte 118. 126 is then padded up to a finalSize of 128.
            bufferPos -= 6;
            int finalSize = 8 + bufferPos + (16 - (bufferPos + 8) % 16);
            byte low = (byte) (bufferPos % 256);
            byte high = (byte) ((bufferPos / 256) + 96);
            batchBuffer[4] = high;
            batchBuffer[5] = low;
            // The counters reset before the encryption result is checked, so the next frame always
            // starts a fresh batch.
            byte[] encrypted = new byte[finalSize + 2];
            encrypted[0] = (byte) (summary.getConnectionIndex() / 256);
            encrypted[1] = (byte) (summary.getConnectionIndex() % 256);
            byte[] sealed = encrypt(batchBuffer, 0, finalSize);
            frameCount = 0;
            bufferPos = 0;
            // a batch that could not be encrypted is dropped
            if (sealed == null) {
                return;
            }
            System.arraycopy(sealed, 0, encrypted, 2, finalSize);
            sendPacket(destHost, destPort, encrypted, encrypted.length);
        }
    }

    /**
     * Without a summary, packets go out through the socket given to setSocket, and nothing is sent
     * if none is set or sending fails. With a summary, a stream to the first host and port is
     * opened on first use and reused for later packets.
     */
    private void sendPacket(String host, int port, byte[] payload,
                            int payloadLength) {
        if (summary == null) {
            if (socket != null) {
                try {
                    DatagramPacket packet = new DatagramPacket(payload,
                            payloadLength, InetAddress.getByName(host), port);
                    socket.send(packet);
                } catch (Exception e) {
                }
            }
        } else {
            if (streamId == -1) {
                streamId = audio.openUdpSocket(host, port);
            }
            audio.sendUdpPacket(streamId, payload, payload.length);
        }
    }

    public void setSocket(DatagramSocket sock) {
        this.socket = sock;
    }
}
