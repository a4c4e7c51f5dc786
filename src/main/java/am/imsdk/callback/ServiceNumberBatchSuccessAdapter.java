/*
 * Delivers the infoList gathered by a batch TeamInfoAction to the caller's batch service-number
 * listener once the action finishes.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.d.teamaction.TeamInfoAction;

import imsdk.data.customerservice.IMSDKCustomerService;

import java.util.ArrayList;

final class ServiceNumberBatchSuccessAdapter implements Action.DoneEndListener {
	
	private final IMSDKCustomerService.OnGetBatchServiceNumberInfoListener listener;
	private final TeamInfoAction request;

	ServiceNumberBatchSuccessAdapter(
			IMSDKCustomerService.OnGetBatchServiceNumberInfoListener listener,
			TeamInfoAction request) {

		this.listener = listener;
		this.request = request;
	}

	@Override
	public final void onActionDoneEnd() {

		if (null != listener) {
			// An empty infoList is replaced by a new empty ArrayList, so the listener never
			// receives the action's own list when it is empty.
			if (request.infoList.size() > 0) {
				listener.onSuccess(request.infoList);
			} else {
				listener.onSuccess(new ArrayList());
			}
		}

	}

}
