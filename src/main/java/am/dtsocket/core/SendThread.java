/*
 * Carries per-thread flags that are volatile, so other threads read cancel, finish and the receive
 * thread without locking. Cancelling only raises a flag; the loops must poll isCanceled to stop.
 */
package am.dtsocket.core;

/**
 * The thread that connects and then sends the queued requests. A cancelled one is stale: its loops
 * and its receive thread quit at their next check.
 */
final class SendThread extends Thread {
	private volatile boolean canceled = false;
	private volatile boolean finished = false;
	/**
	 * Set by the owning code once the receive thread is started; it stays null until then.
	 */
	private volatile Thread receiveThread = null;

	SendThread(Runnable task) {
		super(task, "DTSocket-send");
	}

	@Override
	public void run() {
		try {
			super.run();
		} finally {
			// Set in finally so isFinished turns true even when the task throws.
			finished = true;
		}
	}

	final boolean isCanceled() {
		return canceled;
	}

	final void cancel() {
		canceled = true;
	}

	final boolean isFinished() {
		return finished;
	}

	final Thread getReceiveThread() {
		return receiveThread;
	}

	final void setReceiveThread(Thread receiveThread) {
		this.receiveThread = receiveThread;
	}
}
