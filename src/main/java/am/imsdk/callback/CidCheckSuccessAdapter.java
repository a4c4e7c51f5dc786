package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.d.teamaction.TeamParamAction;

import imsdk.data.IMMyself;

/**
 * When the specific cid check action done on Done end stage, adapt the success
 * information of specific cid check action to the external LISTENER that user
 * pass in
 * 
 */
final class CidCheckSuccessAdapter implements Action.DoneEndListener {

	private final IMMyself.OnCheckCIDExistActionListener listener;
	private final TeamParamAction request;

	CidCheckSuccessAdapter(
			IMMyself.OnCheckCIDExistActionListener listener,
			TeamParamAction request) {

		this.listener = listener;
		this.request = request;
	}

	/**
	 * An empty result list still counts as success and reports null. Otherwise only the first
	 * result is passed, cast to String.
	 */
	@Override
	public final void onActionDoneEnd() {

		if (listener != null) {
			if (0 == request.results.size()) {
				listener.onSuccess(null);
			} else {
				listener.onSuccess((String) request.results.get(0));
			}
		}

	}

}
