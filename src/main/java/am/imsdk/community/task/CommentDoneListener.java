/*
 * Advances the owning CommentTask with nextStep when the comment reply arrives; the reply's
 * content is not read, and each instance is bound to one task.
 */
package am.imsdk.community.task;

import am.dtsocket.core.Command;

import org.json.JSONObject;

// 评论请求收到回包：结束任务
final class CommentDoneListener implements Command.RecvListener {
    private final CommentTask owner;

    CommentDoneListener(final CommentTask inOwner) {
        owner = inOwner;
    }

    @Override
    public final void onRecvEnd(final JSONObject jsonObject) {
        owner.nextStep();
    }
}
