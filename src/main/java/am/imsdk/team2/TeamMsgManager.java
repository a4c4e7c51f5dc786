/*
 * Caches TeamMsg objects for the current user in three maps inherited from MessageCache. Messages
 * being sent are keyed by client send time, and sent and received messages by team id and msgId
 * joined by "_", for example "5_88". A sent message starts in createSendMsg, moves to the sent map
 * through saveSentMsg once it has a msgId, and is found there later by loadMsg. Received messages
 * enter through parseTeamMsg from a server push or through createRecvMsg from disk. Every entry
 * point first requires the stored uid to be nonzero and equal to UserMgr's current uid; otherwise
 * it logs and does nothing.
 */
package am.imsdk.team2;

import am.imsdk.message.base.MessageCache;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import org.json.JSONException;
import org.json.JSONObject;

public final class TeamMsgManager extends MessageCache {
    private static volatile TeamMsgManager instance;

    /**
     * Uses double-checked locking, and the volatile field makes a fully built instance visible to
     * other threads.
     */
    public static TeamMsgManager getInstance() {
        if (instance == null) {
            synchronized (TeamMsgManager.class) {
                if (instance == null) {
                    instance = new TeamMsgManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the instance unconditionally, so the next getInstance returns the new one, while
     * callers still holding the old instance keep using it.
     */
    public static void resetInstance() {
        synchronized (TeamMsgManager.class) {
            instance = new TeamMsgManager();
        }
    }

    public final TeamMsg createSendMsg(long teamId, long cTime) {
        String key;
        TeamMsg msg;
        if (this.uid == 0) {
            DTLog.e("mUID == 0");
            return null;
        } else if (this.uid != UserMgr.getInstance().getMyUid()) {
            DTLog.e("mUID != IMUsersMgr.getInstance().getMySelfUID()," + "mUID=" + this.uid + " IMUsersMgr.getInstance().getMySelfUID()=" + UserMgr.getInstance().getMyUid());
            return null;
        } else if (teamId == 0) {
            DTLog.e("teamID == 0");
            return null;
        } else {
            // The key is the client send time alone, so cTime 12345 gives "12345" and teamId plays
            // no part in the lookup.
            key = cTime + "";
            msg = (TeamMsg) this.sendingMessages.get(key);
            if (msg == null) {
                TeamMsg teamMsg = new TeamMsg();
                teamMsg.setFromCustomUserId(IMMyself.getCustomUserID());
                teamMsg.setTeamId(teamId);
                teamMsg.setClientSendTime(cTime);
                // Team id and client send time are set first because they give the directory and
                // the file name. If a file exists its saved fields are read in; otherwise the new
                // message is cached and returned anyway.
                teamMsg.loadFromFile();
                this.sendingMessages.put(key, teamMsg);
                msg = teamMsg;
            }
            return msg;
        }
    }

    public final void saveSentMsg(TeamMsg teamMsg) {
        if (this.uid == 0) {
            DTLog.e("mUID == 0");
        } else if (this.uid != UserMgr.getInstance().getMyUid()) {
            DTLog.e("mUID != IMUsersMgr.getInstance().getMySelfUID(), mUID=" + this.uid + " IMUsersMgr.getInstance().getMySelfUID()=" + UserMgr.getInstance().getMyUid());
        } else if (teamMsg == null) {
            DTLog.e("teamMsg == null");
        } else if (teamMsg.isReceived()) {
            DTLog.e("teamMsg.mIsRecv");
        } else if (teamMsg.getClientSendTime() == 0) {
            DTLog.e("teamMsg.mClientSendTime == 0");
        } else if (teamMsg.getMsgId() == 0) {
            DTLog.e("teamMsg.mMsgID == 0");
        } else if (teamMsg.getTeamId() == 0) {
            DTLog.e("teamMsg.mTeamID == 0");
        } else {
            // The message is only cached here, not written to disk. The sending entry is set to
            // null, so a later createSendMsg for that client time builds a new message.
            String keySent = teamMsg.getClientSendTime() + "";
            String key = teamMsg.getTeamId() + "_" + teamMsg.getMsgId();
            this.sentMessages.put(key, teamMsg);
            this.sendingMessages.put(keySent, null);
        }
    }

    public final TeamMsg parseTeamMsg(JSONObject jsonObject) {
        long teamID;
        long msgID;
        if (this.uid == 0) {
            DTLog.e("mUID == 0");
            return null;
        } else if (this.uid != UserMgr.getInstance().getMyUid()) {
            DTLog.e("mUID != IMUsersMgr.getInstance().getMySelfUID()," + "mUID=" + this.uid + " IMUsersMgr.getInstance().getMySelfUID()=" + UserMgr.getInstance().getMyUid());
            return null;
        } else if (jsonObject == null) {
            DTLog.e("jsonObject == null");
            return null;
        } else if (!(jsonObject instanceof JSONObject)) {
            DTLog.e("!(jsonObject instanceof JSONObject)");
            return null;
        } else {
            try {
                teamID = jsonObject.getLong("toteamid");
                msgID = jsonObject.getLong("msgid");
            } catch (JSONException e) {
                e.printStackTrace();
                DTLog.e("jsonObject.get JSONException, jsonObject=" + jsonObject);
                return null;
            }
            if (teamID == 0) {
                DTLog.e("teamID == 0");
                return null;
            } else if (msgID == 0) {
                DTLog.e("msgID == 0");
                return null;
            } else {
                String key = teamID + "_" + msgID;
                // A message already cached under the key is returned as it is, and the JSON is not
                // applied again.
                TeamMsg teamMsg = (TeamMsg) this.receivedMessages.get(key);
                if (teamMsg == null) {
                    teamMsg = new TeamMsg();
                    // setExtraData only logs its failures, so a partly filled message can still be
                    // cached.
                    teamMsg.setExtraData(jsonObject);
                    this.receivedMessages.put(key, teamMsg);
                }
                return teamMsg;
            }
        }
    }

    public final TeamMsg loadMsg(long teamId, long msgId) {
        if (this.uid == 0) {
            DTLog.e("mUID == 0");
            return null;
        } else if (this.uid != UserMgr.getInstance().getMyUid()) {
            DTLog.e("mUID != IMUsersMgr.getInstance().getMySelfUID()");
            return null;
        } else if (teamId == 0) {
            DTLog.e("teamID == 0");
            return null;
        } else if (msgId == 0) {
            DTLog.e("msgID == 0");
            return null;
        } else {
            String key = teamId + "_" + msgId;
            // Looks only in the sent map. On a miss it builds a message with the user's own custom
            // user id, reads its file (named from the msgId) and caches it whether or not the file
            // existed.
            TeamMsg teamMsg = (TeamMsg) this.sentMessages.get(key);
            if (teamMsg == null) {
                teamMsg = new TeamMsg();
                teamMsg.setFromCustomUserId(IMMyself.getCustomUserID());
                teamMsg.setTeamId(teamId);
                teamMsg.setMsgId(msgId);
                teamMsg.loadFromFile();
                this.sentMessages.put(key, teamMsg);
            }
            return teamMsg;
        }
    }

    public final TeamMsg createRecvMsg(long teamId, long msgId) {
        if (this.uid == 0) {
            DTLog.e("mUID == 0");
            return null;
        } else if (this.uid != UserMgr.getInstance().getMyUid()) {
            DTLog.e("mUID != IMUsersMgr.getInstance().getMySelfUID() mUID=" + this.uid + " IMUsersMgr.getInstance().getMySelfUID()=" + UserMgr.getInstance().getMyUid());
            return null;
        } else if (teamId == 0) {
            DTLog.e("teamID == 0");
            return null;
        } else if (msgId == 0) {
            DTLog.e("msgID == 0");
            return null;
        } else {
            String key = teamId + "_" + msgId;
            TeamMsg teamMsg = (TeamMsg) this.receivedMessages.get(key);
            if (teamMsg == null) {
                teamMsg = new TeamMsg();
                teamMsg.setTeamId(teamId);
                teamMsg.setMsgId(msgId);
                // The message is marked received before loading, so the R_ file name is used.
                teamMsg.setReceived(true);
                teamMsg.loadFromFile();
                this.receivedMessages.put(key, teamMsg);
            }
            return teamMsg;
        }
    }
}
