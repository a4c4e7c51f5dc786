/*
 * Holds one team's custom-message key history for the current user: it stores under the same
 * directory and key scheme as the chat history but uses a different file name and record key.
 */
package am.imsdk.f.teamhistory;

import am.imsdk.user.UserMgr;
import am.imsdk.t.DTTool;

public final class TeamCustomMsgHistory extends TeamHistory {
	public TeamCustomMsgHistory() {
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
		return "ITCUMH";
	}
	
	@Override
	public String getRecordKey() {
		return "IMTeamCustomMsgHistory";
	}
}
