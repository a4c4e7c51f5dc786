/*
 * Handles the reply to step 2 of ProfileSyncAction. For each csid/v pair in csidverlist, it adds
 * the uid to the owner's staleUids when no local customer service info exists or the local version
 * differs. It finishes the owner when the list is missing or nothing is stale, and otherwise moves
 * on to step 3.
 */
package am.imsdk.action;

import am.dtsocket.core.Command;
import am.imsdk.customerservice.CustomerServiceInfo;
import am.imsdk.customerservice.CustomerServiceMgr;
import am.imsdk.t.DTLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 客服列表id、版本回调*/
final class CsIdVersionCallback implements Command.RecvListener
{
    private ProfileSyncAction owner;

    CsIdVersionCallback(ProfileSyncAction action)
    {
        this.owner = action;
    }

    @Override
    public final void onRecvEnd(JSONObject recvJsonObject) throws JSONException
    {
        if (!recvJsonObject.has("csidverlist"))
        {
    		this.owner.finish();
    		return;
    	}
    
    	JSONArray array = recvJsonObject.getJSONArray("csidverlist");
    	for (int i=0; i<array.length(); ++i)
    	{
    		JSONObject item = array.getJSONObject(i);
    		long uid = item.getLong("csid");
    		long version = item.getLong("v");
    		// A zero csid stops the loop and returns without finishing, failing or advancing the
    		// owner. Uids already added stay in staleUids.
    		if (uid != 0)
    		{
                CustomerServiceInfo customerServiceInfo = CustomerServiceMgr.getInstance().getInfo(uid);
                // 本地没有或版本不一致才需要更新
                if (customerServiceInfo == null || customerServiceInfo.getVersion() != version)
                {
                	this.owner.staleUids.add(uid);
                }
    		}
    		else
    		{
    			DTLog.e("uid == 0");
    			return;
    		}
    	}
    	
    	if (this.owner.staleUids.size() == 0)
    	{
    		this.owner.finish();
    	}
    	else
    	{
    		this.owner.nextStep();
    	}
    }
}
