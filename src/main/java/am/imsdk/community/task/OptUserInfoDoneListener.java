/*
 * Runs when the loader finishes for one topic-operation entry: it replaces the entry's uid-only
 * users with the loaded ones and reports the list to the listener. fillUserInfos is static so
 * BatchOptUserInfoDoneListener can apply the same replacement to each entry of a list.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;

import imsdk.data.community.CMTopicOptInfo;
import imsdk.data.community.CMUserInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

// 操作用户信息已拉取（非批量）：换上完整的用户信息后回调
final class OptUserInfoDoneListener implements Action.DoneEndListener {
    private final CMTopicOptInfo topicOptInfo;
    private final TopicUserInfoLoader loader;
    private final IMCommunity.OnGetUserInfoListListener listener;
    private final boolean hasOpt;

    OptUserInfoDoneListener(final UserOptTask task, final CMTopicOptInfo inTopicOptInfo,
                            final TopicUserInfoLoader inLoader,
                            final IMCommunity.OnGetUserInfoListListener inListener, final boolean inHasOpt) {
        topicOptInfo = inTopicOptInfo;
        loader = inLoader;
        listener = inListener;
        hasOpt = inHasOpt;
    }

    // 回包里的用户只有 uid，换成 loader 拉到的用户信息
    static void fillUserInfos(final CMTopicOptInfo info, final TopicUserInfoLoader loader) {
        // The list is changed in place, so the caller's CMTopicOptInfo sees the loaded users
        // afterwards.
        final List userInfoList = info.getUserInfoList();
        // A null user list is skipped by the loop condition.
        for (int index = 0; userInfoList != null && index < userInfoList.size(); index++) {
            final Object userInfo = loader.userInfos.get(Long.valueOf(((CMUserInfo) userInfoList.get(index)).getUid()));
            // Uids the loader did not fetch keep their original entry, so the list never gains
            // nulls and its size and order stay the same.
            if (userInfo != null) {
                userInfoList.set(index, userInfo);
            }
        }
    }

    @Override
    public final void onActionDoneEnd() {
        fillUserInfos(topicOptInfo, loader);

        // The second argument is true exactly when hasOpt is false.
        if (listener != null) {
            // hasOpt: 后面还有更多操作用户
            listener.onSuccess(topicOptInfo.getUserInfoList(), !hasOpt);
        }
    }
}
