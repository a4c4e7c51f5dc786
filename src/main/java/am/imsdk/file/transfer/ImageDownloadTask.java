/*
 * Downloads an image through FileDownloadTask's steps, choosing the server endpoint by the
 * requested width, and decodes and caches the image when done. A nonzero width stores the bitmap
 * as a thumbnail keyed by file id and size; a width of 0 stores it as the full photo.
 */
package am.imsdk.file.transfer;

import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.image.cache.ImageThumbnail;
import am.imsdk.t.DTLog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageDownloadTask extends FileDownloadTask
{
  public int        width;
  public int        height;
  public Bitmap	bitmap;

  @Override
  protected final String getHttpAddress(boolean isBackOne)
  {
    // With width 0 the base address is used and the backup flag has no effect. Otherwise isBackOne
    // picks the alternate host, and a positive width selects the image endpoint while a negative
    // one selects the download endpoint.
    if (this.width == 0)
    {
      return super.getHttpAddress(false);
    }

    String httpAddress = "http://" + (isBackOne ? "203.0.113.10" : "files.example");
    httpAddress = httpAddress + ":8889" + "/file/";
    return this.width > 0 ? httpAddress + "image" : httpAddress + "download";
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

    if (this.width != 0)
    {
      ImageThumbnail thumbnail = ImageCache.getInstance().getThumbnail(this.fileId, this.width, this.height);
      thumbnail.setBitmap(this.bitmap);
      thumbnail.setBuffer(this.buffer);
      thumbnail.saveToFile();
    }
    else
    {
      ImagePhoto photo = ImageCache.getInstance().getPhoto(this.fileId);
      photo.setBitmap(this.bitmap);
      photo.setBuffer(this.buffer);
      photo.saveToFile();
    }
  }
}
