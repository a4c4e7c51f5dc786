package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.customerservice.IMSDKCustomerService;

/**
 * Adapts an action's failure-end callback to the batch service-number listener's onFailure with
 * the same reason; a null listener is skipped.
 */
final class BatchServiceNumberFailedCallback implements Action.FailEndListener {
	private final IMSDKCustomerService.OnGetBatchServiceNumberInfoListener listener;

	BatchServiceNumberFailedCallback(IMSDKCustomerService.OnGetBatchServiceNumberInfoListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailedEnd(String reason) {
		if (listener != null) {
			listener.onFailure(reason);
		}
	}
}
