/*
 * Builds a multipart/form-data POST body from text fields and files that are collected before the
 * request is queued, and passes the response string to the listener through StringRequest. Callers
 * add parts with addStringUpload and addFileUpload. getBodyContentType announces the boundary, and
 * getBody writes every part with that same boundary: all text parts first, then all files, each
 * group in insertion order.
 */
package com.example.tjgym;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 文字和文件作为一次 multipart/form-data 上传（POST），回应以字符串交给 listener
 */
public class MultiPartStringRequest extends StringRequest implements MultiPartRequest {
	/**
	 * Fixed at construction, so the Content-Type header and every delimiter in getBody always use
	 * the same value.
	 */
	private final String boundary = "----tjgym" + System.currentTimeMillis();
	/**
	 * LinkedHashMap keeps parts in insertion order; adding the same param twice replaces the
	 * earlier value but keeps its original position.
	 */
	private final Map<String, File> fileUploads = new LinkedHashMap<String, File>();
	private final Map<String, String> stringUploads = new LinkedHashMap<String, String>();

	public MultiPartStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
	}

	@Override
	public void addFileUpload(String param, File file) {
		fileUploads.put(param, file);
	}

	@Override
	public void addStringUpload(String param, String content) {
		stringUploads.put(param, content);
	}

	@Override
	public Map<String, File> getFileUploads() {
		return fileUploads;
	}

	@Override
	public Map<String, String> getStringUploads() {
		return stringUploads;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String> part : stringUploads.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey() + "\"\r\n\r\n"
						+ part.getValue() + "\r\n").getBytes("UTF-8"));
			}
			// Each file is copied into the in-memory buffer, so the whole body, file contents
			// included, is held in memory at once.
			for (Map.Entry<String, File> part : fileUploads.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\""
						+ part.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(part.getValue());
				try {
					IoUtils.copyStream(in, out, null);
				} finally {
					in.close();
				}
				// The CRLF ends the file data before the next delimiter or the closing one.
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter with the trailing "--" ends the body; it is written even when
			// no parts were added, and then it is the whole body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// Volley's getBody may only throw AuthFailureError, so the read failure is wrapped in
			// it.
			throw new AuthFailureError("上传的文件读取失败", e);
		}
		return out.toByteArray();
	}
}
