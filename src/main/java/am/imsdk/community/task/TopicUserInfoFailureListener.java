/*
 * Mirrors TopicUserInfoDoneListener for failures: the TopicInfoTask constructor keeps the list or
 * single-topic listener chosen by batchMode, the DynamicTopicsTask one keeps only the dynamic
 * listener. onActionFailed reports code 1002 with the reason to one of them, the dynamic listener
 * taking priority, then batchMode deciding between the other two.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;

import imsdk.data.community.IMCommunity;

// 话题发布者信息拉取失败：以 1002 回调话题列表或话题详情的监听
final class TopicUserInfoFailureListener implements Action.FailListener {
    private final boolean batchMode;
    private final IMCommunity.OnGetTopicInfoListListener batchListener;
    private final IMCommunity.OnGetTopicInfoListener singleListener;
    private final IMCommunity.OnGetDynamicTopicsListener dynamicListener;

    TopicUserInfoFailureListener(final TopicInfoTask task, final boolean inBatchMode,
                                 final IMCommunity.OnGetTopicInfoListListener topicListListener,
                                 final IMCommunity.OnGetTopicInfoListener topicInfoListener) {
        batchMode = inBatchMode;
        batchListener = topicListListener;
        singleListener = topicInfoListener;
        dynamicListener = null;
    }

    TopicUserInfoFailureListener(final DynamicTopicsTask task,
                                 final IMCommunity.OnGetDynamicTopicsListener listener) {
        batchMode = false;
        batchListener = null;
        singleListener = null;
        dynamicListener = listener;
    }

    @Override
    public final void onActionFailed(final String reason) {
        // Checked first because only the DynamicTopicsTask constructor sets it, and that
        // constructor leaves the other two null.
        if (dynamicListener != null) {
            dynamicListener.onFailure(1002, reason);
        }
        else if (batchMode) {
            if (batchListener != null) {
                batchListener.onFailure(1002, reason);
            }
        }
        else if (singleListener != null) {
            singleListener.onFailure(1002, reason);
        }
    }
}
