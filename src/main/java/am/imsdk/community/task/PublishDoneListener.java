/*
 * Reads "topicid" with optLong, which yields 0 when the key is missing or not a number, stores it
 * on the owning PublishTask, then advances the task.
 */
package am.imsdk.community.task;

import am.dtsocket.core.Command;

import org.json.JSONObject;

// 发布成功：记下新话题（或评论）的 id，结束任务
final class PublishDoneListener implements Command.RecvListener {
    private final PublishTask owner;

    PublishDoneListener(final PublishTask inOwner) {
        owner = inOwner;
    }

    @Override
    public final void onRecvEnd(final JSONObject jsonObject) {
        owner.topicId = jsonObject.optLong("topicid");
        owner.nextStep();
    }
}
