/*
 * Incoming-call screen that starts SipService and binds to it. Because the service is also
 * started, unbinding in onDestroy does not stop it. The buttons do nothing until
 * onServiceConnected has set sipService.
 */
package com.welrarel.androiddialer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;

import com.welrarel.simplecall.R;
import com.welrarel.sip.SipBinder;
import com.welrarel.sip.SipService;

/**
 * Incoming-call prompt that forwards accept or reject to the bound SipService.
 */
public class ReceiverDialog extends Activity implements View.OnClickListener {

	
	private Button acceptButton;
	private Button rejectButton;
	/**
	 * Null before the connection arrives and again after a disconnect; clicks in either state are
	 * ignored.
	 */
	SipService sipService = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.receiver_dialog_layout);
		super.onCreate(savedInstanceState);
		
		acceptButton = (Button) findViewById(R.id.accept);
		rejectButton = (Button) findViewById(R.id.reject);
		
		acceptButton.setOnClickListener(this);
		rejectButton.setOnClickListener(this);
		
		Intent intent = new Intent(this, SipService.class);
		startService(intent);
		// Flags of 0 leave out BIND_AUTO_CREATE, so the binding relies on startService above
		// having created the service.
		bindService(intent, serviceConnection, 0);
		
	}
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			sipService = null;
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			sipService = ((SipBinder) service).getService();

			
		}
	};
	
	
	@Override
	public void onClick(View v) {
		if (v == acceptButton) {

			if (sipService != null)
			{
				sipService.startCall(true, null);
				
			}

		} else if (v == rejectButton) {

			if (sipService != null)
				sipService.hangUp();
		}
	}

	@Override
	protected void onDestroy() {
		
		try {
			// unbindService throws when no binding is registered; swallowing that lets onDestroy
			// still reach super.onDestroy.
			unbindService(serviceConnection);
		} catch (Exception e) {
			// Just ignore that
		}
		
		super.onDestroy();
	}
}
