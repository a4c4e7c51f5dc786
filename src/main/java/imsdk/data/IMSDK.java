package imsdk.data;

import am.dtsocket.core.DTSocket;
import am.imsdk.callback.ConnectionManager;
import am.imsdk.media.ParamJudge;

import android.content.Context;

/**
 * IMSDK
 *
 */
public final class IMSDK {
	
	/**
	 * 
	 *@英文描述:Init IMSDK
	 *@中文描述:初始化IMSDK
	 *@param context Return app Context
	 *@param context 需要app的Context
	 *@param appKey Authorization code
	 *@param appKey 授权码
	 *
	 */
	public static void init(Context context, String appKey) {
		// Initialization runs first. The connectivity receiver and the screen receiver are then
		// registered on the same context that was passed in.
		ConnectionManager.initialize(context, appKey);
		ConnectionManager.registerConnectivityReceiver(context);
		ConnectionManager.registerScreenReceiver(context);
	}
	
	/**
	 * 
	 *@英文描述:Data changed listener
	 *@中文描述:数据改变监听器
	 *
	 */
	public static interface OnDataChangedListener {
		public void onDataChanged();
	}
	
	/**
	 * 
	 *@英文描述:Get the application context
	 *@中文描述:获取应用的Context
	 *@return application context
	 *@return 应用的Context
	 *
	 */
	public static Context getApplicationContext(){
		return ConnectionManager.getAppContext();
	}
	
	/**
	 * 
	 *@英文描述:Get IMSDK Error information
	 *@中文描述:返回IMSDK错误信息
	 *@return IMSDK Error information
	 *@return IMSDK错误信息
	 *
	 */
	public static String getLastError() {
		return ParamJudge.getLastError();
	}
	
	/**
	 * 
	 *@英文描述:Get the current version number
	 *@中文描述:得到当前的版本号
	 *@return Version number
	 *@return 版本号
	 *
	 */
	public static int getVersionCode() {
		return sVersionCode;
	}
	
	/**
	 * 
	 *@英文描述:Get the version name of the current
	 *@中文描述:得到当前的版本名称
	 *@return Version name
	 *@return 版本名称
	 *
	 */
	public static String getVersionName() {
		return sVersionName;
	}
	
	/**
	 * 
	 *@英文描述:Get the main version description
	 *@中文描述:得到主版本描述
	 *@return Version description
	 *@return 版本描述
	 *
	 */
	public static String getVersionDesc() {
		return sVersionDesc;
	}
	
	/**
	 * The code and the name (DTSocket.SDK_VERSION_NAME) are kept in step by hand. 139 is the digits
	 * of "1.3.9" joined, so change both together.
	 */
	private final static int sVersionCode = 139;
	private final static String sVersionName = DTSocket.SDK_VERSION_NAME;
	/**
	 * getVersionDesc therefore returns an empty string.
	 */
	private final static String sVersionDesc = "";
	
	/**
	 * 
	 *@英文描述:Operation of the results listeners
	 *@中文描述:操作的结果监听器
	 *
	 */
	public static interface OnActionProgressListener{
		/**
		 * This is a separate type from IMMyself.OnActionProgressListener despite having identical
		 * methods. An implementation of one cannot be passed where the other is expected.
		 */
		public void onSuccess();
		public void onProgress(double progress);
		public void onFailure(String errorMsg);
	}

}
