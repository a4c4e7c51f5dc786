/*
 * Turns a failed user-info load for a batch of operation entries into listener.onFailure with code
 * 1002 and the reason passed through unchanged; with no listener the failure is dropped.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;

import imsdk.data.community.IMCommunity;

// 操作用户信息拉取失败（批量）
final class BatchOptUserInfoFailureListener implements Action.FailListener {
    private final IMCommunity.OnGetBatchUserInfoListListener listener;

    BatchOptUserInfoFailureListener(final UserOptTask task, final IMCommunity.OnGetBatchUserInfoListListener inListener) {
        listener = inListener;
    }

    @Override
    public final void onActionFailed(final String reason) {
        if (listener != null) {
            listener.onFailure(1002, reason);
        }
    }
}
