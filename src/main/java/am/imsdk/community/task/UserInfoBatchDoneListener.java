/*
 * Handles one batch's reply: for each uid in "infolist" it takes the user UserMgr already holds,
 * copies custom id, main photo file id and nickname into a new CMUserInfo and stores it in
 * loader.userInfos. loader.batchCount counts the batches still outstanding, and the reply that
 * brings it to 0 calls loader.nextStep.
 */
package am.imsdk.community.task;

import am.dtsocket.core.Command;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;

import imsdk.data.community.CMUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 一批用户信息已存入 UserMgr：转成 CMUserInfo 放进 loader，全部批次完成后进入下一步
final class UserInfoBatchDoneListener implements Command.RecvListener {
    private final TopicUserInfoLoader loader;

    UserInfoBatchDoneListener(final TopicUserInfoLoader inLoader) {
        loader = inLoader;
    }

    @Override
    public final void onRecvEnd(final JSONObject jsonObject) throws JSONException {
        // getJSONArray throws when "infolist" is missing, before batchCount is lowered, so that
        // batch never counts as done.
        final JSONArray infoList = jsonObject.getJSONArray("infolist");
        for (int index = 0; index < infoList.length(); index++) {
            final long uid = infoList.getJSONObject(index).getLong("uid");
            // The user must already be in UserMgr; a null result throws on the getter calls below.
            final UserInfo user = UserMgr.getInstance().getUser(uid);
            final CMUserInfo userInfo = new CMUserInfo();
            userInfo.setUid(uid);
            userInfo.setCustomUserID(user.getCustomUserID());
            userInfo.setHeadPicture(user.getMainPhotoFileID());
            userInfo.setNickname(user.getNickname());
            // A uid seen in more than one batch overwrites the earlier entry.
            loader.userInfos.put(Long.valueOf(uid), userInfo);
        }

        // Lowered only after the map is filled, so it is complete when nextStep runs; e.g. with
        // batchCount 3, the third reply reaches 0.
        loader.batchCount--;
        if (loader.batchCount == 0) {
            loader.nextStep();
        }
    }
}
