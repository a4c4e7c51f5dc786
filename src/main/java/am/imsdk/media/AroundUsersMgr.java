/*
 * Keeps the logged-in user's last location and the IDs of nearby users, and stores them as one
 * record per uid through the inherited record methods. The constructor reads the uid from UserMgr
 * once and loads the saved record only when that uid is nonzero. getFileName and getRecordKey are
 * both built from that same uid, so the record used depends on who was logged in when the instance
 * was made. fromJson and toJson share the four key names, and reset builds a fresh instance so
 * that a new uid is picked up.
 */
package am.imsdk.media;

import am.imsdk.user.UserMgr;
import am.imsdk.t.DTTool;

import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AroundUsersMgr
  extends BaseTeamInfo
{
  /**
   * volatile so that the double-checked getInstance never hands out a reference to an instance
   * that is only partly built.
   */
  private static volatile AroundUsersMgr instance;
  /**
   * Fixed for the life of the instance; only a new instance, from getInstance or reset, reads the
   * uid again.
   */
  private long uid;
  private double longitude;
  private double latitude;
  private IMMyselfAround.State state = IMMyselfAround.State.Normal;
  private int mode = 0;
  
  public AroundUsersMgr()
  {
    this.uid = UserMgr.getInstance().getMyUid();
    // With uid 0 no saved record is loaded, and location, state and lists keep their defaults.
    if (this.uid != 0L) {
      load();
    }
  }
  
  public static AroundUsersMgr getInstance()
  {
    // The first check avoids taking the lock on every call; the second stops two threads that both
    // saw null from building two instances.
    if (instance == null) {
      synchronized (AroundUsersMgr.class)
      {
        if (instance == null) {
          instance = new AroundUsersMgr();
        }
      }
    }
    return instance;
  }
  
  public static void reset()
  {
    synchronized (AroundUsersMgr.class)
    {
      // Unlike getInstance, this always replaces the instance, even when one exists. Callers still
      // holding the old reference keep the old uid and data.
      instance = new AroundUsersMgr();
    }
  }
  
  public final void setLongitude(double paramDouble)
  {
    this.longitude = paramDouble;
  }
  
  public final void setState(IMMyselfAround.State paramState)
  {
    this.state = paramState;
  }
  
  @Override
  public final void fromJson(JSONObject paramJSONObject)
    throws JSONException
  {
    // i indexes the custom-ID array further down; j indexes the uid array.
    int i = 0;
    if (paramJSONObject != null)
    {
      // Every key is optional, and a missing key leaves the current value unchanged.
      if (paramJSONObject.has("mLongitude")) {
        this.longitude = paramJSONObject.getDouble("mLongitude");
      }
      if (paramJSONObject.has("mLatitude")) {
        this.latitude = paramJSONObject.getDouble("mLatitude");
      }
      if (paramJSONObject.has("mUIDsList"))
      {
        JSONArray localJSONArray = paramJSONObject.getJSONArray("mUIDsList");
        // An absent or empty array keeps the existing list. So a saved empty list, which toJson
        // does write, never clears the list already in memory.
        if ((localJSONArray != null) && (localJSONArray.length() > 0))
        {
          this.uidList.clear();
          int j = 0;
          while (j < localJSONArray.length())
          {
            // getLong throws JSONException on a non-numeric element after clear has already run,
            // so the list is left holding only the entries read so far.
            this.uidList.add(Long.valueOf(localJSONArray.getLong(j)));
            j += 1;
          }
        }
      }
      if (paramJSONObject.has("mCustomUserIDsList"))
      {
        JSONArray localJSONArray = paramJSONObject.getJSONArray("mCustomUserIDsList");
        if ((localJSONArray != null) && (localJSONArray.length() > 0))
        {
          this.customUserIdList.clear();
          while (i < localJSONArray.length())
          {
            this.customUserIdList.add(localJSONArray.getString(i));
            i += 1;
          }
        }
      }
    }
  }
  
  public final void setLatitude(double paramDouble)
  {
    this.latitude = paramDouble;
  }
  
  public final void setMode(int paramInt)
  {
    this.mode = paramInt;
  }
  
  @Override
  public final String[] getDirParts()
  {
    return new String[] { "IAUM" };
  }
  
  @Override
  public final String[] getKeyParts()
  {
    return new String[] { "IMAroundUsersMgr" };
  }
  
  @Override
  public final String getFileName()
  {
    // The uid is encoded for the file name, while the record key is the plain decimal uid, so each
    // user gets a separate file.
    return DTTool.getEncodedString(this.uid);
  }
  
  @Override
  public final String getRecordKey()
  {
    return String.valueOf(this.uid);
  }
  
  /**
   * Key names must match those read in fromJson so a saved record round-trips.
   */
  @Override
  public final String toJson()
    throws JSONException
  {
    JSONObject localJSONObject = new JSONObject();
    // Location is always written, even if it was never set, so reading the record back always
    // restores both coordinates.
    localJSONObject.put("mLongitude", this.longitude);
    localJSONObject.put("mLatitude", this.latitude);
    localJSONObject.put("mUIDsList", new JSONArray(this.uidList));
    localJSONObject.put("mCustomUserIDsList", new JSONArray(this.customUserIdList));
    return localJSONObject.toString();
  }
  
  // Returns the custom user IDs of the last page of 28 entries.
  public final ArrayList getLastPage()
  {
    int i = 28;
    // Java division truncates toward zero. With 60 entries, j = 59 / 28 = 2, so i starts at 56 and
    // entries 56 to 59 are returned. With exactly 28 entries, j = 0 and all 28 are returned. With
    // an empty list, j = -1 / 28 = 0 and the result is empty.
    int j = (this.customUserIdList.size() - 1) / 28;
    ArrayList localArrayList = new ArrayList();
    i *= j;
    while (i < this.customUserIdList.size())
    {
      localArrayList.add((String)this.customUserIdList.get(i));
      i += 1;
    }
    return localArrayList;
  }
  
  @Override
  public final void onDeleted() {}
  
  /**
   * The custom user IDs of the users found so far, in the order of uidList.
   */
  public final ArrayList getUserList()
  {
    // Returns the field itself rather than a copy, so a caller's changes to the list are seen by
    // this manager and saved by the next write.
    return this.customUserIdList;
  }

  /**
   * getAroundUsers, clearUsers, addUser and setUserIds only forward to getUserList or to inherited
   * members.
   */
  public final ArrayList getAroundUsers()
  {
    return getUserList();
  }

  public final void clearUsers()
  {
    clear();
  }

  public final void addUser(long paramLong)
  {
    addUid(paramLong);
  }

  public final void setUserIds(ArrayList<Long> paramArrayList)
  {
    setUidList(paramArrayList);
  }

  /**
   * Saves the list and location for this uid once a search or page has changed them.
   */
  public final void notifyUpdate()
  {
    saveToFile();
  }

  public final double getLongitude()
  {
    return this.longitude;
  }
  
  public final double getLatitude()
  {
    return this.latitude;
  }
  
  public final IMMyselfAround.State getState()
  {
    return this.state;
  }
  
  public final int getMode()
  {
    return this.mode;
  }
}
