/*
 * Stand-in for the IM service's socket server (the SDK's am.dtsocket.core talks to it through
 * am.core.jni.IMProtocol). It speaks the SDK's frame: a 24-byte big-endian header (length,
 * cmdType, version, sequence, then errorCode u32, uid u64, compress u32 in replies) and a UTF-8
 * JSON body. A reply echoes the request's cmdType and sequence; a push has sequence 0. The command
 * numbers are the SDK's own enum, am.imsdk.cmd.CommandType. Accounts (custom user id, MD5 of the
 * password, uid) are kept in memory; a login or register binds the account's uid to the connection
 * and pushes a login conflict to the account's earlier connections, which it unbinds.
 * A user message is pushed to the receiver's connections and kept until the receiver acknowledges
 * it; a login pushes what is still kept.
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImServer implements Closeable {
	/** The error code of a reply to a command this server does not know. */
	public static final int UNKNOWN_COMMAND = 404;
	/** Error codes the SDK's login and register handlers name. */
	public static final int ACCOUNT_EXISTS = 9, WRONG_PASSWORD = 100, NO_ACCOUNT = 108;

	private static final int HEADER = 24;

	/** Answers one request; the connection it came on is the caller's session. */
	public interface Handler {
		Reply handle(Connection from, JSONObject request) throws JSONException;
	}

	public static final class Reply {
		final long errorCode;
		final JSONObject body;
		/** Runs once the reply is sent, for pushes that must follow it. */
		Runnable then;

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
	private final Map<String, Account> accountsByCid = new ConcurrentHashMap<String, Account>();
	private final Map<Long, Account> accountsByUid = new ConcurrentHashMap<Long, Account>();
	private final List<String> logins = new CopyOnWriteArrayList<String>();
	/** Uids end in 1: the SDK takes a low hex digit of 6 or 8 for customer-service and service accounts. */
	private long nextUid = 0x10001;
	private long nextSetupId = 1;
	private long nextMsgId = 1;
	private ServerSocket serverSocket;
	private final Profiles profiles;

	static final class Account {
		final long uid;
		volatile String password;
		/** What SET_INFO stored: "baseinfo" and "exinfo" (Base64) and their versions "bv" and "v". */
		final Map<String, Object> info = new ConcurrentHashMap<String, Object>();
		/** The user- and team-message pushes to this account that it has not acknowledged yet. */
		final List<JSONObject> undelivered = new CopyOnWriteArrayList<JSONObject>();

		Account(long uid, String password) {
			this.uid = uid;
			this.password = password;
		}
	}

	public ImServer() {
		// Any answer keeps the client's session alive; it sends nothing and reads nothing.
		handlers.put(CommandType.IM_CMD_HEARTBEAT.getValue(), (from, request) -> Reply.ok(new JSONObject()));
		// login 1 logs an existing account in, login 0 registers it and logs it in.
		handlers.put(CommandType.IM_CMD_USER_PURE.getValue(), (from, request) -> request.optInt("login") == 1
				? login(from, accountsByCid.get(request.optString("cid")), request)
				: register(from, request.optString("cid"), request.optString("password")));
		// Auto-login with the uid the client has cached.
		handlers.put(CommandType.IM_CMD_USER_LOGIN.getValue(),
				(from, request) -> login(from, accountsByUid.get(request.optLong("uid")), request));
		// Auto-register: without a cid the server names the account.
		handlers.put(CommandType.IM_CMD_USER_REGISTER.getValue(),
				(from, request) -> register(from, request.optString("cid"), request.optString("password")));
		handlers.put(CommandType.IM_CMD_USER_MODIFY_PASSWORD.getValue(), this::modifyPassword);
		handlers.put(CommandType.IM_CMD_USER_GET_UID.getValue(), this::getUids);
		handlers.put(CommandType.IM_CMD_USER_GET_INFO.getValue(), this::getInfo);
		handlers.put(CommandType.IM_CMD_IM_SEND_USER_MSG.getValue(), this::sendUserMessage);
		handlers.put(CommandType.IM_CMD_IM_USER_MSG_RECEIVED.getValue(), this::userMessageReceived);
		handlers.put(CommandType.IM_CMD_USER_GET_SETUP_ID.getValue(), (from, request) -> {
			synchronized (this) {
				return Reply.ok(new JSONObject().put("setupid", nextSetupId++));
			}
		});
		handlers.put(CommandType.IM_CMD_USER_SETUP_NOTIFY.getValue(), (from, request) -> Reply.ok(new JSONObject()));
		new Teams(this);
		profiles = new Profiles(this);
	}

	private synchronized Reply register(Connection from, String cid, String password) throws JSONException {
		boolean named = cid.isEmpty();
		if (named) {
			cid = "u" + nextUid;
		}
		if (accountsByCid.containsKey(cid)) {
			return error(ACCOUNT_EXISTS, "CustomUserID Already Exist");
		}
		Account account = new Account(nextUid, password);
		nextUid += 0x10;
		accountsByCid.put(cid, account);
		accountsByUid.put(account.uid, account);
		Reply reply = session(from, account);
		if (named) {
			reply.body.put("cid", cid);
		}
		return reply;
	}

	private Reply login(Connection from, Account account, JSONObject request) throws JSONException {
		if (account == null) {
			return error(NO_ACCOUNT, "CustomUserID don't Exist");
		}
		if (!account.password.equals(request.optString("password"))) {
			return error(WRONG_PASSWORD, "Wrong Password");
		}
		logins.add(request.optString("cid"));
		return session(from, account);
	}

	/** The caller's password "oldpsw" becomes "newpsw" (both MD5, as login sends it). */
	private Reply modifyPassword(Connection from, JSONObject request) throws JSONException {
		Account account = accountsByUid.get(from.uid);
		if (account == null) {
			return error(NO_ACCOUNT, "CustomUserID don't Exist");
		}
		if (!account.password.equals(request.optString("oldpsw"))) {
			return error(WRONG_PASSWORD, "Wrong Password");
		}
		account.password = request.optString("newpsw");
		return Reply.ok(new JSONObject());
	}

	/**
	 * Binds the account to the connection and answers with its uid, a session id and an HTTP token;
	 * the account's other connections get a login conflict push and lose the binding.
	 */
	private Reply session(Connection from, Account account) throws JSONException {
		for (Connection connection : connections) {
			if (connection != from && connection.uid == account.uid) {
				connection.uid = 0;
				try {
					connection.send(CommandType.IM_PUSH_CMD_USER_LOGIN_CONFLICT.getValue(), 0, 0, new JSONObject());
				} catch (IOException e) {
					// the connection is gone; its reader drops it
				}
			}
		}
		from.uid = account.uid;
		Reply reply = Reply.ok(new JSONObject().put("uid", account.uid).put("sid", System.nanoTime() | 1)
				.put("httptoken", store.issueHttpToken(account.uid)));
		reply.then = () -> deliver(account);
		return reply;
	}

	/** The uids of the custom user ids in "cidlist", in that order; 108 when one has no account. */
	private Reply getUids(Connection from, JSONObject request) throws JSONException {
		JSONArray cids = request.optJSONArray("cidlist");
		JSONArray uids = new JSONArray();
		for (int i = 0; cids != null && i < cids.length(); i++) {
			Account account = accountsByCid.get(cids.getString(i));
			if (account == null) {
				return error(NO_ACCOUNT, "CustomUserID don't Exist");
			}
			uids.put(account.uid);
		}
		return Reply.ok(new JSONObject().put("uidlist", uids));
	}

	/**
	 * One entry for each uid in "uidlist" that has an account, with the properties asked for in
	 * "propertylist": what SET_INFO stored, else an empty baseinfo or exinfo and version 0.
	 */
	private Reply getInfo(Connection from, JSONObject request) throws JSONException {
		JSONArray uids = request.optJSONArray("uidlist");
		JSONArray properties = request.optJSONArray("propertylist");
		JSONArray infos = new JSONArray();
		for (int i = 0; uids != null && i < uids.length(); i++) {
			String cid = cidOf(uids.getLong(i));
			if (cid == null) {
				continue;
			}
			JSONObject info = new JSONObject().put("uid", uids.getLong(i));
			for (int j = 0; properties != null && j < properties.length(); j++) {
				String property = properties.getString(j);
				boolean version = property.equals("v") || property.equals("bv");
				info.put(property, property.equals("cid") ? cid
						: accountsByUid.get(uids.getLong(i)).info.getOrDefault(property, version ? (Object) 0 : ""));
			}
			infos.put(info);
		}
		return Reply.ok(new JSONObject().put("infolist", infos));
	}

	Account account(long uid) {
		return accountsByUid.get(uid);
	}

	Account account(String cid) {
		return accountsByCid.get(cid);
	}

	/**
	 * Opens an account whose uid ends in the hex digit kind (6 customer service, 8 service number);
	 * it has no password, so nobody logs in to it here.
	 */
	synchronized long addAccount(String cid, int kind) {
		Account account = new Account(nextUid - 1 + kind, "");
		nextUid += 0x10;
		accountsByCid.put(cid, account);
		accountsByUid.put(account.uid, account);
		return account.uid;
	}

	private String cidOf(long uid) {
		for (Map.Entry<String, Account> entry : accountsByCid.entrySet()) {
			if (entry.getValue().uid == uid) {
				return entry.getKey();
			}
		}
		return null;
	}

	/** Gives the message an id and a send time (in seconds) and pushes it to "touid"'s connections. */
	private Reply sendUserMessage(Connection from, JSONObject request) throws JSONException {
		Account to = accountsByUid.get(request.optLong("touid"));
		if (from.uid == 0 || to == null) {
			return error(NO_ACCOUNT, "CustomUserID don't Exist");
		}
		long msgId;
		synchronized (this) {
			msgId = nextMsgId++;
		}
		long sendTime = System.currentTimeMillis() / 1000;
		to.undelivered.add(new JSONObject().put("fromuid", from.uid).put("touid", to.uid).put("msgid", msgId)
				.put("sendtime", sendTime).put("msgtype", request.optInt("msgtype"))
				.put("msgcontent", request.optString("msgcontent")));
		Reply reply = Reply.ok(new JSONObject().put("msgid", msgId).put("sendtime", sendTime));
		reply.then = () -> deliver(to);
		return reply;
	}

	/** The receiver has message "msgid" from "uid": it is not pushed again. */
	private Reply userMessageReceived(Connection from, JSONObject request) throws JSONException {
		Account account = accountsByUid.get(from.uid);
		if (account != null) {
			account.undelivered.removeIf(message -> message.optLong("msgid") == request.optLong("msgid")
					&& message.optLong("fromuid") == request.optLong("uid"));
		}
		return Reply.ok(new JSONObject());
	}

	/** Pushes the account's unacknowledged messages to each connection it is logged in on. */
	private void deliver(Account account) {
		for (Connection connection : connections) {
			if (connection.uid != account.uid) {
				continue;
			}
			try {
				for (JSONObject message : account.undelivered) {
					connection.send((message.has("toteamid") ? CommandType.IM_PUSH_CMD_IM_TEAM_MSG
							: CommandType.IM_PUSH_CMD_IM_USER_MSG).getValue(), 0, 0, message);
				}
			} catch (IOException e) {
				// the connection is gone; its reader drops it
			}
		}
	}

	synchronized long newMsgId() {
		return nextMsgId++;
	}

	/** Keeps a message push for the account until it is acknowledged, and pushes what it keeps. */
	void keep(long uid, JSONObject message) {
		Account account = accountsByUid.get(uid);
		account.undelivered.add(message);
		deliver(account);
	}

	/** Drops the account's kept pushes that the acknowledgement names. */
	void dropKept(long uid, Predicate<JSONObject> acknowledged) {
		Account account = accountsByUid.get(uid);
		if (account != null) {
			account.undelivered.removeIf(acknowledged);
		}
	}

	private static Reply error(int code, String text) throws JSONException {
		return new Reply(code, new JSONObject().put("error", text));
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

	/** The custom user ids of the logins it accepted (not registrations), oldest first. */
	public List<String> getLogins() {
		return logins;
	}

	/** The data this server and its community API (CommunityServer) keep. */
	public ImStore getStore() {
		return store;
	}

	/** Customer-service accounts, service numbers and the users' positions. */
	public Profiles getProfiles() {
		return profiles;
	}

	/** Answers the command type with handler from now on. */
	public void setHandler(CommandType type, Handler handler) {
		handlers.put(type.getValue(), handler);
	}

	/** Whether uid is an account's. */
	boolean hasAccount(long uid) {
		return accountsByUid.containsKey(uid);
	}

	/** Sends a push (sequence 0) on every open connection. */
	public void push(CommandType type, JSONObject body) throws IOException {
		for (Connection connection : connections) {
			try {
				connection.send(type.getValue(), 0, 0, body);
			} catch (IOException e) {
				// the connection is gone; its reader drops it
			}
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
		/** The logged-in account's uid; 0 before login. */
		volatile long uid;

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
			if (reply.then != null) {
				reply.then.run();
			}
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
