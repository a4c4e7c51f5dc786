/*
 * Holds one team's settings and admin list, building on BaseTeamInfo for the member uids, custom
 * user ids and owner uid. Data arrives in two forms: parseServerInfo reads the server's lowercase
 * keys for a team whose id is already set, while toJson and fromJson write and read the cached
 * form with m-prefixed keys. On disk each record is named by its encoded team id. The member
 * accessors forward to the inherited uid-list helpers.
 */
package am.imsdk.f.team;

import am.imsdk.media.BaseTeamInfo;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.util.SparseArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PrivateTeamInfo extends BaseTeamInfo {
	/**
	 * Team kinds carry the integer codes the server sends; the cached form stores the enum name
	 * instead.
	 */
	public enum TeamType {
		// 正常（默认）
		Default(0),
		// 群
		Group(1);

		/**
		 * Filled once from values() so that fromValue can look up a code without scanning the
		 * constants.
		 */
		private static final SparseArray<TeamType> m_intToTypeMap = new SparseArray<TeamType>();
		static {
			for (TeamType type : TeamType.values()) {
				m_intToTypeMap.put(type.value, type);
			}
		}

		private final int value;

		TeamType(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}

		public static TeamType fromValue(int value) {
			// An unknown code, such as 2, logs an error and returns null, and parseServerInfo
			// stores that null as the team type.
			TeamType type = m_intToTypeMap.get(Integer.valueOf(value));
			if (type == null) {
				DTLog.e("type == null");
			}

			return type;
		}
	}
	
	/** 群ID **/
	private long teamId;
	/** 群类型 **/
	private TeamType teamType = TeamType.Default;
	/** 群名称 **/
	private String teamName = "";
	/** 群创建人UID **/
	private long founderUid;
	/** 建群用户UID (mUID) **/
	private long uid;
	/** 群管理员UID **/
	private ArrayList<Long> adminUidList = new ArrayList<Long>();
	/** 群简介 */
	private String coreInfo = "";
	/** 群扩展信息 */
	private String exInfo = "";	
	/** 最大成员人数 **/
	private long maxCount;
	
	@Override
	public final void onDeleted() {

	}
	
	/**
	 * @return the teamId
	 */
	public final long getTeamId() {
		return teamId;
	}

	/**
	 * @param teamId the teamId to set
	 */
	public final void setTeamId(long teamId) {
		this.teamId = teamId;
	}

	/**
	 * @return the teamType
	 */
	public final TeamType getTeamType() {
		return teamType;
	}

	/**
	 * @param teamType the teamType to set
	 */
	public final void setTeamType(TeamType teamType) {
		this.teamType = teamType;
	}

	/**
	 * @return the teamName
	 */
	public final String getTeamName() {
		return teamName;
	}

	/**
	 * @param teamName the teamName to set
	 */
	public final void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	/**
	 * @return the founderUid
	 */
	private long getFounderUid() {
		return founderUid;
	}

	/**
	 * @param founderUid the founderUid to set
	 */
	public final void setFounderUid(long founderUid) {
		this.founderUid = founderUid;
	}

	/**
	 * @return the uid of the user who created the team here, 0 when it was not created here
	 */
	public final long getUid() {
		return uid;
	}

	/**
	 * @param creatorUid the uid of the user who created the team
	 */
	public final void setCreatorUID(long creatorUid) {
		this.uid = creatorUid;
	}

	/**
	 * A uid already listed is not added twice.
	 */
	public final void addAdminUID(long adminUid) {
		// contains compares boxed Longs by equality, so a second 5 matches an earlier 5 even when
		// they are different Long objects.
		if (!adminUidList.contains(adminUid)) {
			adminUidList.add(adminUid);
		}
	}

	public final boolean addMember(long memberUid) {
		return addUid(memberUid);
	}

	public final boolean removeMember(long memberUid) {
		return removeUid(memberUid);
	}

	public final ArrayList<Long> getMemberIds() {
		return getUidList();
	}

	/**
	 * @return the coreInfo
	 */
	private String getCoreInfo() {
		return coreInfo;
	}

	/**
	 * @param coreInfo the coreInfo to set
	 */
	public final void setCoreInfo(String coreInfo) {
		this.coreInfo = coreInfo;
	}

	/**
	 * @return the exInfo
	 */
	public final String getExInfo() {
		return exInfo;
	}

	/**
	 * @param exInfo the exInfo to set
	 */
	public final void setExInfo(String exInfo) {
		this.exInfo = exInfo;
	}

	/**
	 * @return the maxCount
	 */
	public final long getMaxCount() {
		return maxCount;
	}

	/**
	 * @param maxCount the maxCount to set
	 */
	public final void setMaxCount(long maxCount) {
		this.maxCount = maxCount;
	}

	@Override
	public final String[] getDirParts() {
		String[] parts = { "IPTI" };
		return parts;
	}

	@Override
	public final String[] getKeyParts() {
		String[] parts = { "IMPrivateTeamInfo" };
		return parts;
	}

	@Override
	public final String getRecordKey() {
		return String.valueOf(teamId);
	}
	
	@Override
	public final String getFileName() {
		return DTTool.getEncodedString(teamId);
	}

	@Override
	public final void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return;
		}

		if (jsonObject.has("mTeamID")) {
			teamId = jsonObject.getLong("mTeamID");
		}
		if (jsonObject.has("mTeamType")) {
			// The type is read back by enum name, matching toJson; a name other than Default or
			// Group makes valueOf throw IllegalArgumentException.
			teamType = TeamType.valueOf(jsonObject.getString("mTeamType"));
		}
		if (jsonObject.has("mTeamName")) {
			teamName = jsonObject.getString("mTeamName");
		}
		if (jsonObject.has("mFounderUID")) {
			founderUid = jsonObject.getLong("mFounderUID");
		}
		if (jsonObject.has("mOwnerUID")) {
			ownerUid = jsonObject.getLong("mOwnerUID");
		}
		if (jsonObject.has("mCoreInfo")) {
			coreInfo = jsonObject.getString("mCoreInfo");
		}
		if (jsonObject.has("mExInfo")) {
			exInfo = jsonObject.getString("mExInfo");
		}
		if (jsonObject.has("mMaxCount")) {
			maxCount = jsonObject.getLong("mMaxCount");
		}
		if (jsonObject.has("mUID")) {
			uid = jsonObject.getLong("mUID");
		}
		// The member and custom id lists are replaced only by a non-empty array, so a saved empty
		// list leaves the current entries in place, whereas the admin list below is always cleared
		// first.
		if (jsonObject.has("mUIDsList")) {
			JSONArray jArray = jsonObject.getJSONArray("mUIDsList");
			if ((jArray != null) && (jArray.length() > 0)) {
				uidList.clear();
				for (int i = 0; i < jArray.length(); ++i) {
					uidList.add(jArray.getLong(i));
				}
			}
		}
		if (jsonObject.has("mAdminUIDsList")) {
			JSONArray jArray = jsonObject.getJSONArray("mAdminUIDsList");
			adminUidList.clear();
			for (int i = 0; i < jArray.length(); ++i) {
				adminUidList.add(jArray.getLong(i));
			}
		}
		if (jsonObject.has("mCustomUserIDsList")) {
			JSONArray jArray = jsonObject.getJSONArray("mCustomUserIDsList");
			if ((jArray != null) && (jArray.length() > 0)) {
				customUserIdList.clear();
				for (int i = 0; i < jArray.length(); ++i) {
					customUserIdList.add(jArray.getString(i));
				}
			}
		}
	}

	@Override
	public final String toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("mTeamID", teamId);
		jsonObject.put("mTeamType", teamType.name());
		jsonObject.put("mTeamName", teamName);
		jsonObject.put("mFounderUID", founderUid);
		jsonObject.put("mOwnerUID", ownerUid);
		jsonObject.put("mCoreInfo", coreInfo);
		jsonObject.put("mExInfo", exInfo);
		jsonObject.put("mMaxCount", maxCount);
		jsonObject.put("mUID", uid);
		// Lists are written as JSON arrays in list order, which fromJson reproduces when
		// reloading.
		jsonObject.put("mUIDsList", new JSONArray(uidList));
		jsonObject.put("mAdminUIDsList", new JSONArray(adminUidList));
		jsonObject.put("mCustomUserIDsList", new JSONArray(customUserIdList));
		
		return jsonObject.toString();
	}

	/**
	 * Applies a server reply only when this team's id is already set and the reply's teamid
	 * matches it; otherwise nothing changes, e.g. teamId 42 with teamid 43 logs and returns.
	 * teamtype, teamname, uid and maxcount are read with getters that throw JSONException when
	 * missing, while coreinfo and exinfo are optional.
	 */
	public final void parseServerInfo(JSONObject jsonObject) throws JSONException {
		// 校验teamID
		if (teamId == 0) {
			DTLog.e("mTeamID == 0");
			return;
		} else {
			long teamID = jsonObject.getLong("teamid");
			if (teamID == 0) {
				DTLog.e("teamID == 0");
				return;
			}
			
			if (teamID != teamId) {
				DTLog.e("teamID != mTeamID");
				return;
			}
		}

		//  设置teamType
		teamType = TeamType.fromValue(jsonObject.getInt("teamtype"));
	
		// 设置teamName
		teamName = jsonObject.getString("teamname");
		
		// 设置mFounderUID
		founderUid = jsonObject.getLong("uid");
		// Returning here leaves type, name and founder already updated from the reply, but owner,
		// core info, extra info and max count as they were.
		if (founderUid == 0) {
			DTLog.e("mFounderUID == 0");
			return;
		}

		// 设置mOwnerUID
		ownerUid = founderUid;
		
		// 设置mCoreInfo
		if (jsonObject.has("coreinfo")) {
			String encodedCoreInfo = jsonObject.getString("coreinfo");
			if (encodedCoreInfo.length() > 0) {
				// The server sends core info Base64-encoded and it is stored decoded; an empty
				// value clears it.
				coreInfo = DTTool.getBase64DecodedString(encodedCoreInfo);
			} else {
				coreInfo = "";
			}
		}
		
		// 设置mExInfo
		if (jsonObject.has("exinfo")) {
			String exInfoValue = jsonObject.getString("exinfo");
			// Unlike core info, an empty exinfo keeps the previous value rather than clearing it.
			if (exInfoValue.length() > 0) {
				exInfo = exInfoValue;
			}
		}
		
		// 设置mMaxCount
		maxCount = jsonObject.getLong("maxcount");
		// A zero max count is logged but still stored.
		if (maxCount == 0) {
			DTLog.e("mMaxCount == 0"); 
		}
	}

}
