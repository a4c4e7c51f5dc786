/*
 * Process-wide singleton that maps custom user IDs to numeric uids in both directions and hands
 * out UserInfo records by uid. Each record is loaded from its cache file on first request and then
 * kept in an in-memory list. Only the two maps and a version number go through toJson and
 * fromJson; the list of loaded users is rebuilt on demand. The reserved ID "#CustomerService" is
 * translated to and from the uid held in AppSettings instead of through the maps, and the current
 * user's uid comes from IMMyself's custom user ID.
 */
package am.imsdk.user;

import am.imsdk.media.AppSettings;
import am.imsdk.filecache.CachedRecord;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserMgr extends CachedRecord
{
    private static volatile UserMgr mInstance = null;
    
    /**
     * The volatile field and the second null check inside the lock make concurrent first calls
     * create a single instance.
     */
    public static UserMgr getInstance()
    {
        if (mInstance == null)
        {
            synchronized(UserMgr.class)
            {
                if (mInstance == null)
                {
                    mInstance = new UserMgr();
                }
            }            
        }        
        return mInstance;
    }

    public static UserMgr buildDirPath()
    {
        return getInstance();
    }
    
    /**
     * Replaces the singleton with an empty one, dropping both maps and every cached UserInfo.
     * Callers already holding the old instance keep working on the old data.
     */
    public static void reset()
    {
        synchronized(UserMgr.class)
        {
            mInstance = new UserMgr();
        }          
    }
    
    
    public static String getMyCustomUserID()
    {        
        return IMMyself.getCustomUserID();        
    }
    
    
   
    
    /**
     * Keyed by uid as a decimal string (String.valueOf(uid)), matching the string keys of the JSON
     * object it is saved to; the values are custom user IDs.
     */
    private HashMap uidToCustomUserID = new HashMap();
    /**
     * Reverse map from custom user ID to uid; the values are stored as Long.
     */
    private HashMap customUserIDToUid = new HashMap();
    /**
     * UserInfo records already requested through getUser, searched linearly by uid.
     */
    private ArrayList users = new ArrayList();
    
    /**
     * Only stored by toJson and restored by fromJson in this class.
     */
    private long versionNumber = 0;
    
    /**
     * Returns 0 when the ID has no mapping; the customer-service ID never consults the maps.
     */
    public long getUidByCustomUserID(String customUserID)
    {
        // 客服的uid特殊处理
        if (customUserID.equals("#CustomerService"))
        {
            return AppSettings.getInstance().getCustomerServiceUid();
        }
        
        if (this.customUserIDToUid.get(customUserID) == null)
        {
            return 0;
        }
        return  (Long)this.customUserIDToUid.get(customUserID);
    }
    
    
    public long getUid(String customUserID)
    {
        return getUidByCustomUserID(customUserID);
    }

    public UserInfo getUserByCustomUserID(String customUserID)
    {
        UserInfo ret = null;
        
        long uid = this.getUidByCustomUserID(customUserID);
        if (uid == 0)
        {
            DTLog.e("uid == 0");
            return ret;
        }
        ret = this.getUser(uid);
        return ret;
    }
    
    /**
     * Checks for uid 0 first, then for the customer-service uid, then looks in the string-keyed
     * map; an unknown uid gives "".
     */
    public String getCustomUserID(long uid)
    {
        if (uid == 0)
        {            
            DTLog.e("uid == 0");
            return "";
        }
        
        // 客服的uid特殊处理
        if (uid == AppSettings.getInstance().getCustomerServiceUid())
        {
            return "#CustomerService";
        }
        
        
        String ret = (String)this.uidToCustomUserID.get(String.valueOf(uid));
        
        if (ret == null)
        {
            ret = "";
        }
        return ret;
    }
    
    /**
     * Rejects an empty ID and uid 0, then writes both directions without removing old entries.
     * After putMapping("a",1) then putMapping("b",1), uid 1 maps to "b", but both "a" and "b"
     * still map to 1.
     */
    public void putMapping(String customUserID, long uid)
    {
        if (customUserID == null || customUserID.length() == 0)
        {
            DTLog.e("customUserID == null");
            return;
        }
        if (uid == 0)
        {
            DTLog.e("uid == 0");
            return;
        }
        
        this.uidToCustomUserID.put(String.valueOf(uid), customUserID);
        this.customUserIDToUid.put(customUserID, uid);
        
    }
    
    public UserInfo getUser(long uid)
    {
        if (uid == 0)
        {
            DTLog.w("uid == 0");
            return null;
        }
        
        // Returns the cached record when one has this uid, so repeated calls give the same object.
        Iterator iterGroup = this.users.iterator();
        while (iterGroup.hasNext())
        {
            UserInfo userInfo = (UserInfo)iterGroup.next();
            if ( userInfo.getUID() == uid)
            {
                return userInfo;
            }
        }        
        
        UserInfo userInfo = new UserInfo();        
        // setUID must come before loadFromFile because the record's file name and key are derived
        // from the uid.
        userInfo.setUID(uid);
        userInfo.loadFromFile();
        
        // 无论是否存在都要放到users中，这样可以避免重复加载文件
        this.users.add(userInfo);
        
        return userInfo;
    }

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
        return "IUM";
    }

    @Override
    public String getRecordKey()
    {
        return "IMUsersMgr";
    }

    /**
     * Entries are added to the existing maps rather than replacing them, so mappings already held
     * in memory survive unless the file has the same key.
     */
    @Override
    public void fromJson(JSONObject jsonObj) throws JSONException
    {
        if (jsonObj == null)
        {
            return;
        }
        
        if (jsonObj.has("mMapCustomUserIDs"))
        {
            JSONObject jsonMap = jsonObj.getJSONObject("mMapCustomUserIDs");
            if (jsonMap != null && jsonMap.length() > 0)
            {
                Iterator iterJsonMap = jsonMap.keys();
                while (iterJsonMap.hasNext())
                {
                    String key = (String)iterJsonMap.next();
                    this.uidToCustomUserID.put(key, (String)jsonMap.getString(key));
                }
                
            }
        }
        
        if (jsonObj.has("mMapUIDs"))
        {
            JSONObject jsonMap = jsonObj.getJSONObject("mMapUIDs");
            if (jsonMap != null && jsonMap.length() > 0)
            {
                Iterator iterJsonMap = jsonMap.keys();
                while (iterJsonMap.hasNext())
                {
                    String key = (String)iterJsonMap.next();
                    // The long from getLong is boxed to Long, the same type putMapping stores and
                    // getUidByCustomUserID casts to.
                    this.customUserIDToUid.put(key, (Long)jsonMap.getLong(key));
                }
                
            }
        }
        
        if (jsonObj.has("mVersionNumber"))
        {
            this.versionNumber = jsonObj.getLong("mVersionNumber");
        }
    }

    @Override
    public String toJson() throws JSONException
    {
        JSONObject jsonObj = new JSONObject();
        
        JSONObject jsonMapCustomUserIDs = new JSONObject();
        // Raw Map.Entry; the keys here are uid strings, so the cast to String holds for entries
        // written by putMapping and fromJson.
        Set<Map.Entry> entrySet = this.uidToCustomUserID.entrySet();
        for (Map.Entry entry : entrySet)
        {
            jsonMapCustomUserIDs.put((String)entry.getKey(),
                    entry.getValue());                
        }
        jsonObj.put("mMapCustomUserIDs", jsonMapCustomUserIDs);
        
        
        JSONObject jsonMapUIDs = new JSONObject();
        entrySet = this.customUserIDToUid.entrySet();
        for (Map.Entry entry : entrySet)
        {
            jsonMapUIDs.put((String)entry.getKey(),
                    entry.getValue());                
        }
        jsonObj.put("mMapUIDs", jsonMapUIDs);
        
        jsonObj.put("mVersionNumber", this.versionNumber);

        return jsonObj.toString();
    }

    @Override
    public void onDeleted()
    {
    }
    
    /**
     * Returns null when the current user's custom ID has no uid mapping yet; otherwise returns the
     * same cached record that getUser gives.
     */
    public UserInfo getMyself()
    {
        UserInfo ret = null;
                
        
        
        long uid = this.getUidByCustomUserID(IMMyself.getCustomUserID());
        if (uid == 0)
        {
            DTLog.w("uid == 0");
            return ret;
        }
        ret = this.getUser(uid);
        
        return ret;
    }
    
    
    public long getMyUid()
    {                
        return getUidByCustomUserID(IMMyself.getCustomUserID());
    }
}
