/*
 * Captures the posting send thread at construction time, then checks on the main thread whether
 * that thread is still the client's current one. Only in that case does it close the sub-threads
 * and reset the status to None.
 */
package am.dtsocket.core;

/**
 * Posted by FinishTask from a send thread whose send failed: on the main thread, that connection
 * is closed as after a receive error, unless a newer send thread has replaced it meanwhile.
 */
final class ThreadCleanupTask implements Runnable {
	private final DTSocket client;
	private final Thread sendThread;

	ThreadCleanupTask(FinishTask finishTask) {
		this.client = finishTask.client;
		// The constructor must run on the send thread itself, because the thread identity is taken
		// from Thread.currentThread() rather than being passed in.
		this.sendThread = Thread.currentThread();
	}

	@Override
	public final void run() {
		// The comparison is made under the client lock, but closeSubThreads and setStatus run
		// after the lock is released.
		synchronized (client.lock) {
			if (client.sendThread != sendThread) {
				return;
			}
		}
		client.closeSubThreads();
		client.setStatus(DTSocket.DTSocketStatus.None);
	}
}
