/*
 * Loads chat expression images and their codes. loadExpressions checks a SharedPreferences flag
 * and the number of files in the ExpressionStorage directory, and starts a download only when the
 * images are not all present. parseGifArchive unpacks the downloaded archive into that directory
 * and then sets the flag. parseFaceXml fills two static, ordered maps from a face XML stream,
 * which isLoaded checks and the getters return as they are, so they are null until a parse has
 * begun.
 */
package imsdk.expression;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ExpressionLoader
{
  private static int faceCount;
  private static int minFileCount;
  public static volatile int expressionState;
  public static volatile int faceVersion = 0;
  /**
   * Keys are codes such as {/fac:a.gif} or [DEL]0, and values are stored file names without the
   * dot, so each value matches a name written by parseGifArchive.
   */
  private static LinkedHashMap faceCodeMap;
  /**
   * Maps each grid position, counted from 0 over faces and delete entries together, to its key in
   * faceCodeMap.
   */
  private static LinkedHashMap faceIndexMap;
  public static ConcurrentHashMap pendingCallbacks = new ConcurrentHashMap();

  /**
   * Serves as both the SharedPreferences file name and the boolean key in it, and parseGifArchive
   * writes the same literal.
   */
  private static String gifLoadedKey = "gifLoaded";

  public static Bitmap getGifFirstFrame(String gifFileName)
  {
    // The name must be in the stored form without a dot, such as agif, as held in the faceCodeMap
    // values.
    File localFile = new File(ExpressionStorage.getDirectory(), gifFileName);
    if (!localFile.exists())
      return null;
    // BitmapFactory decodes only the first frame of a GIF and returns null if the file cannot be
    // decoded.
    return BitmapFactory.decodeFile(localFile.getAbsolutePath());
  }

  public static LinkedHashMap getFaceCodeMap()
  {
    return faceCodeMap;
  }

  public static void loadExpressions(Context paramContext)
  {
    // The flag alone is not trusted: each branch below also requires at least 62 files on disk
    // before skipping the download.
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(gifLoadedKey, Context.MODE_PRIVATE);
    ExpressionStorage.init(paramContext);
    File localFile = new File(ExpressionStorage.getDirectory());
    // The directory is prepared before it is listed, so listFiles below should not return null.
    ExpressionStorage.prepareDirectory();
    if (localSharedPreferences.getBoolean(gifLoadedKey, false))
    {
      if (localFile.exists())
      {
        if (localFile.listFiles().length >= 62)
          return;
        // The flag said loaded but files are missing, so it is cleared and the archive is fetched
        // again.
        localSharedPreferences.edit().putBoolean(gifLoadedKey, false).commit();
      }
      else
        localSharedPreferences.edit().putBoolean(gifLoadedKey, false).commit();
    }
    else
    {
      if (localFile.exists() && localFile.listFiles().length >= 62)
      {
        // Enough files already exist without the flag, so the flag is repaired and no download is
        // made.
        localSharedPreferences.edit().putBoolean(gifLoadedKey, true).commit();
        return;
      }
    }

    // The listener gets the context and is expected to pass the downloaded bytes to
    // parseGifArchive, which sets the flag.
    IMMyselfLocalChatMessageHistory.downloadExpressionFile(new ExpressionDownloadListener(paramContext));
  }

  public static boolean parseFaceXml(InputStream paramInputStream)
  {
    boolean bool = true;
    // Once both maps are full the stream is not read and true is returned, so repeated calls are
    // cheap.
    if (!isLoaded())
    {
      XmlPullParser localXmlPullParser = Xml.newPullParser();
      try
      {
        localXmlPullParser.setInput(paramInputStream, "UTF-8");
        int i = 0;
        int j = 0;
        int k = 0;
        // Event numbers follow XmlPullParser: 0 start of document, 1 end of document, 2 start tag,
        // 3 end tag.
        int m = localXmlPullParser.getEventType();
        while (m != 1)
        {
          switch (m)
          {
          default:
            break;
          case 0:
            faceCodeMap = new LinkedHashMap();
            faceIndexMap = new LinkedHashMap();
            break;
          case 2:
            if (localXmlPullParser.getName().equals("Face"))
            {
              // Attributes are read by position, not by name, so the third and fourth attributes
              // of each Face element must hold the name and the extension.
              String str3 = localXmlPullParser.getAttributeValue(2);
              String str4 = localXmlPullParser.getAttributeValue(3);
              // For attributes a and gif this builds key {/fac:a.gif} with value agif.
              String str5 = "{/fac:" + str3 + "." + str4 + "}";
              faceCodeMap.put(str5, str3 + str4);
              faceIndexMap.put(Integer.valueOf(i), str5);
              i++;
            }
            break;
          case 3:
            if (localXmlPullParser.getName().equals("Face"))
            {
              k++;
              // every page of faces ends with a delete button entry
              if (k % 21 == 20)
              {
                faceCodeMap.put("[DEL]" + j, "emoticon_delete_button@2xpng");
                faceIndexMap.put(Integer.valueOf(i), "[DEL]" + j);
                i++;
                k++;
                j++;
              }
            }
            break;
          }
          m = localXmlPullParser.next();
        }
      }
      catch (XmlPullParserException localXmlPullParserException)
      {
        localXmlPullParserException.printStackTrace();
        // A parse error returns false but keeps whatever entries were added, so isLoaded stays
        // false unless the maps already reached 63 entries.
        bool = false;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        bool = false;
      }
    }
    return bool;
  }

  public static LinkedHashMap getFaceIndexMap()
  {
    return faceIndexMap;
  }

  // The archive starts with a 1402-byte JSON index of file names and lengths, followed by the file data.
  static void parseGifArchive(byte[] paramArrayOfByte, Context paramContext)
  {
    if (paramArrayOfByte == null)
    {
      Log.e("im", "parseGif downloadFile.mBuffer is null");
      return;
    }
    LinkedHashMap localLinkedHashMap = null;
    JSONArray localJSONArray = null;
    int j = 0;
    try
    {
      // The header is cut at 1402 characters of the decoded string, while file data is read from
      // byte offset 1402, so the two agree only when the header is single-byte text.
      String str1 = new String(paramArrayOfByte, "UTF-8").substring(0, 1402);
      try
      {
        localJSONArray = new JSONArray(str1);
        localLinkedHashMap = new LinkedHashMap();
        for (j = 0; j < localJSONArray.length(); j++)
        {
          JSONObject localJSONObject = localJSONArray.getJSONObject(j);
          // Each array element is an object whose first key is a file name and whose value is that
          // file's length in bytes.
          String str2 = (String)localJSONObject.keys().next();
          localLinkedHashMap.put(str2, Integer.valueOf(localJSONObject.getInt(str2)));
        }
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
        // Entries parsed before the failing element stay in the map and are still written below.
        Log.e("im", "jsonArray.getJSONObject error! jsonArray=" + localJSONArray + " i=" + j);
      }
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
      Log.e("im", "UnsupportedEncodingException error!");
      localLinkedHashMap = null;
    }

    if (localLinkedHashMap != null)
    {
      // Running byte offset into the buffer. Map order follows the header order, which must match
      // the order of the data, because each entry advances the offset by its length.
      int i1 = 1402;
      File localBaseDir = new File(ExpressionStorage.getDirectory());
      for (Map.Entry localEntry : (Set<Map.Entry>)localLinkedHashMap.entrySet())
      {
        String str3 = (String)localEntry.getKey();
        int i2 = ((Integer)localEntry.getValue()).intValue();
        // For example, a.gif is stored as agif, the form used in faceCodeMap values.
        String str4 = str3.replace(".png", "png").replace(".gif", "gif");
        File localFile = new File(localBaseDir, str4);
        if (!isInsideDirectory(localBaseDir, localFile))
        {
          Log.e("im", "parseGif invalid file name: " + str3);
          // A rejected name still advances the offset so that later files stay aligned.
          i1 += i2;
          continue;
        }
        if (localFile.exists())
        {
          // An existing file is kept as it is and not overwritten.
          i1 += i2;
        }
        else
        {
          localFile.getParentFile().mkdirs();
          FileOutputStream localFileOutputStream = null;
          try
          {
            localFileOutputStream = new FileOutputStream(localFile);
            localFileOutputStream.write(paramArrayOfByte, i1, i2);
          }
          catch (FileNotFoundException localFileNotFoundException)
          {
            localFileNotFoundException.printStackTrace();
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
          }
          finally
          {
            if (localFileOutputStream != null)
              try
              {
                localFileOutputStream.close();
              }
              catch (IOException localIOException2)
              {
                localIOException2.printStackTrace();
                Log.e("im", "fos.close error!");
              }
          }
          // A file that could not be opened or written still advances the offset, as above.
          i1 += i2;
        }
      }
      // The flag is set even if some writes failed; loadExpressions still checks the file count on
      // the next call.
      paramContext.getSharedPreferences("gifLoaded", Context.MODE_PRIVATE).edit().putBoolean("gifLoaded", true).commit();
    }
  }

  private static boolean isInsideDirectory(File paramBaseDir, File paramFile)
  {
    try
    {
      String str1 = paramBaseDir.getCanonicalPath();
      String str2 = paramFile.getCanonicalPath();
      // A trailing separator is added so that a sibling such as dir2 does not pass as inside dir.
      String str3 = str1.endsWith(File.separator) ? str1 : str1 + File.separator;
      return str2.startsWith(str3);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      // A path that cannot be resolved is treated as outside, and its entry is skipped.
      return false;
    }
  }

  public static boolean isLoaded()
  {
    // At least faceCount entries must be in each map, counting delete entries as well as faces.
    return (faceCodeMap != null) && (faceCodeMap.size() >= faceCount) && (faceIndexMap != null) && (faceIndexMap.size() >= faceCount);
  }

  static
  {
    expressionState = 0;
    faceCount = 63;
    minFileCount = faceCount - 2;
  }
}
