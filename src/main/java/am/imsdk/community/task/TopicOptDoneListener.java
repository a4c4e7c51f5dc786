/*
 * Advances the owning TopicOptTask with nextStep once its reply arrives; the reply's content is
 * not read here.
 */
package am.imsdk.community.task;

import am.dtsocket.core.Command;

import org.json.JSONObject;

// 话题操作请求收到回包：结束任务
final class TopicOptDoneListener implements Command.RecvListener {
    private final TopicOptTask owner;

    TopicOptDoneListener(final TopicOptTask inOwner) {
        owner = inOwner;
    }

    @Override
    public final void onRecvEnd(final JSONObject jsonObject) {
        owner.nextStep();
    }
}
