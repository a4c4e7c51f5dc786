/*
 * Resolves custom user ids to numeric uids and records each pairing in the store that matches the
 * uid's kind. Callers add custom ids, which are sent with the app key as "cidlist". The reply's
 * "uidlist" is matched to them by position, so the order of addCustomUserID calls decides which id
 * each uid belongs to. Resolved uids are collected in uids, and then doneListener runs with the
 * reply.
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.customerservice.CustomerServiceMgr;
import am.imsdk.f.servicenumber.ServiceNumberManager;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoRequest extends Command {
    /**
     * Kept in insertion order and without duplicates, because reply uids are paired with these
     * entries by index.
     */
    private ArrayList customUserIDs = new ArrayList();
    /**
     * Cleared and rebuilt on each accepted reply; after an early return it holds only the uids
     * processed up to that point.
     */
    public ArrayList uids = new ArrayList();
    /** Called once the reply's uids are stored in uids, before recvListener. */
    public RecvListener doneListener;

    public UserInfoRequest() {
        this.cmdType = CommandType.IM_CMD_USER_GET_UID.getValue();
    }

    @Override public final void onRecvError(long errorCode, JSONObject errorJsonObject) {
        DTLog.e("onRecvError errorCode=" + errorCode + " errorJsonObject=" + errorJsonObject);
    }

    @Override public final void onRecvData(JSONObject recvJsonObject) throws JSONException {
        JSONArray jsonArray = recvJsonObject.getJSONArray("uidlist");
        // The counts must match exactly; on a mismatch nothing is recorded, and uids keeps its
        // previous contents.
        if (jsonArray.length() != this.customUserIDs.size()) {
            DTLog.e("jsonArray.length() != mCustomUserIDsList.size()");
            return;
        }

        this.uids.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            long uid = 0L;
            try {
                uid = jsonArray.getLong(i);
            } catch (JSONException e) {
                e.printStackTrace();
                DTLog.e("jsonArray.getLong error! jsonArray=" + jsonArray);
                return;
            }

            // A zero uid, an unreadable element or an empty custom id stops the loop. Mappings
            // already saved remain, and doneListener is not called.
            if (uid == 0L) {
                DTLog.e("uid == 0");
                return;
            }

            java.lang.Object customUserID = customUserIDs.get(i);

            if (false == customUserID instanceof String) {
                DTLog.e("!(customUserID instanceof String)");
                return;
            }

            if (((String) customUserID).length() == 0) {
                DTLog.e("customUserID.length() == 0");
                return;
            }

            // the low four bits of a uid tell which kind of account it belongs to
            if ((uid & 0xF) == 0x6) {
                // A low nibble of 6 goes to CustomerServiceMgr; for example, uid 38 gives 38 & 15
                // = 6. Each store is saved right after its update, so every pairing persists on
                // its own.
                DTLog.i("(uid & 0x000f) == 6 , uid=" + uid);
                CustomerServiceMgr.getInstance().bindUID((String)customUserID, uid);
                CustomerServiceMgr.getInstance().save();
            } else if ((uid & 0xF) == 0x8) {
                // A low nibble of 8 goes to ServiceNumberManager; for example, uid 40 gives 40 &
                // 15 = 8.
                ServiceNumberManager.getInstance().setCustomUserId((String)customUserID, uid);
                ServiceNumberManager.getInstance().save();
            } else {
                // Any other value, for example uid 33 giving 1, is stored as an ordinary user
                // mapping in UserMgr.
                UserMgr.buildDirPath().putMapping((String)customUserID, uid);
                UserMgr.buildDirPath().save();
            }

            uids.add(Long.valueOf(uid));
        }

        if (this.doneListener != null) {
            this.doneListener.onRecvEnd(recvJsonObject);
        }
    }

    @Override public final void initSendJsonObject() throws JSONException {
        if (this.customUserIDs.size() == 0) {
            DTLog.e("mCustomUserIDsList.size() == 0");
            return ;
        }

        // The app key comes from IMMyself, not from a field of this command.
        this.sendJson.put("appkey", IMMyself.getAppKey());
        this.sendJson.put("cidlist", new JSONArray(this.customUserIDs));
    }

    public final void addCustomUserID(String customUserID) {
        // A duplicate id is skipped, so each custom id is sent once.
        if (!customUserIDs.contains(customUserID)) {
            customUserIDs.add(customUserID);
        }
    }

    @Override public final void onSendFailed() {
        DTLog.e("onSendFailed");
    }

    @Override public final void onNoReply() {
        DTLog.e("onNoRecv");
    }
}
