/*
 * Builds a list query whose only payload is the numeric code of listType; the field defaults to
 * the friends list, so a blacklist query must change it before initSendJsonObject runs.
 */
package am.imsdk.cmd.team;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.team.FriendAddCmd;

import org.json.JSONException;

/**
 * Asks for the caller's friends list or blacklist, the lists FriendAddCmd and FriendDeleteCmd
 * change; the reply's "uidlist" goes to recvListener.
 */
public final class FriendListCmd extends Command {
	public FriendAddCmd.ListType listType = FriendAddCmd.ListType.Friends;

	public FriendListCmd() {
		cmdType = CommandType.IM_CMD_TEAM_GET_WB_MEMBERS.getValue();
	}

	@Override
	public void initSendJsonObject() throws JSONException {
		sendJson.put("type", listType.getCode());
	}
}
