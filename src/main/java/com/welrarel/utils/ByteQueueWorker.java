package com.welrarel.utils;

import java.util.ArrayList;
import java.util.List;

public abstract class ByteQueueWorker implements Runnable {
	public boolean stopRequested = false;

	private List<byte[]> buffer = new ArrayList<byte[]>();
	Thread thread = new Thread(this);

	public void startWorker() {
		if (stopRequested) {
			// a stopped worker runs again on a new thread once the old one has ended
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
			stopRequested = false;
			thread = new Thread(this);
		}
		if (thread != null) {
			thread.start();
		}
	}

	public void enqueue(byte[] data) {
		if (data != null) {
			buffer.add(data);
		}
	}

	/**
	 * Returns the current size of the buffer list
	 */
	public int size() {
		return buffer == null ? 0 : buffer.size();
	}

	/**
	 * Remove the element at the specified index in the buffer.
	 * 
	 * @return element at the specified index or empty byte array if there is no
	 *         element.
	 */
	public byte[] removeAt(int index) {
		return buffer == null ? new byte[0]
				: (index < 0 || index >= buffer.size()) ? new byte[0] : buffer
						.remove(index);
	}

	/**
	 * Removes and returns the oldest element, or an empty byte array.
	 */
	public byte[] dequeue() {
		return removeAt(0);
	}

	public void requestStop() {
		stopRequested = true;
		wakeUp();
	}

	protected void finalize() throws Throwable {
		requestStop();
		super.finalize();
	}

	public abstract void process();

	public void wakeUp() {
		synchronized (this) {
			notify();
		}
	}

	public void interruptThread() {
		thread.interrupt();
	}

	@Override
	public void run() {
		process();
	}
}
