/*
 * Holds one system message addressed to a user as a CachedRecord and converts it to and from JSON
 * under the keys touid, systemmsgid, sendtime and msgcontent. The setters are private, so fromJson
 * is the only shown way to fill in the recipient and the ID. Storage names derive from both
 * values. The directory and key parts come from the recipient uid, and the file name and record
 * key come from the message ID, giving each message its own entry per recipient.
 */
package am.imsdk.history;

import am.imsdk.filecache.CachedRecord;
import am.imsdk.t.DTTool;

import imsdk.data.IMSystemMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class SystemMessageRecord extends CachedRecord {
    private long systemMsgId;
    private long toUid;
    private IMSystemMessage message = new IMSystemMessage();

    private void setToUid(long toUid) {
        this.toUid = toUid;
    }

    private void setMessage(IMSystemMessage message) {
        this.message = message;
    }

    private void setSystemMsgId(long systemMsgId) {
        this.systemMsgId = systemMsgId;
    }

    /**
     * 系统消息接收者
     */
    public final long getToUid() {
        return toUid;
    }

    @Override
    public final void fromJson(JSONObject json) throws JSONException {
        // A null object or a missing key leaves the current value; sendtime and content are
        // written into the existing message object rather than a new one.
        if (json != null) {
            if (json.has("touid")) {
                setToUid(json.getLong("touid"));
            }
            if (json.has("systemmsgid")) {
                setSystemMsgId(json.getLong("systemmsgid"));
            }
            if (json.has("sendtime")) {
                message.mServerSendTime = json.getLong("sendtime");
            }
            if (json.has("msgcontent")) {
                message.mContent = json.getString("msgcontent");
            }
        }
    }

    @Override
    public final String[] getDirParts() {
        return new String[] { "ISMR", DTTool.getEncodedString(getToUid()) };
    }

    @Override
    public final String[] getKeyParts() {
        return new String[] { "IMSystemMsgRecord", getToUid() + "" };
    }

    @Override
    public final String getFileName() {
        return DTTool.getEncodedString(getSystemMsgId());
    }

    @Override
    public final String getRecordKey() {
        // Plain decimal ID, e.g. systemMsgId 7 gives "7", while getFileName passes the same ID
        // through DTTool.getEncodedString.
        return getSystemMsgId() + "";
    }

    @Override
    public final String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("touid", getToUid());
        json.put("systemmsgid", getSystemMsgId());
        json.put("sendtime", message.mServerSendTime);
        json.put("msgcontent", message.mContent);
        return json.toString();
    }

    @Override
    public final void onDeleted() {

    }

    /**
     * 系统消息id
     */
    public final long getSystemMsgId() {
        return systemMsgId;
    }

    public final IMSystemMessage getMessage() {
        return message;
    }

}
