package am.imsdk.audio;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.action.Action;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMSDKGroup;

/**
 * Runs after a group info refresh and compares the name held before it with the refreshed name.
 */
final class GroupNameCheckCallback implements Action.DoneEndListener {
	private TeamMsgReceiver owner;
	private final TeamMsg message;
	private final String groupName;

	GroupNameCheckCallback(TeamMsgReceiver owner, TeamMsg message, String groupName) {
		this.message = message;
		this.groupName = groupName;
	}

	@Override
	public final void onActionDoneEnd() {
		// IMGroupInfo takes the synced name in a task the sync posted to this handler: compare after it.
		DTAppEnv.getHandler().post(new Runnable() {
			public void run() {
				check();
			}
		});
	}

	private void check() {
		// The numeric team id is turned into the string form that group info lookup takes.
		IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(message.getTeamId() + "");
		// an unchanged name means only the custom group info changed
		if (groupName.equals(groupInfo.getGroupName())) {
			DTNotificationCenter.getInstance().postNotification("CustomGroupInfoUpdated", message);
		} else {
			DTNotificationCenter.getInstance().postNotification("GroupNameUpdated", message);
		}
	}

}
