/*
 * Creating one immediately starts a new thread that pings the dialog's connection once, if a
 * connection exists when the thread runs.
 */
package com.welrarel.androiddialer;

class PingRunnable implements Runnable
{
	final CallDialog2 dialog;
	public PingRunnable(CallDialog2 dialog)
	{
		this.dialog = dialog;
		new Thread(this).start();
	}
     public void run() 
     {
       // The null check runs on the new thread, at the moment of the ping rather than at
       // construction.
       if(dialog.connection!=null)
       {
    	   dialog.connection.ping();
       }
     }
 }
