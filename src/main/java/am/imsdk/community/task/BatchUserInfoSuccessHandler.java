/*
 * Runs after the loader has fetched user infos: for every topic it walks the comment list and sets
 * each comment's user info from loader.userInfos by the comment's uid, then reports the same list,
 * changed in place, to the listener.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;

import imsdk.data.community.CMCommInfo;
import imsdk.data.community.CMTopicCommInfo;
import imsdk.data.community.CMUserInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

// 评论者信息已拉取（批量）：填入各评论后回调
final class BatchUserInfoSuccessHandler implements Action.DoneEndListener {
    private final List<CMTopicCommInfo> topicCommInfoList;
    private final TopicUserInfoLoader loader;
    private final IMCommunity.OnGetBatchCommInfoListListener listener;

    BatchUserInfoSuccessHandler(final CommInfoListTask task, final List<CMTopicCommInfo> inTopicCommInfoList,
                                final TopicUserInfoLoader inLoader,
                                final IMCommunity.OnGetBatchCommInfoListListener inListener) {
        topicCommInfoList = inTopicCommInfoList;
        loader = inLoader;
        listener = inListener;
    }

    @Override
    public final void onActionDoneEnd() {
        for (int i = 0; i < topicCommInfoList.size(); i++) {
            final List<CMCommInfo> commList = topicCommInfoList.get(i).getComminfoList();
            // A topic whose comment list is null is skipped by the loop condition, not treated as
            // an error.
            for (int j = 0; commList != null && j < commList.size(); j++) {
                // The uid is boxed with Long.valueOf to match the map's keys; a uid the loader did
                // not fetch sets the user info to null, unlike fillUserInfos, which keeps the old
                // entry.
                commList.get(j).setUserInfo((CMUserInfo) loader.userInfos.get(Long.valueOf(commList.get(j).getUid())));
            }
        }

        if (listener != null) {
            listener.onSuccess(topicCommInfoList);
        }
    }
}
