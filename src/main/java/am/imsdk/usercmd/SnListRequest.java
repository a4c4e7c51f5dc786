/*
 * Command that requests service-number info for a set of uids under an app key, then caches each
 * entry returned. Each item of the reply's snlist array becomes a ServiceNumberInfo that is saved
 * on its own. Each is also registered with ServiceNumberManager along with its cid-to-uid mapping.
 * The manager is saved once, after the loop. Callers add uids with addUid and set appKey before
 * sending.
 */
package am.imsdk.usercmd;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.f.servicenumber.ServiceNumberInfo;
import am.imsdk.f.servicenumber.ServiceNumberManager;
import am.imsdk.t.DTLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SnListRequest extends Command {
    private ArrayList<Long> uidList;//所有需要获取某个服务号信息的列表
    public String appKey; // 开发者应用的key

    public SnListRequest() {

        this.uidList = new ArrayList<Long>();

        //设置协议命令号
        this.cmdType = CommandType.IM_CMD_SERVICE_GET_INFO.getValue();
    }

    @Override public void onRecvData(JSONObject jsonObject) throws JSONException {
        super.onRecvData(jsonObject);

        // Without an snlist field nothing is cached or saved.
        if (jsonObject.has("snlist")) {
            JSONArray jsonArray = jsonObject.getJSONArray("snlist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject snJsonObject = jsonArray.getJSONObject(i);

                ServiceNumberInfo snInfo = new ServiceNumberInfo();

                // desc, fid and snname are optional for each entry.
                if (snJsonObject.has("desc")) {
                    snInfo.setServiceDesc(snJsonObject.getString("desc"));
                }

                if (snJsonObject.has("fid")) {
                    snInfo.setServiceFileId(snJsonObject.getString("fid"));
                }

                if (snJsonObject.has("snname")) {
                    snInfo.setServiceName(snJsonObject.getString("snname"));
                }

                // cid and uid are required. getString and getLong throw JSONException when either
                // is absent, which ends the loop after the earlier entries have already been
                // saved, and the manager's final saveToFile is then skipped.
                snInfo.setServiceId(snJsonObject.getString("cid"));
                snInfo.setUid(snJsonObject.getLong("uid"));

                snInfo.saveToFile();

                ServiceNumberManager.getInstance().updateInfo(snInfo);
                ServiceNumberManager.getInstance().setCustomUserId(snJsonObject.getString("cid"), snJsonObject.getLong("uid"));
            }

            ServiceNumberManager.getInstance().saveToFile();
        }
    }

    /**
     * Duplicates are dropped by a linear contains check, so adding 5, 7, 5 sends [5,7].
     */
    public void addUid(long uid) {
        if (!this.uidList.contains(uid)) {
            this.uidList.add(uid);
        }
    }

    @Override
    public void initSendJsonObject() throws JSONException {
        // An empty uid list or a null appKey logs a warning and returns before any field is put.
        if (this.uidList.size() == 0) {
            DTLog.w("mAryUIDs.size() == 0");
            return;
        }

        if (appKey == null) {
            DTLog.w("mAppkey is null");
            return;
        }

        // The uids go out as a JSON array in the order they were added.
        sendJson.put("uidlist", new JSONArray(this.uidList));
        sendJson.put("appkey", appKey);
    }
}
