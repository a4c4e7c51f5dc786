/*
 * Sends an item id, a type and a page index, all 0 unless set, and onRecvData hands the whole
 * reply object to doneListener; with a null listener the reply is dropped.
 */
package am.imsdk.command.community;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks for one page of the comments of a community item; the reply goes to doneListener. */
public final class CommentCommand extends Command {
	public long communityId;
	public int ntype;
	public int index;
	/**
	 * The only consumer of the reply in this class; it must be set before the reply arrives.
	 */
	public RecvListener doneListener;

	public CommentCommand() {
		cmdType = CommandType.IM_CMD_COMMU_COMMENT.getValue();
	}

	@Override
	public void initSendJsonObject() throws JSONException {
		sendJson.put("communityid", communityId);
		sendJson.put("ntype", ntype);
		sendJson.put("index", index);
	}

	@Override
	public void onRecvData(JSONObject jsonObject) throws JSONException {
		if (doneListener != null) {
			doneListener.onRecvEnd(jsonObject);
		}
	}
}
