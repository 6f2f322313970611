/*
 * Runs the first STUN binding test on a caller-supplied UDP socket with jstun message classes and
 * records the outcome in a DiscoveryInfo. discover resets the per-run state, creates the result
 * with the socket's local address, saves the socket's receive timeout and calls performTest.
 * performTest sends binding requests with growing timeouts until a reply with the matching
 * transaction ID arrives. A reply stores the public IP and port, an error attribute or incomplete
 * reply stores an error, and no reply within the retry limit marks UDP as blocked; the saved
 * timeout is then put back.
 */
package com.welrarel.stun;

import de.javawi.jstun.attribute.ChangeRequest;
import de.javawi.jstun.attribute.ChangedAddress;
import de.javawi.jstun.attribute.ErrorCode;
import de.javawi.jstun.attribute.MappedAddress;
import de.javawi.jstun.attribute.MessageAttributeInterface;
import de.javawi.jstun.attribute.MessageAttributeParsingException;
import de.javawi.jstun.header.MessageHeader;
import de.javawi.jstun.header.MessageHeaderInterface;
import de.javawi.jstun.header.MessageHeaderParsingException;
import de.javawi.jstun.test.DiscoveryInfo;
import de.javawi.jstun.util.UtilityException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The STUN Client can be used to contact a STUN Server in order to retrieve
 * IP, port information of the application that uses this class.
 */
public final class StunClient {
    int serverPort;
    String serverHost;

    // Default timeout (ms)
    int initialTimeout = 300;

    /**
     * Resolved again on each attempt; keeps its previous value if resolution fails.
     */
    private InetAddress serverAddress;
    MappedAddress mappedAddress = null;
    ChangedAddress changedAddress = null;

    /**
     * Cleared when the mapped address and port equal the socket's own, meaning no translation was
     * seen; each discover resets it to true.
     */
    boolean natPossible = true;

    DatagramSocket socket = null;

    public DiscoveryInfo result = null;

    public StunClient(DatagramSocket socket, String addres, int port) {
        this.serverHost = addres;
        this.socket = socket;
        serverPort = port;
    }

    /**
     * Returns null without sending anything when no socket was given; otherwise returns the same
     * object stored in result.
     */
    public final DiscoveryInfo discover() throws MessageAttributeParsingException,
            MessageHeaderParsingException, UtilityException, IOException {
        DiscoveryInfo stunResult = null;
        mappedAddress = null;
        changedAddress = null;
        natPossible = true;
        if (socket != null) {

            result = new DiscoveryInfo(socket.getLocalAddress());
            // the test sets its own receive timeouts; the caller's comes back after it
            int callerTimeout = socket.getSoTimeout();

            // Test I
            performTest();
            socket.setSoTimeout(callerTimeout);
            stunResult = result;
        }

        return stunResult;
    }

    /**
     * Sends a STUN binding request to the server and waits for the matching
     * answer, retrying with a growing timeout. The mapped address, an error
     * or a blocked state is stored in the result.
     * 
     * @return true if the mapped address was received
     * @throws MessageAttributeParsingException
     * @throws MessageHeaderParsingException
     * @throws UtilityException
     * @throws IOException
     */
    private boolean performTest() throws MessageAttributeParsingException,
            MessageHeaderParsingException, UtilityException, IOException {
        int timeoutValue = initialTimeout;
        int timeSinceFirstTransmission = 0;
        while (true) {
            try {
                socket.setReuseAddress(true);
                socket.setSoTimeout(timeoutValue);
                MessageHeader sendMH = new MessageHeader(
                        MessageHeaderInterface.MessageHeaderType.BindingRequest);
                // Each attempt gets a new transaction ID, so late replies to earlier attempts fail
                // the ID check below and are skipped.
                sendMH.generateTransactionID();
                sendMH.addMessageAttribute(new ChangeRequest());
                byte[] data = sendMH.getBytes();

                try {
                    serverAddress = InetAddress.getByName(serverHost);
                } catch (UnknownHostException ex) {
                    ex.printStackTrace();
                }
                DatagramPacket send = new DatagramPacket(data, data.length,
                        serverAddress, serverPort);
                socket.send(send);

                MessageHeader receiveMH = new MessageHeader();
                // Reads datagrams until one carries this request's ID, keeping at most 200 bytes
                // of each; any read can time out, which leads to another attempt.
                while (!(receiveMH.equalTransactionID(sendMH))) {
                    DatagramPacket receive = new DatagramPacket(new byte[200],
                            200);
                    socket.receive(receive);
                    receiveMH = MessageHeader.parseHeader(receive.getData());
                    receiveMH.parseAttributes(receive.getData());
                }

                mappedAddress = (MappedAddress) receiveMH
                        .getMessageAttribute(MessageAttributeInterface.MessageAttributeType.MappedAddress);
                changedAddress = (ChangedAddress) receiveMH
                        .getMessageAttribute(MessageAttributeInterface.MessageAttributeType.ChangedAddress);

                ErrorCode ec = (ErrorCode) receiveMH
                        .getMessageAttribute(MessageAttributeInterface.MessageAttributeType.ErrorCode);
                // An error attribute wins; a reply missing either address gets code 700. Both
                // cases return false without retrying.
                if (ec != null) {
                    result.setError(ec.getResponseCode(), ec.getReason());
                    return false;
                } else if (mappedAddress == null || changedAddress == null) {
                    result
                            .setError(700,
                                    "The server is sending an incomplete response (Mapped Address and Changed Address message attributes are missing). The client should not retry.");
                    return false;
                }
                result.setPublicIP(mappedAddress.getAddress().getInetAddress());
                result.setPublicPort(mappedAddress.getPort());

                // natPossible
                if (mappedAddress.getPort() == socket.getLocalPort()
                        && mappedAddress.getAddress().getInetAddress().equals(
                                socket.getLocalAddress()))
                    natPossible = false;
                return true;

            } catch (SocketTimeoutException ste) {
                // Trace: waits of 300 and 600 ms, then 1600 ms each; counted time goes 300, 900,
                // 2500, 4100, 5700, 7300, 8900, so the eighth timeout marks UDP blocked after
                // 10500 ms of waiting.
                if (timeSinceFirstTransmission < 7900) {
                    timeSinceFirstTransmission += timeoutValue;
                    timeoutValue = timeSinceFirstTransmission * 2;
                    if (timeoutValue > 1600) {
                        timeoutValue = 1600;
                    }
                } else {
                    result.setBlockedUDP();
                    return false;
                }
            }
        }
    }

}
