package am.imsdk.file.transfer;

import am.imsdk.action.Action;

/**
 * An action that moves a file over HTTP and reports its progress as the bytes moved so far against
 * the bytes the whole exchange is expected to take.
 */
public abstract class FileTask extends Action
{
  /**
   * Bytes of requests and replies moved so far.
   */
  protected long downloadedBytes;

  /**
   * Bytes beyond the file itself (request and reply headers), corrected as the real sizes become
   * known; getTotalBytes adds them to the expected total.
   */
  protected long overheadBytes;

  /**
   * Bytes the whole exchange is expected to take.
   */
  public abstract long getTotalBytes();
}
