/*
 * Handles step 1's reply. A non-zero csver that differs from the stored customer service version
 * is kept in the owner and leads to step 2. A missing, zero or equal version finishes the sync.
 */
package am.imsdk.action;

import am.dtsocket.core.Command;
import am.imsdk.media.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

/** 客服列表版本回调,步骤一，这个回调比较特殊，只有在回包有版本号的情况下才能到下一步 */
final class CsVersionCallback implements Command.RecvListener
{
    private ProfileSyncAction owner;

    CsVersionCallback(ProfileSyncAction action)
    {
        this.owner = action;
    }

    @Override
    public final void onRecvEnd(JSONObject recvJsonObject) throws JSONException
    {
		if (!recvJsonObject.has("csver"))
		{
			this.owner.finish();
			return;
		}
		
		long csversion = recvJsonObject.getLong("csver");
		// For example, with 5 stored, receiving 7 moves on to step 2, while receiving 5 finishes.
		if (0 != csversion &&
			AppSettings.getInstance().getCustomerServiceVersion() != csversion)
		{
			this.owner.csVersion = csversion;
			this.owner.nextStep();
		}
		else
		{
			this.owner.finish();
		}
    }
}
