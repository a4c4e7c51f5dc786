/*
 * Fetches selected profile properties for a batch of numeric uids and merges each returned entry
 * into the matching UserInfo held by UserMgr. Callers add uids and property names, which are sent
 * as "uidlist" and "propertylist". Only the requested properties are read back from each
 * "infolist" entry. Entries are handled in reply order, and any malformed field stops processing,
 * so later entries are not stored and doneListener is not called.
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoBatchRequest extends Command {
    /**
     * Holds uids as boxed Longs, nonzero and unique, filled only through applyTimeout.
     */
    private ArrayList uidList = new ArrayList();
    /**
     * Holds the property names to request, deduplicated by addProperty; the same list decides
     * which fields onRecvData reads.
     */
    private ArrayList properties = new ArrayList();
    /** Called once every returned user is stored, before recvListener. */
    public RecvListener doneListener;

    public UserInfoBatchRequest() {
        this.cmdType = CommandType.IM_CMD_USER_GET_INFO.getValue();
    }

    public final void addProperty(String property) {
        for (java.lang.Object str : properties) {
            // A non-String element makes the method log and return before adding, so the new
            // property is dropped.
            if (false == str instanceof String) {
                DTLog.e("!(string instanceof String)");
                return;
            }

            if (((String)str).equals(property)) {
                return;
            }
        }
        properties.add(property);
    }

    @Override public final void onRecvData(JSONObject recvJsonObject) throws JSONException {
        DTLog.d("recvJsonObject=" + recvJsonObject);

        JSONObject object;
        JSONArray jsonArray = recvJsonObject.getJSONArray("infolist");

        if (false == jsonArray instanceof JSONArray) {
            DTLog.e("!(jsonArray instanceof JSONArray)");
            return;
        }

        // A count mismatch is only logged, and every returned entry is still processed.
        if (jsonArray.length() != uidList.size()) {
            DTLog.w("jsonArray.length() != mAryUIDs.size()," + jsonArray.length() + "," + uidList.size());
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                object = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                DTLog.e("jsonArray.getJSONObject is error! jsonArray=" + jsonArray + " i=" + i);
                return;
            }

            if (false == object instanceof JSONObject) {
                DTLog.e("!(object instanceof JSONObject)");
                return;
            }

            long uid = 0;
            try {
                uid = object.getLong("uid");
            } catch (JSONException e) {
                e.printStackTrace();
                DTLog.e("object.getLong error! object=" + object);
                return;
            }

            // The user is looked up by the uid inside the entry, not by position, so the order of
            // entries in the reply does not matter.
            UserInfo user = UserMgr.buildDirPath().getUser(uid);
            // This flag is set by any property that changed the user, so user.save() runs at most
            // once per entry.
            boolean needSave = false;

            if (this.properties.contains("cid")) {
                String customUserID = "";
                try {
                    customUserID = object.getString("cid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DTLog.e("object.getString is error! object=" + object + "\n" + e.toString());
                    return;
                }

                if (customUserID.length() == 0) {
                    DTLog.e("customUserID.length() == 0");
                    return;
                }

                final UserMgr usrMgr = UserMgr.buildDirPath();
                String localCustomUserID = usrMgr.getCustomUserID(uid);
                // A mapping that is already known must agree with the reply, and a different
                // custom id stops the whole batch. An unknown uid gets the returned custom id
                // mapped and saved; for example, reply cid "u1" for uid 7 with no local entry
                // stores u1 to 7.
                if (localCustomUserID.length() > 0) {
                    if (!customUserID.equals(localCustomUserID)) {
                        DTLog.e("!customUserID.equals(localCustomUserID)");
                        return;
                    }
                } else {
                    usrMgr.putMapping(customUserID, uid);
                    usrMgr.save();
                }
            }

            String baesInfo;
            if (this.properties.contains("baseinfo")) {
                try {
                    baesInfo = object.getString("baseinfo");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DTLog.e("object.getString is error! object=" + object);
                    return;
                }

                // The base info arrives Base64 encoded and is stored decoded.
                if (null != baesInfo) {
                    user.setBaseInfo(DTTool.getBase64DecodedString(baesInfo));
                    needSave = true;
                }
            }

            if (this.properties.contains("exinfo")) {
                // Unlike the other fields, a missing or unreadable "exinfo" is not an error. It
                // becomes an empty string, which is stored without decoding, so the user's
                // extended info is cleared.
                baesInfo = null;
                try {
                    baesInfo = object.getString("exinfo");
                } catch (JSONException e) {
                }
                if (baesInfo == null) {
                    baesInfo = "";
                }

                if (baesInfo.length() > 0) {
                    baesInfo = DTTool.getBase64DecodedString(baesInfo);
                }
                user.setExInfo(baesInfo);
                needSave = true;

                // This notification is posted for every entry whenever exinfo is requested, even
                // if the value did not change, with the user's custom id as its argument.
                DTNotificationCenter.getInstance().postNotification("CustomUserInfoUpdated", user.getCustomUserID());
            }

            if (this.properties.contains("v")) {
                long exinfoVerion = 0;
                try {
                    // Only a numeric "v" is used, so any other type, or 0, leaves the stored
                    // version unchanged. A missing "v" makes get throw, which stops the batch.
                    if (object.get("v") instanceof Number) {
                        exinfoVerion = object.getLong("v");
                    }

                    if (exinfoVerion != 0) {
                        user.setExinfoVersion(exinfoVerion);
                        needSave = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DTLog.e("object.getLong is error! object=" + object);
                    return;
                }
            }

            if (this.properties.contains("bv")) {
                long baseInfoVerion = 0;
                try {
                    // The same rule applies as for "v": a non-numeric or zero "bv" is ignored, and
                    // a missing one stops the batch.
                    if (object.get("bv") instanceof Number) {
                        baseInfoVerion = object.getLong("bv");
                    }

                    if (baseInfoVerion != 0) {
                        user.setBaseinfoVersion(baseInfoVerion);
                        needSave = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DTLog.e("object.getLong is error! object=" + object);
                    return;
                }
            }

            if (needSave) {
                user.save();
            }
        }

        if (this.doneListener != null) {
            this.doneListener.onRecvEnd(recvJsonObject);
        }
    }

    @Override public final void initSendJsonObject() throws JSONException {
        // Both lists must be non-empty; otherwise sendJson gets neither key.
        if (this.uidList.size() == 0) {
            DTLog.e("mAryUIDs.size() == 0");
        } else if (this.properties.size() == 0) {
            DTLog.e("mAryProperties.size() == 0");
        } else {
            this.sendJson.put("uidlist", new JSONArray(this.uidList));
            this.sendJson.put("propertylist", new JSONArray(this.properties));
        }
    }

    public final void addUid(long uid) {
        // This delegates to applyTimeout, which holds the actual add logic.
        applyTimeout(uid);
    }

    public final void applyTimeout(long uid) {
        if (0 == uid) {
            DTLog.e("0 == uid");
        } else if (!uidList.contains(uid)) {
            uidList.add(Long.valueOf(uid));
        }
    }
}
