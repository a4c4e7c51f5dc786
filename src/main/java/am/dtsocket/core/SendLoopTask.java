/*
 * Runnable body of the send thread: it runs the client's connectAndSend.
 */
package am.dtsocket.core;

final class SendLoopTask implements Runnable {
	private final DTSocket client;

	SendLoopTask(DTSocket client) {
		this.client = client;
	}

	@Override
	public final void run() {
		client.connectAndSend();
	}
}
