/*
 * Serves two tasks: the TopicInfoTask constructor keeps a list listener and a single-topic
 * listener chosen by batchMode, while the DynamicTopicsTask constructor keeps only the dynamic
 * listener and an end time. onActionDoneEnd attaches each topic's publisher info from
 * loader.userInfos, then reports to one listener, checking the dynamic one first, then batchMode.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;

import imsdk.data.community.CMTopicInfo;
import imsdk.data.community.CMUserInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

// 话题发布者信息已拉取：填入各话题后回调话题列表或话题详情的监听
final class TopicUserInfoDoneListener implements Action.DoneEndListener {
    private final List topicList;
    private final TopicUserInfoLoader loader;
    private final boolean batchMode;
    private final IMCommunity.OnGetTopicInfoListListener batchListener;
    private final IMCommunity.OnGetTopicInfoListener singleListener;
    private final IMCommunity.OnGetDynamicTopicsListener dynamicListener;
    /**
     * Always 0 from the TopicInfoTask constructor, where it is never read.
     */
    private final long endTime;

    TopicUserInfoDoneListener(final TopicInfoTask task, final List topics, final TopicUserInfoLoader inLoader,
                              final boolean inBatchMode,
                              final IMCommunity.OnGetTopicInfoListListener topicListListener,
                              final IMCommunity.OnGetTopicInfoListener topicInfoListener) {
        topicList = topics;
        loader = inLoader;
        batchMode = inBatchMode;
        batchListener = topicListListener;
        singleListener = topicInfoListener;
        dynamicListener = null;
        endTime = 0;
    }

    TopicUserInfoDoneListener(final DynamicTopicsTask task, final List topics, final TopicUserInfoLoader inLoader,
                              final IMCommunity.OnGetDynamicTopicsListener listener, final long inEndTime) {
        topicList = topics;
        loader = inLoader;
        batchMode = false;
        batchListener = null;
        singleListener = null;
        dynamicListener = listener;
        endTime = inEndTime;
    }

    @Override
    public final void onActionDoneEnd() {
        for (int index = 0; index < topicList.size(); index++) {
            final CMTopicInfo topic = (CMTopicInfo) topicList.get(index);
            // A uid the loader did not fetch sets a null user info on that topic.
            topic.setUserInfo((CMUserInfo) loader.userInfos.get(Long.valueOf(topic.getUid())));
        }

        // A DynamicTopicsTask built with a null listener falls through to the later branches,
        // where batchMode is false and singleListener null, so nothing is reported.
        if (dynamicListener != null) {
            // end_time 为 0 表示这一页已到最早的话题
            dynamicListener.onSuccess(topicList, endTime == 0);
        }
        else if (batchMode) {
            if (batchListener != null) {
                batchListener.onSuccess(topicList);
            }
        }
        else if (singleListener != null) {
            // Only the first topic is reported, so this path needs a list with at least one
            // element.
            singleListener.onSuccess((CMTopicInfo) topicList.get(0));
        }
    }
}
