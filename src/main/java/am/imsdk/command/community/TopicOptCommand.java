/*
 * Sends a time, a uid and a token as they stand and onRecvData gives the raw reply to
 * doneListener; nothing is checked, so unset longs go out as 0 and a null token drops the "token"
 * key.
 */
package am.imsdk.command.community;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks for what was done to a user's topics since a time; the reply goes to doneListener. */
public final class TopicOptCommand extends Command {
	/**
	 * Sent as given; no unit conversion happens here.
	 */
	public long time;
	public long uid;
	public String token;
	public RecvListener doneListener;

	public TopicOptCommand() {
		cmdType = CommandType.IM_CMD_COMMU_TOPIC_OPT.getValue();
	}

	@Override
	public void initSendJsonObject() throws JSONException {
		sendJson.put("time", time);
		sendJson.put("uid", uid);
		sendJson.put("token", token);
	}

	@Override
	public void onRecvData(JSONObject jsonObject) throws JSONException {
		if (doneListener != null) {
			doneListener.onRecvEnd(jsonObject);
		}
	}
}
