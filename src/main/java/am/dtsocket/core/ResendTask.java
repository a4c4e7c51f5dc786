/*
 * Posted Runnable that hands control back to the command's sendOrRetry, which decides whether to
 * send or to reschedule.
 */
package am.dtsocket.core;

/** Tries a command again while the socket is not connected, until its timeout passes. */
final class ResendTask implements Runnable {
	private final Command cmd;

	ResendTask(Command cmd) {
		this.cmd = cmd;
	}

	@Override
	public final void run() {
		cmd.sendOrRetry();
	}
}
