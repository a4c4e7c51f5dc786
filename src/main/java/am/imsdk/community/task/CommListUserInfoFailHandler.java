/*
 * Turns a failed user-info load for a single comment list into listener.onFailure with code 1002
 * and the unchanged reason; without a listener nothing happens.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;

import imsdk.data.community.IMCommunity;

// 评论者信息拉取失败（非批量）
final class CommListUserInfoFailHandler implements Action.FailListener {
    private final IMCommunity.OnGetCommInfoListListener listener;

    CommListUserInfoFailHandler(final CommInfoListTask task, final IMCommunity.OnGetCommInfoListListener inListener) {
        listener = inListener;
    }

    @Override
    public final void onActionFailed(final String reason) {
        if (listener != null) {
            listener.onFailure(1002, reason);
        }
    }
}
