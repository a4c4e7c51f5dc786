/*
 * Turns a failed user-info load for a batch of comment lists into listener.onFailure with code
 * 1002 and the reason as given; a null listener drops the failure.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;

import imsdk.data.community.IMCommunity;

// 评论者信息拉取失败（批量）
final class BatchUserInfoFailHandler implements Action.FailListener {
    private final IMCommunity.OnGetBatchCommInfoListListener listener;

    BatchUserInfoFailHandler(final CommInfoListTask task, final IMCommunity.OnGetBatchCommInfoListListener inListener) {
        listener = inListener;
    }

    @Override
    public final void onActionFailed(final String reason) {
        if (listener != null) {
            listener.onFailure(1002, reason);
        }
    }
}
