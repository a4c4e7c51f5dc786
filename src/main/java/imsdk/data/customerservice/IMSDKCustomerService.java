package imsdk.data.customerservice;

import am.imsdk.callback.CustomerServiceManager;
import am.imsdk.customerservice.CustomerServiceInfo;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.ArrayList;
import java.util.List;

/**
 * IMSDKCustomerService
 * 
 * 
 */
public final class IMSDKCustomerService {

	/**
	 * Wraps a CustomerServiceInfo, which may be null. Each getter then logs and returns "" instead
	 * of throwing.
	 */
	public static final class IMCustomerServiceInfo {
		public IMCustomerServiceInfo(CustomerServiceInfo info) {
			mPrivateCSInfo = info;
		}

		private CustomerServiceInfo mPrivateCSInfo;

		/**
		 * 
		 * @英文描述:Returns the customer service users email ！
		 * @中文描述:返回客服用户的邮箱！
		 * @return Email！
		 * @return 邮箱！
		 * 
		 */

		public final String getEmail() {
			String rs = "";
			if (mPrivateCSInfo == null) {
				DTLog.e("mPrivateCSInfo == null");
				return rs;
			} else if (mPrivateCSInfo.getEmail().length() == 0) {
				DTLog.e("mPrivateCSInfo.getEmail().length() == 0");
				return rs;
			}
			rs = mPrivateCSInfo.getEmail();
			return rs;
		}

		/**
		 * 
		 * @英文描述:Returns the customer service users custom user ID ！
		 * @中文描述:返回客服用户的自定义User ID！
		 * @return Custom user ID！
		 * @return 自定义User ID！
		 * 
		 */
		public final String getID() {
			String rs = "";
			if (mPrivateCSInfo == null) {
				DTLog.e("mPrivateCSInfo == null");
				return rs;
			} else if (mPrivateCSInfo.getCustomUserID().length() == 0) {
				DTLog.e("mPrivateCSInfo.getCustomUserID().length() == 0");
				return rs;
			}
			rs = mPrivateCSInfo.getCustomUserID();
			return rs;
		}

		/**
		 * 
		 * @英文描述:Returns the customer service users nickname！
		 * @中文描述:返回客服用户的昵称！
		 * @return Customer service user nickname！
		 * @return 客服用户的昵称！
		 * 
		 */

		public final String getNickName() {
			String rs = "";
			if (mPrivateCSInfo == null) {
				DTLog.e("mPrivateCSInfo == null");
				return rs;
			} else if (mPrivateCSInfo.getNickName().length() == 0) {
				DTLog.e("mPrivateCSInfo.getNickName().length() == 0");
				return rs;
			}
			rs = mPrivateCSInfo.getNickName();
			return rs;
		}
	}

	/**
	 * 
	 * @英文描述:Got all of the customer service
	 * @中文描述:取得所有的客服用户
	 * @return Return to customer service list
	 * @return 返回客服用户链表
	 * 
	 */
	public static ArrayList getList() {
		return CustomerServiceManager.getCustomerServiceList();
	}

	/**
	 * 
	 *@英文描述:Request the customer service
	 *@中文描述:请求客服
	 *@param CustomerServiceId customer service ID
	 *@param CustomerServiceId 客服ID
	 *@param timeoutSeconds timeout
	 *@param timeoutSeconds 超时时长
	 *@param listener Listener for the result data
	 *@param listener 用于处理数据回调的监听器
	 *
	 */
	public static long request(final String CustomerServiceId, long timeoutSeconds, IMMyself.OnActionResultListener listener) {
		// Only the ID and the listener reach verifyCustomerService. The returned long is whatever
		// it produces.
		return CustomerServiceManager.verifyCustomerService(CustomerServiceId, listener);
	}

	public static boolean isInitialized() {
		return CustomerServiceManager.isInitialized();
	}

	public static void setOnInitializedListener(IMMyself.OnInitializedListener listener) {
		CustomerServiceManager.setOnInitializedListener(listener);
	}

	/**
	 * The asynchronous form delivers the result through the listener. The one-argument overload
	 * below returns directly instead.
	 */
	public static void getServiceNumberInfo(String nNUmber, OnGetServiceNumberInfoListener listener) {
		CustomerServiceManager.requestServiceNumberInfo(nNUmber, listener);
	}

	/**
	 * Same name as the listener form. This one returns CustomerServiceManager's answer
	 * immediately.
	 */
	public static IMServiceNumberInfo getServiceNumberInfo(String nNumber) {
		return CustomerServiceManager.getServiceNumberInfo(nNumber);
	}

	/**
	 * The result arrives as a raw List through OnGetBatchServiceNumberInfoListener.onSuccess.
	 */
	public static void getBatchServiceNumberInfo(List nNumberList, OnGetBatchServiceNumberInfoListener listener) {
		CustomerServiceManager.requestBatchServiceNumberInfo(nNumberList, listener);
	}

	public static IMCustomerServiceInfo getCustomerServiceInfo(String CustomerServiceId) {
		return CustomerServiceManager.getCustomerServiceInfo(CustomerServiceId);
	}

	public static interface OnGetServiceNumberInfoListener {
		public void onFailure(String errorMsg);

		public void onSuccess(IMServiceNumberInfo info);
	}

	public static interface OnGetBatchServiceNumberInfoListener {
		public void onFailure(String errorMsg);

		public void onSuccess(List infoList);
	}
}
