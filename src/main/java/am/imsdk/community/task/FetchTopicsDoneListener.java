/*
 * Advances the owning FetchTopicsTask with nextStep when the topics reply arrives; the reply
 * object itself is ignored here.
 */
package am.imsdk.community.task;

import am.dtsocket.core.Command;

import org.json.JSONObject;

// 话题请求收到回包：结束任务
final class FetchTopicsDoneListener implements Command.RecvListener {
    private final FetchTopicsTask owner;

    FetchTopicsDoneListener(final FetchTopicsTask inOwner) {
        owner = inOwner;
    }

    @Override
    public final void onRecvEnd(final JSONObject jsonObject) {
        owner.nextStep();
    }
}
