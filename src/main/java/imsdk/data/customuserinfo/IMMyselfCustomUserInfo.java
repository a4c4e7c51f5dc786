package imsdk.data.customuserinfo;

import am.imsdk.callback.CustomUserInfoManager;

import imsdk.data.IMMyself;

/**
 * 自定义用户信息 数据类。
 * 
 */
public final class IMMyselfCustomUserInfo 
{
	/**
	 * 更新自定义用户信息到服务器
	 * 
	 * @param customUserInfo 自定义用户信息。
	 * @param listener 更新结果监听器。 
	 * @return 此请求的debugId。
	 */
	public static long commit(String customUserInfo, IMMyself.OnActionListener listener)
	{
		// Returns whatever debugId CustomUserInfoManager.updateCustomUserInfo gives. The outcome
		// reaches the caller only through the listener.
		return CustomUserInfoManager.updateCustomUserInfo(customUserInfo, listener);
	}
	
	/**
	 * 得到自定义用户信息。
	 * 
	 * @return 自定义用户信息。 
	 */
	public static String get()
	{
		// Reads the value held by CustomUserInfoManager. This does not fetch from the server.
		return CustomUserInfoManager.getCustomUserInfo();
	}
	
	/**
	 * 获取上一次错误。
	 * 
	 * @return 上一次错误。
	 */
	public static String getLastError() 
	{
		// The error text comes from CustomUserInfoManager.
		return CustomUserInfoManager.getErrorMessage();
	}
	
	/**
	 * 判断数据中心的 自定义用户信息 模块是否已经初始化。
	 *<p><div color="red">
	 *注意：未初始化的情况下，无法使用该模块的全部功能，重要的回调也不能触发。
	 *</div>
	 *
	 * @return 若模块已经初始化，则返回 true ，否则返回 false 。
	 */
	public static boolean isInitialized()
	{
		return CustomUserInfoManager.isInitialized();
	}
	
	/**
	 * 设置“数据中心的 自定义用户信息 模块”的 初始化监听器。
	 *
	 * @param listener 要设置的监听器。
	 */
	public static void setOnInitializedListener(IMMyself.OnInitializedListener listener)
	{
		CustomUserInfoManager.setOnInitializedListener(listener);
	}
}
