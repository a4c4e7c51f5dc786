/*
 * Uploads an in-memory file of at most 262144 bytes in two stages, each on an AsyncTask worker
 * thread. Stage 1 posts a form with the file's MD5 hash, the user id and a check code built from
 * both, then stores the token, key and URL returned as JSON. Stage 2 posts the bytes as multipart
 * form data to that URL along with the key and token, and stores the returned fid in fileId. Both
 * stages add their byte counts to the inherited sendLengthCount and progressAdjust, so progress is
 * measured against getTotalBytes and ends near 100 percent.
 */
package am.imsdk.file.transfer;

import am.dtsocket.core.Command.StateListener;
import am.imsdk.media.SdkInitManager;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.os.AsyncTask;

import imsdk.data.IMMyself;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileUploader extends FileTransferTask{
	
	/**
	 * Delimits the multipart parts; the same value is written into the Content-Type header and
	 * between the parts, so the two always match.
	 */
	private static String BOUNDARY = "----WebKitFormBoundaryLL7ybo6JOpDyMqfb";
	
	/**
	 * Stage 2 sends the bytes passed to execute. startUpload must set token, key and url before
	 * calling execute, because onPreExecute fails the task when any of them is empty.
	 */
	final class FileSendTask extends AsyncTask<byte[], Integer, String> {
		
		private String token = "";
		
		private String key = "";
		
		private String url = "";
		
		/**
		 * Runs on the worker thread and returns the server's response text. It returns an empty
		 * string when the status is not 200 or when any IOException occurs, and onPostExecute
		 * treats an empty string as failure.
		 */
		private String doneWithIMSDKError(byte[]... params) {
			String ret = "";
			try {
				byte[] buffer = params[0];
				
				final HttpURLConnection connection = (HttpURLConnection) (new URL(url).openConnection());
				connection.setReadTimeout(5000);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + BOUNDARY);
				
				StringBuilder sb = new StringBuilder();
				// The body opens with a CRLF before the first delimiter, then holds the key and
				// token fields, then the delimiter that starts the file part.
				sb.append("\r\n");
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"key\"" + "\r\n");
				sb.append("\r\n");
				sb.append(key);
				sb.append("\r\n");
				
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"token\"" + "\r\n");
				sb.append("\r\n");
				sb.append(token);
				sb.append("\r\n");
				
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				
				DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
				byte[] bButtons = sb.toString().getBytes();
				dos.write(bButtons);
				sendLengthCount += bButtons.length;
				// 701 is this block's estimated size inside getTotalBytes; adding actual minus
				// estimate replaces the guess with the real length, so a 250-byte block adds -451.
				progressAdjust += bButtons.length - 701;
				
				updateProgress(sendLengthCount * 100.0 / getTotalBytes());
				
				sb.setLength(0);
				sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"filename\"" + "\r\n");
				
				sb.append("\r\n");
				
				bButtons = sb.toString().getBytes();
				dos.write(bButtons);
				sendLengthCount += bButtons.length;
				// Applies the same correction to the file part header, whose estimate is 769
				// bytes.
				progressAdjust += bButtons.length - 769;
				
				updateProgress(sendLengthCount * 100.0 / getTotalBytes());
				
				// The file bytes are counted at full length; getTotalBytes already includes them
				// through buffer.length.
				dos.write(buffer);
				sendLengthCount += buffer.length;
				
				updateProgress(sendLengthCount * 100.0 / getTotalBytes());
				
				// The closing delimiter with trailing dashes ends the multipart body;
				// getTotalBytes estimates it at 44 bytes.
				sb.setLength(0);
				String end = "\r\n";
				sb.append(end);
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("--");
				sb.append("\r\n");
				
				bButtons = sb.toString().getBytes();
				dos.write(bButtons);
				dos.flush();
				dos.close();
				sendLengthCount += bButtons.length;
				progressAdjust += bButtons.length - 44;
				
				updateProgress(sendLengthCount * 100.0 / getTotalBytes());
				
				// getResponseCode sends the request and waits for the status; a body is read only
				// when the status is 200.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream isResponse = connection.getInputStream();
					final int RECV_SIZE = 1024;
					byte[] sBuffer = new byte[RECV_SIZE];
					int recvLength = 0;
					int byteReaded = 0;
					
					// Reads at most 1024 bytes and stops at end of stream; a longer response is
					// cut to its first 1024 bytes, which the warning below flags.
					while (recvLength != -1 && byteReaded < RECV_SIZE) {
						recvLength = isResponse.read(sBuffer, byteReaded, RECV_SIZE - byteReaded);
						if (recvLength != -1) {
							byteReaded += recvLength;
						}
					}
					
					if (byteReaded == RECV_SIZE) {
						DTLog.w("recvLength == 1024");
					}
					
					sendLengthCount += byteReaded;
					// The response body replaces its 63-byte estimate.
					progressAdjust += byteReaded - 63;
					
					updateProgress(sendLengthCount * 100.0 / getTotalBytes());
					
					isResponse.close();
					connection.disconnect();
					
					ret = new String(sBuffer, 0, byteReaded, "UTF8");
					
				} else {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
				DTLog.w("doneWithIMSDKError!");
			}
			
			return ret;
		}
		
		@Override
		protected String doInBackground(byte[]... params) {
			final String response = doneWithIMSDKError(params);
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// An empty result means a non-200 status or an I/O error in the worker.
			if (result.length() == 0) {
				DTLog.w("result.length() == 0");
				failTask();
			} else {
				try {
					JSONObject jsonObj = new JSONObject(result);
					// getString throws when fid is missing, so completeTask is reached only with
					// fileId set.
					fileId = jsonObj.getString("fid");
				} catch (JSONException e) {
					e.printStackTrace();
					DTLog.w("doneWithIMSDKError!");
					failTask();
					return;
				}
				
				completeTask();
			}
		}
		
		@Override
		protected void onPreExecute() {
			if (token.length() == 0) {
				DTLog.w("mUploadToken is null");
				failTask();
				cancel(true);
				return;
			}
			
			if (key.length() == 0) {
				DTLog.w("mUploadKey is null");
				failTask();
				cancel(true);
				return;
			}
			
			if (url.length() == 0) {
				DTLog.w("mUploadURL is null");
				failTask();
				cancel(true);
				return;
			}
			
			super.onPreExecute();
		}
		
	}
	
	
	/**
	 * Holds the file contents; it must be set before checkBeforeStart, validate and getTotalBytes,
	 * which all treat null as an error.
	 */
	public byte[] buffer = null;
	
	/**
	 * Server-assigned id taken from the stage 2 response; it stays empty until the upload
	 * completes.
	 */
	public String fileId = "";
	
	
	/**
	 * Filled from the stage 1 JSON response and copied into FileSendTask by stage 2.
	 */
	private String uploadToken = "";
	
	private String uploadKey = "";
	
	private String uploadUrl = "";
	
	public FileUploader() {
		maxAttempts = 2;
		timeoutSeconds = 20;
	}
	
	@Override
	public void onError(String error) {
		
	}
	
	@Override
	public void onCancel() {
		
	}
	
	@Override
	public void onReset() {
		
	}
	
	// Expected size of the whole exchange: the file plus fixed request and response overhead,
	// corrected by progressAdjust as the real sizes become known.
	@Override
	public long getTotalBytes() {
		// Returning 1 means the progress division below never divides by zero.
		if (buffer == null) {
			DTLog.e("mBuffer == null");
			return 1;
		}
		
		// 2109 is the sum of the per-step estimates 701, 769, 101 and 538; 44 and 63 cover the
		// closing delimiter and the send response. All are corrected through progressAdjust, and a
		// 1000-byte buffer starts at a total of 3216.
		long totalBytes = buffer.length + 2109 + 44 + 63;
		
		totalBytes += progressAdjust;
		
		return totalBytes;
	}
	
	@Override
	public void validate() {
		// A null or empty buffer returns without calling super.validate, so the base validation
		// runs only for a non-empty file.
		if (buffer == null) {
			DTLog.e("mBuffer == null");
			return;
		}
		
		if (buffer.length == 0) {
			DTLog.e("mBuffer.length == 0");
			return;
		}
		
		super.validate();
	}
	
	// Checks the buffer size, the user id and the login state before the upload starts.
	@Override
	public void checkBeforeStart() {
		if (buffer == null || buffer.length == 0) {
			DTLog.w("upload mBuffer is null");
			reportError("upload file is null");
			return;
		}
		
		// 262144 bytes is the largest file accepted; a bigger buffer goes through reportError
		// rather than failTask.
		if (buffer.length > 262144) {
			DTLog.w("mBuffer.length:" + buffer.length);
			reportError("File to Upload is Over Size.");
			return;
		}
		
		// A zero uid or a status other than Logined fails the task, while a missing or oversized
		// file is reported as an error instead.
		if (UserMgr.getInstance().getMyUid() == 0) {
			DTLog.w("IMUsersMgr.getInstance().getMySelfUID() == 0");
			failTask();
			return;
		}
		
		if (SdkInitManager.getInstance().getLoginStatus() != IMMyself.LoginStatus.Logined) {
			DTLog.w("IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.Logined , status="
					+ SdkInitManager.getInstance().getLoginStatus());
			failTask();
		}
	}
	
	@Override
	public void startUpload(int stage) {
		// Stage 1 fetches the token from the file bytes, whose MD5 is sent. Stage 2 needs the
		// three values that stage 1's onPostExecute stored and fails if any is empty. Any other
		// stage number does nothing.
		switch (stage) {
			case 1: {
				new TokenFetchTask().execute(buffer);
			}
				break;
			
			case 2: {
				if (uploadToken.length() == 0) {
					DTLog.w("mUploadToken.length() == 0");
					failTask();
					return;
				}
				
				if (uploadKey.length() == 0) {
					DTLog.w("mUploadKey.length() == 0");
					failTask();
					return;
				}
				
				if (uploadUrl.length() == 0) {
					DTLog.w("mUploadURL.length() == 0");
					failTask();
					return;
				}
				
				FileSendTask sendTask = new FileSendTask();
				sendTask.token = uploadToken;
				sendTask.key = uploadKey;
				sendTask.url = uploadUrl;
				sendTask.execute(buffer);
			}
				break;
				
			default: {
				
			}
				break;
		}
	}
	
	/**
	 * Stage 1 exchanges the file's hash for an upload token, key and URL.
	 */
	final class TokenFetchTask extends AsyncTask<byte[], Integer, String> {
		
		/**
		 * Throws IOException to doInBackground, which turns it into an empty result.
		 */
		private String doneWithIMSDKError(byte[]... params) throws IOException {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			client.getParams().setParameter("http.connection.timeout", 5000);
			
			String hash = DTTool.getMD5String(params[0]);
			HttpPost httpPost = buildFileUploadRequest(hash);
			HttpResponse response;
			
			try {
				response = client.execute(httpPost);
			}catch (UnknownHostException e) {
				httpPost = buildFileUploadRequest(hash);
				response = client.execute(httpPost);
			}
			
			// This assigns rather than adds, so each stage 1 run restarts the sent count at the
			// form's length; the 101-byte estimate is then corrected as in the other steps.
			sendLengthCount = httpPost.getEntity().getContentLength();
			progressAdjust += sendLengthCount - 101;
			
			updateProgress(sendLengthCount * 100.0 / getTotalBytes());
			
			String sResult = "";

			
			if (response != null) {
				final HttpEntity entity = response.getEntity();
				final InputStream content = entity.getContent();
				
				final int RECV_SIZE = 1024;
				
				byte[] sBuffer = new byte[RECV_SIZE];
				int recvLength = 0;
				int byteReaded = 0;

				final long responseContentLength = entity.getContentLength();
				
				while (recvLength != -1 && byteReaded < RECV_SIZE) {
					recvLength = content.read(sBuffer, byteReaded, RECV_SIZE - byteReaded);
					
					if (recvLength != -1) {
						byteReaded += recvLength;
					}
				}
				
				// A declared length that differs from the bytes read yields an empty result and
				// therefore an error. This covers a body longer than 1024 bytes and one of unknown
				// length, where getContentLength is negative.
				if (responseContentLength != byteReaded) {
					DTLog.e("responseContentLength != recvLength");
					return "";
				}
				
				sendLengthCount += responseContentLength;
				// The response body replaces its 538-byte estimate.
				progressAdjust += responseContentLength - 538;
				
				updateProgress(sendLengthCount * 100.0 / getTotalBytes());
				
				sResult = new String(sBuffer, 0, byteReaded, "UTF8");
			} else {
				DTLog.e("response == null");
				return "";
			}
			
			return sResult;
		}
		
		@Override
		protected String doInBackground(byte[]... params) {
			String response = "";
			
			try {
				response = doneWithIMSDKError(params);
			} catch (IOException e) {
				e.printStackTrace();
				DTLog.e("fetchToken error! params[0]=" + params[0]);
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (result == null) {
				result = "";
			}
			
			// An empty result covers an IOException, a length mismatch and a missing response;
			// each is reported through reportError.
			if (result.length() == 0) {
				reportError("file upload error!");
				return;
			}
			
			try {
				// All three keys must be present; a missing one reports an error and leaves
				// completeTask uncalled.
				final JSONObject jsonObj = new JSONObject(result);
				uploadToken = jsonObj.getString("token");
				uploadKey = jsonObj.getString("key");
				uploadUrl = jsonObj.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("upload result: " + result + "\n" + e.getMessage());
				reportError("file upload error!");
				return;
			}
			
			completeTask();
		}
		
		private HttpPost buildFileUploadRequest(String fileIdentifier) throws UnsupportedEncodingException {
			final String requestUrl = "http://files.example" + ":8889/file/upload";
			
			final HttpPost httpPost = new HttpPost(requestUrl);
			
			final String uid = String.valueOf(UserMgr.getInstance().getMyUid());
			// vercode is the MD5 of the file hash followed by the decimal uid; all three fields
			// are sent as a URL-encoded form.
			final String vercode = DTTool.getMD5String(fileIdentifier + uid);
			
			final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("hash", fileIdentifier));
			pairs.add(new BasicNameValuePair("fromuid", uid));
			pairs.add(new BasicNameValuePair("vercode", vercode));
			
			final HttpEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
			httpPost.setEntity(entity);
			
			return httpPost;
		}
	}
	
	/**
	 * Wraps an entity and writes it unchanged.
	 */
	public final class ProgressEntity extends HttpEntityWrapper {
		
		private ProgressEntity(HttpEntity entity) {
			super(entity);
		}
		
		public void writeTo(OutputStream outstream) throws IOException {
			super.writeTo(outstream);
		}
	}
	
	/**
	 * Passes every write to the wrapped stream and adds its length to bytesWritten;
	 * FilterOutputStream routes write(byte[]) through the three-argument write, so those bytes are
	 * counted too.
	 */
	public static final class CountingOutputStream extends FilterOutputStream {
		
		private final StateListener listener;
		private long bytesWritten;
		
		private CountingOutputStream(final OutputStream delegate, final StateListener listener) {
			super(delegate);
			this.listener = listener;
			bytesWritten = 0;
		}
		
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			bytesWritten++;
		}
		
		public void write(byte[] buffer, int offset, int length) throws IOException {
			out.write(buffer, offset, length);
			bytesWritten += length;
		}
		
	}
	
	

}
