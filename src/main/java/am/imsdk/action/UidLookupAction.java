/*
 * Looks up customer service info for an account name under a given app key. Step 1 takes the uid
 * from the customer service cache, or falls back to resolveByName. Step 2 sends a
 * GetCustomerServiceInfoCommand with that uid and this action's appKey, and the UidLookup
 * callbacks receive the reply.
 */
package am.imsdk.action;

import am.imsdk.cmd.user.GetCustomerServiceInfoCommand;
import am.imsdk.media.ParamJudge;
import am.imsdk.customerservice.CustomerServiceMgr;
import am.imsdk.t.DTLog;

/**
 * 查询uid动作
 * 
 */
public final class UidLookupAction extends Action
{
    /**
     * Zero means unknown. Step 1 sets it from the cache, and step 2 reads the cache again while it
     * is still zero.
     */
    private long uid = 0l;

    /**
     * Sent as the command's appKey in step 2 in place of IMMyself's key; validate requires it to
     * be legal.
     */
    public String appKey = "";
    public String accountName = "";

    public UidLookupAction()
    {
        this.stepCount = 2;
    }

    @Override
    public final void runStep(int step)
    {
        switch (step)
        {
        case 1:
            // 步骤1:如果有缓存,则进入下一步,否则按账号名查询uid
            this.uid = CustomerServiceMgr.getInstance().getUID(this.accountName);
            if (0l == this.uid)
            {
                // resolveByName checks this same customer service cache again, then the service
                // number and user caches, and finally asks the server.
                this.resolveByName(this.accountName);
            }
            else
            {
                this.nextStep();
            }
            break;

        case 2:
            // Re-read the uid here, so a uid resolved by name in step 1 is picked up.
            if (0l == this.uid)
            {
                this.uid = CustomerServiceMgr.getInstance().getUID(this.accountName);
            }
            // If resolveByName found the uid only in the service number or user cache, the read
            // above still returns 0 and the action fails with an SDK error.
            if (0l == this.uid)
            {
                DTLog.w("doneWithIMSDKError!");
                this.failWithSdkError();
                break;
            }
            // 请求客服信息
            GetCustomerServiceInfoCommand request = new GetCustomerServiceInfoCommand();
            request.appKey = this.appKey;
            request.addUid(this.uid);
            request.failureListener = new UidLookupErrorCallback(this);
            request.recvListener = new UidLookupEndCallback(this);
            request.send();
            break;

        default:
            break;
        }
    }

    @Override
    public final void validate()
    {
        // Both the account name and the app key must be legal. Either failing gives an SDK error,
        // which sets over so stepWithNum skips any step still queued.
        if (!ParamJudge.isCustomUserIDLegal(this.accountName))
        {
            DTLog.w("doneWithIMSDKError!");
            this.failWithSdkError();
        }
        else if (!ParamJudge.isAppKeyLegal(this.appKey))
        {
            DTLog.w("doneWithIMSDKError!");
            this.failWithSdkError();
        }
    }
}
