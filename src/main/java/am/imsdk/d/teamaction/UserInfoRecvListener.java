/*
 * Copies the uids the UserInfoRequest resolved into TeamInfoAction.uidList and advances the
 * action. The uids are read from the request object, not from the reply JSON.
 */
package am.imsdk.d.teamaction;

import am.dtsocket.core.Command;
import am.imsdk.cmd.user.UserInfoRequest;

import org.json.JSONObject;

/**
 * Step 1 of TeamInfoAction: the request has mapped the names to uids; they become the uids of the
 * service number request. No uid back means the names could not be resolved.
 */
final class UserInfoRecvListener implements Command.RecvListener {
	private final TeamInfoAction owner;
	private final UserInfoRequest request;

	UserInfoRecvListener(TeamInfoAction owner, UserInfoRequest request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		// An empty result fails the action with a server error and skips the service number step.
		if (request.uids.size() == 0) {
			owner.failWithServerError();
			return;
		}

		// uidList is cleared first so only this reply's uids are used.
		owner.uidList.clear();
		owner.uidList.addAll(request.uids);
		owner.nextStep();
	}
}
