/*
 * Answers a failed download of a team message by having its TeamMsgReceiver still send the
 * message's read receipt.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.team2.TeamMsg;

final class DownloadFailedCallback implements Action.FailEndListener {
	private TeamMsgReceiver owner;
	private final TeamMsg message;

	DownloadFailedCallback(TeamMsgReceiver owner, TeamMsg message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void onActionFailedEnd(String errorMessage) {
		owner.sendReadReceipt(message);
	}

}
