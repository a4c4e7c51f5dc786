/*
 * Ignores the reply body and only calls nextStep, so GroupInfoUpdateTask's own step order decides
 * what runs after the stored change.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** The new name or notice is stored (TeamSetInfo updated the cache); the task goes on to announce it. */
final class GroupInfoSetListener implements Command.RecvListener {
	private final GroupInfoUpdateTask owner;

	GroupInfoSetListener(GroupInfoUpdateTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		owner.nextStep();
	}
}
