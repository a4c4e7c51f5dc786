/*
 * Listener for the expression file download. On success it hands the bytes and the stored context
 * to ExpressionLoader.parseGifArchive; progress is ignored and failure is only logged under the
 * tag "im".
 */
package imsdk.expression;

import android.content.Context;
import android.util.Log;

import imsdk.data.IMMyself;

/**
 * 表情压缩包下载完成后，把其中的文件解到表情目录。
 */
final class ExpressionDownloadListener implements IMMyself.OnActionDownloadProgressListener
{
  private final Context context;

  ExpressionDownloadListener(Context paramContext)
  {
    this.context = paramContext;
  }

  @Override
  public void onSuccess(byte[] paramArrayOfByte)
  {
    ExpressionLoader.parseGifArchive(paramArrayOfByte, this.context);
  }

  @Override
  public void onProgress(double paramDouble)
  {
  }

  @Override
  public void onFailure(String paramString)
  {
    Log.e("im", "download expression file failed: " + paramString);
  }
}
