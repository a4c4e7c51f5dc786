/*
 * Runs when the loader's user-info fetch ends for a list of topic-operation entries: each entry's
 * users are swapped for the loaded ones through OptUserInfoDoneListener.fillUserInfos, then the
 * same list, changed in place, goes to onSuccess.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;

import imsdk.data.community.CMTopicOptInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

// 操作用户信息已拉取（批量）：换上完整的用户信息后回调
final class BatchOptUserInfoDoneListener implements Action.DoneEndListener {
    private final List topicOptInfoList;
    private final TopicUserInfoLoader loader;
    private final IMCommunity.OnGetBatchUserInfoListListener listener;

    BatchOptUserInfoDoneListener(final UserOptTask task, final List inTopicOptInfoList,
                                 final TopicUserInfoLoader inLoader,
                                 final IMCommunity.OnGetBatchUserInfoListListener inListener) {
        topicOptInfoList = inTopicOptInfoList;
        loader = inLoader;
        listener = inListener;
    }

    @Override
    public final void onActionDoneEnd() {
        for (int index = 0; index < topicOptInfoList.size(); index++) {
            // Every element must be a CMTopicOptInfo or the cast throws; users the loader did not
            // fetch keep their uid-only entry.
            OptUserInfoDoneListener.fillUserInfos((CMTopicOptInfo) topicOptInfoList.get(index), loader);
        }

        if (listener != null) {
            listener.onSuccess(topicOptInfoList);
        }
    }
}
