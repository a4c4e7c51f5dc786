/*
 * Joins the entries in the map's iteration order as key=value pairs separated by '&', with each
 * side URL-encoded; for example, a -> "x y" and b -> 1 give a=x+y&b=1.
 */
package am.imsdk.net.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/** Writes request parameters as application/x-www-form-urlencoded text (UTF-8). */
public final class ParamsEncoder {
	private ParamsEncoder() {
	}

	/** "" for no parameters. */
	public static String encode(Map params) {
		StringBuilder encoded = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				if (encoded.length() > 0) {
					encoded.append('&');
				}
				// String.valueOf turns a null key or value into the text null instead of throwing.
				encoded.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
				encoded.append('=');
				encoded.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return encoded.toString();
	}
}
