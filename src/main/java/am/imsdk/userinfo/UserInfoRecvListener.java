/*
 * Advances the owner to its next step on every reply. Unlike UserInfoBatchRecvListener, it neither
 * reads the reply nor checks any count.
 */
package am.imsdk.userinfo;

import am.dtsocket.core.Command;

import org.json.JSONException;
import org.json.JSONObject;

/** The custom user IDs are resolved: step 2 asks for the users' info. */
final class UserInfoRecvListener implements Command.RecvListener
{
	private BatchUserInfoTask owner;

	UserInfoRecvListener(BatchUserInfoTask owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onRecvEnd(JSONObject jsonObject) throws JSONException
	{
		this.owner.nextStep();
	}
}
