/*
 * Done-end listener that reads the customer-service record and passes it to
 * OnActionResultListener.onSuccess.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

/**
 * Reports the customer service record fetched for the looked-up account.
 */
final class CustomerServiceInfoCallback implements Action.DoneEndListener {
	private final IMMyself.OnActionResultListener listener;
	private final String customUserID;

	CustomerServiceInfoCallback(IMMyself.OnActionResultListener listener, String customUserID) {
		this.listener = listener;
		this.customUserID = customUserID;
	}

	@Override
	public final void onActionDoneEnd() {
		if (listener != null) {
			// The record is looked up only when the action finishes, using the custom user ID
			// captured at construction, so it reflects whatever CustomerServiceManager holds at
			// that moment.
			listener.onSuccess(CustomerServiceManager.getCustomerServiceInfo(customUserID));
		}
	}
}
