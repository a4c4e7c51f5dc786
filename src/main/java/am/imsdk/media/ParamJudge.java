package am.imsdk.media;

import am.imsdk.action.Action;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

public class ParamJudge implements Action.DoneEndListener{

	/**
	 * Shared by all checks. No check clears it on success, so after a true result it may still
	 * hold an older failure message.
	 */
	private static String lastError;
	SdkInitManager owner;
	
	public ParamJudge() {
		
	}
	
	ParamJudge(SdkInitManager all) {
		owner = all;
	}
		
	public static String getLastError() {
		return lastError;
	}

	public static void setLastError(String lastError) {
		ParamJudge.lastError = lastError;
	}

	public static String getErrorMessage() {
		return lastError;
	}

	/**
	 * Stores the message like the checks do and also logs it at error level.
	 */
	public static void logError(String error) {
		lastError = error;
		DTLog.e(error);
	}

	/**
	 * Only checks that the text is there: not null and not empty.
	 */
	public static boolean isValid(String text) {
		if (text == null) {
			lastError = "参数不能为null";
			return false;
		}

		if (text.length() == 0) {
			lastError = "参数不能为空字符串";
			return false;
		}

		return true;
	}

	public static boolean isValidId(long teamID) {
		return isTeamIDLegal(teamID);
	}

	public static boolean isValidTeamId(long teamID) {
		return isTeamIDLegal(teamID);
	}

	public static boolean isTeamIdLegal(long teamID) {
		return isTeamIDLegal(teamID);
	}

	public static boolean isValidCustomUserId(String customUserID) {
		return isCustomUserIDLegal(customUserID);
	}

	public static boolean isCustomUserIdLegal(String customUserID) {
		return isCustomUserIDLegal(customUserID);
	}

	public static boolean isValidAccount(String customUserID) {
		return isCustomUserIDLegal(customUserID);
	}

	public static boolean isValidCustomUserInfo(String customUserInfo) {
		return isCustomUserInfoLegal(customUserInfo);
	}

	public static boolean isValidPassword(String password) {
		return isPasswordLegal(password);
	}

	public static boolean isValidText(String text) {
		return isTextLegal(text);
	}

	public static boolean isValidContent(String text) {
		return isTextLegal(text);
	}

	public static boolean isValidAppKey(String appKey) {
		return isAppKeyLegal(appKey);
	}

	public static boolean isValidFileId(String fileID) {
		return isFileIDLegal(fileID);
	}

	public static boolean isFileIdLegal(String fileID) {
		return isFileIDLegal(fileID);
	}

	public static boolean isValidGroupId(String groupID) {
		return isGroupIDLegal(groupID);
	}

	public static boolean isGroupIdLegal(String groupID) {
		return isGroupIDLegal(groupID);
	}

	/**
	 * Applies the group-ID rule, so it accepts only text that parses to a positive long: "42"
	 * passes, "0", "-3" and "4a" fail.
	 */
	public static boolean isNumeric(String groupID) {
		return isGroupIDLegal(groupID);
	}

	public static boolean isValidGroupName(String groupName) {
		return isGroupNameLegal(groupName);
	}

	/**
	 * Uses the group-name rule: 1 to 32 characters.
	 */
	public static boolean isValidGroupKey(String groupName) {
		return isGroupNameLegal(groupName);
	}

	/**
	 * Only zero is rejected; negative IDs pass.
	 */
	public static boolean isTeamIDLegal(
			long teamID
			) {

		if (teamID == 0) {
			lastError = "teamID不能为零";
			return false;
		}

		return true;

	}

	public static boolean isCustomUserIDLegal(
			String customUserID
			) {

		if (customUserID == null) {
			lastError = "customUserID不能为null";
			return false;
		}

		if (!(customUserID instanceof String)) {
			lastError = "customUserID不是String类型";
			return false;
		}

		if (customUserID.length() == 0) {
			lastError = "customUserID不能为空字符串";
			return false;
		}

		if (customUserID.contains(" ")) {
			lastError = "customUserID不得包含空格";
			return false;
		}

		// This exact value is accepted before the length and pattern checks, even though '#' is
		// outside the allowed characters.
		if (customUserID.equals("#CustomerService")) {
			return true;
		}

		// 检查长度

		if (customUserID.length() < 2) {
			lastError = "customUserID长度不能小于2";
			return false;
		}

		if (customUserID.length() > 32) {
			lastError = "customUserID长度不得超过32";
			return false;
		}
		
		// 检查格式

		if (!customUserID.matches("^[a-zA-Z0-9_@.]{2,32}$")) {
			lastError = "customUserID只能由字母、数字、下划线或@符组成";
			return false;
		}

		return true;

	}
	
	public static boolean isCustomUserIdValid(String customUserID){
		return isCustomUserIDLegal(customUserID);
	}

	public static boolean isCustomUserInfoLegal(
			String customUserInfo
			) {

		// There is no separate null check: instanceof is false for null, so null gets the "not a
		// String" message. An empty string is accepted.
		if (!(customUserInfo instanceof String)) {
			lastError = "customUserInfo不是String类型";
			return false;
		}

		if (customUserInfo.length() > 400) {
			lastError = "customUserInfo长度不得超过400";
			return false;
		}

		return true;

	}

	public static boolean isPasswordLegal(
			String password
			) {

		if (password == null) {
			lastError = "password不能为null";
			return false;
		}

		if (!(password instanceof String)) {
			lastError = "password不是String类型";
			return false;
		}

		// The length is checked before emptiness; a legal password has 1 to 32 characters.
		if (password.length() > 32) {
			lastError = "password长度不得超过32";
			return false;
		}

		if (password.length() == 0) {
			lastError = "password不能为空字符串";
			return false;
		}

		return true;

	}

	public static boolean isTextLegal(
			String text
			) {

		if (text == null) {
			lastError = "text不能为null";
			return false;
		}

		if (!(text instanceof String)) {
			lastError = "text不是String类型";
			return false;
		}

		if (text.length() == 0) {
			lastError = "text不能为空字符串";
			return false;
		}

		// Legal text has 1 to 50000 characters.
		if (text.length() > 50000) {
			lastError = "text内容太长";
			return false;
		}

		return true;

	}

	/**
	 * Unlike isTextLegal, this allows an empty string; at most 32 characters.
	 */
	public static boolean isTextLengthLegal(
			String text
			) {

		if (text == null) {
			lastError = "text不能为null";
			return false;
		}

		if (!(text instanceof String)) {
			lastError = "text不是String类型";
			return false;
		}

		if (text.length() > 32) {
			lastError = "text内容长度不能超过32";
			return false;
		}

		return true;

	}

	public static boolean isReasonLegal(
			String reason
			) {

		// A null reason only logs and leaves lastError unchanged. Empty reasons are accepted, and
		// the limit is 32 characters.
		if (reason == null) {
			DTLog.e("reason == null");
			return false;
		}

		if (!(reason instanceof String)) {
			lastError = "reason不是String类型";
			return false;
		}

		if (reason.length() > 32) {
			lastError = "reason内容长度不能超过32";
			return false;
		}

		return true;

	}

	public static boolean isAppKeyLegal(
			String appKey
			) {

		if (appKey == null) {
			lastError = "appKey不能为null";
			return false;
		}

		if (!(appKey instanceof String)) {
			lastError = "appKey不是String类型";
			return false;
		}

		if (appKey.length() == 0) {
			lastError = "appKey不能为空字符串";
			return false;
		}

		// After this check and the pattern below, only exactly 24 ASCII letters or digits pass.
		if (appKey.length() != 24) {
			lastError = "非法appKey";
			return false;
		}

		if (!appKey.matches("^[a-zA-Z0-9]+$")) {
			lastError = "非法appKey";
			return false;
		}

		return true;

	}

	public static boolean isFileIDLegal(
			String fileID
			) {

		if (fileID == null) {
			lastError = "fileID不能为null";
			return false;
		}

		if (!(fileID instanceof String)) {
			lastError = "fileID不是String类型";
			return false;
		}

		// Legal file IDs have 1 to 60 characters.
		if (fileID.length() > 60) {
			lastError = "fileID长度不得超过60";
			return false;
		}

		if (fileID.length() == 0) {
			lastError = "fileID不能为空字符串";
			return false;
		}

		return true;

	}

	public static boolean isGroupIDLegal(
			String groupID
			) {

		if (groupID == null) {
			lastError = "groupID不能为null";
			return false;
		}

		if (!(groupID instanceof String)) {
			lastError = "groupID不是String类型";
			return false;
		}

		if (groupID.length() == 0) {
			lastError = "groupID不能为空字符串";
			return false;
		}

		// Text that does not parse, or is outside the range of long, throws NumberFormatException
		// and is reported with the same message as a parsed value of zero or below.
		try {
			if (Long.parseLong(groupID) <= 0) {
				lastError = "非法groupID";
				return false;
			}
		} catch (NumberFormatException e) {
			lastError = "非法groupID";
			return false;
		}

		return true;

	}

	public static boolean isGroupNameLegal(
			String groupName
			) {

		if (groupName == null) {
			lastError = "groupName不能为null";
			return false;
		}

		if (!(groupName instanceof String)) {
			lastError = "groupName不是String类型";
			return false;
		}

		if (groupName.length() == 0) {
			lastError = "groupName不能为空字符串";
			return false;
		}

		// Legal names have 1 to 32 characters.
		if (groupName.length() > 32) {
			lastError = "groupName长度不能超过32";
			return false;
		}

		return true;

	}

	/**
	 * Needs owner, which only the package-private constructor sets. The flags are updated before
	 * the notification and the retry check, so both see the app as inited.
	 */
	@Override
	public void onActionDoneEnd() {
		owner.appInited = true;
		owner.appRetrying = false;
		DTNotificationCenter.getInstance().postNotification("CustomerServiceInited");
		owner.checkInitAllAndRetry();
	}

}
