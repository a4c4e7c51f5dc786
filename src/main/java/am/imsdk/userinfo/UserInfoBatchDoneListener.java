/*
 * Counts the owner's batchCount down by one for each reply. UserInfoBatchRecvListener advances the
 * owner when that count reaches 0, so when both handle the same reply this one has to run first.
 */
package am.imsdk.userinfo;

import am.dtsocket.core.Command;

import org.json.JSONException;
import org.json.JSONObject;

/** One batch of users is stored. */
final class UserInfoBatchDoneListener implements Command.RecvListener
{
	private BatchUserInfoTask owner;

	UserInfoBatchDoneListener(BatchUserInfoTask owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onRecvEnd(JSONObject jsonObject) throws JSONException
	{
		this.owner.batchCount -= 1;
	}
}
