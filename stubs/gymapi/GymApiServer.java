package gymapi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the gym app's PHP backend, which answers every screen at
 * http://&lt;host&gt;.example/index.php?g=home&amp;m=M&amp;a=A&amp;... (many host names, one backend). It is reached as an
 * HTTP proxy: with http.proxyHost/http.proxyPort pointing at it, the app's absolute URLs arrive here unchanged and
 * are routed on m and a alone (GymStore holds the data and the routes); a multipart/form-data body's file parts are
 * kept as photos. Other paths (the image URLs the replies name) get the photo kept there, else a small solid-colour PNG.
 */
public final class GymApiServer {
	private final HttpServer http;
	private GymStore store;

	private GymApiServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "gym-api");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts the stand-in on a loopback port (0 = a free one), its store freshly seeded. */
	public static GymApiServer start(int port) throws IOException {
		return new GymApiServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Drops every change and goes back to the seed data. */
	public synchronized void reset() throws IOException {
		try (InputStream in = GymApiServer.class.getResourceAsStream("seed.json")) {
			store = new GymStore(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("bad seed.json", e);
		}
	}

	/** The captcha last sent to phone by text message, or null. */
	public synchronized String smsTo(String phone) {
		return store.sms.get(phone);
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			byte[] body;
			String type;
			int code = 200;
			if (ex.getRequestURI().getPath().endsWith("index.php")) {
				Map<String, String> params = new HashMap<>();
				parse(ex.getRequestURI().getRawQuery(), params);
				String contentType = ex.getRequestHeaders().getFirst("Content-Type");
				if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
					parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), params);
				} else if (contentType != null && contentType.startsWith("multipart/form-data")) {
					multipart(ex.getRequestBody().readAllBytes(), contentType, params);
				}
				Object reply;
				synchronized (this) {
					reply = store.handle(params.get("m") + "/" + params.get("a"), params);
				}
				code = reply == null ? 404 : 200;
				type = reply instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
				body = (reply == null ? "[]" : reply.toString()).getBytes(StandardCharsets.UTF_8);
			} else {
				synchronized (this) {
					body = store.photos.get(ex.getRequestURI().getPath());
				}
				type = body == null ? "image/png" : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
				type = type == null ? "application/octet-stream" : type;
				body = body == null ? png(ex.getRequestURI().getPath().hashCode()) : body;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Adds the pairs of a query or form body; bytes the client sent unescaped are read as UTF-8. */
	private static void parse(String raw, Map<String, String> into) {
		if (raw == null) {
			return;
		}
		String text = raw.chars().allMatch(c -> c < 256) ? new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : raw;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				v = URLDecoder.decode(v, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// kept as sent
			}
			into.put(k.trim(), v);
		}
	}

	/** Adds the text parts of a multipart/form-data body; a file part is kept by the store and added as its photo's URL. */
	private synchronized void multipart(byte[] raw, String contentType, Map<String, String> into) {
		String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
		Pattern name = Pattern.compile("; name=\"([^\"]*)\"");
		for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(head < 0 ? "" : part.substring(0, head));
			if (m.find() && part.endsWith("\r\n")) {
				byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				into.put(m.group(1), part.substring(0, head).contains("filename=") ? store.keep(value) : new String(value, StandardCharsets.UTF_8));
			}
		}
	}

	/** An 8x8 PNG in one light colour taken from seed. */
	private static byte[] png(int seed) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < 8; y++) {
				z.write(0);
				for (int x = 0; x < 8; x++) {
					z.write(new byte[] {(byte) (seed | 0x80), (byte) (seed >> 8 | 0x80), (byte) (seed >> 16 | 0x80)});
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String name, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(name.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	/** Runs the stand-in alone: the argument is the port (8080 when none); use it as the HTTP proxy. */
	public static void main(String[] args) throws IOException {
		GymApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("gym API stand-in on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy)");
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			s.stop();
		}
	}
}
