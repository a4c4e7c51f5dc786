/*
 * Handles a sent command that got no reply. It first checks that the command's token still matches
 * the session's lastHeartbeatTime. It then reports a NoRecv failure to the command's failure
 * listener, or falls back to the command's own onNoReply when no listener is set.
 */
package am.dtsocket.core;

import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专门用来处理“连接无响应”这一逻辑的
 */
final class NoRecvTask2 implements Runnable {
    private DTSocket session;
    private final Command request;

    NoRecvTask2(DTSocket session, Command request) {
        this.session = session;
        this.request = request;
    }

    @Override
    public final void run() {
        DTLog.d("DTSocket NoRecv1:" + request.getClass().getSimpleName());
        // Any mismatch between the command's token and the session's lastHeartbeatTime makes the
        // task return without notifying anyone.
        if (request.getToken() != session.lastHeartbeatTime) {
            DTLog.e("cmd.getSenderUID() != mUID，mUID=" + session.lastHeartbeatTime);
            return;
        }
        if (request.failureListener != null) {
            try {
                // onCommonFailed 未声明 JSONException , 保留捕获
                if (false) {
                    throw new JSONException("");
                }
                // The error code is 0 and the JSON payload is empty because there is no server
                // reply to fill them from.
                request.failureListener.onCommonFailed(Command.ErrorType.NoRecv, 0L, new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
                DTLog.e("cmd.mOnCommonFailedListener.onCommonFailed error!");
            }
        } else {
            request.onNoReply();
        }
    }
}
