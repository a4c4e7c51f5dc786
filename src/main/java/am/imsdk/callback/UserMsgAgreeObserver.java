/*
 * Observer for accepted friend requests: a UserMessage payload becomes
 * onReceiveAgreeToFriendRequest with sender ID and server send time. Other payloads are logged,
 * and with no listener it returns silently.
 */
package am.imsdk.callback;

import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class UserMsgAgreeObserver implements Observer {
	@Override
	public final void update(Observable observable, Object data) {
	    if (!(data instanceof UserMessage)) {
	      DTLog.e("!(data instanceof IMUserMsg)");
	      return;
	    }
	    if (RelationsManager.relationsEventListener == null) {
	      return;
	    }
	    UserMessage msg = (UserMessage)data;
	    RelationsManager.relationsEventListener.onReceiveAgreeToFriendRequest(msg.getFromCustomUserId(), msg.getServerSendTime());
	}
}
