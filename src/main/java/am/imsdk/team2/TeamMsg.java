/*
 * Holds one team chat message: its sender, client and server times, content, server msgId, team
 * id, type and a display flag, converted to and from JSON for one file per message. Files sit
 * under ITM, the encoded current user id and the MD5 of the team id. They are named from the msgId
 * with R_ or S_ for received or sent, or from the client send time while a sent message has no
 * msgId yet. setExtraData fills a received message from a server push whose type arrives as a
 * number mapped through MsgType, while toJson and fromJson store the type by enum name.
 * initExtraData lazily wraps Normal messages in an IMGroupChatMessage.
 */
package am.imsdk.team2;

import am.imsdk.media.ParamJudge;
import am.imsdk.message.base.ChatMessageBase;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.util.SparseArray;

import imsdk.data.recentgroups.IMGroupChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class TeamMsg extends ChatMessageBase {
    private IMGroupChatMessage groupChatMessage;
    private long teamId;
    private MsgType msgType = MsgType.Normal;
    private int sendStatus = 0;
    private boolean showMsgTime;


    /**
     * Codes are the numeric msgtype values of server pushes, and typeMap indexes the constants by
     * code for fromCode.
     */
    public static enum MsgType {
        Normal(0),
        Unit(1),
        Audio(2),
        Photo(3),
        NormalFileText(4),
        System(9),
        Video(20),
        IMSDKGroupInfoUpdate(10),
        IMSDKGroupNewUser(11),
        IMSDKGroupUserRemoved(12),
        IMSDKGroupDeleted(13),
        IMSDKGroupQuit(14),
        Custom(100),
        CustomFileText(104);

        private final int code;

        MsgType(int code) {
            this.code = code;
        }

        /**
         * Returns null after logging when no constant has the code, for example 5 or 15.
         */
        public static MsgType fromCode(int code) {
            MsgType value = (MsgType) typeMap.get(Integer.valueOf(code).intValue());
            if (value == null) {
                DTLog.e("type == null");
                return null;
            }
            return value;
        }

        public final int getCode() {
            return this.code;
        }

        private static final SparseArray typeMap;

        static {
            // An enum's static fields are set after its constants, so values() is complete when
            // the map is filled.
            typeMap = new SparseArray();
            for (MsgType type : values()) {
                typeMap.put(type.code, type);
            }
        }
    }

    public final void setSendStatus(int status) {
        this.sendStatus = status;
    }

    public final void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    private void setGroupChatMessage(IMGroupChatMessage groupChatMessage) {
        this.groupChatMessage = groupChatMessage;
    }

    private IMGroupChatMessage getGroupChatMessage() {
        return this.groupChatMessage;
    }

    @Override
    public final void onDeleted() {
    }

    @Override
    public final void fromJson(JSONObject jObj) throws JSONException {
        // Each key is optional, and a missing one leaves that field as it was. A null object
        // changes nothing.
        if (jObj != null) {
            if (jObj.has("mIsRecv")) {
                setReceived(jObj.getBoolean("mIsRecv"));
            }
            if (jObj.has("mFromCustomUserID")) {
                setFromCustomUserId(jObj.getString("mFromCustomUserID"));
            }
            if (jObj.has("mClientSendTime")) {
                setClientSendTime(jObj.getLong("mClientSendTime"));
            }
            if (jObj.has("mServerSendTime")) {
                setServerSendTime(jObj.getLong("mServerSendTime"));
            }
            if (jObj.has("mContent")) {
                setContent(jObj.getString("mContent"));
            }
            if (jObj.has("mMsgID")) {
                setMsgId(jObj.getLong("mMsgID"));
            }
            if (jObj.has("mTeamID")) {
                this.teamId = jObj.getLong("mTeamID");
            }
            if (jObj.has("mTeamMsgType")) {
                // The type is stored by name, so a name that no constant has makes valueOf throw
                // IllegalArgumentException, which is not a JSONException.
                this.msgType = MsgType.valueOf(jObj.getString("mTeamMsgType"));
            }
            if (jObj.has("showMsgTime")) {
                this.showMsgTime = jObj.getBoolean("showMsgTime");
            }
        }
    }

    @Override
    public final String[] getDirParts() {
        // All messages of one team for the current user share a directory, for example
        // root/ITM/<encoded uid>/<MD5 of "5">/ for team 5.
        return new String[]{"ITM", DTTool.getEncodedString(UserMgr.getInstance().getMyUid()), DTTool.getMD5String(this.teamId + "")};
    }

    @Override
    public final String[] getKeyParts() {
        return new String[]{"IMTeamMsg", UserMgr.getInstance().getMyUid() + "", this.teamId + ""};
    }

    @Override
    public final String getUniqueKey() {
        // Team 5 sent at client time 12345 gives "5_team_12345", and this key does not change when
        // the msgId arrives.
        return this.teamId + "_team_" + getClientSendTime();
    }

    @Override
    public final String toJson() throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put("mIsRecv", isReceived());
        jObj.put("mFromCustomUserID", getFromCustomUserId());
        jObj.put("mClientSendTime", getClientSendTime());
        jObj.put("mServerSendTime", getServerSendTime());
        jObj.put("mContent", getContent());
        jObj.put("mMsgID", getMsgId());
        jObj.put("mTeamID", this.teamId);
        jObj.put("mTeamMsgType", this.msgType.name());
        jObj.put("showMsgTime", this.showMsgTime);
        return jObj.toString();
    }

    @Override
    public final String getRecordKey() {
        // A received message without a msgId gets null. A sent one is keyed by its client send
        // time until its msgId is known, for example "12345" and then "S_88".
        if (isReceived()) {
            return getMsgId() == 0 ? null : "R_" + getMsgId();
        } else {
            if (getMsgId() != 0) {
                return "S_" + getMsgId();
            }
            return getClientSendTime() + "";
        }
    }

    @Override
    public final String getFileName() {
        // Mirrors getRecordKey but passes the numbers through DTTool.getEncodedString. A sent
        // message therefore moves to a differently named file once its msgId is set, and the file
        // under the client-time name is not removed here.
        if (isReceived()) {
            return getMsgId() == 0 ? null : "R_" + DTTool.getEncodedString(getMsgId());
        } else {
            if (getMsgId() != 0) {
                return "S_" + DTTool.getEncodedString(getMsgId());
            }
            return DTTool.getEncodedString(getClientSendTime());
        }
    }

    public final void setTeamId(long teamID) {
        this.teamId = teamID;
    }

    public final long getTeamId() {
        return this.teamId;
    }

    /**
     * Reuses the wrapper once it is built; otherwise only a Normal message gets a new
     * IMGroupChatMessage, and any other type returns null. A wrapper built while the type was
     * Normal is still returned after the type changes, with a warning logged.
     */
    public final IMGroupChatMessage initExtraData() {
        IMGroupChatMessage imGCM = null;
        if (this.groupChatMessage != null) {
            if (this.msgType != MsgType.Normal) {
                DTLog.w("mGroupChatMessage exist, mTeamMsgType != TeamMsgType.Normal," + "mTeamMsgType=" + this.msgType);
            }
            imGCM = this.groupChatMessage;
        } else if (this.msgType != MsgType.Normal) {
            DTLog.d("mTeamMsgType != TeamMsgType.Normal,mTeamMsgType=" + this.msgType);
        } else {
            this.groupChatMessage = new IMGroupChatMessage(this);
            imGCM = this.groupChatMessage;
        }
        return imGCM;
    }

    public final MsgType getMsgType() {
        return this.msgType;
    }

    public final int getSendStatus() {
        return this.sendStatus;
    }

    /**
     * Name under which changes of this message (send or download progress, status) are posted.
     * A sent message keeps the name of its send (team and client send time) after its msgId
     * arrives; a received one is named by its msgId.
     */
    public final String getNotificationKey() {
        if (isReceived()) {
            return "TeamMsgChanged:" + this.teamId + "_R_" + getMsgId();
        }
        return "TeamMsgChanged:" + getUniqueKey();
    }

    public final boolean isShowMsgTime() {
        return this.showMsgTime;
    }

    public final void setExtraData(JSONObject serverJsonObject) {
        try {
            DTLog.d("==IMTeamMsg init serverJsonObject=" + serverJsonObject);
            // The message is marked received first, so getRecordKey and getFileName give R_ names.
            setReceived(true);
            // A missing key throws a JSONException, which is logged below, and fields already set
            // keep their values.
            setServerSendTime(serverJsonObject.getLong("sendtime"));
            setContent(serverJsonObject.getString("msgcontent"));
            setMsgId(serverJsonObject.getLong("msgid"));
            // An unknown type code becomes Unit, which the receiver passes over.
            this.msgType = MsgType.fromCode(serverJsonObject.getInt("msgtype"));
            if (this.msgType == null) {
                this.msgType = MsgType.Unit;
            }
            this.teamId = serverJsonObject.getLong("toteamid");
            // A zero team id stops here and leaves the sender unset.
            if (this.teamId == 0) {
                DTLog.e("mTeamID == 0");
                return;
            }
            long fromUID = serverJsonObject.getLong("fromuid");
            if (fromUID == 0) {
                DTLog.e("fromUID == 0");
            } else {
                // The numeric sender id is turned into a custom user id, and sendStatus is reset
                // to 0 only when that id passes ParamJudge.
                setFromCustomUserId(UserMgr.getInstance().getCustomUserID(fromUID));
                if (ParamJudge.isCustomUserIDLegal(getFromCustomUserId())) {
                    this.sendStatus = 0;
                } else {
                    DTLog.e("!IMParamJudge.isCustomUserIDLegal(mFromCustomUserID)," + "mFromCustomUserID=" + getFromCustomUserId());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DTLog.e("serverJsonObject.get error! serverJsonObject=" + serverJsonObject);
        }
    }

    public final void setShowMsgTime(boolean showMsgTime) {
        this.showMsgTime = showMsgTime;
    }

}
