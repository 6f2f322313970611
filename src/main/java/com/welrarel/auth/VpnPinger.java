/*
 * Keeps the relay session alive by resending one fixed packet from VpnClient.buildAuthPacket. A
 * repeating wake-up alarm broadcasts the ping action, and PingReceiver takes powerLock and calls
 * sendPing. The constructor builds the packet, registers the receiver only when the network is
 * connected, and starts the alarm. stop cancels the alarm and unregisters the receiver. The packet
 * uses the session id and connection index that VpnClient holds at construction, so it should be
 * built after register.
 */
package com.welrarel.auth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.welrarel.sip.SipEngine;
import com.welrarel.utils.Logger;
import com.welrarel.utils.NetworkUtils;
import com.welrarel.utils.PowerLock;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class VpnPinger
{
	private byte[] pingPacket;
	private VpnClient vpnClient;
	private SecretKeySpec keySpec;
	private byte[] replyBuffer;
	private InetAddress serverAddress;
	private DatagramPacket sendPacket;
	private DatagramPacket receivePacket;
	/**
	 * The alarm repeats every 55 seconds.
	 */
	private long pingIntervalMs = 55000;
	private SipEngine sipEngine;
	public boolean closed = false;
	private boolean registered = false;
	private ResponseParser settings;
	PowerLock powerLock;

	/**
	 * The action string must match the one used in schedulePing, cancelPing and PingReceiver.
	 */
	private BroadcastReceiver pingReceiver = new PingReceiver(this);
	
	public VpnPinger(VpnClient vpnClient, SipEngine sipEngine)
	{		
		this.vpnClient = vpnClient;
		this.sipEngine = sipEngine;
		powerLock = new PowerLock(sipEngine.getContext());
		settings = ResponseParser.getInstance();
		try
		{
			pingPacket = this.vpnClient.buildAuthPacket();
			// The first 16 bytes of the ping are the random key that buildAuthPacket sends in
			// front of the ciphertext.
			keySpec = new SecretKeySpec(copyKey(pingPacket), "");
			replyBuffer = new byte[16];
			serverAddress = InetAddress.getByName(settings.getVpnHost());
			sendPacket = new DatagramPacket(pingPacket, pingPacket.length, serverAddress, settings.getVpnPort());
			receivePacket = new DatagramPacket(replyBuffer, replyBuffer.length);
			if(sipEngine != null && NetworkUtils.isNetworkConnected((ConnectivityManager) sipEngine.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)))
			{
				sipEngine.getContext().registerReceiver(pingReceiver, new IntentFilter("com.welrarel.simplecall.vpn_ping"));
				registered = true;
			}
			schedulePing(pingIntervalMs);
		}
		catch(Exception e) {closed = true;}
	}
	
	/**
	 * Returns null when the data has a bad block size or padding.
	 */
	public byte[] decrypt(byte[] buffer)
	{
		byte[] clear = null;
		Cipher cipher = null;
		try 
		{
			cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
		}
		catch (NoSuchAlgorithmException e) {}
		catch (NoSuchPaddingException e) {}
		catch (InvalidKeyException e) {}
		
		try {
			clear = cipher.doFinal(buffer);
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		}
		
		return clear;
	}
	
	private byte[] copyKey(byte[] source)
	{		
		byte[] dest = new byte[16];		 
		for(int i = 0; i < 16; i++)
			dest[i] = source[i];
		return dest;
	}

	/**
	 * Sends the same bytes every time through the SIP engine's transport. Failures are swallowed
	 * so the alarm keeps firing.
	 */
	public void sendPing()
	{
		try 
		{
			if(sipEngine != null)
				sipEngine.getTransport().send(pingPacket, settings.getVpnHost(), settings.getVpnPort());
			
			Logger.log("", "Send ping to vpns to : "+settings.getVpnHost() + ":" + settings.getVpnPort()+"and length="+pingPacket.length);
		} 
		catch (Exception e) 
		{
		}
	}
	
	public void stop()
	{
		closed = true;
		cancelPing();
		// The registered flag stops Android from throwing on unregistering a receiver that was
		// never registered.
		if(sipEngine != null && registered)
			sipEngine.getContext().unregisterReceiver(pingReceiver);
		registered = false;
	}
	
	private void schedulePing(long pingInterval)
	{
		if(sipEngine != null)
		{
			AlarmManager am = (AlarmManager)sipEngine.getContext().getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent("com.welrarel.simplecall.vpn_ping");
			// A PendingIntent with the same action and request code 0 here and in cancelPing lets
			// the alarm be matched and cancelled.
			PendingIntent pi = PendingIntent.getBroadcast(sipEngine.getContext(), 0,i, 0);
			// The first ping fires immediately, and RTC_WAKEUP wakes the device each time.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pingInterval, pi);		
		}
	}
	
	private void cancelPing()
	{
		if(sipEngine != null)
		{
			Intent i = new Intent("com.welrarel.simplecall.vpn_ping");
			PendingIntent pi = PendingIntent.getBroadcast(sipEngine.getContext(), 0,i, 0);
			AlarmManager am=(AlarmManager)sipEngine.getContext().getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
		}
	}
}
