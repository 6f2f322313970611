package com.welrarel.auth;

import android.content.Context;

import com.welrarel.exceptions.NoAccountInformationException;
import com.welrarel.utils.PowerLock;

/**
 * Keeps the auth server's connection alive after a successful auth: pings it at once and then
 * every pingIntervalMs, holding a wake lock while each ping is sent, until stop(). closed is set
 * once it stops, or when there is no account to ping for; SessionManager then starts a new one.
 */
public class ConnectionWatcher implements Runnable
{
	private final AuthClient authClient;
	private final PowerLock powerLock;
	private final Thread thread;
	private long pingIntervalMs = 55000;
	public volatile boolean closed = false;

	public ConnectionWatcher(AuthClient authClient, Context context)
	{
		this.authClient = authClient;
		this.powerLock = new PowerLock(context);
		thread = new Thread(this, "AuthPingThread");
		thread.start();
	}

	@Override
	public void run()
	{
		while (!closed)
		{
			powerLock.acquire();
			try
			{
				authClient.ping();
			}
			catch (NoAccountInformationException e)
			{
				closed = true;
			}
			catch (Exception e)
			{
			}
			powerLock.release();
			try
			{
				Thread.sleep(pingIntervalMs);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public void stop()
	{
		closed = true;
		thread.interrupt();
	}
}
