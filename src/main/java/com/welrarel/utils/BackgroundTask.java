package com.welrarel.utils;

import android.content.DialogInterface;
import android.os.Handler;

public abstract class BackgroundTask<X, Progress, Z> {
	
	private TaskThread worker;
	public Handler handler;
	/**
	 * Called through the handler with the result of the background work
	 */
	protected abstract void onPostExecute(final Z result);

	/**
	 * Start loading here
	 */
	protected abstract Z doInBackground(X... step);

	/**
	 * Will be called when the loading starts
	 */
	protected abstract void onPreExecute();

	public BackgroundTask() {
		try {
			handler = new Handler();
		} catch (Exception exc) {

		}
	}

	public void execute(X... object) {

		if (worker != null) {
			worker.interrupt();
			worker = null;
		}

		onPreExecute();
		worker = new TaskThread(this, object);
		worker.launch();

	}
	
	public void cancel(boolean mayInterruptThread) {
		if (mayInterruptThread && worker != null)
			worker.interrupt();
	}

	protected void finalize() throws Throwable {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
		super.finalize();
	}
	
	public abstract void onCancel(DialogInterface dialog);
	
	
}
