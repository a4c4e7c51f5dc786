/*
 * Part of the stand-in for the IM service: its community API, which the SDK's CommunityApi calls at
 * https://core.chatcloud.example/community/{gettopiclist,batchgetcommlist,opt,gettopicinfo} (POST,
 * a JSON body with "fromuid" and "token", the http token of the login), answered from the IM
 * stand-in's ImStore. It also answers the socket commands that publish a topic or a comment and
 * those that fetch community data.
 *
 * The SDK reaches it unchanged through the JVM's settings: https.proxyHost/https.proxyPort name this
 * server's proxy port, where it takes the CONNECT for core.chatcloud.example:443 and hands the
 * tunnel to its own TLS server; javax.net.ssl.trustStore (type PKCS12) names the file with its
 * certificate, which it makes with the JDK's keytool when it starts (see trustStore()).
 */
package imserver;

import am.imsdk.cmd.CommandType;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommunityServer implements Closeable {
	/** The host the SDK names; CONNECTs to any other are refused. */
	public static final String HOST = "core.chatcloud.example";
	public static final String TRUST_STORE_PASSWORD = "imserver";

	private final ImStore store;
	private final File keyStore;
	private final HttpsServer https;
	private final ServerSocket proxy;

	private CommunityServer(ImServer im, int proxyPort) throws IOException, GeneralSecurityException {
		store = im.getStore();
		keyStore = makeKeyStore();
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
		https.createContext("/community/", this::serve);
		https.setExecutor(Executors.newSingleThreadExecutor(r -> daemon(r, "community-api")));
		https.start();
		proxy = new ServerSocket(proxyPort, 50, InetAddress.getLoopbackAddress());
		daemon(this::acceptLoop, "community-proxy").start();
		im.setHandler(CommandType.IM_CMD_COMMU_PUBLISH, (from, request) -> publish(request));
		im.setHandler(CommandType.IM_CMD_COMMU_COMMENT, fetch("communityid", false));
		im.setHandler(CommandType.IM_CMD_COMMU_GET_TOPICS, fetch(null, false));
		im.setHandler(CommandType.IM_CMD_COMMU_TOPIC_OPT, fetch(null, true));
		im.setHandler(CommandType.IM_CMD_COMMU_GET_USER_INFO, fetch("topicid", false));
	}

	/** Starts the community API of the IM stand-in im; proxyPort 0 takes any free port. */
	public static CommunityServer start(ImServer im, int proxyPort) throws IOException {
		try {
			return new CommunityServer(im, proxyPort);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** The port for https.proxyPort. */
	public int getProxyPort() {
		return proxy.getLocalPort();
	}

	/** The PKCS12 file (password TRUST_STORE_PASSWORD) with this server's certificate, for javax.net.ssl.trustStore. */
	public String trustStore() {
		return keyStore.getPath();
	}

	@Override
	public void close() throws IOException {
		proxy.close();
		https.stop(0);
		keyStore.delete();
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	/** A fresh key pair and self-signed certificate for HOST, made by keytool in a temporary file. */
	private static File makeKeyStore() throws IOException {
		File dir = Files.createTempDirectory("imserver").toFile();
		dir.deleteOnExit();
		File file = new File(dir, "community.p12");
		file.deleteOnExit();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "community", "-keyalg", "EC",
				"-groupname", "secp256r1", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "2",
				"-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", TRUST_STORE_PASSWORD)
				.redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (process.waitFor() != 0) {
				throw new IOException("keytool failed: " + output);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		return file;
	}

	private static SSLContext sslContext(File file) throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			keys.load(in, TRUST_STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, TRUST_STORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	// The proxy: a CONNECT to HOST gets a tunnel to the TLS server.

	private void acceptLoop() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				daemon(() -> tunnel(client), "community-tunnel").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void tunnel(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			String head = readHead(in);
			String[] requestLine = head.split("\r\n", 2)[0].split(" ");
			OutputStream out = c.getOutputStream();
			if (requestLine.length < 2 || !requestLine[0].equals("CONNECT")
					|| !requestLine[1].equals(HOST + ":443")) {
				out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			try (Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread back = daemon(() -> pipe(server, c), "community-tunnel");
				back.start();
				pipe(c, server);
				back.join();
			}
		} catch (IOException | InterruptedException e) {
			// the client went away
		}
	}

	/** The request line and headers, up to the empty line. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int matched = 0;
		for (int b; matched < 4 && (b = in.read()) >= 0;) {
			head.write(b);
			matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
		}
		return head.toString(StandardCharsets.US_ASCII);
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// one side closed
		}
	}

	// The routes.

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		JSONObject reply;
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8));
			long uid = store.uidOfHttpToken(request.optString("token", null));
			if (uid == 0 || uid != request.optLong("fromuid")) {
				status = 403;
				reply = new JSONObject().put("error", "bad token");
			} else {
				reply = answer(exchange.getRequestURI().getPath(), uid, request);
				if (reply == null) {
					status = 404;
					reply = new JSONObject().put("error", "no such route");
				}
			}
		} catch (JSONException e) {
			status = 400;
			reply = new JSONObject();
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String path, long uid, JSONObject request) throws JSONException {
		switch (path) {
			case "/community/gettopiclist": {
				long destUid = request.getLong("destuid");
				return store.topicList(request.getInt("ntype"), destUid == 0 ? uid : destUid, request.getLong("time"),
						request.getInt("pagenum"));
			}
			case "/community/gettopicinfo":
				return store.topicInfo(request.getJSONArray("topicids"));
			case "/community/batchgetcommlist": {
				JSONArray requests = request.getJSONArray("batchcommreq");
				JSONArray list = new JSONArray();
				for (int i = 0; i < requests.length(); i++) {
					JSONObject one = requests.getJSONObject(i);
					list.put(store.comments(one.getLong("communityid"), one.getLong("time")));
				}
				return new JSONObject().put("topiccommlist", list);
			}
			case "/community/opt": {
				JSONArray requests = request.getJSONArray("batchoptreq");
				JSONArray list = new JSONArray();
				for (int i = 0; i < requests.length(); i++) {
					JSONObject one = requests.getJSONObject(i);
					list.put(store.opts(one.getLong("communityid"), one.getInt("type"), one.getLong("time")));
				}
				return new JSONObject().put("topicoptlist", list);
			}
			default:
				return null;
		}
	}

	/** The publish command (PublishCommand): the token names the user; the reply carries the new item's id. */
	private ImServer.Reply publish(JSONObject request) throws JSONException {
		long uid = store.uidOfHttpToken(request.optString("token", null));
		if (uid == 0) {
			return new ImServer.Reply(403, new JSONObject().put("error", "bad token"));
		}
		long id = store.publish(uid, request.optLong("communityid"), request.optString("content", ""),
				request.optJSONArray("images"));
		if (id == 0) {
			return new ImServer.Reply(404, new JSONObject().put("error", "no such topic"));
		}
		return ImServer.Reply.ok(new JSONObject().put("topicid", id));
	}

	/**
	 * A socket fetch command (CommentCommand, FetchTopicsCommand, TopicOptCommand, UserInfoCommand): the SDK
	 * reads no field of the reply, only whether it succeeds, which needs a logged-in session, the topic the
	 * request names under topicKey (if any), and with needsToken an http token this store issued.
	 */
	private ImServer.Handler fetch(String topicKey, boolean needsToken) {
		return (from, request) -> {
			if (from.uid == 0 || (needsToken && store.uidOfHttpToken(request.optString("token", null)) == 0)) {
				return new ImServer.Reply(403, new JSONObject().put("error", "not logged in"));
			}
			if (topicKey != null && !store.hasTopic(request.optLong(topicKey))) {
				return new ImServer.Reply(404, new JSONObject().put("error", "no such topic"));
			}
			return ImServer.Reply.ok(new JSONObject());
		};
	}
}
