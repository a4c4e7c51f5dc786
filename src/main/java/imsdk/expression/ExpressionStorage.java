/*
 * Keeps the expression directory path in a static field; init must run before getDirectory or
 * prepareDirectory give a usable path.
 */
package imsdk.expression;

import android.content.Context;

import java.io.File;

/**
 * 表情文件的存放目录：应用文件目录下的 expression。
 */
final class ExpressionStorage
{
  private static String directory = "";

  static void init(Context paramContext)
  {
    directory = new File(paramContext.getFilesDir(), "expression").getAbsolutePath();
  }

  static String getDirectory()
  {
    return directory;
  }

  static void prepareDirectory()
  {
    // mkdirs also creates missing parents; its result is ignored, so an existing directory is
    // fine.
    new File(directory).mkdirs();
  }
}
