/*
 * Base for messages the server pushes, which are only received: the send-side hooks are final
 * no-ops, and subclasses override onRecvData or onRecvError.
 */
package am.dtsocket.core;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushCommand extends Command{

	@Override
	public void onRecvError(long errorCode, JSONObject errorJsonObject) {};

	@Override
	public void onRecvData(JSONObject jsonObject) throws JSONException {};
		
	@Override
	public final void onSendFailed() {
		
	};

	@Override
	public final void onNoReply() {
		
	};

	@Override
	public final void initSendJsonObject() {
		
	}
	
}
