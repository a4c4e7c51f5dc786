/*
 * On each reply, replaces the owner's pendingUids with a new ArrayList copied from the request's
 * uids, so later changes to the request's list don't reach the owner. The reply JSON is not read.
 */
package am.imsdk.userinfo;

import am.dtsocket.core.Command;
import am.imsdk.cmd.user.UserInfoRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the uids the request resolved, for step 2. */
final class UserInfoDoneListener implements Command.RecvListener
{
	private BatchUserInfoTask owner;
	private UserInfoRequest request;

	UserInfoDoneListener(BatchUserInfoTask owner, UserInfoRequest request)
	{
		this.owner = owner;
		this.request = request;
	}

	@Override
	public final void onRecvEnd(JSONObject jsonObject) throws JSONException
	{
		this.owner.pendingUids = new ArrayList(this.request.uids);
	}
}
