/*
 * Part of the stand-in for the IM service: its file server, which the SDK's am.imsdk.file.transfer
 * classes call at http://files.example:8889 (the JDK's com.sun.net.httpserver; the files are kept in
 * memory):
 *   POST /file/upload   form hash (MD5 of the file), fromuid, vercode: {"token","key","url"} for one upload;
 *   POST <url>          multipart key, token, file (the SDK's own body): stores the file, {"fid"};
 *   POST /file/download form fid, fromuid, vercode: {"url"} to GET the file from, or {"errcode"};
 *   POST /file/image    the same; with width and high the url gives the image scaled to fit them;
 *   GET  /file/get      fid[, width, high]: the file's bytes.
 * The caller must be an account of the IM stand-in and vercode the MD5 of the hash (or fid) and fromuid.
 * It holds from the start the emoticon archive the SDK fetches after login (ExpressionLoader): a
 * 1402-byte JSON index [{"name.png":length},...] followed by those files, one-colour PNGs made here.
 *
 * The SDK reaches it unchanged through the JVM's settings: jdk.net.hosts.file names stubs/imserver/hosts,
 * which maps files.example to 127.0.0.1, where this server listens on the port the URLs name, and
 * http.nonProxyHosts lists files.example so that no HTTP proxy set for other hosts takes its calls.
 */
package imserver;

import am.imsdk.cmd.CommandType;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileServer implements Closeable {
	/** The port of the SDK's file URLs. */
	public static final int PORT = 8889;
	private static final String BASE = "http://files.example:" + PORT + "/file/";
	/** The emoticon archive's file id, which the SDK names (ChatMessageManager.downloadDefaultImage). */
	private static final String EXPRESSIONS = "c00491677735021792154de316703732c531514bce841cfe25872";
	/** The archive's index length, and the file count from which ExpressionLoader takes a set as complete. */
	private static final int INDEX = 1402, EXPRESSION_FILES = 62;
	/** errcode values: no such file; a caller that is no account or a wrong vercode. */
	private static final int NO_FILE = 1, REFUSED = 2;

	private final ImServer im;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Upload tokens handed out and not used yet, each with the key (the file's MD5) it is for. */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private HttpServer http;

	public FileServer(ImServer im) throws IOException {
		this.im = im;
		files.put(EXPRESSIONS, expressionArchive());
	}

	/** Listens on 127.0.0.1:port. */
	public FileServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/file/", this::serve);
		http.start();
		return this;
	}

	@Override
	public void close() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			Map<String, String> form = path.equals("/file/put") ? null : parse(path.equals("/file/get")
					? ex.getRequestURI().getRawQuery() : new String(body, StandardCharsets.ISO_8859_1));
			byte[] reply;
			int code = 200;
			if (path.equals("/file/get")) {
				reply = files.get(form.getOrDefault("fid", ""));
				if (reply != null && form.containsKey("width")) {
					reply = scaled(reply, Integer.parseInt(form.get("width")), Integer.parseInt(form.get("high")));
				}
				code = reply == null ? 404 : 200;
			} else if (path.equals("/file/put")) {
				JSONObject fid = put(body);
				code = fid == null ? 403 : 200;
				reply = fid == null ? null : fid.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/file/upload") || path.equals("/file/download") || path.equals("/file/image")) {
				reply = answer(path, form).toString().getBytes(StandardCharsets.UTF_8);
			} else {
				reply = null;
				code = 404;
			}
			ex.sendResponseHeaders(code, reply == null ? -1 : reply.length);
			if (reply != null) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(reply);
				}
			}
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** The replies to /file/upload, /file/download and /file/image. */
	private JSONObject answer(String path, Map<String, String> form) throws JSONException {
		String uid = form.getOrDefault("fromuid", "");
		boolean upload = path.equals("/file/upload");
		String name = form.getOrDefault(upload ? "hash" : "fid", "");
		if (!uid.matches("\\d{1,18}") || !im.hasAccount(Long.parseLong(uid))
				|| !md5((name + uid).getBytes(StandardCharsets.UTF_8)).equals(form.get("vercode"))) {
			return new JSONObject().put("errcode", REFUSED);
		}
		if (upload) {
			String token = UUID.randomUUID().toString();
			tokens.put(token, name);
			return new JSONObject().put("token", token).put("key", name).put("url", BASE + "put");
		}
		if (!files.containsKey(name)) {
			return new JSONObject().put("errcode", NO_FILE);
		}
		String url = BASE + "get?fid=" + name;
		if (path.equals("/file/image") && form.containsKey("width") && form.containsKey("high")) {
			url += "&width=" + Integer.parseInt(form.get("width")) + "&high=" + Integer.parseInt(form.get("high"));
		}
		return new JSONObject().put("url", url);
	}

	/**
	 * Stores the file of a multipart upload whose token was handed out for its key, the file's MD5, and answers
	 * its file id (the MD5); null for any other. The SDK sends the key and token parts twice and ends the file
	 * part with "\r\n--" and the boundary.
	 */
	private JSONObject put(byte[] body) throws JSONException {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String key = part(text, "key"), token = part(text, "token");
		int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"")) + 4;
		int end = text.lastIndexOf("\r\n--");
		if (key == null || token == null || start < 4 || end < start || !key.equals(tokens.remove(token))) {
			return null;
		}
		byte[] file = text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
		if (!md5(file).equals(key)) {
			return null;
		}
		files.put(key, file);
		return new JSONObject().put("fid", key);
	}

	private static String part(String multipart, String name) {
		int at = multipart.indexOf("name=\"" + name + "\"\r\n\r\n");
		if (at < 0) {
			return null;
		}
		at += name.length() + 11;
		int end = multipart.indexOf("\r\n", at);
		return end < 0 ? null : multipart.substring(at, end);
	}

	/** The image scaled to fit width x height, as a PNG; the bytes as they are when they are no image. */
	private static byte[] scaled(byte[] image, int width, int height) {
		try {
			BufferedImage in = ImageIO.read(new ByteArrayInputStream(image));
			if (in == null || width <= 0 || height <= 0) {
				return image;
			}
			double scale = Math.min(1.0, Math.min((double) width / in.getWidth(), (double) height / in.getHeight()));
			BufferedImage out = new BufferedImage(Math.max(1, (int) (in.getWidth() * scale)),
					Math.max(1, (int) (in.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
			out.createGraphics().drawImage(in, 0, 0, out.getWidth(), out.getHeight(), null);
			return png(out);
		} catch (IOException e) {
			return image;
		}
	}

	/** The emoticons and the delete key as 8x8 PNGs, each in a colour of its own, behind their index. */
	private static byte[] expressionArchive() throws IOException {
		JSONArray index = new JSONArray();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < EXPRESSION_FILES; i++) {
			BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB(i / (float) EXPRESSION_FILES, 0.6f, 0.95f);
			for (int p = 0; p < 64; p++) {
				image.setRGB(p % 8, p / 8, rgb);
			}
			byte[] png = png(image);
			String name = i == 0 ? "emoticon_delete_button@2x.png" : String.format("face%02d.png", i);
			try {
				index.put(new JSONObject().put(name, png.length));
			} catch (JSONException e) {
				throw new IOException(e);
			}
			data.write(png);
		}
		byte[] head = index.toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		archive.write(head);
		archive.write(" ".repeat(INDEX - head.length).getBytes(StandardCharsets.US_ASCII));
		data.writeTo(archive);
		return archive.toByteArray();
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> pairs = new HashMap<String, String>();
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
			int eq = pair.indexOf('=');
			pairs.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return pairs;
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
