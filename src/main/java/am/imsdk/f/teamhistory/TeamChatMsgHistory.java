/*
 * Holds one team's chat-message key history for the current user: the uid comes from UserMgr at
 * construction, and the team id must be set before loading, because the directory and key use
 * both.
 */
package am.imsdk.f.teamhistory;

import am.imsdk.user.UserMgr;
import am.imsdk.t.DTTool;

public final class TeamChatMsgHistory extends TeamHistory {
	public TeamChatMsgHistory() {
		super();
		
		setUid(UserMgr.getInstance().getMyUid());
	}
	
	@Override
	public String[] getDirParts() {
		return new String[] { "ITM", DTTool.getEncodedString(getUid()), DTTool.getEncodedString(getTeamId()) };
	}
	
	@Override
	public String[] getKeyParts() {
		return new String[] { "IMTeamMsg", getUid() + "", getTeamId() + "" };
	}
	
	@Override
	public String getFileName() {
		return "ITCMH";
	}
	
	@Override
	public String getRecordKey() {
		return "IMTeamChatMsgHistory";
	}
}
