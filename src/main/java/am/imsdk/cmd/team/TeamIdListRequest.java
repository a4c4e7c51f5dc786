/*
 * Builds a query carrying one uid; when uid is still 0, the long field's default,
 * initSendJsonObject logs an error and returns, so sendJson gets no "uid" key.
 */
package am.imsdk.cmd.team;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.t.DTLog;

import org.json.JSONException;

/** Asks for the ids of the teams a user is in; the reply's "teamidlist" goes to recvListener. */
public final class TeamIdListRequest extends Command {
	public long uid;

	public TeamIdListRequest() {
		cmdType = CommandType.IM_CMD_TEAM_GET_ALL.getValue();
	}

	@Override
	public void initSendJsonObject() throws JSONException {
		if (uid == 0) {
			DTLog.e("uid == 0");
			return;
		}
		sendJson.put("uid", uid);
	}
}
