/*
 * Calls nextStep on GroupMemberTask when the TeamAddMember reply ends, without reading the reply;
 * it shares its owner type with TeamRemoveMemberListener.
 */
package am.imsdk.group;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** The member is added (TeamAddMember updated the cache); the member task goes on to send the notices. */
final class TeamAddMemberListener implements Command.RecvListener {
	private final GroupMemberTask owner;

	TeamAddMemberListener(GroupMemberTask owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		owner.nextStep();
	}
}
