/*
 * Calls the owner's nextStep only when batchCount is exactly 0, as UserInfoBatchDoneListener
 * counts it down; every other count leaves the task waiting.
 */
package am.imsdk.userinfo;

import am.dtsocket.core.Command;

import org.json.JSONException;
import org.json.JSONObject;

/** The task is done when the last batch has been stored. */
final class UserInfoBatchRecvListener implements Command.RecvListener
{
	private BatchUserInfoTask owner;

	UserInfoBatchRecvListener(BatchUserInfoTask owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onRecvEnd(JSONObject jsonObject) throws JSONException
	{
		if (this.owner.batchCount == 0)
		{
			this.owner.nextStep();
		}
	}
}
