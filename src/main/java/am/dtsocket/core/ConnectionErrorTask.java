/*
 * Runnable posted for later that only forwards to the client's reconnectWithNextIMAddress; it
 * holds nothing but that client reference.
 */
package am.dtsocket.core;

/** Runs after a malformed packet or a failed round of addresses: reconnects to the next one. */
final class ConnectionErrorTask implements Runnable {
	private final DTSocket client;

	ConnectionErrorTask(DTSocket client) {
		this.client = client;
	}

	@Override
	public final void run() {
		client.reconnectWithNextIMAddress();
	}
}
