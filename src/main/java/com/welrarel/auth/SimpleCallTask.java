package com.welrarel.auth;

import android.content.Context;
import android.os.AsyncTask;

import com.welrarel.application.WelrarelApplication;
import com.welrarel.dialer.AudioInterface;
import com.welrarel.listeners.TextListener;
import com.welrarel.sip.SipAccount;
import com.welrarel.utils.Logger;
import com.welrarel.utils.StringUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sends a SimpleCall request to the server over UDP after a delay
 * and passes the reply to a listener.
 */
public class SimpleCallTask extends AsyncTask<String, Void, String> {
    private Context     context;
    private TextListener listener;
    private long        delayMs;
    private SecretKeySpec key;

    public SimpleCallTask(Context context, TextListener listener, long delayMs) {
        this.context  = context;
        this.listener = listener;
        this.delayMs  = delayMs;

        byte[] rawKey  = AudioInterface.initAudio();
        String[] parts = StringUtils.bytesToString(rawKey).split(" ");
        key = new SecretKeySpec(parts[2].getBytes(), new String(new char[] {}));
    }

    private byte[] encrypt(byte[] input) {
        int remainder = input.length % 16;
        int paddedLen = input.length + (16 - remainder);
        byte[] padded = new byte[paddedLen];
        System.arraycopy(input, 0, padded, 0, input.length);

        Cipher c = null;
        byte[] encrypted = null;
        try {
            c = Cipher.getInstance(new String(new char[] {}));
            c.init(Cipher.ENCRYPT_MODE, key);
            encrypted = c.doFinal(padded);
        } catch (Exception e) {}
        return encrypted;
    }

    private byte[] decrypt(byte[] input) {
        Cipher c = null;
        byte[] decrypted = null;
        try {
            c = Cipher.getInstance(new String(new char[] {}));
            c.init(Cipher.DECRYPT_MODE, key);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {}
        try {
            decrypted = c.doFinal(input);
        } catch (IllegalBlockSizeException | BadPaddingException e) {}
        return decrypted;
    }

    public String requestBalance(SipAccount account, String version) throws SocketException, UnknownHostException {
        ResponseParser responseParser = ResponseParser.getInstance();

        if (account.getUsername() == null || account.getUsername().length() == 0) {
            return "";
        }
        if (account.getPassword() == null || account.getPassword().length() == 0) {
            return "";
        }

        String callUrl = "*SimpleCall|" + account.parseAccountId() + "|" + version + "|" +
                         account.getUsername() + "|" + account.getPassword() + "#";
        byte[] urlBytes = callUrl.getBytes();

        Logger.log("Balance", " Balance url = " + new String(urlBytes));
        Logger.log("Balance", " Balance ip:port = " + responseParser.getHost() + ":" + responseParser.getPort());

        byte[] encrypted = encrypt(urlBytes);
        InetAddress target = InetAddress.getByName(responseParser.getHost());
        DatagramPacket outgoing = new DatagramPacket(encrypted, encrypted.length, target, responseParser.getPort());

        DatagramSocket socket = new DatagramSocket();
        socket.setSoTimeout(10000);

        byte[] buffer = new byte[128];
        DatagramPacket incoming = new DatagramPacket(buffer, buffer.length);

        int retries = 5;
        while (retries > 0) {
            try {
                Logger.log("Balance", (5 - retries + 1) + " try for balance request.");
                socket.send(outgoing);
                socket.receive(incoming);
            } catch (Exception e) {
                retries--;
                if (retries != 0) continue;
            }
            break;
        }

        if (retries == 0) return null;

        socket.close();
        return new String(decrypt(buffer));
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            Thread.sleep(delayMs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SipAccount account = SipAccount.loadFromStore(context);
            String version = WelrarelApplication.versionName;
            return requestBalance(account, version);
        } catch (IllegalArgumentException e) {} catch (SocketException e) {} catch (Exception e) {}
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        showBalance(result);
    }

    protected void showBalance(String raw) {
        if (raw == null) return;

        raw = raw.trim();
        try {
            String display;
            if (raw.indexOf('*') == -1) {
                display = "Balance : " + raw.substring(0, raw.indexOf('#')).trim();
            } else {
                int start = raw.indexOf('*');
                int end   = raw.indexOf('#');
                display   = "Balance : " + raw.substring(start, end).trim();
            }
            listener.onText(display);
        } catch (Exception e) {}
    }
}
