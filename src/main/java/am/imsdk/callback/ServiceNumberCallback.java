/*
 * Turns the end of a TeamInfoAction into a service-number listener call, reading the result from
 * the action's infoList.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.d.teamaction.TeamInfoAction;

import imsdk.data.customerservice.IMSDKCustomerService;
import imsdk.data.customerservice.IMServiceNumberInfo;

/**
 * Reports the one service number the action fetched; an empty result is a failure.
 */
final class ServiceNumberCallback implements Action.DoneEndListener {
	private final IMSDKCustomerService.OnGetServiceNumberInfoListener listener;
	private final TeamInfoAction request;

	ServiceNumberCallback(IMSDKCustomerService.OnGetServiceNumberInfoListener listener, TeamInfoAction request) {
		this.listener = listener;
		this.request = request;
	}

	@Override
	public final void onActionDoneEnd() {
		// A null listener returns before the list is read at all.
		if (listener == null) {
			return;
		}
		if (request.infoList.size() > 0) {
			// Only the first entry is used; any further entries are ignored.
			listener.onSuccess((IMServiceNumberInfo) request.infoList.get(0));
		} else {
			listener.onFailure("service number not found");
		}
	}
}
