/*
 * Forwards an action's final failure reason to a service-number listener; when no listener was
 * given, the failure is dropped.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.customerservice.IMSDKCustomerService;

final class ServiceNumberFailedCallback implements Action.FailEndListener {
	private final IMSDKCustomerService.OnGetServiceNumberInfoListener listener;

	ServiceNumberFailedCallback(IMSDKCustomerService.OnGetServiceNumberInfoListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailedEnd(String reason) {
		if (listener != null) {
			listener.onFailure(reason);
		}
	}
}
