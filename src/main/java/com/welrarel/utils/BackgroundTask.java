/*
 * A small task runner. execute calls onPreExecute on the caller's thread and runs doInBackground
 * on a new TaskThread. onPostExecute is then posted through a Handler that belongs to the thread
 * that built the task.
 */
package com.welrarel.utils;

import android.content.DialogInterface;
import android.os.Handler;

public abstract class BackgroundTask<Params, Progress, Result> {
	
	private TaskThread worker;
	public Handler handler;
	/**
	 * Called through the handler with the result of the background work
	 */
	protected abstract void onPostExecute(final Result result);

	/**
	 * Start loading here
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * Will be called when the loading starts
	 */
	protected abstract void onPreExecute();

	public BackgroundTask() {
		try {
			// Handler throws on a thread without a Looper; handler then stays null and TaskThread
			// never delivers onPostExecute.
			handler = new Handler();
		} catch (Exception exc) {

		}
	}

	public void execute(Params... params) {

		// A task that is still running is only interrupted, not awaited; unless its doInBackground
		// reacts to interruption, its result is still posted.
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}

		onPreExecute();
		worker = new TaskThread(this, params);
		worker.launch();

	}
	
	public void cancel(boolean mayInterruptThread) {
		// Only interrupts the thread and never calls onCancel; with mayInterruptThread false this
		// does nothing.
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
