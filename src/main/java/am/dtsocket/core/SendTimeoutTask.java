/*
 * Runnable scheduled for a request's timeout; when it fires it asks the client to fail every
 * request still awaiting a reply.
 */
package am.dtsocket.core;

/** Runs a request's timeout after it was sent: the requests still unanswered by then fail. */
final class SendTimeoutTask implements Runnable {
	private final DTSocket client;

	SendTimeoutTask(DTSocket client) {
		this.client = client;
	}

	@Override
	public final void run() {
		client.removeTimedOutRequests();
	}
}
