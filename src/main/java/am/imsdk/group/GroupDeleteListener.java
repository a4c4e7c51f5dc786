/*
 * Advances GroupDeleteTask by one step when the delete reply ends; the reply JSON is never read,
 * so only its arrival matters.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** The team is deleted; this finishes the group delete task. */
final class GroupDeleteListener implements Command.RecvListener {
	private final GroupDeleteTask owner;

	GroupDeleteListener(GroupDeleteTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		owner.nextStep();
	}
}
