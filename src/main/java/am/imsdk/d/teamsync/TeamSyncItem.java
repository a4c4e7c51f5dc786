/*
 * Holds the fields of one synced team, filled through setters and read back through getters. The
 * reply's "uid" is stored once and returned by both getFounderUid and getOwnerUid, and the member
 * uids are held separately in uidList.
 */
package am.imsdk.d.teamsync;

import java.util.ArrayList;

/**
 * One team as the server describes it in a "teaminfolist" entry, plus its member uids. The
 * entry's "uid" is the team's founder, who is also taken as its owner.
 */
public final class TeamSyncItem {
	/**
	 * A single value backs both the founder and the owner getters. Setting it changes both.
	 */
	private long uid;
	private long teamId;
	/**
	 * The string fields and uidList start out non-null, so their getters return null only if a
	 * setter was given null.
	 */
	private String teamName = "";
	private int teamType;
	private int maxCount;
	private int recvPushMsg;
	private String coreInfo = "";
	private String exInfo = "";
	/**
	 * setUidList replaces the whole list object instead of copying into it, so the caller's list
	 * becomes the item's own list. getUidList returns that same list, not a copy.
	 */
	private ArrayList<Long> uidList = new ArrayList<Long>();

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getFounderUid() {
		return uid;
	}

	public long getOwnerUid() {
		return uid;
	}

	public long getTeamId() {
		return teamId;
	}

	public void setTeamId(long teamId) {
		this.teamId = teamId;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	/** The value of PrivateTeamInfo.TeamType. */
	public int getTeamType() {
		return teamType;
	}

	public void setTeamType(int teamType) {
		this.teamType = teamType;
	}

	/**
	 * The count is stored as an int and widened to long on the way out.
	 */
	public long getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public void setRecvPushMsg(int recvPushMsg) {
		this.recvPushMsg = recvPushMsg;
	}

	public String getCoreInfo() {
		return coreInfo;
	}

	public void setCoreInfo(String coreInfo) {
		this.coreInfo = coreInfo;
	}

	public String getExInfo() {
		return exInfo;
	}

	public void setExInfo(String exInfo) {
		this.exInfo = exInfo;
	}

	public ArrayList<Long> getUidList() {
		return uidList;
	}

	public void setUidList(ArrayList<Long> uidList) {
		this.uidList = uidList;
	}
}
