/*
 * Advances the owning UserInfoTask with nextStep when its reply arrives; the reply object is not
 * read.
 */
package am.imsdk.community.task;

import am.dtsocket.core.Command;

import org.json.JSONObject;

// 用户信息请求收到回包：结束任务
final class UserInfoDoneListener implements Command.RecvListener {
    private final UserInfoTask owner;

    UserInfoDoneListener(final UserInfoTask inOwner) {
        owner = inOwner;
    }

    @Override
    public final void onRecvEnd(final JSONObject jsonObject) {
        owner.nextStep();
    }
}
