/*
 * Turns a failed user-info load for one operation entry into listener.onFailure with code 1002 and
 * the reason unchanged; a null listener drops it.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;

import imsdk.data.community.IMCommunity;

// 操作用户信息拉取失败（非批量）
final class OptUserInfoFailureListener implements Action.FailListener {
    private final IMCommunity.OnGetUserInfoListListener listener;

    OptUserInfoFailureListener(final UserOptTask task, final IMCommunity.OnGetUserInfoListListener inListener) {
        listener = inListener;
    }

    @Override
    public final void onActionFailed(final String reason) {
        if (listener != null) {
            listener.onFailure(1002, reason);
        }
    }
}
