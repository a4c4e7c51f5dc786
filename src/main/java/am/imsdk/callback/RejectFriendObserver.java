/*
 * Observer for friend-request rejections that passes a UserMessage's sender ID, content and server
 * send time to RelationsManager's relations event listener. Other payloads are logged as errors,
 * and with no listener registered the message is dropped.
 */
package am.imsdk.callback;

import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class RejectFriendObserver implements Observer {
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
	    RelationsManager.relationsEventListener.onReceiveRejectToFriendRequest(msg.getFromCustomUserId(), msg.getContent(), msg.getServerSendTime());
	}
}
