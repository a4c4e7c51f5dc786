package imsdk.data.customuserinfo;

import am.imsdk.callback.CustomUserInfoManager2;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

import java.util.List;

/**
 * 自定义用户信息 管理类。
 *
 */
public final class IMSDKCustomUserInfo 
{
	/**
	 * 添加自定义用户ID数据变化监听。
	 * 
	 * @param fromCustomUserId 监听的自定义用户ID。
	 * @param listener 收到数据变化通知的回调类。
	 */
	public static void addOnDataChangedListener(String fromCustomUserId, IMSDK.OnDataChangedListener listener)
	{
		// Listeners are registered for one custom user ID each.
		CustomUserInfoManager2.addDataChangedListener(fromCustomUserId, listener);
	}
	
	/**
	 * 检测自定义用户ID是否存在。
	 *
	 * @param checkedCustomUserId  要查询的自定义用户ID。
	 * @param listener 请求的回调监听器。
	 */
	public static void checkCustomUserIDExist(String checkedCustomUserId,
			IMMyself.OnCheckCIDExistActionListener listener) 
	{
		CustomUserInfoManager2.checkCustomUserIdExist(checkedCustomUserId, listener);
	}
	
	/**
	 * 批量检测自定义用户ID是否存在。
	 * 
	 * @param checkedCustomUserIds 要查询的自定义用户ID列表。
	 * @param listener 请求的回调监听器。
	 */
	public static void checkCustomUserIDExist(List checkedCustomUserIds,
			IMMyself.OnBatchCheckCIDExistActionListener listener) 
	{
		// The list is a raw List, so element types are not checked here. They pass to the batch
		// check unchanged.
		CustomUserInfoManager2.batchCheckCustomUserIdExist(checkedCustomUserIds, listener);
	}
	
	/**
	 * 获取指定用户的自定义用户信息。
	 * 
	 * @param fromCustomUserId 自定义用户ID。 
	 * @return 自定义用户信息。
	 */
	public static String get(String fromCustomUserId)
	{
		// Returns what CustomUserInfoManager2.getDisplayName gives for this ID.
		return CustomUserInfoManager2.getDisplayName(fromCustomUserId);
	}
	
	/**
	 * 根据自定义用户ID获取IMUser，IMUser包含该用户的各种属性。
	 * 
	 * @param fromCustomUserId 请求用户ID。
	 * @return 指定用户的imUser。
	 */
	public static IMUser getIMUser(String fromCustomUserId)
	{
		return CustomUserInfoManager2.getUserInfo(fromCustomUserId);
	}
	
	/**
	 * 获取上次请求自定义用户ID的错误。
	 * 
	 * @return 上次请求自定义用户ID的错误。
	 */
	public static String getLastError()
	{
		return CustomUserInfoManager2.getLastError();
	}
	
	/**
	 * 移除自定义用户ID数据改变的监听。
	 * 
	 * @param listener 收到数据变化通知的回调类。
	 */
	public static void removeOnDataChangedListener(IMSDK.OnDataChangedListener listener)
	{
		// Removal takes only the listener, with no user ID. A listener added for several IDs is
		// removed as the manager decides.
		CustomUserInfoManager2.removeDataChangedListener(listener);
	}
	
	/**
	 * 主动向服务器拉取自定义用户信息的更新。 
	 * 
	 * @param customUserId 请求更新的自定义用户ID。
	 * @param listener 请求的回调监听器。
	 * @return 此请求的debugId。
	 */
	public static long request(String customUserId, IMMyself.OnActionListener listener)
	{
		// Returns the debugId from refreshUserInfo. The refreshed data arrives later through the
		// listener and the data-changed listeners.
		return CustomUserInfoManager2.refreshUserInfo(customUserId, listener);
	}
}
