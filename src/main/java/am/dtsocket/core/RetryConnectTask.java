/*
 * Scheduled Runnable that calls retryWithNextIMAddress on the client when it fires; it holds only
 * that client.
 */
package am.dtsocket.core;

/** Runs when a connect has not succeeded in time: the next IM address is tried. */
final class RetryConnectTask implements Runnable {
	private final DTSocket client;

	RetryConnectTask(DTSocket client) {
		this.client = client;
	}

	@Override
	public final void run() {
		client.retryWithNextIMAddress();
	}
}
