/*
 * Requests details for a set of customer-service uids under an app key and brings
 * CustomerServiceMgr in line with the reply. Callers set appKey and add uids through addUid before
 * sending. initSendJsonObject writes both only when neither is empty. Each "cslist" entry either
 * removes its uid from the manager or is handed to parseInfo.
 */
package am.imsdk.cmd.user;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.customerservice.CustomerServiceInfo;
import am.imsdk.customerservice.CustomerServiceMgr;
import am.imsdk.t.DTLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetCustomerServiceInfoCommand extends Command {
    public String appKey;
    /**
     * Holds boxed Long uids in insertion order, with duplicates kept out by addUid.
     */
    private ArrayList uidList = new ArrayList();

    public GetCustomerServiceInfoCommand() {
        this.cmdType = CommandType.IM_CMD_USER_GET_CUSTOMER_SERVICE_INFO.getValue();
    }

    @Override public final void onRecvData(JSONObject recvJsonObject) throws JSONException {
        if (!recvJsonObject.has("cslist")) {
            DTLog.i("IMCmdUserGetCustomerServiceInfo onRecv=" + recvJsonObject);
            return;
        }

        JSONArray csListJsonAry = recvJsonObject.getJSONArray("cslist");
        CustomerServiceInfo csInfo;

        for (int i = 0; i < csListJsonAry.length(); i++) {
            JSONObject csJsonObj = csListJsonAry.getJSONObject(i);
            // An entry whose "enable" is 0 takes the removal path: its uid is dropped from the
            // manager, but only if the manager already has info for it.
            boolean valid = (csJsonObj.getLong("enable") == 0L);
            if (valid) {
                long uid = csJsonObj.getLong("uid");
                // A zero uid stops the loop, and so does a null parse result further down, so
                // later entries in the same reply are not processed.
                if (uid == 0L) {
                    DTLog.e("uid == 0");
                    return;
                }

                final CustomerServiceMgr csMgr = CustomerServiceMgr.getInstance();
                csInfo = csMgr.getInfo(uid);
                if (csInfo != null) {
                    // After the removal, both the manager and the info object are saved.
                    csMgr.removeUID(uid);
                    csMgr.save();
                    csInfo.save();
                }
            } else {
                csInfo = CustomerServiceMgr.getInstance().parseInfo(csJsonObj);
                if (csInfo == null) {
                    DTLog.e("info == null");
                    return;
                }
            }
        }
    }

    @Override public final void initSendJsonObject() throws JSONException {
        if (this.appKey == null || this.appKey.length() == 0) {
            DTLog.w("mAppKey == null || mAppKey.length() == 0");
        } else if (this.uidList == null || this.uidList.size() == 0) {
            DTLog.e("mUIDsList == null || mUIDsList.size() == 0");
        } else {
            // The key is written "appKey" here, unlike the lowercase "appkey" used by the other
            // user commands.
            this.sendJson.put("appKey", this.appKey);
            this.sendJson.put("uidlist", new JSONArray(this.uidList));
        }
    }

    public final void addUid(long uid) {
        // This is a linear scan, and a uid already present is not added again; for example,
        // addUid(9) called twice leaves one entry.
        Iterator iter = this.uidList.iterator();
        while (iter.hasNext()) {
            Long oldUID = (Long)iter.next();

            if (oldUID.longValue() == uid) {
                return;
            }
        }

        this.uidList.add(Long.valueOf(uid));
    }
}
