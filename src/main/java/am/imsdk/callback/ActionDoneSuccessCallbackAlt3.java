/*
 * Maps an action's done-end callback onto onSuccess of the stored listener; with a null listener
 * the completion is ignored.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class ActionDoneSuccessCallbackAlt3 implements Action.DoneEndListener {
	private final IMMyself.OnActionListener listener;

	ActionDoneSuccessCallbackAlt3(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionDoneEnd() {
		if (this.listener != null)
			this.listener.onSuccess();
	}
}
