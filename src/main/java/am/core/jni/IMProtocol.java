/*
 * Keeps one TCP socket to the server in a static field, with every result reported as 0 or a count
 * on success and -1 on failure, never as an exception. InitIMSDK closes the previous socket,
 * connects a new one with Nagle's algorithm off and a 3 s timeout, and then publishes it both to
 * the shared field and to the calling thread's inheritable slot. SendIMSDK and RecvIMSDK pick
 * their socket through current(). That is the thread's own socket when it has one, so a thread
 * keeps using the socket it started with even after a newer connection replaces the shared one.
 */
package am.core.jni;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The transport under DTSocket: one TCP connection to the IM server, carrying the frames DTSocket
 * builds as they are. InitIMSDK opens it (closing the one before), SendIMSDK writes, RecvIMSDK
 * reads what has arrived.
 */
public final class IMProtocol {
	/** DTSocket moves on to the next address 3 s after it starts connecting. */
	private static final int CONNECT_TIMEOUT_MS = 3000;

	/**
	 * The latest connected socket, or null before the first success and after close(); it is
	 * written only under the class lock.
	 */
	private static Socket sSocket;
	/**
	 * The connection the calling thread opened; DTSocket's receive thread, which the send thread
	 * starts once connected, inherits it, so a thread left from a closed connection never reads the
	 * next one's data.
	 */
	private static final InheritableThreadLocal<Socket> sOwnSocket = new InheritableThreadLocal<Socket>();

	private IMProtocol() {
	}

	/** Blocks until connected; returns 0 when connected, -1 otherwise. */
	public static int InitIMSDK(String host, int port) {
		// The old socket is closed before the new connect is tried, so a failed InitIMSDK leaves
		// no connection at all rather than the previous one.
		close();
		Socket socket = new Socket();
		try {
			// Set before connecting so small frames go out at once rather than waiting to be
			// coalesced.
			socket.setTcpNoDelay(true);
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
		} catch (IOException e) {
			try {
				// The unconnected socket is closed to release its descriptor; an error from that
				// close is ignored because the call fails either way.
				socket.close();
			} catch (IOException e2) {
			}
			return -1;
		}
		// The shared field changes only after connect succeeds, so a failed attempt never
		// publishes a half-open socket.
		synchronized (IMProtocol.class) {
			sSocket = socket;
		}
		// Only the calling thread's slot is set here; a thread it starts afterwards inherits this
		// socket, while threads started earlier keep their old value.
		sOwnSocket.set(socket);
		return 0;
	}

	/** Writes len bytes from buf[off]; returns 0 on success, -1 otherwise. */
	public static int SendIMSDK(byte[] buf, int off, int len) {
		Socket socket = current();
		if (socket == null) {
			return -1;
		}
		try {
			// A partial write surfaces as an IOException and is reported as -1, not as a byte
			// count.
			OutputStream out = socket.getOutputStream();
			out.write(buf, off, len);
			out.flush();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Blocks until data arrives and puts at most max bytes at buf[off]; returns their count, or -1
	 * when the connection is closed or broken.
	 */
	public static int RecvIMSDK(byte[] buf, int off, int max) {
		Socket socket = current();
		if (socket == null) {
			return -1;
		}
		try {
			InputStream in = socket.getInputStream();
			// Passed through unchanged: it may be fewer than max bytes (callers must loop to fill
			// a frame), 0 when max is 0, and -1 at end of stream. A read on a socket another
			// thread has closed throws, which also yields -1.
			return in.read(buf, off, max);
		} catch (IOException e) {
			return -1;
		}
	}

	private static synchronized Socket current() {
		// A thread whose own socket was closed by a later InitIMSDK still gets that closed socket
		// here, so its next read or write fails with -1 instead of touching the new connection.
		return sOwnSocket.get() != null ? sOwnSocket.get() : sSocket;
	}

	/**
	 * The field is swapped under the lock but the socket is closed outside it; the thread-local
	 * slots are not cleared, so a thread that still holds the old socket sees it fail instead of
	 * seeing null.
	 */
	private static void close() {
		Socket socket;
		synchronized (IMProtocol.class) {
			socket = sSocket;
			sSocket = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
