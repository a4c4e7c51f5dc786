/*
 * Collects distinct team ids through addUid and sends them all as one JSON array; ids must be
 * added before initSendJsonObject runs.
 */
package am.imsdk.cmd.team;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.t.DTLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Asks for the info of up to four teams, whose ids are added with addUid; the reply's
 * "teaminfolist" goes to recvListener.
 */
public final class TeamMembersRequest extends Command {
	private final ArrayList<Long> teamIds = new ArrayList<Long>();

	public TeamMembersRequest() {
		cmdType = CommandType.IM_CMD_TEAM_GET_INFO.getValue();
	}

	public void addUid(long teamId) {
		// contains compares boxed Long values with equals, so adding 7 twice keeps a single entry
		// and the array has no duplicates.
		if (!teamIds.contains(teamId)) {
			teamIds.add(teamId);
		}
	}

	@Override
	public void initSendJsonObject() throws JSONException {
		// With no ids the error is logged and "teamidlist" is left out of sendJson.
		if (teamIds.size() == 0) {
			DTLog.e("teamIds.size() == 0");
			return;
		}
		sendJson.put("teamidlist", new JSONArray(teamIds));
	}
}
