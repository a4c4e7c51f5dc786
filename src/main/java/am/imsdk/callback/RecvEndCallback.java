/*
 * When a command's response arrives, reports success to the optional caller listener, then tells
 * the friend-request and friends listeners on RelationsManager that their data changed; the
 * response JSON itself is ignored.
 */
package am.imsdk.callback;

import am.dtsocket.core.Command;

import imsdk.data.IMMyself;

import org.json.JSONObject;

final class RecvEndCallback implements Command.RecvListener {
	private final IMMyself.OnActionListener listener;

	RecvEndCallback(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onRecvEnd(JSONObject responseJSON) {
		if (this.listener != null) {
			this.listener.onSuccess();
		}
		if (RelationsManager.friendRequestsListener != null) {
			RelationsManager.friendRequestsListener.onDataChanged();
		}
		if (RelationsManager.friendsListener != null)
			RelationsManager.friendsListener.onDataChanged();
	}
}
