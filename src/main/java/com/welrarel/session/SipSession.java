/*
 * Runs a UDP signalling and media session over a native socket handle from AudioInterface and
 * hands what arrives to a MediaListener. start() opens the native server socket if none is open
 * and spawns a receiver thread that parses each datagram as a SipMessage and calls onResponse,
 * onRequest or onError itself. startEncrypted() instead decrypts each datagram, reads a two-byte
 * type/length header and queues the payload for the rtp or sip worker thread, which then calls
 * onAudio or the same SIP callbacks. Outgoing data goes either through a queued sender worker
 * (sendTo) or straight to the native socket (send). stop() ends the receive loop, asks the workers
 * to stop and closes both sockets; a later start restarts the workers.
 */
package com.welrarel.session;

import com.welrarel.dialer.AudioInterface;
import com.welrarel.listeners.MediaListener;
import com.welrarel.utils.ByteQueueWorker;
import com.welrarel.utils.StringUtils;
import com.welrarel.utils.SipMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.conn.util.InetAddressUtils;

public final class SipSession {

    MediaListener listener;
    DatagramSocket socket = null;
    /**
     * Java socket used by the sender worker only when useSocket is true; receiving always goes
     * through nativeHandle.
     */
    DatagramSocket udpSocket = null;
    /**
     * Set by stop() and checked by the receive loops; the next start clears it and restarts the
     * workers.
     */
    boolean stopped = false;
    boolean useSocket;
    /**
     * Current receive thread; a receive loop keeps running only while it is still this field's
     * value, so nulling or replacing it retires the old thread at its next check.
     */
    private Thread receiverThread = null;
    /**
     * Port requested for the native socket; 0 makes openSession pick a random one.
     */
    private int mediaPort = 0;
    ByteQueueWorker sipWorker;
    ByteQueueWorker rtpWorker;
    private String localIp;
    /**
     * Port the native socket was opened on; 0 until openSession has run.
     */
    private int localPort;
    private ByteQueueWorker sipSenderWorker;
    /**
     * Destination used by the sender worker; each sendTo overwrites it, and the worker reads it
     * when a queued packet is sent, not when it was queued.
     */
    String remoteHost;
    int remotePort;
    AudioInterface audio;
    /**
     * Native socket handle; -1 means none is open, which makes start and startEncrypted open one.
     */
    int nativeHandle = -1;

    private Key cipherKey;

    /**
     * Idle sleep of the sip and rtp workers when their queue is empty: 1,800,000 ms, ended early
     * by an interrupt.
     */
    private final long sleepMillis = 30 * 60 * 1000;

    /**
     * Builds the three queue workers, looks up the local IPv4 address and starts every worker
     * right away; no socket is opened until start or startEncrypted.
     */
    public SipSession(final MediaListener listener, int mediaPort, boolean useSocket) {
        sipWorker = new ByteQueueWorker() {

            @Override
            public void process() {
                Thread.currentThread().setName("Sip Worker");
                while (!stopRequested) {
                    // With an empty queue the worker sleeps; an InterruptedException ends the
                    // sleep early and the size is checked again.
                    if (size() <= 0) {
                        try {
                            Thread.sleep(sleepMillis);
                        } catch (InterruptedException e) {
                        }
                    }
                    if (size() > 0) {
                        byte[] data = dequeue();
                        SipMessage m = new SipMessage(data, data.length);
                        // Items are still dequeued when no listener is set, so they are dropped.
                        if(listener!=null) {

                        // Each item is a whole SIP datagram: responses go to onResponse first,
                        // then valid requests to onRequest, and anything else reaches onError as
                        // text.
                        if (m.isResponse()) {
                            listener.onResponse(m);
                            continue;
                        }
                        if (m.isValid()) {
                            listener.onRequest(m);
                            continue;
                        }
                            listener.onError(new String(data));
                        }
                    }
                }

            }
        };
        rtpWorker = new ByteQueueWorker() {

            @Override
            public void process() {
                Thread.currentThread().setName("rtp Worker");
                while (!stopRequested) {
                    // Same idle sleep as the sip worker; each non-null item is passed to onAudio
                    // with its full length.
                    if (size() <= 0) {
                        try {
                            Thread.sleep(sleepMillis);
                        } catch (InterruptedException e) {
                        }
                    }
                    if (size() > 0) {
                        byte[] data = dequeue();
                        if (listener != null) {
                            if (data != null) {
                                listener.onAudio(data, data.length);
                            }
                        }

                    }
                }
            }
        };
        sipSenderWorker = new ByteQueueWorker() {

            @Override
            public void process() {
                Thread.currentThread().setName("sip sender Worker");
                while (!stopRequested) {
                    if (size() <= 0) {
                        // Waits on this worker's own monitor; sendTo calls wakeUp after each
                        // enqueue to end this wait.
                        synchronized (this) {
                            try {
                                wait();
                            } catch (Exception e) {
                            }
                        }
                    }
                    if (size() > 0) {
                        byte[] data = dequeue();
                        InetAddress address;
                        try {
                            // The host is resolved again for every packet; if resolution fails the
                            // packet is dropped and the loop moves on.
                            address = InetAddress.getByName(remoteHost);
                        } catch (UnknownHostException e1) {
                            continue;
                        } catch (Exception e) {
                            continue;
                        }
                        DatagramPacket packet = new DatagramPacket(data, data.length,
                                address, remotePort);
                        try {
                            // useSocket chooses the Java socket, otherwise the same bytes go out
                            // through the native handle; send errors are swallowed and the packet
                            // is lost.
                            if (useSocket) {
                                udpSocket.send(packet);
                            } else {
                                audio.sendUdpPacketTo(nativeHandle, data,
                                        data.length, remoteHost, remotePort);
                            }
                        } catch (final SocketException e2) {
                        } catch (Exception e) {

                        }
                    }
                }
            }
        };
        this.listener = listener;

        this.mediaPort = mediaPort;
        this.localIp = findLocalIpv4();
        this.useSocket = useSocket;
        sipWorker.startWorker();
        rtpWorker.startWorker();
        sipSenderWorker.startWorker();
        audio = new AudioInterface();
    }

    /**
     * Empty when no non-loopback IPv4 address was found at construction.
     */
    public String getLocalAddress() {
        return localIp;
    }

    public int getLocalPort() {
        return localPort;
    }

    /**
     * Setting stopped and nulling receiverThread end any receive loop at its next check; then both
     * sockets close and nativeHandle returns to -1 so the next start opens a fresh one. Close
     * errors are ignored.
     */
    public void stop() {
        sipWorker.requestStop();
        rtpWorker.requestStop();
        sipSenderWorker.requestStop();
        try {
            stopped = true;
            receiverThread = null;
            if (socket != null)
                socket.close();
            socket = null;
            audio.closeUdpSocket(nativeHandle);
            nativeHandle = -1;
        } catch (Exception e) {

        }
        if (useSocket) {
            try {
                if (udpSocket != null)
                    udpSocket.close();
                udpSocket = null;
            } catch (Exception e) {

            }
        }
    }

    /** After stop(), the workers run again, each on a new thread. */
    private void restartWorkersIfStopped() {
        // Needed only after stop(); on a new session the constructor has already started the
        // workers.
        if (stopped) {
            stopped = false;
            sipWorker.startWorker();
            rtpWorker.startWorker();
            sipSenderWorker.startWorker();
        }
    }

    /**
     * The key bytes come from the string in the platform default charset; decrypt initialises its
     * cipher with this key.
     */
    public void setKey(String s) {
        cipherKey = new SecretKeySpec(s.getBytes(), new String(new char[] {}));
    }

    /**
     * The native socket is opened on localPort and does all receiving; the Java socket created for
     * useSocket binds to any free port, so its source port can differ from localPort.
     */
    private void openSession(int port) {
        if (port != 0) {
            localPort = port;
        } else {
            // 1024..10001: a port below 1024 cannot be bound without privileges and left the engine deaf.
            localPort = new Random().nextInt(8978) + 1024;
        }

        try {
            nativeHandle = audio.openUdpServerSocket(localPort);
            if (useSocket) {
                udpSocket = new DatagramSocket();
            }
        } catch (SocketException e) {
        }
    }

    /**
     * Walks interfaces in enumeration order and returns the first non-loopback address whose text
     * form is IPv4; no match or any exception gives an empty string.
     */
    private static String findLocalIpv4() {
        try {
            String ipv4;
            List<NetworkInterface> nilist = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : nilist) {
                List<InetAddress> ialist = Collections.list(ni
                        .getInetAddresses());
                for (InetAddress address : ialist) {
                    if (!address.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(ipv4 = address
                            .getHostAddress().toUpperCase()))
                        return ipv4;
                }
            }

        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Calling it while a receiver exists stops everything first, then restarts the workers and
     * reopens the socket, so only one receiver loop stays live.
     */
    public void start() {
        if (receiverThread != null)
            stop();
        restartWorkersIfStopped();
        if (nativeHandle == -1) {
            openSession(mediaPort);
        }
        receiverThread = new Thread() {

            @Override
            public void run() {
                Thread.currentThread().setName("SipReceiverThread");
                android.os.Process.setThreadPriority(
                        android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                // the receive loop is restarted 100 ms after any failure until stopped or replaced
                while (true) {
                    try {
                        // Leaving this loop normally, because of stop, a closed handle or a newer
                        // receiver, ends the thread through the return below.
                        while (!stopped && nativeHandle >= 0 && receiverThread == this) {
                            byte[] data = audio.receiveUdp(nativeHandle);
                            // A null read is retried at once.
                            if (data == null)
                                continue;
                            SipMessage m = new SipMessage(data, data.length);
                            // Same dispatch as the sip worker, but it runs on this receiver
                            // thread, so a slow callback delays the next receive.
                            if (m.isResponse()) {
                                listener.onResponse(m);
                                continue;
                            }
                            if (m.isValid()) {
                                listener.onRequest(m);
                                continue;
                            }
                            listener.onError(new String(data, 0, data.length));
                        }
                        return;
                    } catch (Exception e) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                        }
                    }
                }
            }
        };
        receiverThread.start();
    }

    /**
     * Queues data for the sender worker and records the destination it will use; returns before
     * the packet is sent.
     */
    public void sendTo(String remoteHost, int remotePort, byte[] data) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        sipSenderWorker.enqueue(data);
        sipSenderWorker.wakeUp();
    }

    /**
     * Sends on the calling thread through the native handle, bypassing the queue and useSocket;
     * failures are ignored.
     */
    public void send(byte[] data, String remoteHost, int remotePort) {
        try {
            audio.sendUdpPacketTo(nativeHandle, data, data.length, remoteHost,
                    remotePort);
        } catch (final Exception e) {

        }

    }

    /**
     * Builds and initialises a new cipher with cipherKey on every call and decrypts the first len
     * bytes. Block-size and padding errors give null; other failures throw to the caller, where
     * the receive loop's catch pauses 100 ms.
     */
    final byte[] decrypt(byte[] encrypted, int len) {
        Cipher cipher = null;
        byte[] result = null;
        try {
            cipher = Cipher.getInstance(new String(new char[] {}));
            cipher.init(Cipher.DECRYPT_MODE, cipherKey);
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e1) {
        } catch (InvalidKeyException e2) {
        }
        try {
            result = cipher.doFinal(encrypted, 0, len);
        } catch (IllegalBlockSizeException e3) {
        } catch (BadPaddingException e4) {
        }
        return result;
    }

    /**
     * Same lifecycle as start, but the receiver runs at audio priority and hands decrypted
     * payloads to the rtp and sip workers instead of calling the listener itself.
     */
    public void startEncrypted() {
        if (receiverThread != null)
            stop();
        restartWorkersIfStopped();
        if (nativeHandle == -1) {
            openSession(mediaPort);
        }
        receiverThread = new Thread() {

            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                Thread.currentThread().setName(
                        "EncryptedSipReceiverThread");
                // the receive loop is restarted 100 ms after any failure until stopped or replaced
                while (true) {
                    try {
                        while (!stopped && nativeHandle >= 0 && receiverThread == this) {

                            byte[] data = audio.receiveUdp(nativeHandle);
                            if (data == null)
                                continue;
                            // Packets of exactly 16 bytes skip decryption and go straight to
                            // onAudioChunk.
                            if (data.length == 16) {
                                listener.onAudioChunk(data, data.length);
                                continue;
                            }
                            byte[] decrypted = decrypt(data, data.length);
                            // Anything shorter than the two header bytes, or a null from decrypt,
                            // is dropped.
                            if (decrypted == null || decrypted.length < 2)
                                continue;
                            int b1 = decrypted[0];
                            int b2 = decrypted[1];

                            // Java bytes are signed; adding 256 gives the unsigned value, e.g.
                            // 0xF1 read as -15 becomes 241.
                            if (b1 < 0)
                                b1 = 256 + b1;
                            if (b2 < 0)
                                b2 = 256 + b2;

                            // upper 4 bits: payload type, lower 12 bits: payload length
                            int result = b1 * 256 + b2;

                            // Example: header bytes 0x61 0x2C give 97*256+44 = 24876 = 0x612C, so
                            // type 6 and length 0x12C = 300, which needs at least 302 decrypted
                            // bytes to pass the check below.
                            int datalength = result & 0x0FFF;
                            if (datalength > decrypted.length - 2)
                                continue;

                            // Type 6 goes to the rtp worker and type 1 to the sip worker, any
                            // other type is dropped; the payload is sliced with offsets 2 and
                            // datalength + 2, then interruptThread is called on the worker, whose
                            // idle sleep ends on an interrupt.
                            if ((result & 0xF000) >> 12 == 6) {
                                rtpWorker.enqueue(StringUtils.slice(decrypted, 2,
                                        datalength + 2));
                                rtpWorker.interruptThread();
                                continue;
                            }
                            if ((result & 0xF000) >> 12 == 1) {
                                sipWorker.enqueue(StringUtils.slice(decrypted, 2,
                                        datalength + 2));
                                sipWorker.interruptThread();
                                continue;
                            }
                        }
                        return;
                    } catch (Exception e) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                        }
                    }
                }
            }
        };
        receiverThread.start();
    }
}
