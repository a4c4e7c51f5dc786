/*
 * Holds one finished reply; the package-private constructor means only code in am.imsdk.net.http
 * creates it, and neither field changes afterwards.
 */
package am.imsdk.net.http;

/** An HTTP reply: its status code and its body as text. */
public final class HttpResponse {
	private final int statusCode;
	private final String body;

	HttpResponse(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}
}
