/*
 * Syncs every team of the logged-in user from the server in five steps. Step 1 fetches the team id
 * list, and step 2 fetches team info in batches of four ids. Step 3 asks for each team's member
 * uids, and step 4 fetches user info for members with no cached custom user id. Step 5 writes the
 * results to local team records and to the user's team list. Steps that send several requests
 * first set a counter (pendingBatches, totalTeams, batchCount) from the number sent, and a step
 * with nothing to fetch calls nextStep at once.
 */
package am.imsdk.d.teamsync;

import am.imsdk.action.Action;
import am.imsdk.team.TeamGetMembers;
import am.imsdk.cmd.team.TeamIdListRequest;
import am.imsdk.cmd.team.TeamMembersRequest;
import am.imsdk.cmd.user.UserInfoBatchRequest;
import am.imsdk.media.SdkInitManager;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import java.util.ArrayList;
import java.util.List;

/** 同步群信息的动作 */
public final class TeamSyncAction extends Action {
    ArrayList teamIds = new ArrayList(); // 待查询群组信息的群id列表
    List teamItems = new ArrayList(); // 群组信息列表
    private List missingIds = new ArrayList(); // 各个群组中未缓存完整用户信息的群成员id列表
    int totalTeams; // 群总数
    int pendingBatches; // 待返回的群组信息批次数，每次群组信息回包listener执行该值减1，减到0时执行下一步动作
    int batchCount; // 未缓存完整用户信息的群成员id分批次数量

    /**
     * The step count is fixed at five here, so validate only clears the lists and checks the
     * login.
     */
    public TeamSyncAction() {
        this.stepCount = 5;
    }

    /**
     * Removes from the user's saved team ids those the server listed in step 1 but sent no info
     * for. temp is teamIds itself, so matched ids are also taken out of teamIds. Example: teamIds
     * [10, 11, 12] with items for 10 and 12 leaves [11], and only 11 is removed from the user.
     */
    private void pruneKnownTeams() {
        List temp = this.teamIds;

        for (int i = 0; i < this.teamItems.size(); i++) {
            if (temp.contains(((TeamSyncItem) this.teamItems.get(i)).getTeamId())) {
                // Long.valueOf makes this call remove(Object) rather than remove(int index), which
                // would drop by position.
                temp.remove(Long.valueOf(((TeamSyncItem) this.teamItems.get(i)).getTeamId()));
            }
        }

        if (temp.size() != 0) {
            // 服务器未返回群信息的群，从本地缓存中移除
            UserInfo userInfo = UserMgr.getInstance().getMyself();
            boolean changed = false;

            for (int i = 0; i < temp.size(); i++) {
                if (userInfo.removeTeamID((Long) temp.get(i))) {
                    changed = true;
                }
            }

            // The user file is written only when at least one id was actually removed.
            if (changed == true) {
                userInfo.saveToFile();
            }
        }
    }

    @Override
    public void runStep(int step) {
        switch (step) {
            case 1: { // 获取teamid列表
                TeamIdListRequest cmd = new TeamIdListRequest();
                cmd.failureListener = new TeamIdListFailListener(this);
                cmd.recvListener = new TeamIdListCallback(this);
                cmd.uid = UserMgr.getInstance().getMyUid();
                cmd.sendOrRetry();
                break;
            }

            case 2: { // 分批次获取群组信息，群组信息的回包执行下一步动作的循环
                // With no team ids there is nothing to fetch, so the step advances at once.
                if (this.teamIds.size() == 0) {
                    this.nextStep();
                } else {
                    List aryBatch = null;
                    Long[] batch = null;
                    List retGroup = new ArrayList();

                    for (int i = 0; i < this.teamIds.size(); i++) {
                        // Ids are packed into arrays of four. A new array starts at each index
                        // divisible by four and is stored when it fills (index % 4 == 3) or at the
                        // last id. Example: six ids give [a,b,c,d] at index 3 and [e,f,null,null]
                        // at index 5, so pendingBatches becomes 2.
                        if (i % 4 == 0) {
                            batch = new Long[4];
                        }

                        batch[i%4] = (Long) this.teamIds.get(i);
                        if (i % 4 == 3) {
                            aryBatch = retGroup;
                            aryBatch.add(batch);
                        } else if (i == this.teamIds.size()-1) {
                            aryBatch = retGroup;
                            aryBatch.add(batch);
                        }
                    }
                    // 初始化pendingBatches，以便于收到各个回包时循环判定
                    this.pendingBatches = retGroup.size();
                    for (int i = 0; i < retGroup.size(); i++) {
                        TeamMembersRequest cmd = new TeamMembersRequest();
                        Long[] teamIdBatch = (Long[]) retGroup.get(i);

                        for (int j = 0; j < teamIdBatch.length; j++) {
                            // The last array may be only partly filled, so its empty slots are
                            // skipped.
                            if (teamIdBatch[j] != null) {
                                cmd.addUid(teamIdBatch[j]);
                            }
                        }
                        cmd.failureListener = new TeamMembersFailListener(this);
                        cmd.recvListener = new TeamInfoParser(this);
                        cmd.sendOrRetry();
                    }
                }
                break;
            }

            case 3: { // 获取群成员uid列表
                if (this.teamItems.size() == 0) {
                    this.nextStep();
                } else {
                    // 记录总群数，为下一步turn做循环限定
                    this.totalTeams = this.teamItems.size();
                    for (int i = 0; i < this.teamItems.size(); i++) {
                        // 获取群成员uid
                        TeamGetMembers cmd = new TeamGetMembers();
                        cmd.failureListener = new TeamGetMembersFailListener(this);
                        // Each member request's listener is given the index i of its item in
                        // teamItems.
                        cmd.recvListener = new TeamGetMembersRecvListener(this, i);
                        cmd.teamId = ((TeamSyncItem) this.teamItems.get(i)).getTeamId();
                        cmd.sendOrRetry();
                    }
                }
                break;
            }

            case 4: { // 额外的用户信息收集
                if (this.teamItems.size() == 0) {
                    this.nextStep();
                } else {
                    // 收集群成员uid对应的用户信息至本地
                    this.missingIds.clear();
                    for (int teamItemsIdx = 0; teamItemsIdx < this.teamItems.size(); teamItemsIdx++) {
                        // 遍历各个群组
                        ArrayList uidInfoList = ((TeamSyncItem) (this.teamItems.get(teamItemsIdx))).getUidList();
                        for (int uidArrayIdx = 0; uidArrayIdx < uidInfoList.size(); uidArrayIdx++) {
                            // 遍历这个群组中的所有UID
                            long myUID = ((Long) uidInfoList.get(uidArrayIdx)).longValue();
                            // An empty custom user id marks a uid whose user info is not cached; a
                            // uid found in several teams is added once per team.
                            if (UserMgr.getInstance().getCustomUserID(myUID).length() == 0) {
                                // 本地没有该UID对应的用户号
                                this.missingIds.add(Long.valueOf(myUID));
                            }
                        }
                    }
                    if (this.missingIds.size() == 0) {
                        this.nextStep();
                    } else {
                        // The missing uids are split by partitionBatches with a size of 100. One
                        // UserInfoBatchRequest asking for the cid property is sent per resulting
                        // list.
                        List arys =  partitionBatches(missingIds, 100);

                        // 初始化batchCount, 为下一步turn做循环判定
                        this.batchCount = arys.size();
                        for (int idx = 0; idx < arys.size(); idx++) {
                            // 分批次获取用户信息
                            List userIDItem = (List) arys.get(idx);
                            UserInfoBatchRequest cmdUInfo = new UserInfoBatchRequest();
                            cmdUInfo.addProperty("cid");
                            cmdUInfo.failureListener = new UserInfoBatchFailListener(this);
                            cmdUInfo.recvListener = new UserInfoBatchRecvListener(this);
                            for(int hi = 0; hi < userIDItem.size(); hi++) {
                                cmdUInfo.applyTimeout((Long) userIDItem.get(hi));
                            }
                            cmdUInfo.sendOrRetry();
                        }
                    }
                }
                break;
            }

            case 5: { // 处理从服务器获取的群信息数据
                // With no items the action finishes at once, and pruneKnownTeams does not run.
                if (this.teamItems.size() == 0) {
                    this.finish();
                } else {
                    // Pruning runs before the loop, so stale ids are dropped before the synced ids
                    // are added back.
                    this.pruneKnownTeams();
                    UserInfo cached = UserMgr.getInstance().getMyself();
                    for (int i = 0; i < this.teamItems.size(); i++) {
                        TeamSyncItem item = (TeamSyncItem) this.teamItems.get(i);
                        // 更新本地群信息
                        PrivateTeamInfo key = TeamManager.getInstance().getOrCreateTeamInfo(item.getTeamId());
                        key.setTeamType(PrivateTeamInfo.TeamType.fromValue(item.getTeamType()));
                        key.setTeamName(item.getTeamName());
                        key.setCoreInfo(item.getCoreInfo());
                        key.setExInfo(item.getExInfo());
                        key.setFounderUid(item.getFounderUid());
                        key.setOwnerUid(item.getOwnerUid());
                        key.setMaxCount(item.getMaxCount());
                        key.setUidList(item.getUidList());
                        key.saveToFile();
                        cached.addTeamID(item.getTeamId());
                        // Each synced team posts its own notification, named TeamUpdated: followed
                        // by the team id.
                        DTNotificationCenter.getInstance().postNotification("TeamUpdated:" + item.getTeamId());
                    }
                    // The user's team list is saved once, after all ids are added.
                    cached.saveToFile();
                    this.finish();
                }
                break;
            }
        }
    }

    @Override
    public void validate() {
        // Both lists are cleared so a rerun does not keep ids or items from an earlier run.
        this.teamIds.clear();
        this.teamItems.clear();
        if (!SdkInitManager.getInstance().isLoggedIn()) {
            DTLog.w("doneWithIMSDKError!");
            this.failWithSdkError();
        } else if (UserMgr.getInstance().getMyUid() == 0L) {
            DTLog.w("doneWithIMSDKError!");
            this.failWithSdkError();
        }
    }

    @Override
    public void onDone() {
    }

}
