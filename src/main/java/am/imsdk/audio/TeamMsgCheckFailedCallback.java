/*
 * Failure listener for resolving a team message push. It only logs the failure text as a warning;
 * no ack is sent from here.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.t.DTLog;

/**
 * A team message push whose sender or body could not be resolved is dropped without an ack; the
 * failure is only logged.
 */
final class TeamMsgCheckFailedCallback
  implements Action.FailListener
{
  private TeamMsgReceiver owner;
  
  TeamMsgCheckFailedCallback(TeamMsgReceiver paramTeamMsgReceiver)
  {
    this.owner = paramTeamMsgReceiver;
  }
  
  @Override
  public final void onActionFailed(String paramString)
  {
    DTLog.w("team message push dropped: " + paramString);
  }
}
