/*
 * Fetches an account's extra info in two steps. resolveByName first makes sure a uid is known for
 * the account name. The uid is then read from UserMgr, and a batch request for exinfo is sent,
 * with the ExtraInfo callbacks receiving the reply.
 */
package am.imsdk.action;

import am.imsdk.cmd.user.UserInfoBatchRequest;
import am.imsdk.media.ParamJudge;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

/** 扩展信息请求 */
public final class ExtraInfoAction extends Action
{
    private long uid;

    public String accountName;

    public ExtraInfoAction()
    {
        this.stepCount = 2;
    }

    @Override
    public final void runStep(int step)
    {
        switch (step)
        {
        case 1:
            // 步骤1:按账号名解析uid
            this.resolveByName(this.accountName);
            break;

        case 2:
            // 步骤2:获取扩展信息
            this.uid = UserMgr.getInstance().getUidByCustomUserID(this.accountName);
            if (0 == this.uid)
            {
                DTLog.w("doneWithIMSDKError!");
                this.failWithSdkError();
                break;
            }
            UserInfoBatchRequest request = new UserInfoBatchRequest();
            request.addUid(this.uid);
            request.addProperty("exinfo");
            request.failureListener = new ExtraInfoErrorCallback(this);
            request.recvListener = new ExtraInfoEndCallback(this);
            request.send();
            break;

        default:
            break;
        }
    }

    @Override
    public final void validate()
    {
        // resolveByName repeats this check in step 1. Failing here sets over, so stepWithNum skips
        // any step still queued.
        if (!ParamJudge.isCustomUserIDLegal(this.accountName))
        {
            DTLog.w("doneWithIMSDKError!");
            this.failWithSdkError();
        }
    }
}
