/*
 * Reply handler for a SendMessageTask request: it reads msgid and sendtime from the reply body,
 * stores them on the task's message and finishes the task; a missing key throws JSONException out
 * of onRecvEnd.
 */
package am.imsdk.message.send;

import am.dtsocket.core.Command.RecvListener;

import org.json.JSONException;
import org.json.JSONObject;

final class SendMessageListener implements RecvListener {

    private SendMessageTask task;

    SendMessageListener(final SendMessageTask task) {
        this.task = task;
    }

    @Override
    public void onRecvEnd(JSONObject body) throws JSONException {

        final long msgId = body.getLong("msgid");
        final long serverSendTime = body.getLong("sendtime");

        task.message.setMsgId(msgId);
        task.message.setServerSendTime(serverSendTime);
        task.finish();
    }

}
