/*
 * Reply handler for a GroupSendTask request: it copies the server's message id and send time from
 * the reply body onto the task's message, then finishes the task.
 */
package am.imsdk.message.send;

import am.dtsocket.core.Command.RecvListener;

import org.json.JSONException;
import org.json.JSONObject;

final class GroupSendListener implements RecvListener {

	private GroupSendTask task;

	GroupSendListener(final GroupSendTask task) {
		this.task = task;
	}
	
	@Override
	public void onRecvEnd(JSONObject body) throws JSONException {

		task.message.setMsgId(body.getLong("msgid"));
		task.message.setServerSendTime(body.getLong("sendtime"));

		task.finish();
	}

}
