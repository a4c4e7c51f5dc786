/*
 * Runnable body of the receive thread: it just enters the client's recvLoop.
 */
package am.dtsocket.core;

final class RecvLoopTask implements Runnable {
	private final DTSocket client;

	RecvLoopTask(DTSocket client) {
		this.client = client;
	}

	@Override
	public final void run() {
		client.recvLoop();
	}
}
