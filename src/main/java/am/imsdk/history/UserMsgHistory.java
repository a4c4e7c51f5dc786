/*
 * Records one conversation with a contact as an ordered list of string message keys plus an unread
 * count, stored as a CachedRecord in JSON. New keys go in at index 0, so index 0 is the newest. A
 * sent message starts as a bare clientSendTime key from addSendMessage. updateSentKey later swaps
 * it in place for "S_" plus the server ID, or removeClientSendTime drops it, while received
 * messages arrive as "R_" keys. getMsgByIndex turns a key back into a UserMessage through
 * UserMessageManager.
 */
package am.imsdk.history;

import am.imsdk.filecache.CachedRecord;
import am.imsdk.message.user.UserMessage;
import am.imsdk.message.user.UserMessageManager;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMsgHistory extends CachedRecord {
    private long uid;
    private String oppositeCustomUserID = "";
    /**
     * Raw list of String keys; getMsgKeys hands out this same object, so outside changes alter the
     * record.
     */
    private List msgKeys = new ArrayList();
    private long unreadCount;

    /**
     * Appends at the end and skips duplicates, unlike the public add methods, which insert at the
     * front without checking.
     */
    private void addMsgKey(String msgKey) {
        if (!msgKeys.contains(msgKey)) {
            msgKeys.add(msgKey);
        }
    }

    /**
     * Keys are "R_" + msgID for received messages, "S_" + msgID for sent
     * messages, or a bare clientSendTime for messages not yet acknowledged.
     */
    public final UserMessage getMsgByIndex(int index) {
        UserMessage userMsg = null;
        // An out-of-range index, or a key whose ID or time is zero, yields null after logging.
        if (index >= 0 && index < msgKeys.size()) {
            String key = (String) msgKeys.get(index);
            if (key.startsWith("R_")) {
                // Strips the two-character prefix, e.g. "R_15" gives 15; a non-numeric remainder
                // makes parseLong throw NumberFormatException.
                long msgID = Long.parseLong(key.substring(2));
                if (msgID == 0L) {
                    DTLog.e("msgID == 0");
                } else {
                    userMsg = UserMessageManager.getInstance().getReceivedMessage(oppositeCustomUserID,
                            msgID);
                }
            } else if (key.startsWith("S_")) {
                long msgID = Long.parseLong(key.substring(2));
                if (msgID == 0L) {
                    DTLog.e("msgID == 0");
                } else {
                    userMsg = UserMessageManager.getInstance().getSentMessage(oppositeCustomUserID, msgID);
                }
            } else {
                // Keys without a prefix are bare clientSendTime values from addSendMessage.
                long clientSendTime = Long.parseLong(key);
                if (clientSendTime == 0L) {
                    DTLog.e("clientSendTime == 0");
                } else {
                    userMsg = UserMessageManager.getInstance().createSendMessage(oppositeCustomUserID,
                            clientSendTime);
                }
            }
        } else {
            DTLog.w((new StringBuilder("index outvalue index=")).append(index).toString());
        }
        return userMsg;
    }

    /**
     * Returns "newMsgNotificationKey:" followed by the contact ID, e.g.
     * "newMsgNotificationKey:u1", or an empty string when no contact ID is set.
     */
    public final String buildDirPath() {
        String key = "";
        if (oppositeCustomUserID.length() == 0) {
            DTLog.e("mOppositeCustomUserID.length() == 0");
        } else {
            key = (new StringBuilder("newMsgNotificationKey:")).append(oppositeCustomUserID).toString();
        }
        return key;
    }

    public final void addSendMessage(long l) {
        msgKeys.add(0, (new StringBuilder()).append(l).toString());
    }

    /**
     * Needs a nonzero client time and message ID, else it only logs. Example: keys ["R_9",
     * "1000"], clientSendTime 1000 and msgId 55 give ["R_9", "S_55"], keeping the position. If no
     * "1000" key exists, "S_55" is inserted at index 0.
     */
    public final void updateSentKey(UserMessage userMsg) {
        if (userMsg.getClientSendTime() == 0L) {
            DTLog.e("userMsg.mClientSendTime == 0");
        } else {
            if (userMsg.getMsgId() != 0L) {
                for (int i = 0; i < msgKeys.size(); i++) {
                    if (((String) msgKeys.get(i)).equals(String.valueOf(userMsg.getClientSendTime()))) {
                        msgKeys.remove(i);
                        msgKeys.add(i, (new StringBuilder("S_")).append(userMsg.getMsgId()).toString());
                        return;
                    }
                }

                msgKeys.add(0, (new StringBuilder("S_")).append(userMsg.getMsgId()).toString());
            } else {
                DTLog.e("userMsg.mMsgID == 0");
            }
        }
    }

    public final void setOppositeCustomUserID(String customUID) {
        oppositeCustomUserID = customUID;
    }

    /**
     * Clears and refills the existing list rather than replacing it, so a list obtained earlier
     * from getMsgKeys shows the new keys.
     */
    public final void setMsgKeys(List list) {
        msgKeys.clear();
        msgKeys.addAll(list);
    }

    @Override
    public final void fromJson(JSONObject json) throws JSONException {
        // Missing keys leave fields as they were, and an empty mAryUserMsgKeys array keeps the
        // current keys instead of clearing them.
        if (json != null) {
            if (json.has("mUID")) {
                uid = json.getLong("mUID");
            }
            if (json.has("mOppositeCustomUserID")) {
                oppositeCustomUserID = json.getString("mOppositeCustomUserID");
            }
            if (json.has("mUnreadMessageCount")) {
                unreadCount = json.getLong("mUnreadMessageCount");
            }
            if (json.has("mAryUserMsgKeys")) {
                JSONArray array = json.getJSONArray("mAryUserMsgKeys");
                if (array.length() > 0) {
                    msgKeys.clear();
                    for (int i = 0; i < array.length(); i++) {
                        msgKeys.add(array.getString(i));
                    }
                }
            }
        }
    }

    public final void addReceivedMessage(long msgID) {
        msgKeys.add(0, (new StringBuilder("R_")).append(msgID).toString());
    }
    /**
     * One directory per owner and contact: the encoded owner uid, then an MD5 of the contact ID.
     */
    @Override
    public String[] getDirParts() {
        return new String[] { "IUM", DTTool.getEncodedString(uid),
                DTTool.getMD5String(oppositeCustomUserID) };
    }

    /**
     * Removes only the first matching bare key; "S_" and "R_" keys never match because the
     * comparison is against the plain number.
     */
    public final void removeClientSendTime(long clientSendTime) {
        if (clientSendTime != 0L) {
            for (int i = 0; i < msgKeys.size(); i++) {
                if (((String) msgKeys.get(i)).equals(String.valueOf(clientSendTime))) {
                    msgKeys.remove(i);
                    break;
                }
            }

        } else {
            DTLog.e("clientSendTime == 0");
        }
    }

    @Override
    public String[] getKeyParts() {
        return new String[] { "IMUserMsg", (new StringBuilder()).append(uid).toString(),
                oppositeCustomUserID };
    }

    @Override
    public String getFileName() {
        return "IUCMH";
    }

    public final void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public String getRecordKey() {
        return "IMUserChatMsgHistory";
    }

    public final void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Writes the same four keys fromJson reads, so a record written here can be read back by
     * fromJson.
     */
    @Override
    public final String toJson() throws JSONException {

        JSONObject json = new JSONObject();

        json.put("mUID", uid);

        json.put("mOppositeCustomUserID", oppositeCustomUserID);

        json.put("mUnreadMessageCount", unreadCount);

        json.put("mAryUserMsgKeys", new JSONArray(msgKeys));

        return json.toString();
    }

    public final long getUid() {
        return uid;
    }

    public final String getOppositeCustomUserID() {
        return oppositeCustomUserID;
    }

    public final List getMsgKeys() {
        return msgKeys;
    }

    public final long getUnreadCount() {
        return unreadCount;
    }

    /**
     * Empties the key list and unread count but keeps the owner uid and contact ID.
     */
    @Override
    public final void onDeleted() {
        msgKeys.clear();
        unreadCount = 0L;
    }
}
