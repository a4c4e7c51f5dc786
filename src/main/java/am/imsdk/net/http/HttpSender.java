/*
 * Builds one HttpURLConnection per call: it sets timeouts and headers first, then writes an
 * optional body, then packs the status and reply text into an HttpResponse. The connection is
 * disconnected in every case, and any IOException is logged and returned as null.
 */
package am.imsdk.net.http;

import am.imsdk.t.DTLog;
import app.jsonconfig.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs an HttpRequest on the calling thread: a POST of its content, or else of its encoded
 * parameters, or a GET when it has neither.
 */
public final class HttpSender {
	private HttpSender() {
	}

	/** The reply, whatever its status; null when no reply came. */
	public static HttpResponse send(HttpRequest request) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			// A zero or negative timeout keeps the connection's default.
			if (request.getConnectTimeout() > 0) {
				connection.setConnectTimeout(request.getConnectTimeout());
			}
			if (request.getReadTimeout() > 0) {
				connection.setReadTimeout(request.getReadTimeout());
			}
			if (request.getHeaders() != null) {
				for (Iterator it = request.getHeaders().entrySet().iterator(); it.hasNext();) {
					Map.Entry header = (Map.Entry) it.next();
					connection.setRequestProperty((String) header.getKey(), (String) header.getValue());
				}
			}

			// Raw content wins: when both content and parameters are set, the parameters are not
			// sent.
			String body = request.getContent();
			if (body == null && request.getParams() != null) {
				body = request.getEncodedParams();
				// A Content-Type the caller supplied is kept; the form type is added only when
				// none was set.
				if (connection.getRequestProperty("Content-Type") == null) {
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
			}
			if (body != null) {
				// Any body makes this a POST; without one, the connection's default method, GET,
				// is used.
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}

			int status = connection.getResponseCode();
			// A status of 400 or above is read from the error stream, so a 404 still returns an
			// HttpResponse with status 404 and its error body rather than null.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			return new HttpResponse(status, in == null ? "" : readAll(in));
		} catch (IOException e) {
			DTLog.e("HTTP request to " + request.getUrl() + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Collects 4096-byte chunks until read signals the end of the stream, then decodes all the
		// bytes once as UTF-8, so a character split between chunks stays whole.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
