/*
 * Thread subclass that only fixes the name to DTSocket-recv, so the receive loop can be told apart
 * from the send thread.
 */
package am.dtsocket.core;

/** The thread that reads the connection of one SendThread. */
final class ReceiveThread extends Thread {
	ReceiveThread(Runnable task) {
		super(task, "DTSocket-recv");
	}
}
