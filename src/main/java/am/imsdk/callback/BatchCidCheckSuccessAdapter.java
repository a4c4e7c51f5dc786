package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.d.teamaction.TeamParamAction;

import imsdk.data.IMMyself;

/**
 * When the specific batch cid check action done on Done end stage, adapt the
 * success information of specific batch cid check action to the external
 * LISTENER that user pass in
 * 
 */
final class BatchCidCheckSuccessAdapter implements Action.DoneEndListener {
	
	private final IMMyself.OnBatchCheckCIDExistActionListener listener;
	private final TeamParamAction request;

	BatchCidCheckSuccessAdapter(
			IMMyself.OnBatchCheckCIDExistActionListener listener,
			TeamParamAction request) {

		this.listener = listener;
		this.request = request;
	}

	@Override
	public final void onActionDoneEnd() {

		// The listener receives the action's own results list, not a copy. An empty list is still
		// reported as success.
		if (listener != null) {
			listener.onSuccess(request.results);
		}

	}

}
