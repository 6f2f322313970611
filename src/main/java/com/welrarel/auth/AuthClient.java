package com.welrarel.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.welrarel.dialer.AudioInterface;
import com.welrarel.exceptions.NetworkException;
import com.welrarel.exceptions.NoAccountInformationException;
import com.welrarel.sip.SipAccount;
import com.welrarel.utils.NetworkUtils;
import com.welrarel.utils.StringUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sends encrypted auth info and ping packets to the backend server over UDP
 * and decrypts the responses.
 */
public class AuthClient {
    private Context          context;
    private String           deviceId  = "";
    private DatagramSocket   socket    = null;
    private SecretKeySpec    key;
    private String[]         tokens;
    private String[]         fallbackHosts;
    private String           currentHost;
    private short            hostIndex;
    private short            hostStep;

    // UDP ports to try
    public static final int[] ports = {};

    public AuthClient(Context context) {
        this.context = context;
        this.deviceId = readDeviceId(context);

        byte[] tokenBytes;
        try {
            tokenBytes = AudioInterface.initAudio();
        } catch (Exception e) {
            Toast.makeText(context, "Failed to load library. Please restart the application.", Toast.LENGTH_SHORT).show();
            return;
        }

        String rawToken = StringUtils.bytesToString(tokenBytes);
        String[] parts = rawToken.split(" ");

        int nonEmpty = 0;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null && !parts[i].isEmpty()) nonEmpty++;
        }

        tokens = new String[nonEmpty];
        int j = 0;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null && !parts[i].isEmpty()) {
                tokens[j++] = parts[i];
            }
        }

        // Tokens 2 and 3 are not hosts; token 2 is the key
        fallbackHosts = new String[tokens.length - 2];
        int k = 0;
        for (int i = 0; i < tokens.length; i++) {
            if (i == 2 || i == 3) continue;
            if (!tokens[i].isEmpty()) fallbackHosts[k++] = tokens[i];
        }

        selectHost();

        key = new SecretKeySpec(tokens[2].getBytes(), new String(new char[] {}));
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(5000);
        } catch (SocketException e) {}
    }

    private void selectHost() {
        if (getAccountNumber() % 2 == 0) {
            hostIndex = (short)(fallbackHosts.length - 1);
            hostStep  = -1;
        } else {
            hostIndex = (short)(fallbackHosts.length / 2);
            hostStep  = 1;
        }
        currentHost = fallbackHosts[hostIndex];
    }

    private byte[] encrypt(byte[] input) {
        Cipher c = null;
        byte[] encrypted = null;
        try {
            c = Cipher.getInstance(new String(new char[] {}));
            c.init(Cipher.ENCRYPT_MODE, key);
            encrypted = c.doFinal(input);
        } catch (Exception e) {}
        return encrypted;
    }

    private byte[] decrypt(byte[] input, int length) {
        Cipher c = null;
        byte[] decrypted = null;
        try {
            c = Cipher.getInstance(new String(new char[] {}));
            c.init(Cipher.DECRYPT_MODE, key);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {}
        try {
            decrypted = c.doFinal(input, 0, length);
        } catch (IllegalBlockSizeException | BadPaddingException e) {}
        return decrypted;
    }

    private String getAccountId() {
        SipAccount account = SipAccount.loadFromStore(context);
        return Integer.toString(account.parseAccountId());
    }

    private int getAccountNumber() {
        SipAccount account = SipAccount.loadFromStore(context);
        return account.parseAccountId();
    }

    private byte[] buildAuthInfoPacket() throws NoAccountInformationException {
        String accountId = getAccountId();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (accountId.length() == 0) {
            throw new NoAccountInformationException(6);
        }

        StringBuffer sb = new StringBuffer();
        sb.append("*getauthInfo");
        sb.append("|");
        sb.append(accountId);
        sb.append("|");
        sb.append(NetworkUtils.getNetworkOperator(telephonyManager));
        sb.append("|");
        sb.append(NetworkUtils.getNetworkOperatorName(telephonyManager));
        sb.append("|");
        if (deviceId.length() == 0) {
            sb.append("0");
        } else {
            sb.append(deviceId);
        }
        sb.append("|");
        sb.append(StringUtils.getClientInfo(context));
        sb.append("|");
        sb.append("Android");
        sb.append("|");
        sb.append(getDeviceModel());
        sb.append('|');
        sb.append(Integer.toString(NetworkUtils.getAppVersionCode(context)));
        sb.append('|');
        sb.append(NetworkUtils.getSimCountryIso(telephonyManager));
        sb.append('|');
        sb.append(NetworkUtils.getSimSerialNumber(telephonyManager));
        sb.append("#");

        int len = sb.length();
        while (len % 16 != 0) {
            sb.append(' ');
            len++;
        }
        return String.valueOf(sb).getBytes();
    }

    private byte[] buildPingPacket() throws NoAccountInformationException {
        String accountId = getAccountId();

        if (accountId.length() == 0) {
            throw new NoAccountInformationException(6);
        }

        ResponseParser responseParser = ResponseParser.getInstance();

        StringBuffer sb = new StringBuffer();
        sb.append("*ping");
        sb.append("|");
        sb.append(accountId);
        sb.append("|");
        if (deviceId.length() == 0) {
            sb.append("0");
        } else {
            sb.append(deviceId);
        }
        sb.append("|");
        sb.append(NetworkUtils.getNetworkOperator((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)));
        sb.append("|");
        sb.append(NetworkUtils.getNetworkOperatorName((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)));
        sb.append("|");
        sb.append("2225");
        sb.append("|");
        sb.append(responseParser.getPingToken());
        sb.append("#");

        int len = sb.length();
        while (len % 16 != 0) {
            sb.append(' ');
            len++;
        }
        return String.valueOf(sb).getBytes();
    }

    private String getDeviceModel() {
        String mf  = Build.MANUFACTURER;
        String mdl = Build.MODEL;
        if (!mdl.startsWith(mf)) {
            return mf + " " + mdl;
        }
        return mdl;
    }

    public byte[] sendAuthRequest() throws NetworkException, NoAccountInformationException {
        selectHost();
        byte[] payload = buildAuthInfoPacket();
        if (payload == null) throw new NullPointerException();

        byte[] encrypted = encrypt(payload);
        currentHost = fallbackHosts[hostIndex];

        InetAddress target = null;
        try {
            target = InetAddress.getByName(currentHost);
        } catch (UnknownHostException e) {}

        byte[] responseBuffer = new byte[512];
        DatagramPacket response = new DatagramPacket(responseBuffer, responseBuffer.length);

        int retries = 12;
        while (retries > 0) {
            try {
                DatagramPacket outgoing = new DatagramPacket(
                    encrypted, encrypted.length, target,
                    ports[new Random().nextInt(ports.length)]
                );
                socket.send(outgoing);
                socket.receive(response);
                if (response != null) break;
            } catch (Exception e) {}

            retries--;
            // Every second failed attempt moves on to the next host
            if (retries != 0 && retries % 2 == 0) {
                hostIndex = (short)((hostIndex + hostStep + fallbackHosts.length) % fallbackHosts.length);
                currentHost = fallbackHosts[hostIndex];
                try {
                    target = InetAddress.getByName(currentHost);
                } catch (UnknownHostException e) {}
            }
        }

        if (response == null) {
            throw new NetworkException(9);
        }
        return decrypt(response.getData(), response.getLength());
    }

    public void ping() throws NoAccountInformationException {
        byte[] payload = buildPingPacket();
        sendPacket(encrypt(payload));
    }

    private void sendPacket(byte[] data) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (NetworkUtils.isNetworkConnected(cm)) {
            InetAddress target = null;
            try {
                target = InetAddress.getByName(currentHost);
            } catch (UnknownHostException e) {}

            DatagramPacket packet = new DatagramPacket(
                data, data.length, target,
                ports[new Random().nextInt(ports.length)]
            );
            try {
                socket.send(packet);
            } catch (SocketException e) {
            } catch (Exception e) {}
        }
    }

    private String readDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
