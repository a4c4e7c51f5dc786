/*
 * Brings the local customer service accounts up to date with the server in three steps.
 * CsVersionCallback handles step 1's reply: it stores a changed list version in csVersion, or
 * finishes when nothing changed. CsIdVersionCallback handles step 2's reply and fills staleUids
 * with the accounts whose local version differs. Step 3 fetches those accounts in batches of five,
 * and onDone then saves csVersion to AppSettings.
 */
package am.imsdk.action;

import am.imsdk.cmd.user.CsIdVersionRequest;
import am.imsdk.cmd.user.GetCustomerServiceInfoCommand;
import am.imsdk.cmd.user.CsVersionRequest;
import am.imsdk.media.AppSettings;
import am.imsdk.media.SdkInitManager;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.ArrayList;

/**
 * 同步客服账号动作
 * 
 * 步骤：
 * 1）获取客服列表版本号
 * 2）获取客服列表id列表及各自版本号
 * 3）获取客服列表的详细信息和更新
 *
 */
public final class ProfileSyncAction extends Action
{
	/**
	 * Server list version from step 1; it stays zero until then, and onDone saves it only when it
	 * is positive.
	 */
	long csVersion;
    /**
     * Every info command sent in step 3; each one is also handed to its CsInfoEndCallback.
     */
    ArrayList requests = new ArrayList();
    /**
     * Long uids that need a refresh, filled by CsIdVersionCallback before step 3 runs.
     */
    ArrayList staleUids = new ArrayList();

    public ProfileSyncAction()
    {
    	this.stepCount = 3;
    }

    @Override
    public final void runStep(final int step)
    {
        switch (step)
        {
        case 1:
            // 步骤1:获取客服列表版本
            CsVersionRequest request = new CsVersionRequest();
            request.failureListener = new CsVersionErrorCallback(this);
            request.recvListener = new CsVersionCallback(this);
            request.send();
            break;

        case 2:
            // 步骤2:获取客服帐号id列表及每个账号版本号
            CsIdVersionRequest request2 = new CsIdVersionRequest();
            // This is still the old stored version, because csVersion is written to AppSettings
            // only in onDone.
            request2.csVersion = AppSettings.getInstance().getCustomerServiceVersion();
            request2.appKey = AppSettings.getInstance().getAppKey();
            request2.failureListener = new CsIdVersionErrorCallback(this);
            request2.recvListener = new CsIdVersionCallback(this);
            request2.send();
            break;

        case 3:
            // 步骤3:获取客服帐号详情并更新版本号
            if (staleUids.size() > 0)
            {
            	// Ceiling of size/5. For example, 12 uids give (11 / 5) + 1 = 3 commands, covering
            	// indexes 0-4, 5-9 and 10-11.
            	int batch = ((staleUids.size() - 1) / 5) + 1; // [1...]
		        for (int index=0; index<batch; ++index)
		        {
		            GetCustomerServiceInfoCommand request3 = new GetCustomerServiceInfoCommand();
		            for (int i=index*5; i<index*5+5&&i<staleUids.size(); i+=1)
		            {
		            	long uid = (Long) staleUids.get(i);
		            	// A zero uid fails the action, but the commands for earlier batches have
		            	// already been sent.
		            	if (uid == 0)
		            	{
		            		DTLog.w("doneWithIMSDKError!");
		            		failWithSdkError();
		                    return;
		            	}
		            	
		            	request3.addUid(uid);
		            }
		            requests.add(request3);
		            request3.appKey = IMMyself.getAppKey();
		            request3.failureListener = new CsInfoErrorCallback(this);
		            request3.recvListener = new CsInfoEndCallback(this, request3);
		            request3.send();
		        }
            }
            else
        	{
        		// CsIdVersionCallback finishes when nothing is stale, so an empty list reaching
        		// this step fails with an SDK error.
        		DTLog.w("doneWithIMSDKError!");
                failWithSdkError();
        	}

            break;

        default:
            break;
        }
    }

    @Override
    public final void validate()
    {
        // An empty app key is an SDK error, and not being logged in is reported as a network
        // error.
        if (0 == IMMyself.getAppKey().length())
        {
            DTLog.w("doneWithIMSDKError!");
            this.failWithSdkError();
        }
        else if (!SdkInitManager.getInstance().isLoggedIn())
        {
            DTLog.w("doneWithNetworkError");
            this.failWithNetworkError();
        }
    }

    @Override
    public final void onDone()
    {
    	// finish calls onDone only when no doneListener is set, so when a listener is set the
    	// version is not saved here.
    	if (this.csVersion <= 0)
    	{
    		return;
    	}
        AppSettings.getInstance().setCustomerServiceVersion(this.csVersion);
        AppSettings.getInstance().save();
    }
}
