/*
 * Stand-in for the IM service's socket server (the SDK's am.dtsocket.core talks to it through
 * am.core.jni.IMProtocol). It speaks the SDK's frame: a 24-byte big-endian header (length,
 * cmdType, version, sequence, then errorCode u32, uid u64, compress u32 in replies) and a UTF-8
 * JSON body. A reply echoes the request's cmdType and sequence; a push has sequence 0. The command
 * numbers are the SDK's own enum, am.imsdk.cmd.CommandType.
 */
package imserver;

import am.imsdk.cmd.CommandType;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImServer implements Closeable {
	/** The error code of a reply to a command this server does not know. */
	public static final int UNKNOWN_COMMAND = 404;

	private static final int HEADER = 24;

	/** Answers one request; the connection it came on is the caller's session. */
	public interface Handler {
		Reply handle(Connection from, JSONObject request) throws JSONException;
	}

	public static final class Reply {
		final long errorCode;
		final JSONObject body;

		public Reply(long errorCode, JSONObject body) {
			this.errorCode = errorCode;
			this.body = body;
		}

		public static Reply ok(JSONObject body) {
			return new Reply(0, body);
		}
	}

	private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	private final ImStore store = new ImStore();
	private ServerSocket serverSocket;

	public ImServer() {
		// Any answer keeps the client's session alive; it sends nothing and reads nothing.
		handlers.put(CommandType.IM_CMD_HEARTBEAT.getValue(), (from, request) -> Reply.ok(new JSONObject()));
	}

	/** Listens on the loopback address; port 0 takes any free port (see getPort). */
	public ImServer start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::acceptLoop, "imserver-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		return this;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** The data this server and its community API (CommunityServer) keep. */
	public ImStore getStore() {
		return store;
	}

	/** Answers the command type with handler from now on. */
	public void setHandler(CommandType type, Handler handler) {
		handlers.put(type.getValue(), handler);
	}

	/** Sends a push (sequence 0) on every open connection. */
	public void push(CommandType type, JSONObject body) throws IOException {
		for (Connection connection : connections) {
			connection.send(type.getValue(), 0, 0, body);
		}
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
		for (Connection connection : connections) {
			connection.socket.close();
		}
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Connection connection = new Connection(serverSocket.accept());
				connections.add(connection);
				Thread reader = new Thread(connection::readLoop, "imserver-connection");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One client's connection. */
	public final class Connection {
		private final Socket socket;

		Connection(Socket socket) {
			this.socket = socket;
		}

		void readLoop() {
			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] header = new byte[HEADER];
				while (true) {
					in.readFully(header);
					ByteBuffer h = ByteBuffer.wrap(header);
					int length = h.getShort(0) & 0xffff;
					int cmdType = h.getShort(2) & 0xffff;
					int sequence = h.getShort(6) & 0xffff;
					if (length < HEADER) {
						return; // not a frame (the SDK sends such a header for a body over 2024 bytes)
					}
					byte[] body = new byte[length - HEADER];
					in.readFully(body);
					String text = new String(body, StandardCharsets.UTF_8);
					answer(cmdType, sequence, text.isEmpty() ? new JSONObject() : new JSONObject(text));
				}
			} catch (EOFException e) {
				// the client closed the connection
			} catch (IOException | JSONException e) {
				System.err.println("imserver: connection dropped: " + e);
			} finally {
				connections.remove(this);
			}
		}

		private void answer(int cmdType, int sequence, JSONObject request) throws IOException, JSONException {
			Handler handler = handlers.get(cmdType);
			Reply reply = handler != null ? handler.handle(this, request)
					: new Reply(UNKNOWN_COMMAND, new JSONObject().put("error", "unknown command " + cmdType));
			send(cmdType, sequence, reply.errorCode, reply.body);
		}

		public synchronized void send(int cmdType, int sequence, long errorCode, JSONObject body) throws IOException {
			byte[] json = (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8);
			ByteBuffer frame = ByteBuffer.allocate(HEADER + json.length);
			frame.putShort((short) (HEADER + json.length)).putShort((short) cmdType).putShort((short) 1)
					.putShort((short) sequence).putInt((int) errorCode).putLong(0).putInt(0).put(json);
			OutputStream out = socket.getOutputStream();
			out.write(frame.array());
			out.flush();
		}
	}

	/** Runs the server until the process ends: java imserver.ImServer [port]. */
	public static void main(String[] args) throws IOException, InterruptedException {
		ImServer server = new ImServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("IM stand-in listening on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
