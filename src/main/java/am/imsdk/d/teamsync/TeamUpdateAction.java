/*
 * Refreshes a single team, given by teamId, in two steps. Step 1 sends two requests together, one
 * for the team's info and one for its member uids. The info reply, handled by
 * TeamInfoResponseHandler, keeps teamInfoJson and sets infoReceived. Step 2 fetches user info in
 * batches for members whose custom user id is not cached. onDone writes the team record, adds the
 * team to the current user and posts a notification.
 */
package am.imsdk.d.teamsync;

import am.imsdk.action.Action;
import am.imsdk.team.TeamGetMembers;
import am.imsdk.cmd.team.TeamMembersRequest;
import am.imsdk.cmd.user.UserInfoBatchRequest;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TeamUpdateAction extends Action {
    /**
     * Must be above zero, or validate fails the action.
     */
    public long teamId;
    JSONObject teamInfoJson;
    /**
     * The two step 1 replies may come in either order; the info reply sets infoReceived and
     * advances only if uidsReceived is already true.
     */
    boolean infoReceived = false;
    boolean uidsReceived = false;
    ArrayList uidList = new ArrayList();
    /**
     * Set in step 2 to the number of user info batches sent.
     */
    int pendingBatches = 0;

    public TeamUpdateAction() {
        this.stepCount = 2;
    }

    @Override
    public void runStep(int step) {
        switch (step) {
        case 1: { // 群组信息查询和群成员uid查询
            // 群组信息查询
            TeamMembersRequest teamMemberCmd = new TeamMembersRequest();
            teamMemberCmd.failureListener = new TeamUpdateMembersFailListener(this);
            teamMemberCmd.recvListener = new TeamInfoResponseHandler(this);
            teamMemberCmd.addUid(teamId);
            teamMemberCmd.sendOrRetry();

            // 群成员uid查询
            TeamGetMembers teamMembersCmd = new TeamGetMembers();
            teamMembersCmd.failureListener = new TeamUpdateGetMembersFailListener(this);
            teamMembersCmd.recvListener = new TeamUpdateGetMembersRecvListener(this);
            teamMembersCmd.teamId = teamId;
            teamMembersCmd.sendOrRetry();
            break;
        }
        case 2: {
            // With no member uids the action finishes without any user info request.
            if (this.uidList.size() == 0) {
                this.finish();
                DTLog.w("IMActionTeamUpdate mAryUIDs.size()=0  return done()");
            } else {
                List missingUids = new ArrayList();
                for (Iterator iterator = this.uidList.iterator(); iterator.hasNext();) {
                    long myUID = ((Long) iterator.next()).longValue();

                    // A uid of zero is logged and skipped rather than looked up.
                    if (myUID == 0) {
                        DTLog.e("uid == 0");
                    } else if (UserMgr.getInstance().getCustomUserID(myUID).length() == 0) {
                        missingUids.add(myUID);
                    }
                }

                if (missingUids.size() == 0) {
                    DTLog.d("IMActionTeamUpdate mAryUIDs already exist and done()");
                    this.finish();
                } else {
                    // The missing uids are split into lists by partitionBatches with a size of
                    // 100, with one UserInfoBatchRequest per list. pendingBatches is set before
                    // any of them is sent.
                    List arys =  partitionBatches(missingUids, 100);
                    // 初始化pendingBatches, 为下一步turn做循环判定
                    this.pendingBatches = arys.size();
                    for (int idx = 0; idx < arys.size(); idx++) {
                        // 分批次获取用户信息
                        List userIDItem = (List) arys.get(idx);
                        UserInfoBatchRequest cmdUInfo = new UserInfoBatchRequest();
                        cmdUInfo.addProperty("cid");
                        cmdUInfo.failureListener = new TeamUpdateUserInfoFailListener(this);
                        cmdUInfo.recvListener = new TeamUpdateUserInfoRecvListener(this);
                        for(int hi = 0; hi < userIDItem.size(); hi++) {
                            cmdUInfo.applyTimeout((Long) userIDItem.get(hi));
                        }
                        cmdUInfo.sendOrRetry();
                    }
                }
            }
            break;
        }
        }
    }

    @Override
    public void validate() {
        if (this.teamId <= 0) {
            DTLog.w("doneWithIMSDKError!");
            this.failWithSdkError();
        }
    }

    @Override
    public void onDone() {
        // Gets or creates the local record, then fills it from teamInfoJson. If parsing throws,
        // nothing is saved and no notification is posted.
        PrivateTeamInfo info = TeamManager.getInstance().getOrCreateTeamInfo(this.teamId);

        DTLog.d("IMActionTeamUpdate onActionDone mJsonObjectTeamInfo=" + teamInfoJson + " \n mAryUIDs.size=" + uidList.size());
        try {
            info.parseServerInfo(this.teamInfoJson);
        } catch (JSONException e) {
            e.printStackTrace();
            DTLog.e("teamInfo.parseServerData , mJsonObjectTeamInfo=" + this.teamInfoJson);
            return;
        }

        // With an empty uidList, the parsed record is not saved, the user's team list is not
        // changed and no notification goes out.
        if (uidList.size() == 0) {
            DTLog.e("mAryUIDs.size() == 0");
        } else {
            info.setUidList(uidList);
            info.saveToFile();
            UserInfo myself = UserMgr.getInstance().getMyself();
            myself.addTeamID(this.teamId);
            myself.saveToFile();
            String eventName = "TeamUpdated:" + this.teamId;
            DTNotificationCenter.getInstance().postNotification(eventName);
        }
    }
}
