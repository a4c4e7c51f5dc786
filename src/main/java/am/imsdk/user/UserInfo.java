/*
 * Holds one user's cached profile (uid, type, coordinates, login strings, base and extended info
 * with their versions, nickname, main photo file ID, password, and team and group membership) and
 * converts it to and from a JSON string under fixed "m..." keys. The base info text is the source
 * of the nickname and photo ID: setBaseInfo parses its "n" and "p" fields, and setMainPhotoFileID
 * writes "p" back and runs that parse again. Team IDs and group IDs are two lists that addTeamID,
 * setTeamIDs and removeTeamID update together, asking TeamManager for each team's type and putting
 * only Group-type IDs in the group list. The custom user ID and the location are not written to
 * JSON; both are filled lazily, the first from UserMgr.
 */
package am.imsdk.user;

import am.imsdk.filecache.CachedRecord;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.data.IMUserLocation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfo extends CachedRecord
{
    private long uid = 0;
    private int userType = 0;
    private double latitude = 0;
    private double longitude = 0;
    private long lastUpdateTime = 0;    
    /**
     * Not serialized; filled on the first getCustomUserID call from UserMgr's mapping.
     */
    private String customUserID = "";
    
    private String appKeyLogin = "";
    private String platformLogin = "";
    
    /**
     * Raw JSON text from which setBaseInfo derives baseInfoJsonObject, nickname and
     * mainPhotoFileID; fromJson restores all four from their own stored keys rather than deriving
     * them again.
     */
    private String baseInfo = "";
    private String exInfo = "";    
    private long baseinfoVersion = 0;
    private long exinfoVersion = 0;
    
    private JSONObject baseInfoJsonObject = new JSONObject();    
    private String mainPhotoFileID = "";
    private String nickname = "";
    private String password = "";
    
    /**
     * Raw lists holding Long IDs; addTeamID and setTeamIDs put into groupIDs only those team IDs
     * whose TeamManager type is Group.
     */
    private ArrayList teamIDs = new ArrayList();
    private ArrayList groupIDs = new ArrayList();

    
    /**
     * Created on the first getLocation call, using the uid at that moment; toJson does not save
     * it.
     */
    private IMUserLocation location = null;
    
    
    
    /**
     * Same directory and key parts as UserMgr, so the two kinds of record differ only by file name
     * and record key.
     */
    @Override
    public String[] getDirParts()
    {
        return new String[]
                {
                    "IPUI",                    
                };
    }



    @Override
    public String[] getKeyParts()
    {
        return new String[]
                {
                    "IMPrivateUserInfo",
                    
                };
    }

    @Override
    public String getFileName()
    {        
        // Depends on uid, so each user gets its own file name and uid must be set before this is
        // used.
        return DTTool.getEncodedString(this.uid);
    }

    @Override
    public String getRecordKey()
    {
        return String.valueOf(this.uid);
    }

    /**
     * Only keys present in jsonObj overwrite fields, and absent keys leave the current values. A
     * null argument changes nothing.
     */
    @Override
    public void fromJson(JSONObject jsonObj) throws JSONException
    {
        if (jsonObj != null)
        {
            if (jsonObj.has("mUserType"))
            {
                this.userType = jsonObj.getInt("mUserType");
            }
            
            if (jsonObj.has("mUID"))
            {
                this.uid = jsonObj.getLong("mUID");
            }
            if (jsonObj.has("mLatitude"))
            {
                this.latitude = jsonObj.getDouble("mLatitude");
            }
            if (jsonObj.has("mLongitude"))
            {
                this.longitude = jsonObj.getDouble("mLongitude");
            }
            
            if (jsonObj.has("mAppKeyLogin"))
            {
                this.appKeyLogin = jsonObj.getString("mAppKeyLogin");
            }
            
            if (jsonObj.has("mPlatformLogin"))
            {
                this.platformLogin = jsonObj.getString("mPlatformLogin");
            }
            
            if (jsonObj.has("mBaseInfo"))
            {
                this.baseInfo = jsonObj.getString("mBaseInfo");
            }
            
            if (jsonObj.has("mExInfo"))
            {
                this.exInfo = jsonObj.getString("mExInfo");
            }
            
            
            if (jsonObj.has("mLastUpdateTime"))
            {
                this.lastUpdateTime = jsonObj.getLong("mLastUpdateTime");
            }
            
            if (jsonObj.has("mBaseinfoVersion"))
            {
                this.baseinfoVersion = jsonObj.getLong("mBaseinfoVersion");
            }
            
            if (jsonObj.has("mExinfoVersion"))
            {
                this.exinfoVersion = jsonObj.getLong("mExinfoVersion");
            }
            
            
            if (jsonObj.has("mBaseInfoJsonObject"))
            {
                this.baseInfoJsonObject = jsonObj.getJSONObject("mBaseInfoJsonObject");
            }
            
            if (jsonObj.has("mMainPhotoFileID"))
            {
                this.mainPhotoFileID = jsonObj.getString("mMainPhotoFileID");
            }
            
            if (jsonObj.has("mNickname"))
            {
                this.nickname = jsonObj.getString("mNickname");
            }
            
            if (jsonObj.has("mPassword"))
            {
                this.password = jsonObj.getString("mPassword");
            }
            
            if (jsonObj.has("mAryTeamIDs"))
            {
                JSONArray aryTeamIDs = jsonObj.getJSONArray("mAryTeamIDs");
                
                // An empty stored array leaves the current list untouched instead of clearing it;
                // a non-empty array replaces the list entirely.
                if (aryTeamIDs != null && aryTeamIDs.length() > 0)
                {
                    this.teamIDs.clear();
                    
                    for (int i=0; i<aryTeamIDs.length(); i++)
                    {
                        // The long from getLong is boxed, so the list holds Long values, which is
                        // what contains and remove in this class compare against.
                        Long teamID = aryTeamIDs.getLong(i);                        
                        this.teamIDs.add(teamID);
                    }
                }
            }
            
            if (jsonObj.has("mGroupIDsList"))
            {
                JSONArray aryGroupIDs = jsonObj.getJSONArray("mGroupIDsList");
                
                if (aryGroupIDs != null && aryGroupIDs.length() > 0)
                {
                    this.groupIDs.clear();
                    
                    for (int i=0; i<aryGroupIDs.length(); i++)
                    {
                        Long teamID = aryGroupIDs.getLong(i);                        
                        this.groupIDs.add(teamID);
                    }
                }
            }
  
        }
    }

    @Override
    public String toJson() throws JSONException
    {
        // Writes every persisted field, with the password read through getPassword so that a null
        // password is written as ""; customUserID and location are left out.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("mUserType", this.userType);
        jsonObj.put("mUID", this.uid);
        jsonObj.put("mLatitude", this.latitude);
        jsonObj.put("mLongitude", this.longitude);
        jsonObj.put("mAppKeyLogin", this.appKeyLogin);
        jsonObj.put("mPlatformLogin", this.platformLogin);
        jsonObj.put("mBaseInfo", this.baseInfo);
        jsonObj.put("mExInfo", this.exInfo);
        jsonObj.put("mLastUpdateTime", this.lastUpdateTime);
        jsonObj.put("mBaseinfoVersion", this.baseinfoVersion);
        jsonObj.put("mExinfoVersion", this.exinfoVersion);
        jsonObj.put("mBaseInfoJsonObject", baseInfoJsonObject);
        jsonObj.put("mMainPhotoFileID", this.mainPhotoFileID);
        jsonObj.put("mNickname", this.nickname);
        jsonObj.put("mPassword", this.getPassword());
        
        // The JSONArray built from the lists writes their Long elements as numbers, which fromJson
        // reads back with getLong.
        jsonObj.put("mAryTeamIDs", new JSONArray(this.teamIDs));
        jsonObj.put("mGroupIDsList", new JSONArray(this.groupIDs));
                

        return jsonObj.toString();        
    }

    @Override
    public void onDeleted()
    {
    }
    
    
    // ---------------- getter & setter methods -----------------------
    

    
    public long getUID()
    {
        return this.uid;
    }    
    
    private void setCustomUserID(String value)
    {
        this.customUserID = value;
    }
    
    private String getAppKeyLogin()
    {
        return this.appKeyLogin;
    }
    
    private void setAppKeyLogin(String value)
    {
        this.appKeyLogin = value;
    }
    
    private String getPlatformLogin()
    {
        return this.platformLogin;
    }
    
    private void setPlatformLogin(String value)
    {
        this.platformLogin = value;
    }
    
    private void setLastUpdateTime(long value)
    {
        this.lastUpdateTime = value;
    }
    
    private long getLastUpdateTime()
    {
        return this.lastUpdateTime;
    }
    
    public double getLatitude()
    {
        return this.latitude;
    }
    
    private long getExinfoVersion()
    {
        return this.exinfoVersion;
    }
    
    public double getLongitude()
    {
        return this.longitude;
    }
    
    public String getBaseInfo()
    {
        return this.baseInfo;
    }
    
    public String getExInfo()
    {
        return this.exInfo;
    }
    
    public long getBaseinfoVersion()
    {
        return this.baseinfoVersion;
    }
    
    private JSONObject getBaseInfoJsonObject()
    {
        return this.baseInfoJsonObject;
    }
    
    private void setBaseInfoJsonObject(JSONObject value)
    {
        this.baseInfoJsonObject = value;
    }
    
    
    public String getMainPhotoFileID()
    {
        return this.mainPhotoFileID;
    }
    
    /**
     * Stores the ID in the parsed object under "p" and passes the object's text back through
     * setBaseInfo so baseInfo matches. That call parses the text again and sets mainPhotoFileID
     * and nickname from it; if the text equals the current baseInfo it returns early.
     */
    private void setMainPhotoFileID(String value)
    {
        this.mainPhotoFileID = value;
        try
        {
            this.baseInfoJsonObject = this.baseInfoJsonObject.put("p", this.mainPhotoFileID);
            this.setBaseInfo(this.baseInfoJsonObject.toString());
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
                            
        }        
    }
    
    private void setNickname(String value)
    {
        this.nickname = value;
    }
    
    public String getNickname()
    {
        return this.nickname;
    }
    
    public String getPassword()
    {
        // Replaces a null password, for example one set through setPassword(null), with "" so
        // callers and toJson never receive null.
        if (this.password == null)
        {
            this.password = "";
        }
        return this.password;
    }
    
    private int getUserType()
    {
        return this.userType;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public void setUserType(int userType)
    {
        this.userType = userType;
    }
    
    
    public void setUID(long value)
    {
        this.uid = value;
    }
    
    /**
     * Null or empty input is ignored, and so is text equal to the current baseInfo. If parsing
     * fails, baseInfo keeps the new text, but the object stays empty and the photo ID and nickname
     * stay "".
     */
    public void setBaseInfo(String loginJsonStr)
    {
        if (loginJsonStr == null || loginJsonStr.length() == 0)
        {
            
            return;
        }
        
         if (this.baseInfo.equals(loginJsonStr))
         {
             return;
         }
         this.baseInfo = loginJsonStr;
        
        
        // Cleared before parsing so no value from the previous baseInfo survives a key the new
        // text lacks. For {"p":"f1","n":"Bob"}, mainPhotoFileID becomes "f1" and nickname "Bob";
        // without "n", nickname stays "".
        this.baseInfoJsonObject = new JSONObject();
        this.mainPhotoFileID = "";
        this.nickname = "";
        try
        {
            this.baseInfoJsonObject = new JSONObject(this.baseInfo);

            if (this.baseInfoJsonObject.has("p"))
            {
                this.mainPhotoFileID = this.baseInfoJsonObject.getString("p");
            }
            
            if (this.baseInfoJsonObject.has("n"))
            {
                this.nickname = this.baseInfoJsonObject.getString("n");
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();         
            DTLog.e("mBaseInfoJsonObject.get error! mBaseInfo="+this.baseInfo);
            
            return;
        }

        // 避免参数空或者异常的情况
        if (this.mainPhotoFileID == null)
        {
            this.mainPhotoFileID = "";
        }
        if (this.nickname == null)
        {
            this.nickname = "";
        }
        
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public void setBaseinfoVersion(long baseinfoVersion)
    {
        this.baseinfoVersion = baseinfoVersion;
    }


    public void setExInfo(String exInfo)
    {
        this.exInfo = exInfo;
    }


    public void setExinfoVersion(long exinfoVersion)
    {
        this.exinfoVersion = exinfoVersion;
    }
    
    
    public void setPassword(String value)
    {
        this.password = value;
    }
    
    
    
    /**
     * Returns the live list, not a copy, so changes made by the caller skip the group-list updates
     * done in addTeamID and setTeamIDs.
     */
    public ArrayList getTeamIDs()
    {
        return this.teamIDs;
    }
    
    
    /**
     * Replaces the team list with value's contents and rebuilds groupIDs from scratch by looking
     * up each team's type through TeamManager. Every element must be a Long or the cast below
     * throws; teams that are not Group are skipped.
     */
    private void setTeamIDs(ArrayList value)
    {
        this.teamIDs.clear();
        this.teamIDs.addAll(value);
        
        this.groupIDs.clear();
        
        for (Object teamIDObj : this.teamIDs)
        {
            long teamID = (Long)teamIDObj;
            PrivateTeamInfo teamInfo = TeamManager.getInstance().getOrCreateTeamInfo(teamID);
            
            
            if (teamInfo.getTeamType() != PrivateTeamInfo.TeamType.Group)
            {
                continue;
            }
            
            if (this.groupIDs.contains(teamID))
            {
                break;
            }

            this.groupIDs.add(teamID);
        }          
        
        
    }


    /**
     * A duplicate ID is logged and ignored. A new ID always goes into teamIDs, and into groupIDs
     * only when TeamManager reports type Group; otherwise both type values are logged as an error.
     * Adding Group team 7 twice leaves a single 7 in each list.
     */
    public void addTeamID(long teamID)
    {
        if (this.teamIDs.contains(teamID))
        {
            DTLog.d("addTeamID mAryTeamIDs.contains");
            return;
        }               
        
        
        this.teamIDs.add(teamID);
        
        PrivateTeamInfo teamInfo = TeamManager.getInstance().getOrCreateTeamInfo(teamID);
        
        
        if (teamInfo.getTeamType() == PrivateTeamInfo.TeamType.Group)
        {
            
            if (!this.groupIDs.contains(teamID))
            {
                this.groupIDs.add(teamID);
            }                    
        }
        else
        {
            DTLog.e("addTeamID teamInfo.mTeamType != TeamType.Group "
                    + ", teamID="+teamID
                    + " teamInfo.mTeamType=" + teamInfo.getTeamType().getValue()
                    + " TeamType.Group=" + PrivateTeamInfo.TeamType.Group.getValue());
        }
                
    }
    
    /**
     * Same as addTeamID.
     */
    public void addTeam(long teamID)
    {
        addTeamID(teamID);
    }

    /**
     * Same as removeTeamID.
     */
    public boolean removeTeam(long teamID)
    {
        return removeTeamID(teamID);
    }

    /**
     * Saves the record once its location or other fields have changed.
     */
    public void notifyUpdate()
    {
        saveToFile();
    }

    public ArrayList getGroupIDs()
    {        
        return this.groupIDs;
    }

    /**
     * Returns true only when the ID was in teamIDs. An ID found only in groupIDs is still removed
     * from there and logged, but the result is false.
     */
    public boolean removeTeamID(long teamID)
    {
        
        boolean ret = false;
        if (this.teamIDs.contains(teamID))
        {
            // teamID is boxed to Long, so remove(Object) is chosen and the element is removed by
            // value, not by index.
            this.teamIDs.remove(teamID);
            
            this.groupIDs.remove(teamID);
            ret = true;
        }
        else
        {
            if (this.groupIDs.contains(teamID))
            {

                this.groupIDs.remove(teamID);
                DTLog.e("mGroupIDsList.contains(teamID), teamID="+teamID);
            }
        }
        
        
        return ret;
    }
    
    /**
     * A uid of 0 gives "" without any lookup. A non-empty result from UserMgr is cached in
     * customUserID; an empty result is not, so the lookup repeats on later calls until a mapping
     * exists.
     */
    public String getCustomUserID()
    {
        if (this.uid == 0)
        {
            return "";
        }
        if (this.customUserID.length() == 0)
        {                
            this.customUserID = UserMgr.getInstance().getCustomUserID(this.uid);
        }
        return this.customUserID;
    }
    
    /**
     * Built once, so a later setUID does not change the uid held by a location already created.
     */
    public IMUserLocation getLocation()
    {
        if (this.location == null)
        {
            this.location = new IMUserLocation(this.uid);
        }
        return this.location;
    }
    
    private void setLocation(IMUserLocation value)
    {
        this.location = value;
    }
    
    
}
