/*
 * Sends one keep-alive for each repeating ping broadcast, holding the pinger's power lock around
 * the send so the device stays awake until it finishes.
 */
package com.welrarel.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PingReceiver extends BroadcastReceiver
{
	final VpnPinger pinger;
	
	PingReceiver(final VpnPinger pinger) 
	{
		super();
		this.pinger = pinger;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("com.welrarel.simplecall.vpn_ping"))
		{
			pinger.powerLock.acquire();
			try 
			{
				pinger.sendPing();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// The lock is still released when the send throws, because any exception is caught
			// above.
			pinger.powerLock.release();
		}
	}
}
