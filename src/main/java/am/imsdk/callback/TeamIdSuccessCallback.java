/*
 * After a group-create task finishes, reports the new group's ID as a string to the result
 * listener.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.group.GroupCreateTask;
import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

final class TeamIdSuccessCallback implements Action.DoneEndListener {
	private final GroupCreateTask action;
	private final IMMyself.OnActionResultListener listener;

	TeamIdSuccessCallback(GroupCreateTask action, IMMyself.OnActionResultListener listener) {
		this.action = action;
		this.listener = listener;
	}

	@Override
	public final void onActionDoneEnd() {
		// An illegal ID is only logged, so the listener then hears neither success nor failure; a
		// null listener is skipped.
		if (!ParamJudge.isTeamIDLegal(this.action.groupId)) {
			DTLog.e("!IMParamJudge.isTeamIDLegal(action.mTeamID),action.mTeamID=" + this.action.groupId);
		}
		else if (this.listener != null) {
			this.listener.onSuccess(String.valueOf(this.action.groupId));
		}
	}
}
