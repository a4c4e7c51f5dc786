/*
 * Keeps a team's members as two parallel lists, uidList and customUserIdList, where the entries at
 * the same index describe the same user. The mutators check that the two sizes still match and, if
 * they do not, clear both lists and return false. UIDs are turned into custom user IDs through
 * UserMgr, and insertCustomUserId also asks CustomerServiceMgr and ServiceNumberManager. Changing
 * the owner drops all members, and removing by custom user ID saves the recent contacts and posts
 * their change event.
 */
package am.imsdk.media;

import am.imsdk.customerservice.CustomerServiceMgr;
import am.imsdk.filecache.CachedRecord;
import am.imsdk.history.PrivateRecentContacts;
import am.imsdk.f.servicenumber.ServiceNumberManager;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import java.util.ArrayList;

public abstract class BaseTeamInfo extends CachedRecord{
	
	/**
	 * setOwnerUid clears both member lists whenever this value changes.
	 */
	protected long ownerUid;
	
	/**
	 * Index-aligned with customUserIdList: entry i of each list is the same member, so every add
	 * or remove must touch both lists.
	 */
	protected ArrayList<Long> uidList;
	protected ArrayList<String> customUserIdList;
	
	public BaseTeamInfo() {
		uidList = new ArrayList<Long>();
		customUserIdList = new ArrayList<String>();
	}
	
	/**
	 * Returns 0 when the lists are out of step or the index is past the end. Callers must pass
	 * index >= 0, because a negative index passes both checks and goes on to ArrayList.get, which
	 * throws.
	 */
	private long uidAt(
			int index
			) {
		
		if (customUserIdList.size() != uidList.size()) {
			DTLog.w("mCustomUserIDsList.size() != mUIDsList.size()");
			return 0;
		}
		
		if (index >= customUserIdList.size()) {
			DTLog.w("index >= mCustomUserIDsList.size()");
			return 0;
		}
		
		return uidList.get(index);

	}
	
	private boolean containsUid(
			long uid
			) {
		

		if (uid == 0) {
			DTLog.w("uid == 0");
			return false;
		}
		
		return uidList.contains(uid);

	}

	/**
	 * Appends a member named by custom user ID. It refuses the member when its UID or its name is
	 * already present, so neither list gains a duplicate.
	 */
	private boolean addCustomUserId(
			String customUserID
			) {

		if (!ParamJudge.isCustomUserIDLegal(customUserID)) {
			DTLog.w("!IMParamJudge.isCustomUserIDLegal(customUserID)");
			return false;
		}
		long uid = UserMgr.getInstance().getUidByCustomUserID(customUserID);

		if (customUserID.length() == 0) {
			DTLog.w("customUserID.length() == 0");
			return false;
		}

		if (uidList.size() != customUserIdList.size()) {
			uidList.clear();
			customUserIdList.clear();
			DTLog.w("add(String customUserID) mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}

		// A known UID is never added twice. The warning fires when the UID is there but the name
		// is not, which means the pair is mismatched.
		if (uidList.contains(uid)) {
			if (!customUserIdList.contains(customUserID)) {
				DTLog.w("!mCustomUserIDsList.contains(customUserID) , customUserID=" + customUserID);
			}
			return false;
		}
		else {
			if (customUserIdList.contains(customUserID)) {
				DTLog.w("mCustomUserIDsList.contains(customUserID) , customUserID=" + customUserID);
				return false;
			}
			DTLog.d("IMBaseUsersMgr add(String customUserID) uid=" + uid + " customUserID=" + customUserID);
			uidList.add(uid);
			customUserIdList.add(String.valueOf(customUserID));
			return true;
		}

	}
	
	/**
	 * Returns an empty string, not null, when the lists are out of step or the index is past the
	 * end.
	 */
	public final String getCustomUserIdAt(
			int index
			) {
		
		if (customUserIdList.size() != uidList.size()) {
			DTLog.w("mCustomUserIDsList.size() != mUIDsList.size()");
			return "";
		}
		
		if (index >= customUserIdList.size()){
			DTLog.w("index >= mCustomUserIDsList.size()");
			return "";
		}

		return customUserIdList.get(index);

	}
	
	/**
	 * True only when entries were actually removed: empty lists give false, and mismatched lists
	 * are emptied but still give false.
	 */
	public final boolean clear() {
		
		if (uidList.size() != customUserIdList.size()) {
			uidList.clear();
			customUserIdList.clear();
			DTLog.w("clear()2 mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}

		if (uidList.size() == 0) {
			return false;
		}

		DTLog.d("IMBaseUsersMgr clear()");
		uidList.clear();
		customUserIdList.clear();
		
		return true;

	}

	/**
	 * Looks up the custom user ID for the UID in UserMgr and appends the pair at the end. A zero
	 * UID, a missing or empty name, or an existing UID or name gives false and leaves the lists
	 * unchanged.
	 */
	public final boolean addUid(
			long uid
			) {

		if (uid == 0) {
			DTLog.w("uid == 0");
			return false;
		}

		String customUserID = UserMgr.getInstance().getCustomUserID(uid);

		if ((customUserID == null) || (customUserID.length() == 0)) {
			DTLog.w("customUserID.length() == 0");
			return false;
		}

		if (uidList.size() != customUserIdList.size()) {
			uidList.clear();
			customUserIdList.clear();
			DTLog.w("add(long uid) mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}
		
		if (uidList.contains(uid)) {
			if (!customUserIdList.contains(customUserID)) {
				DTLog.w("!mCustomUserIDsList.contains(customUserID)");
			}
			return false;
		}
		else {
			if (customUserIdList.contains(customUserID)) {
				DTLog.w("mCustomUserIDsList.contains(customUserID)");
				return false;
			}
			DTLog.d("IMBaseUsersMgr add(long uid) uid=" + uid + " customUserID=" + customUserID);
			uidList.add(uid);
			customUserIdList.add(String.valueOf(customUserID));
			return true;
		}

	}
	
	/**
	 * Puts the member at index 0 of both lists. A member that is already present is moved there,
	 * and a new one is inserted there, so with members [a, b, c] inserting c gives [c, a, b].
	 */
	public boolean insertCustomUserId(
			String customUserID
			) {


		boolean isLegal = ParamJudge.isCustomUserIDLegal(customUserID);
		if (!isLegal){
			DTLog.w("!IMParamJudge.isCustomUserIDLegal(customUserID),customUserID=" + customUserID);
			return false;
		}
		
		if (customUserIdList.contains(customUserID)) {

			// The UID is looked up in CustomerServiceMgr, then ServiceNumberManager, then UserMgr,
			// and each later lookup runs only while the UID is still 0.
			long uid = CustomerServiceMgr.getInstance().getUID(customUserID);

			if (uid == 0) {
				uid = ServiceNumberManager.getInstance().getUid(customUserID);
			}

			if (uid == 0) {
				uid = UserMgr.getInstance().getUidByCustomUserID(customUserID);
			}
			
			// The name is present, but the UID that was found is not in uidList, so moving only
			// the name would break the pairing; nothing changes.
			if (!uidList.contains(uid)) {
				DTLog.w("!mUIDsList.contains(uid), uid=" + uid);
				return false;
			}
			else {
				DTLog.d("IMBaseUsersMgr insert(String customUserID) uid=" + uid + " customUserID=" + customUserID);
				customUserIdList.remove(String.valueOf(customUserID));
				customUserIdList.add(0, String.valueOf(customUserID));
				// uid is a primitive long, which cannot narrow to int, so this call resolves to
				// remove(Object) and removes by value, not by index.
				uidList.remove(uid);
				uidList.add(0, uid);
				return true;
			}
		}
		
		else {
			
			long uid =0;

			uid = CustomerServiceMgr.getInstance().getUID(customUserID);

			if (uid == 0) {
				uid = ServiceNumberManager.getInstance().getUid(customUserID);
			}

			if (uid == 0) {
				uid = UserMgr.getInstance().getUidByCustomUserID(customUserID);
			}

			// A new name whose UID is already listed belongs to another entry, so it is refused
			// rather than paired twice.
			if (uidList.contains(uid)) {
				DTLog.w("mUIDsList.contains(uid), uid=" + uid);
				return false;
			}
			else {
				// 0 means none of the three managers knew the name.
				if (uid == 0){
					DTLog.w("uid == 0");
					return false;
				}
	
				DTLog.d("IMBaseUsersMgr insert(String customUserID) uid=" + uid + " customUserID=" + customUserID);
				customUserIdList.add(0, String.valueOf(customUserID));
				uidList.add(0, uid);
				return true;
			}
		}


	}


	/**
	 * Appends each UID that is not yet present and skips pairs that are already listed. The first
	 * UID with an empty name or a one-sided match stops the loop with false, but entries added
	 * earlier in the same call stay in place.
	 */
	public final boolean addUidList(
			ArrayList<Long> aryUIDs
			) {

		int i = aryUIDs.size();
		if (i == 0) {
			return false;
		}

		if (uidList.size() != customUserIdList.size()) {
			uidList.clear();
			customUserIdList.clear();
			DTLog.w("add(ArrayList<Long> aryUIDs) mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}

		// true only when at least one uid was added
		boolean isAdded = false;

		for (long uid : aryUIDs) {
			String customUserID = UserMgr.getInstance().getCustomUserID(uid);
			if (customUserID.length() == 0) {
				DTLog.w("customUserID.length() == 0");
				return false;
			}

			if (uidList.contains(uid)) {
				if (!customUserIdList.contains(customUserID)) {
					DTLog.w("!mCustomUserIDsList.contains(customUserID) , customUserID=" + customUserID);
					return false;
				}
			}
			else {
				if (customUserIdList.contains(customUserID)) {
					DTLog.w("mCustomUserIDsList.contains(customUserID), customUserID=" + customUserID);
					return false;
				}
				DTLog.d("IMBaseUsersMgr add(ArrayList<Long> aryUIDs) uid=" + uid + " customUserID=" + customUserID);
				uidList.add(uid);
				customUserIdList.add(String.valueOf(customUserID));
				isAdded = true;
			}
		}

		return isAdded;

	}

	/**
	 * Removes one member from both lists by UID. Unlike removeCustomUserId, it does not save the
	 * recent contacts or post their change event.
	 */
	public final boolean removeUid(
			long uid
			) {

		if (uidList.size() != customUserIdList.size()) {
			uidList.clear();
			customUserIdList.clear();
			DTLog.w("remove(long uid) mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}
		
		if (uid == 0) {
			DTLog.w("uid == 0");
			return false;
		}

		String customUserID = UserMgr.getInstance().getCustomUserID(uid);

		if (customUserID.length() == 0) {
			DTLog.w("customUserID.length() == 0");
			return false;
		}

		if (!uidList.contains(uid)) {
			if (customUserIdList.contains(customUserID)) {
				DTLog.w("mCustomUserIDsList.contains(customUserID) , customUserID=" + customUserID);
			}
			return false;
		}
		else {
			if (!customUserIdList.contains(customUserID)) {
				DTLog.w("!mCustomUserIDsList.contains(customUserID) , customUserID=" + customUserID);
				return false;
			}
			
			// Removes by value (the remove(Object) overload), as in insertCustomUserId.
			uidList.remove(uid);
			customUserIdList.remove(String.valueOf(customUserID));
			
		}
		
		// Checks again after the two removals and empties both lists if they have fallen out of
		// step.
		if (uidList.size() != customUserIdList.size()) {
			uidList.clear();
			customUserIdList.clear();
			DTLog.w("remove(long uid)2 mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}

		return true;

	}

	/**
	 * Removes one member by custom user ID. On success it writes the recent contacts to file and
	 * posts their change event, so observers see the new list.
	 */
	public final boolean removeCustomUserId(
			String customUserID
			) {

		if (uidList.size() != customUserIdList.size()) {
			uidList.clear();
			customUserIdList.clear();
			DTLog.w("remove(String customUserID) mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}

		if (!ParamJudge.isCustomUserIDLegal(customUserID)) {
			DTLog.w("!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID=" + customUserID);
			return false;
		}

		long uid = UserMgr.getInstance().getUidByCustomUserID(customUserID);
		if (uid == 0) {
			DTLog.w("uid == 0");
			return false;
		}
		
		if (!uidList.contains(uid)) {
			if (customUserIdList.contains(customUserID)) {
				DTLog.w("mCustomUserIDsList.contains(customUserID) , customUserID=" + customUserID);
			}
			return false;
		}
		else {
			if (!customUserIdList.contains(customUserID)) {
				DTLog.w("!mCustomUserIDsList.contains(customUserID), customUserID=" + customUserID);
				return false;
			}
			
			uidList.remove(uid);
			customUserIdList.remove(String.valueOf(customUserID));
			
		}
		
		if (uidList.size() != customUserIdList.size()) {
			uidList.clear();
			customUserIdList.clear();
			DTLog.w("remove(String customUserID)2 mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}
		
		PrivateRecentContacts.getInstance().saveToFile();
		DTNotificationCenter.getInstance().postNotification(PrivateRecentContacts.getInstance().getChangedEventName());

		return true;

	}

	/**
	 * Replaces all members with the given UIDs. It returns false and changes nothing when both
	 * lists are empty, or when the UIDs are the same values in the same order: with current [5,
	 * 7], passing [5, 7] gives false, while [7, 5] rebuilds both lists. An empty input with
	 * existing members empties the lists and returns true.
	 */
	public final boolean setUidList(
			ArrayList<Long> aryUIDs
			) {

		if (aryUIDs.size() == 0 && uidList.size() == 0) {
			return false;
		}

		if (uidList.size() == aryUIDs.size()) {

			boolean isDifferent = false;

			for (int i = 0; i < aryUIDs.size(); i++) {
				if (!aryUIDs.get(i).equals(uidList.get(i))) {
					isDifferent = true;
					break;
				}
			}

			if (!isDifferent) {
				return false;
			}
		}

		// From here on, any invalid UID leaves both lists empty, not holding the old members.
		uidList.clear();
		customUserIdList.clear();
		for (long uid : aryUIDs) {
			if (uid == 0) {
				uidList.clear();
				customUserIdList.clear();
				DTLog.w("uid == 0");
				return false;
			}

			String customUserID = UserMgr.getInstance().getCustomUserID(uid);
			if (customUserID.length() == 0) {
				uidList.clear(); // 安全原则, 有非法数据立即清空
				customUserIdList.clear();
				DTLog.w("customUserID.length() == 0");
				return false;
			}

			// A UID that appears twice in the input gives the same name twice, so it also ends up
			// here and empties both lists.
			if (customUserIdList.contains(customUserID)) {
				uidList.clear(); // 安全原则, 有非法数据立即清空
				customUserIdList.clear();
				DTLog.w("mCustomUserIDsList.contains(customUserID) , customUserID=" + customUserID);
				return false;
			}
			customUserIdList.add(String.valueOf(customUserID));
		}

		// The UIDs are copied in input order, which matches the order in which the names were
		// built, so index i lines up in both lists.
		uidList.clear();
		uidList.addAll(aryUIDs);
		
		if (uidList.size() != customUserIdList.size()) {
			uidList.clear();
			customUserIdList.clear();
			DTLog.w("setUIDList(ArrayList<Long> aryUIDs) mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}

		return true;

	}
	
	public final void setOwnerUid(long ownerUid){
		if (this.ownerUid != ownerUid) {
			this.ownerUid = ownerUid;
			uidList.clear();
			customUserIdList.clear();
		}
	}

	/**
	 * An illegal ID returns false without searching the list.
	 */
	public final boolean containsCustomUserId(
			String customUserID
			) {

		if (!ParamJudge.isCustomUserIDLegal(customUserID)) {
			DTLog.w("!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID=" + customUserID);
			return false;
		}

		return customUserIdList.contains(customUserID);

	}

	/**
	 * Returns the field itself, so changes the caller makes bypass the pairing checks.
	 */
	public final ArrayList<Long> getUidList() {
		return uidList;
	}

	public final ArrayList<String> getCustomUserIdList() {
		return customUserIdList;
	}

	public final long getOwnerUid(){
		return ownerUid;
	}
	
}
