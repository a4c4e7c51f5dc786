/*
 * Calls nextStep on GroupMemberTask when the TeamRemoveMember reply ends, without reading it; the
 * add path uses TeamAddMemberListener the same way.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** The member is removed (TeamRemoveMember updated the cache); the member task goes on to send the notices. */
final class TeamRemoveMemberListener implements Command.RecvListener {
	private final GroupMemberTask owner;

	TeamRemoveMemberListener(GroupMemberTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		owner.nextStep();
	}
}
