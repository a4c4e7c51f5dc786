/*
 * Sends uid and ntype, both 0 unless set, and onRecvData passes the raw reply object to
 * doneListener; when no listener is set the reply is ignored.
 */
package am.imsdk.command.community;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks for a user's topics; the reply goes to doneListener. */
public final class FetchTopicsCommand extends Command {
	public long uid;
	public int ntype;
	public RecvListener doneListener;

	public FetchTopicsCommand() {
		cmdType = CommandType.IM_CMD_COMMU_GET_TOPICS.getValue();
	}

	@Override
	public void initSendJsonObject() throws JSONException {
		sendJson.put("uid", uid);
		sendJson.put("ntype", ntype);
	}

	@Override
	public void onRecvData(JSONObject jsonObject) throws JSONException {
		if (doneListener != null) {
			doneListener.onRecvEnd(jsonObject);
		}
	}
}
