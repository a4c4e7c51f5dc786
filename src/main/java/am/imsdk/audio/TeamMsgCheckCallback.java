/*
 * Runs after the task started for a pushed team message finishes and takes the TeamMsg that task
 * produced. It rejects the message, logging why, if the team ID, message ID or server send time is
 * 0 or the sender's custom user ID fails the legality check. Otherwise it hands the message to the
 * receiver's dispatchGroupMsg.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.message.send.UserInfoTask;
import am.imsdk.media.ParamJudge;
import am.imsdk.team2.TeamMsg;
import am.imsdk.t.DTLog;

final class TeamMsgCheckCallback
  implements Action.DoneEndListener
{
  private TeamMsgReceiver owner;
  private final UserInfoTask request;
  
  TeamMsgCheckCallback(TeamMsgReceiver paramTeamMsgReceiver, UserInfoTask paramUserInfoTask)
  {
    this.owner = paramTeamMsgReceiver;
    this.request = paramUserInfoTask;
  }
  
  @Override
  public final void onActionDoneEnd()
  {
    TeamMsg localTeamMsg = this.request.message;
    // A null message ends handling silently, with nothing logged.
    if (localTeamMsg != null)
    {
      if (localTeamMsg.getTeamId() == 0L)
      {
        DTLog.e("teamMsg.mTeamID == 0");
        return;
      }
      if (!ParamJudge.isCustomUserIDLegal(localTeamMsg.getFromCustomUserId()))
      {
        DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID) , teamMsg.mFromCustomUserID=" + localTeamMsg.getFromCustomUserId());
        return;
      }
      if (localTeamMsg.getMsgId() == 0L)
      {
        DTLog.e("teamMsg.mMsgID == 0");
        return;
      }
      if (localTeamMsg.getServerSendTime() == 0L)
      {
        DTLog.e("teamMsg.mServerSendTime == 0");
        return;
      }
      this.owner.dispatchGroupMsg(localTeamMsg);
    }
  }
}
