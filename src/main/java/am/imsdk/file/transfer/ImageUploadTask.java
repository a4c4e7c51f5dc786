/*
 * Sends the file-id request with the image size attached and decodes the downloaded bytes into a
 * bitmap, caching only full-size images. It reuses FileDownloadTask's two steps and differs only
 * in the POST it builds and in onDone.
 */
package am.imsdk.file.transfer;

import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public final class ImageUploadTask extends FileDownloadTask
{
  public int width;
  public int height;
  public Bitmap	bitmap;
  
  @Override
  protected final HttpPost buildPostRequest(String fileID, boolean isBackOne) throws UnsupportedEncodingException 
  {
    String verCode = DTTool.getMD5String(fileID + this.uid);

    String httpAddress = "";
    
    // Width 0 uses the base address whatever isBackOne says; a nonzero width picks the host by
    // isBackOne and the endpoint by sign, image for positive and download for negative.
    if(this.width == 0)
    {
    	 httpAddress = super.getHttpAddress(false);
    	 
    }else{
    
	    httpAddress = "http://" + (isBackOne ? "203.0.113.10" : "files.example");
	    httpAddress = httpAddress + ":8889" + "/file/";
	    httpAddress = this.width > 0 ? httpAddress + "image" : httpAddress + "download";
	    
    }
    
    HttpPost httpPost = new HttpPost(httpAddress);

    ArrayList params = new ArrayList();
    params.add(new BasicNameValuePair("fid", fileID));
    params.add(new BasicNameValuePair("fromuid", String.valueOf(this.uid)));
    params.add(new BasicNameValuePair("vercode", verCode));

    // Only a positive width adds the size, sent as the fields width and high; a width of 0 or
    // below sends the same three fields as the base request.
    if (this.width > 0)
    {
      params.add(new BasicNameValuePair("width", this.width + ""));
      params.add(new BasicNameValuePair("high", this.height + ""));
    }

    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
    return httpPost;
  }

  @Override
  public final void onDone()
  {
    // A missing or empty buffer, or bytes that BitmapFactory cannot decode, leave the cache
    // untouched.
    if (this.buffer == null)
    {
      DTLog.e("mBuffer == null");
      return;
    }

    if (this.buffer.length == 0)
    {
      DTLog.e("mBuffer.length == 0");
      return;
    }

    DTLog.d("mBuffer.length:" + this.buffer.length);

    this.bitmap = BitmapFactory.decodeByteArray(this.buffer, 0, this.buffer.length);

    if (this.bitmap == null)
    {
      DTLog.e("mBitmap == null");
      return;
    }

    // For a sized request the decoded bitmap is kept in the field but not written to the cache; a
    // width of 0 or below is saved as the full photo for fileId.
    if (this.width > 0)
    {
      return;
    }

    ImagePhoto photo = ImageCache.getInstance().getPhoto(this.fileId);
    photo.setBitmap(this.bitmap);
    photo.setBuffer(this.buffer);
    photo.saveToFile();
  }
}
