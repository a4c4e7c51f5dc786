package am.imsdk.history;

import am.imsdk.customerservice.CustomerServiceMgr;
import am.imsdk.f.servicenumber.ServiceNumberManager;
import am.imsdk.media.BaseTeamInfo;
import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;
import am.imsdk.user.UserMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人私聊数据列表
 */
public final class PrivateRecentContacts extends BaseTeamInfo {

    /**
     * Double-checked locking below relies on this field being volatile so other threads never see
     * a partly built instance.
     */
    private static volatile PrivateRecentContacts instance = null;

    /**
     * 获取请使用<code>getInstance</code>
     */
    public PrivateRecentContacts() {
        // A uid of 0 or less means no user is logged in; then uid stays at its default and nothing
        // is loaded from file.
        if (UserMgr.getInstance().getMyUid() > 0) {

            ownerUid = UserMgr.getInstance().getMyUid();

            // load from local
            loadFromFile();
        }
    }

    public static PrivateRecentContacts getInstance() {
        if (instance == null) {
            synchronized (PrivateRecentContacts.class) {
                if (instance == null) {
                    instance = new PrivateRecentContacts();
                }
            }
        }
        return instance;
    }

    public static void resetInstance() {
        synchronized (PrivateRecentContacts.class) {
            // Replaces the singleton unconditionally, so a new login picks up the new uid and its
            // own file; older references keep the previous object.
            instance = new PrivateRecentContacts();
        }
    }

    /**
     * <h1>最近联系人列表更新的事件名</h1>
     */
    public static String getChangedEventName() {
        return "recentContactsChanged";
    }

    /**
     * Reload the recent contacts data from the json
     * 
     * @param json
     *            may contain <b>mUID</b> which value indicate users unique
     *            ID, <b>mUIDsList</b> which value indicate users who is
     *            user's recent contact, and <b>mCustomUserIDsList</b> which
     *            value holds their custom user IDs
     * 
     * @throws JSONException
     *             if the json is corrupt
     * 
     */
    @Override
    public final void fromJson(JSONObject json) throws JSONException {
        if (json != null) {
            if (json.has("mUID")) {
                ownerUid = json.getLong("mUID");
            }
            if (json.has("mUIDsList")) {
                JSONArray array_uids = json.getJSONArray("mUIDsList");
                // An empty or absent array leaves the current list untouched rather than clearing
                // it.
                if (array_uids != null && array_uids.length() > 0) {
                    uidList.clear();
                    for (int i = 0; i < array_uids.length(); ++i) {
                        // The two lists are parallel by index; isValid rejects the record when
                        // their sizes differ, so both keys must be written together.
                        uidList.add(array_uids.getLong(i));
                    }
                }
            }
            if (json.has("mCustomUserIDsList")) {
                JSONArray array_custom_uids = json
                        .getJSONArray("mCustomUserIDsList");
                if (array_custom_uids != null && array_custom_uids.length() > 0) {
                    customUserIdList.clear();
                    for (int i = 0; i < array_custom_uids.length(); ++i) {
                        customUserIdList.add(array_custom_uids
                                .getString(i));
                    }
                }
            }
        }
    }

    /**
     * Check that the recent contacts data is validity<br>
     * 
     * <ul>
     * <li>detect whether mUID == 0</li>
     * <li>detect whether mUID == User#getInstance().getMySelfUID()</li>
     * <li>detect whether mUIDsList or mCustomUserIDsList == null</li>
     * <li>detect whether mUIDsList.size() == mCustomUserIDsList.size()</li>
     * <li>detect whether the customUserID is legal</li>
     * <li>detect whether customUserID client exist</li>
     * </ul>
     * 
     */
    public final boolean contains(String customUserID) {
        // Only the final branch can set this to true; every other failed check logs and returns
        // false.
        boolean valid = false;

        // 1>detect whether mUID == 0
        if (ownerUid == 0) {

            DTLog.e("mUID == 0");

        }
        // 2>detect whether mUID == User#getInstance().getMySelfUID()
        else if (ownerUid != UserMgr.getInstance().getMyUid()) {

            DTLog.e("mUID != IMUsersMgr.getInstance().getMySelfUID(), mUID="
                    + ownerUid + " IMUsersMgr.getInstance().getMySelfUID()="
                    + UserMgr.getInstance().getMyUid());

        }
        // 3>detect whether mUIDsList or mCustomUserIDsList == null
        else if (uidList == null) {

            DTLog.e("mUIDsList == null");

        } else if (customUserIdList == null) {

            DTLog.e("mCustomUserIDsList == null");

        }
        // 4>detect whether mUIDsList.size() == mCustomUserIDsList.size()
        else if (uidList.size() != customUserIdList.size()) {

            DTLog.e("IMPrivateRecentContacts mUIDsList.size() != mCustomUserIDsList.size()");

        } else if (!ParamJudge.isCustomUserIDLegal(customUserID)) {

            DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID),customUserID="
                    + customUserID);

        } else {

            // This local only resolves customUserID and does not change the stored owner.
            long uid = 0;

            // check customer service
            {
                // Lookup order is customer service, then service number, then ordinary user; the
                // first non-zero uid wins.
                uid = CustomerServiceMgr.getInstance().getUID(customUserID);
            }
            if (uid == 0) {
                uid = ServiceNumberManager.getInstance().getUid(customUserID);
            }
            if (uid == 0) {
                uid = UserMgr.getInstance().getUidByCustomUserID(customUserID);
            }
            // No source knows this customUserID, so the base check is skipped.
            if (uid == 0) {
                DTLog.w("uid == 0 , customUserID=" + customUserID);
                return false;
            }

            valid = containsCustomUserId(customUserID);
        }

        return valid;
    }

    @Override
    public final String[] getDirParts() {

        // Storage directory is per owner uid, matching the "IUM" tree used by UserMsgHistory.
        return new String[] { "IUM", DTTool.getEncodedString(ownerUid) };
    }

    @Override
    public final String[] getKeyParts() {
        return new String[] { "IMUserMsg", ownerUid + "" };
    }

    @Override
    public final String getFileName() {

        return "irc";
    }

    @Override
    public final String getRecordKey() {
        return "IMRecentContacts";
    }

    /**
     * Encode this recent contacts data into a json string. <br>
     * <b>mUID</b>, <b>mUIDsList</b> and <b>mCustomUserIDsList</b> are
     * allow to envelop.
     * 
     * @throws JSONException
     */
    @Override
    public final String toJson() throws JSONException {

        JSONObject json = new JSONObject();

        {
            json.put("mUID", ownerUid);

            JSONArray uids_array = new JSONArray(uidList);
            json.put("mUIDsList", uids_array);

            JSONArray customuids_array = new JSONArray(customUserIdList);
            json.put("mCustomUserIDsList", customuids_array);
        }

        return json.toString();
    }

    @Override
    public final void onDeleted() {
        // do nothing
    }

}
