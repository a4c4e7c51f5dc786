/*
 * Caches team data by team id in one process-wide instance: PrivateTeamInfo records loaded from
 * their files on first request, and IMGroupInfo objects created on first request. Each cache keeps
 * the first object made for an id for the life of the instance.
 */
package am.imsdk.f.team;

import am.imsdk.t.DTLog;

import imsdk.data.group.IMGroupInfo;

import java.util.HashMap;

public final class TeamManager {
	private static volatile TeamManager instance;
	/** 当前群ID */
	private long currentTeamId;
	/** ID => 相关群信息 */
	private HashMap<Long, PrivateTeamInfo> teamsById = new HashMap<Long, PrivateTeamInfo>();
	/** ID => 群信息 */
	private HashMap<Long, IMGroupInfo> groupInfosById = new HashMap<Long, IMGroupInfo>();
	
	private TeamManager() {

	}

	/**
	 * 获取群管理单例
	 * @return 群管理单例
	 */
	public static TeamManager getInstance() {
		if (instance == null) {
			synchronized (TeamManager.class) {
				if (instance == null) {
					instance = new TeamManager();
				}
			}
		}

        return instance;
	}
	
	/**
	 * 获取当前群ID
	 * @return 当前群ID
	 */
	public final long getCurrentTeamId() {
		return currentTeamId;
	}
	
	/**
	 * 根据群ID获取或创建关联群信息
	 * @param teamId 群ID
	 * @return 关联群信息
	 */
	public final PrivateTeamInfo getOrCreateTeamInfo(long teamId) {
		// The id is not checked here, so 0 is loaded and cached like any other id.
		PrivateTeamInfo info = teamsById.get(teamId);
		if (info == null) {
			info = new PrivateTeamInfo();
			info.setTeamId(teamId);
			info.loadFromFile();
			teamsById.put(teamId, info);
		}
		
		return info;
	}
	
	/**
	 * 根据群ID获取群信息
	 * @param teamId 群ID
	 * @return 群信息
	 */
	public final IMGroupInfo getGroupInfo(long teamId) {
		if (teamId == 0) {
			DTLog.e("teamID == 0");
			return null;
		}
		
		IMGroupInfo info = groupInfosById.get(teamId);
		
		// currentTeamId is nonzero only while the IMGroupInfo constructor runs, so code called
		// during that construction can read the id through getCurrentTeamId; at any other time it
		// reads 0.
		if (info == null) {
			// 仅在创建IMGroupInfo期间设置当前群ID
			currentTeamId = teamId;
			info = new IMGroupInfo();
			currentTeamId = 0;
			groupInfosById.put(teamId, info);
		}
		
		return info;
	}
}
