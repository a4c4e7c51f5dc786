/*
 * Downloads a file by id in two steps: a form POST trades the file id for a real URL, then a GET
 * fetches the bytes into buffer. validate requires a legal fileId and a nonzero uid before any
 * step runs. Step 1 runs FileUrlLoader, which stores realUrl and calls nextStep; step 2 runs
 * ByteDownloadTask, which stores the bytes in buffer and calls nextStep. Both loaders update the
 * owner's downloadedBytes and overheadBytes counters and report percentage progress against
 * getTotalBytes. Subclasses change the server address or the request form and use buffer in
 * onDone.
 */
package am.imsdk.file.transfer;

import am.imsdk.media.ParamJudge;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadTask extends FileTask
{
  /**
   * Upper bound on the Content-Length that downloadInBackground accepts; a larger body makes the
   * download return null.
   */
  private static int MAX_FILE_LENGTH = 1048576;
  public String fileId = "";
  /**
   * Set from the response Content-Length in step 2; it stays 0 until then, which makes
   * getTotalBytes fall back to a fixed estimate.
   */
  public int fileLength;
  /**
   * Holds the whole downloaded body, exactly fileLength bytes long, once step 2 succeeds.
   */
  public byte[] buffer;
  /**
   * The current user's id, filled in by validate; it is sent as fromuid and is also part of the
   * verification code.
   */
  protected long uid;
  /**
   * Set by FileUrlLoader from the "url" field of the server's JSON reply.
   */
  protected String realUrl = "";

  public FileDownloadTask()
  {
    this.stepCount = 2;
  }

  /**
   * The base address ignores isBackup, so the retry in requestFileUrl posts to the same address
   * unless a subclass overrides this.
   */
  protected String getHttpAddress(boolean isBackup)
  {
    return "http://files.example" + ":8889" + "/file/download";
  }

  protected HttpPost buildPostRequest(String fileID, boolean isBackup) throws UnsupportedEncodingException {
    // The verification code is the MD5 of the file id directly followed by the decimal uid.
    String verCode = DTTool.getMD5String(fileID + this.uid);

    String httpAddress = getHttpAddress(isBackup);
    DTLog.d("httpAddress==" + httpAddress);
    HttpPost httpPost = new HttpPost(httpAddress);
    ArrayList params = new ArrayList();
    params.add(new BasicNameValuePair("fid", fileID));
    params.add(new BasicNameValuePair("fromuid", String.valueOf(this.uid)));
    params.add(new BasicNameValuePair("vercode", verCode));
    // The body is a UTF-8 form encoding of the fields fid, fromuid and vercode.
    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
    return httpPost;
  }

  @Override
  public final void runStep(int step)
  {
    switch (step)
    {
      case 1:
        // The loader takes uid explicitly because its requestFileUrl refuses to run while uid is
        // 0.
        FileUrlLoader task = new FileUrlLoader();
        task.uid = this.uid;
        task.execute(new String[] { this.fileId });
        break;
      case 2:
        DTLog.d("mRealURL:" + this.realUrl);
        // FileUrlLoader advances only after setting a non-empty realUrl, but the URL is checked
        // again here before any network use.
        if (this.realUrl == null)
        {
          DTLog.w("doneWithIMSDKError!");
          failWithSdkError();
          return;
        }
        if (this.realUrl.length() == 0)
        {
          DTLog.w("doneWithIMSDKError!");
          failWithSdkError();
          return;
        }
        ByteDownloadTask byteDownloadTask = new ByteDownloadTask();
        byteDownloadTask.execute(new String[] { this.realUrl });
    }
  }

  @Override
  public final void validate()
  {
    // Failing here stops the task before step 1, so no request goes out for a malformed id.
    if (!ParamJudge.isFileIDLegal(this.fileId))
    {
      DTLog.w("doneWithIMSDKError!");
      failWithSdkError();
      return;
    }

    // A uid of 0 means no id is available for the current user and is rejected.
    this.uid = UserMgr.getInstance().getMyUid();
    if (this.uid == 0L)
    {
      DTLog.w("doneWithIMSDKError!");
      failWithSdkError();
    }
  }

  @Override
  public final long getTotalBytes()
  {
    // Before the real length is known the total is taken as 1048576, so early progress is measured
    // against that figure.
    if (this.fileLength == 0)
    {
      return 1048576L;
    }

    // Example: with fileLength 2000 and overheadBytes 300 the total is 475 + 2000 + 300 = 2775, so
    // 1387 downloaded bytes report about 50 percent.
    return 475 + this.fileLength + this.overheadBytes;
  }

  /**
   * AsyncTask that GETs realUrl and returns the whole body as a byte array, or null on any
   * failure; doInBackground runs downloadInBackground off the main thread.
   */
  final class ByteDownloadTask extends AsyncTask
  {
    private FileDownloadTask owner = FileDownloadTask.this;

    private ByteDownloadTask()
    {
    }

    protected final Object doInBackground(Object[] params)
    {
      return downloadInBackground((String[])params);
    }

    /**
     * Runs on the main thread: a null result fails the owning task, otherwise the bytes become
     * owner.buffer and the task advances.
     */
    protected final void onPostExecute(Object result)
    {
      super.onPostExecute((byte[])result);
      if (result == null)
      {
        this.owner.failWithSdkError();
        return;
      }
      this.owner.buffer = ((byte[])result);
      this.owner.nextStep();
    }

    private byte[] downloadBytes(String realURL) throws IOException {
      if (realURL == null)
      {
        DTLog.e("realURL == null");
        return null;
      }
      if (realURL.length() == 0)
      {
        DTLog.e("realURL.length() == 0");
        return null;
      }

      byte[] buffer = null;

      HttpClient httpClient = new DefaultHttpClient();
      HttpParams httpParameters = httpClient.getParams();

      HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
      httpParameters.setParameter("http.connection.timeout", Integer.valueOf(5000));

      HttpGet httpGet = new HttpGet(realURL);

      int recvLength = 0;

      HttpResponse response = httpClient.execute(httpGet);

      this.owner.downloadedBytes += (long) realURL.length();
      this.owner.overheadBytes += (long) (realURL.length() - 166);
      this.owner.reportProgress(100.0D * this.owner.downloadedBytes / this.owner.getTotalBytes());

      if (response == null)
      {
        DTLog.e("response == null");
        return null;
      }

      InputStream inputStream = response.getEntity().getContent();

      owner.fileLength = ((int)response.getEntity().getContentLength());
      DTLog.d("mRealFileLength:" + this.owner.fileLength);

      if (owner.fileLength > FileDownloadTask.MAX_FILE_LENGTH)
      {
        DTLog.e("mRealFileLength > MAX_FILE_LENGTH");
        owner.failWithSdkError();
        return null;
      }

      buffer = new byte[owner.fileLength];

      int readLength = 0;
      recvLength = 0;
      while ((readLength != -1) && (recvLength <= owner.fileLength))
      {
        readLength = inputStream.read(buffer, recvLength, owner.fileLength - recvLength);
        if (readLength != -1)
        {
          recvLength += readLength;
          this.owner.downloadedBytes += (long) readLength;
          this.owner.reportProgress(100.0D * this.owner.downloadedBytes / this.owner.getTotalBytes());
        }

      }

      if (owner.fileLength != recvLength)
      {
        DTLog.e("mRealFileLength != recvLength");
        return null;
      }

      return buffer;
    }

    /**
     * Sends the GET over HTTP/1.1 with a 5000 ms connection timeout, sizes the buffer from
     * Content-Length, and reads until the buffer is full or the stream ends; any IOException
     * yields null.
     */
    private byte[] downloadInBackground(String[] params) { String realURL = params[0];

      if (realURL == null)
      {
        DTLog.e("realURL == null");
        return null;
      }
      if (realURL.length() == 0)
      {
        DTLog.e("realURL.length() == 0");
        return null;
      }

      byte[] buffer = null;

      try
      {
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParameters = httpClient.getParams();

        HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
        httpParameters.setParameter("http.connection.timeout", Integer.valueOf(5000));

        HttpGet httpGet = new HttpGet(realURL);

        int recvLength = 0;
        HttpResponse response = httpClient.execute(httpGet);

        // The URL length is counted into downloadedBytes, and an adjusted figure into
        // overheadBytes, so progress moves once the request is sent and before any body bytes
        // arrive.
        this.owner.downloadedBytes += (long) realURL.length();
        this.owner.overheadBytes += (long) (realURL.length() - 166);
        this.owner.reportProgress(100.0D * this.owner.downloadedBytes / this.owner.getTotalBytes());

        if (response == null)
        {
          DTLog.e("response == null");
          return null;
        }

        InputStream inputStream = response.getEntity().getContent();

        owner.fileLength = ((int)response.getEntity().getContentLength());
        DTLog.d("mRealFileLength:" + this.owner.fileLength);

        // Content-Length is -1 when the server declares none, so a body without a declared length
        // is rejected.
        if (owner.fileLength < 0)
        {
          DTLog.e("mRealFileLength < 0");
          return null;
        }

        if (owner.fileLength > FileDownloadTask.MAX_FILE_LENGTH)
        {
          DTLog.e("mRealFileLength > MAX_FILE_LENGTH");
          return null;
        }

        // read may return fewer bytes than asked for, so the loop moves the offset forward each
        // time. Example: a 3000 byte body arriving as 1400, 1400 and 200 bytes is written at
        // offsets 0, 1400 and 2800.
        buffer = new byte[owner.fileLength];

        int readLength = 0;
        recvLength = 0;
        while ((readLength != -1) && (recvLength < owner.fileLength))
        {
          readLength = inputStream.read(buffer, recvLength, owner.fileLength - recvLength);
          if (readLength != -1)
          {
            recvLength += readLength;
            this.owner.downloadedBytes += (long) readLength;
            this.owner.reportProgress(100.0D * this.owner.downloadedBytes / this.owner.getTotalBytes());
          }

        }

        // A stream that ends early leaves recvLength short of fileLength, and null is returned
        // instead of a partial buffer.
        if (owner.fileLength != recvLength)
        {
          DTLog.e("mRealFileLength != recvLength");
          return null;
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
        DTLog.e("downFile error! params[0]=" + params[0]);
        buffer = null;
      }

      return buffer;
    }
  }

  /**
   * AsyncTask that posts the file id to the server and returns its JSON reply as a string;
   * onPostExecute then pulls the real download URL into the owner and advances it to step 2.
   */
  final class FileUrlLoader extends AsyncTask
  {
    private FileDownloadTask owner = FileDownloadTask.this;

    /**
     * Must be set before execute, because requestFileUrl returns an empty reply while it is 0.
     */
    private long uid = 0L;

    protected final Object doInBackground(Object[] params)
    {
      return fetchFileUrl((String[])params);
    }

    protected final void onPostExecute(Object result)
    {
      String response = (String)result;
      super.onPostExecute(response);

      // A null reply is treated like an empty one, and both fail the task as a server error.
      if (null == response)
      {
        response = "";
      }

      if (response.length() == 0)
      {
        failWithServerError();
        return;
      }

      JSONObject resultJSONObject = null;
      try
      {
        resultJSONObject = new JSONObject(response);
      }
      catch (JSONException e)
      {
        e.printStackTrace();

        DTLog.w("doneWithIMSDKError!");
        failWithSdkError();
        return;
      }

      // A missing errcode leaves 0 and counts as success; any positive value means the server
      // rejected the file id.
      long errcode = 0L;
      try
      {
        errcode = resultJSONObject.getLong("errcode");
      }
      catch (JSONException ignored)
      {
      }

      if (errcode > 0L)
      {
        fail("Illegal FileID");
        return;
      }

      try
      {
        FileDownloadTask.this.realUrl = resultJSONObject.getString("url");
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        failWithSdkError();
        return;
      }

      // An empty "url" string fails the task here, so step 2 is never reached with an empty
      // realUrl from this path.
      if (FileDownloadTask.this.realUrl.length() == 0)
      {
        DTLog.w("doneWithIMSDKError!");
        failWithSdkError();
        return;
      }

      this.owner.nextStep();
    }

    /**
     * Returns the reply body, or an empty string for a zero uid, a null or empty id, a failed
     * backup attempt or a reply that fails the size checks. IOExceptions on the first attempt,
     * other than an unresolved host, propagate to fetchFileUrl.
     */
    private String requestFileUrl(String fileID)
      throws IOException
    {
      if (this.uid == 0L)
      {
        DTLog.e("mUID == 0");
        return "";
      }

      if (fileID == null)
      {
        DTLog.e("fileID == null");
        return "";
      }

      if (fileID.length() == 0)
      {
        DTLog.e("fileID.length() == 0");
        return "";
      }

      HttpClient httpClient = new DefaultHttpClient();
      HttpParams params = httpClient.getParams();

      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      params.setParameter("http.connection.timeout", Integer.valueOf(5000));

      // The first attempt posts with isBackup false; buildPostRequest is called again with
      // isBackup true only when the host cannot be resolved.
      HttpPost httpPost = FileDownloadTask.this.buildPostRequest(fileID, false);

      HttpResponse response = null;
      boolean networkError = false;

      try
      {
        response = httpClient.execute(httpPost);
      } catch (UnknownHostException e) {
        networkError = true;
      }
      // the host name could not be resolved, retry on the backup address
      if (networkError)
      {
        httpPost = FileDownloadTask.this.buildPostRequest(fileID, true);
        try
        {
          response = httpClient.execute(httpPost);
        }
        catch (Exception e)
        {
          e.printStackTrace();

          DTLog.e("httpClient.execute error! fileID=" + fileID);
          return "";
        }
      }

      if (response == null)
      {
        DTLog.e("response == null");
        return "";
      }

      // downloadedBytes is reset to the request body size here, so progress starts over with each
      // URL request; overheadBytes grows by that size less 121.
      this.owner.downloadedBytes = httpPost.getEntity().getContentLength();
      this.owner.overheadBytes += (this.owner.downloadedBytes - 121L);
      this.owner.reportProgress(100.0D * this.owner.downloadedBytes / this.owner.getTotalBytes());

      InputStream inputStream = response.getEntity().getContent();

      // The reply is read into a fixed 1024 byte array.
      int length = 1024;
      byte[] bytes = new byte[length];

      long responseContentLength = response.getEntity().getContentLength();
      DTLog.d("downstep2:" + responseContentLength);

      int readLength = 0;
      int recvLength = 0;
      while ((readLength != -1) && (recvLength < length))
      {
        readLength = inputStream.read(bytes, recvLength, length - recvLength);
        if (readLength != -1)
        {
          recvLength += readLength;
        }

      }

      // Filling all 1024 bytes is taken as an oversized reply, so a valid reply must be at most
      // 1023 bytes.
      if (recvLength == 1024)
      {
        DTLog.e("recvLength == 1024");
        return "";
      }

      // The body must match its declared Content-Length; a missing length (-1) never matches, so
      // it yields an empty reply.
      if (responseContentLength != recvLength)
      {
        DTLog.e("responseContentLength != recvLength");
        return "";
      }

      this.owner.downloadedBytes += responseContentLength;
      this.owner.overheadBytes += (responseContentLength - 188L);
      this.owner.reportProgress(100.0D * this.owner.downloadedBytes / this.owner.getTotalBytes());

      // Decoded as UTF-8 so that onPostExecute can parse it as JSON.
      return new String(bytes, 0, recvLength, "UTF8");
    }

    /**
     * Turns any IOException from requestFileUrl into an empty string, which onPostExecute reports
     * as a server error.
     */
    private String fetchFileUrl(String[] params)
    {
      try
      {
        return requestFileUrl(params[0]);
      }
      catch (IOException e)
      {
        e.printStackTrace();

        DTLog.w("fetchURL error! url=" + params[0]);
      }
      return "";
    }
  }
}
