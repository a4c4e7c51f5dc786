/*
 * Sends uid, ntype and topicId, all 0 unless set, without any checks, and onRecvData forwards the
 * raw reply object to doneListener when one is set.
 */
package am.imsdk.command.community;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks for a user's community info about a topic; the reply goes to doneListener. */
public final class UserInfoCommand extends Command {
	public long uid;
	public int ntype;
	public int topicId;
	/**
	 * Set before the reply arrives, or the reply is discarded.
	 */
	public RecvListener doneListener;

	public UserInfoCommand() {
		cmdType = CommandType.IM_CMD_COMMU_GET_USER_INFO.getValue();
	}

	@Override
	public void initSendJsonObject() throws JSONException {
		sendJson.put("uid", uid);
		sendJson.put("ntype", ntype);
		sendJson.put("topicid", topicId);
	}

	@Override
	public void onRecvData(JSONObject jsonObject) throws JSONException {
		if (doneListener != null) {
			doneListener.onRecvEnd(jsonObject);
		}
	}
}
