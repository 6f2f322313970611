/*
 * Worker thread for BackgroundTask. run calls doInBackground with the stored params and, when the
 * task has a handler, posts onPostExecute to that handler's thread.
 */
package com.welrarel.utils;

class TaskThread extends Thread {

	final BackgroundTask task;
	Object[] params;
	Object result;

	public TaskThread(BackgroundTask task, Object... params) {
		super();
		this.task = task;
		this.params = params;
	}

	public void launch() {
		start();
	}

	public void run() {
		result = task.doInBackground(params);
		// Without a handler the result is only kept in the result field and no callback runs.
		if (task.handler != null) {
			task.handler.post(new Runnable() {
				@Override
				public void run() {
					task.onPostExecute(result);
				}
			});
		}

	}
	
}
