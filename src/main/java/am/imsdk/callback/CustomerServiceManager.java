package am.imsdk.callback;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.action.UidLookupAction;
import am.imsdk.d.teamaction.TeamInfoAction;
import am.imsdk.media.ParamJudge;
import am.imsdk.media.SdkInitManager;
import am.imsdk.customerservice.CustomerServiceInfo;
import am.imsdk.customerservice.CustomerServiceMgr;
import am.imsdk.f.servicenumber.ServiceNumberInfo;
import am.imsdk.f.servicenumber.ServiceNumberManager;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import android.text.TextUtils;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;
import imsdk.data.customerservice.IMSDKCustomerService;
import imsdk.data.customerservice.IMServiceNumberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal entry point of the customer service module, used by the public
 * customer service API.
 * 
 */
public final class CustomerServiceManager {

	/**
	 * Notification name posted when the customer service module has been
	 * initialized
	 */
	private final static String SSERVICE_INIT_OBSERVER = "CustomerServiceInited";

	/**
	 * Notification name posted when the customer service list has been
	 * updated
	 */
	private final static String SSERVICE_LIST_UPDATE_OBSERVER = "CustomerServiceListUpdated";

	/**
	 * Then init listener with TYPE OF InitListener, which is defined in the
	 * public API entrance of this class
	 */
	static IMMyself.OnInitializedListener initListener;

	/**
	 * And this is about the data changed listener with Type of OnDataChangedListener
	 * also in the public API entrance of this class
	 */
	static IMSDK.OnDataChangedListener dataChangedListener;

	/**
	 * Static initializer for the CustomerServiceManager class, to register the
	 * specified event observers
	 */
	static {
		// Runs once, when the class is first loaded. The two notifications reach the listeners
		// only after some code has touched this class.
		DTNotificationCenter.getInstance().addObserver(
				SSERVICE_INIT_OBSERVER, new CustomerServiceInitObserver());
		DTNotificationCenter.getInstance().addObserver(
				SSERVICE_LIST_UPDATE_OBSERVER, new ServiceListUpdateObserver());

	}

	/**
	 * Last error message of this module
	 */
	private static String statusMessage = "";

	/**
	 * Looks up the given customer service account on the server
	 * 
	 * @param customUserID
	 *            - The custom user ID for the specific user
	 * @param doneEndListener
	 *            - callback that the correspondent has attached
	 * @return The time in UNIX format at the instance of calling this method (
	 *         in seconds from 00:00:00, January, 1st, 1970 )
	 */
	public static long verifyCustomerService(String customUserID,
			IMMyself.OnActionResultListener doneEndListener) {

		// Save the call time to be returned at the end of this method
		long nowTime = System.currentTimeMillis() / 1000L;

		// Firstly ensure that the customer service module has already been
		// initialized
		if (!SdkInitManager.getInstance().isAppInfoReady()) {

			// Initialization failure status message
			statusMessage = "Customer Service Module Not Initialized Yet";

			// Post this fail status message to the done-end listener
			if (null != doneEndListener) {
				// Both early failures go through postDelayed instead of calling the listener here.
				// This keeps them off the caller's stack, as with the asynchronous lookup below.
				DTAppEnv.postDelayed(0,
						new NotInitializedFailureTask(doneEndListener));
			}

		}
		// Now check whether the custom user ID is legitimate
		else if (!ParamJudge.isCustomUserIdValid(customUserID)) {

			// Update status message
			statusMessage = ParamJudge.getLastError();

			// Post this invalid user ID message to the done-end listener
			if (null != doneEndListener) {
				DTAppEnv.postDelayed(0,
						new FailureMessageRunnable(doneEndListener, statusMessage));
			}

		}
		// Finally send out the lookup request to the server
		else {

			// The app key is read when the call is made, not when the action runs.
			final UidLookupAction lookUpAction = new UidLookupAction();
			lookUpAction.appKey = IMMyself.getAppKey();
			lookUpAction.accountName = customUserID;
			lookUpAction.failEndListener = new ActionFailedCallback2(doneEndListener);
			lookUpAction.doneEndListener = new CustomerServiceInfoCallback(
					doneEndListener, customUserID);

			// start this action so that it runs asynchronously
			lookUpAction.start();

		}

		// Returns the call time
		return nowTime;

	}

	/**
	 * Try to get hold of the customer service information record, using the ID
	 * that the caller provides
	 * 
	 * @param customUserID
	 *            - A custom user ID that hopefully can be mapped to a correct
	 *            UID
	 * @return The customer service information, or null if not found
	 */
	public static IMSDKCustomerService.IMCustomerServiceInfo getCustomerServiceInfo(
			String customUserID) {

		// First obtain the mapped UID, then its record
		final long uid = CustomerServiceMgr.getInstance().getUID(customUserID);
		final CustomerServiceInfo record = CustomerServiceMgr.getInstance()
				.getInfo(uid);

		// Now do some verifications
		if (0 == uid) {
			DTLog.e("uid == 0");
		} else if (null == record) {
			DTLog.e("info == null");
		} else {
			return new IMSDKCustomerService.IMCustomerServiceInfo(record);
		}

		// If error occurred, return null status reference
		return null;

	}

	/**
	 * Provides client application of the means to set up customer service
	 * initialization listener. Once the customer service module is
	 * initialized, the listener will be called.
	 * 
	 * @param listener
	 *            - The customer service initialization listener
	 */
	public static void setOnInitializedListener(
			IMMyself.OnInitializedListener listener) {

		// There is one slot for this listener. A new one replaces the old one, and null clears it.
		CustomerServiceManager.initListener = listener;

	}

	// Sets the listener of customer service list changes
	private static void setOnDataChangedListener(
			IMSDK.OnDataChangedListener listener) {
		// Single slot, same as the init listener. The last one set wins.
		CustomerServiceManager.dataChangedListener = listener;
	}

	// Send a request to get service number info from the server
	public static void requestServiceNumberInfo(String serviceId,
			IMSDKCustomerService.OnGetServiceNumberInfoListener listener) {

		// Do the honest check, ensure service ID is valid
		if (TextUtils.isEmpty(serviceId)) {
			if (null != listener) {
				listener.onFailure("serviceId is null");
			}
			return;
		}

		// Send the request action to retrieve the service number information
		// from the server, using TeamInfoAction object
		final TeamInfoAction requestAction = new TeamInfoAction();
		requestAction.requestByName(serviceId);
		requestAction.failEndListener = new ServiceNumberFailedCallback(
				listener);
		// The done callback holds the action itself so it can read the fetched info once the
		// action completes.
		requestAction.doneEndListener = new ServiceNumberCallback(listener,
				requestAction);
		requestAction.start();

	}

	/**
	 * Send batch request to the server to retrieve service number
	 * information
	 * 
	 * @param serviceIdList
	 *            - A list of service ID's
	 * @param listener
	 *            - The callback function to receive the information
	 */
	public static void requestBatchServiceNumberInfo(List serviceIdList,
			IMSDKCustomerService.OnGetBatchServiceNumberInfoListener listener) {
		
		// Do the honest check
		if (null == serviceIdList || 0 == serviceIdList.size()) {
			if (null != listener) {
				listener.onFailure("serviceIdList is null");
			}
			return;
		}

		// Now dispatch the batch request action to retrieve the information
		final TeamInfoAction batchRequestAction = new TeamInfoAction();
		// Every name goes into one action, so the batch is a single request. Duplicates are not
		// removed. A non-String element throws ClassCastException before anything is sent.
		for (int i = 0; i < serviceIdList.size(); i++) {

			// Cache each single request into a batch of request data set
			batchRequestAction.requestByName(((String) serviceIdList.get(i)));

		}

		// Define the listeners for the batch action and start it
		batchRequestAction.failEndListener = new BatchServiceNumberFailedCallback(
				listener);
		batchRequestAction.doneEndListener = new ServiceNumberBatchSuccessAdapter(
				listener, batchRequestAction);

		batchRequestAction.start();

	}

	/**
	 * This is the readiness flag that verifyCustomerService checks. The observers also use it to
	 * drop notifications that arrive early.
	 */
	public static boolean isInitialized() {
		return SdkInitManager.getInstance().isAppInfoReady();
	}

	/**
	 * The cached record is copied field by field into a new public object. The result is null only
	 * when getOrCreateInfo returns null.
	 */
	public static IMServiceNumberInfo getServiceNumberInfo(String serviceId) {
		long mapUid = ServiceNumberManager.getInstance().getUid(serviceId);
		ServiceNumberInfo snInfo = ServiceNumberManager.getInstance()
				.getOrCreateInfo(mapUid);

		IMServiceNumberInfo info;
		if (snInfo == null) {
			info = null;
		} else {
			info = new IMServiceNumberInfo();
			info.setUid(snInfo.getUid());
			info.setServiceId(snInfo.getServiceId());
			info.setServiceName(snInfo.getServiceName());
			info.setServiceFileID(snInfo.getServiceFileId());
			info.setServiceDesc(snInfo.getServiceDesc());
		}
		return info;
	}

	/**
	 * Unlike verifyCustomerService, this does not check initialization.
	 */
	public static ArrayList getCustomerServiceList() {

		ArrayList array = CustomerServiceMgr.getInstance().getCustomUserIDs();

		return array;

	}

}
