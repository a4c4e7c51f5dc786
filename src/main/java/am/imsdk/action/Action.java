/*
 * Runs a multi-step asynchronous SDK task as a small state machine. start registers the action
 * with ActionManager, posts validate and step 1 to the main handler, and arms a timeout that fails
 * with a network error. Subclasses implement runStep and validate, and their request callbacks
 * move the action on with nextStep or goToStep, or end it with finish or one of the fail methods.
 * Once over is set, further steps, progress reports and completion calls are ignored, and the
 * action is removed from ActionManager. If the logged-in uid differs from the one captured at
 * start, the next step is dropped and the action is removed with no callback.
 */
package am.imsdk.action;

import am.dtsocket.core.app.env.DTAppEnv;
import am.dtsocket.core.Command.ErrorType;
import am.imsdk.usercmd.SnListRequest;
import am.imsdk.cmd.user.GetCustomerServiceInfoCommand;
import am.imsdk.cmd.user.UserInfoBatchRequest;
import am.imsdk.cmd.user.UserInfoRequest;
import am.imsdk.media.ParamJudge;
import am.imsdk.customerservice.CustomerServiceMgr;
import am.imsdk.f.servicenumber.ServiceNumberManager;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 动作基类
 *
 */
public abstract class Action
{
    /**
     * Created on the first start and then reused, so removeCallbacks in start, finish and fail can
     * cancel the pending timeout.
     */
    private Runnable timeoutTask;

    /**
     * Delay handed to DTAppEnv.postDelayed for the timeout task; start replaces a value of zero or
     * less with 60.
     */
    public long timeoutSeconds = 10;

    /**
     * 执行步骤总数
     */
    protected int stepCount = 2;

    /**
     * 执行步骤
     * @param step 步骤
     */
    public abstract void runStep(int step);

    /**
     * 验证参数
     */
    public abstract void validate();

    /**
     * Starts at 1. nextStep pre-increments it, so moving on from the last step gives stepCount +
     * 1, which triggers finish.
     */
    private int currentStep = 1; // 当前执行步骤
    /**
     * Uid of the logged-in user, captured by start; stepWithNum compares the current uid against
     * it before every step.
     */
    private long startUid;
    /**
     * Set by finish and fail before any listener runs, so a second finish or fail returns early,
     * as does any step or progress report that runs after the end.
     */
    boolean over;

    /**
     * Seconds since the epoch, set by start only while it is zero, so a restarted action keeps its
     * first start time.
     */
    public long startTime;

    public void onReset()
    {
    }

    /**
     * Default completion hook; finish calls it only when doneListener is null.
     */
    public void onDone()
    {
    }

    /**
     * Default failure hook; fail calls it with the message only when failListener is null.
     */
    public void onFailed(String e)
    {
    }

    // 按每100个分为一组
    protected static List partitionBatches(List lstIds, int batchSize)
    {
        // Splits the ids into consecutive groups of 100 by index. i%100 == 0 opens a new group,
        // and i%100 == 99 or the last index closes it. For example, 250 ids give groups of 100,
        // 100 and 50, and an empty list gives an empty result. Each element is cast to Long.
        List<List<Long>> lstAllBatches = new ArrayList<List<Long>>();
        List<Long> lstBatch = null;

        for (int i = 0; i < lstIds.size(); i += 1)
        {
            if (i%100 == 0)
            {
                lstBatch = new ArrayList<Long>();
                lstBatch.add((Long) lstIds.get(i));
            }
            else
            {
                lstBatch.add((Long) lstIds.get(i));
            }

            if (i%100 == 99)
            {
                lstAllBatches.add(lstBatch);
            }
            else if (i == (lstIds.size() - 1))
            {
                lstAllBatches.add(lstBatch);
            }
        }

        return lstAllBatches;
    }

    /**
     * Runs on the main handler for each step that goToStep posts. It refuses to run after the
     * action is over or beyond stepCount. If the current uid no longer matches startUid, it only
     * removes the action from ActionManager, so neither finish nor fail runs and no listener is
     * told.
     */
    private void stepWithNum(int step)
    {
        if (this.over == true)
        {
            DTLog.e("mIsOver is true");
            return;
        }

        if (step > this.stepCount)
        {
            DTLog.e("step > mStepCount");
            return;
        }

        if (this.startUid != UserMgr.getInstance().getMyUid()) {
        	ActionManager.getInstance().removeAction(this);
            return;
        }

        // Written again because another goToStep call may have changed currentStep while this post
        // was waiting.
        this.currentStep = step;
        this.runStep(step);
    }

    /**
     * Sends the custom-id request that matches the uid's kind, chosen by its low four bits: 6 asks
     * for customer service info, 8 for a service number list, and anything else for the user's cid
     * property. A uid of 0 fails with an SDK error instead.
     */
    private void requestUserInfo(final long uid)
    {
        if (0 == uid)
        {
            DTLog.w("doneWithIMSDKError!");
            this.failWithSdkError();
            return;
        }

        if ((uid & 0xf) == 6) // 客服
        {
            GetCustomerServiceInfoCommand request = new GetCustomerServiceInfoCommand();
            request.appKey = IMMyself.getAppKey();
            request.addUid(uid);
            request.failureListener = new CsCustomUserIdErrorCallback(this);
            request.recvListener = new CsCustomUserIdEndCallback(this);
            request.send();
        }
        else if ((uid & 0xf) == 8) // 公众号
        {
            SnListRequest request = new SnListRequest();
            request.addUid(uid);
            request.appKey = IMMyself.getAppKey();
            request.failureListener = new SnCustomUserIdErrorCallback(this);
            request.recvListener = new SnCustomUserIdEndCallback(this);
            request.send();
        }
        else
        {
            UserInfoBatchRequest request = new UserInfoBatchRequest();
            request.addUid(uid);
            request.addProperty("cid");
            request.failureListener = new UserCustomUserIdErrorCallback(this);
            request.recvListener = new UserCustomUserIdEndCallback(this);
            request.send();
        }
    }

    /**
     * Asks the server for the uid of accountName after the same legality check that resolveByName
     * makes; the UidByName callbacks receive the reply together with this action.
     */
    private void resolveByNameRequest(String accountName)
    {
        if (!ParamJudge.isCustomUserIDLegal(accountName))
        {
            DTLog.w("doneWithIMSDKError!");
            this.failWithSdkError();
            return;
        }

        UserInfoRequest request = new UserInfoRequest();
        request.addCustomUserID(accountName);
        request.failureListener = new UidByNameErrorCallback(this);
        request.recvListener = new UidByNameEndCallback(this);
        request.send();
    }

    public void start()
    {
        DTLog.d("begin " + this.getClass().getSimpleName());
        this.over = false;
        // Captured before any step is posted, so stepWithNum can detect a login change between
        // steps.
        this.startUid = UserMgr.getInstance().getMyUid();

        // Registered before the first step so that ActionManager.onUidChanged can fail it on
        // logout; registering an action twice only logs an error.
        ActionManager.getInstance().addAction(this);

        if (0 == this.startTime)
        {
            this.startTime = System.currentTimeMillis() / 1000;
        }

        // handler  需要在主线程执行
        DTAppEnv.getMainHandler().post(
            new Runnable()
            {
                public void run()
                {
                    validate();
                }
            }
        );
        // Step 1 is posted after validate. If validate calls fail, over is set and stepWithNum
        // skips the queued step.
        this.goToStep(1);

        // Checked after step 1 is queued but before the timeout is armed; a value of zero or less
        // becomes 60.
        if (this.timeoutSeconds <= 0)
        {
            this.timeoutSeconds = 60;
        }

        if (null == this.timeoutTask)
        {
            this.timeoutTask = new Runnable()
            {
                @Override
                public void run()
                {
                    failWithNetworkError();
                }
            };
        }

        // Cancels any timeout left over from an earlier start, so only one timeout is ever
        // pending.
        DTAppEnv.removeCallbacks(this.timeoutTask);
        DTAppEnv.postDelayed(this.timeoutSeconds, this.timeoutTask);
    }

    /** 完成当前步骤 */
    public final void nextStep()
    {
        // Pre-increment: on step 2 of 2 this calls goToStep(3), which finishes instead of posting
        // a step.
        goToStep(++this.currentStep);
    }

    /** 跳转到指定步骤 */
    public final void goToStep(final int step)
    {
        // Ignored once over. A step past stepCount finishes synchronously on the caller's thread.
        // Any other step is posted to the main handler, so runStep never runs inside the caller's
        // stack.
        if (this.over == true)
        {
            return;
        }

        if (this.currentStep != step)
        {
            currentStep = step;
        }

        if (step > this.stepCount)
        {
            finish();
        }
        else
        {
            // handler  需要在主线程执行
            DTAppEnv.getMainHandler().post(
                new Runnable()
                {
                    public void run()
                    {
                        stepWithNum(step);
                    }
                }
            );
        }
    }

    /**
     * 完成动作
     */
    public final void finish()
    {
        DTLog.d("done " + this.getClass().getSimpleName());
        // The timeout is cancelled before the over check, so it is cleared even when the action
        // has already ended.
        DTAppEnv.removeCallbacks(this.timeoutTask);

        if (this.over == true)
        {
            DTLog.d("already isOver " + this.getClass().getSimpleName());
            return;
        }

        if (this.progressListener != null)
        {
            // Progress 100 is passed straight to the listener before the done listeners run.
            this.progressListener.onProgress(100);
        }

        // Set before the listeners run, so any finish or fail that they trigger returns at the
        // over check.
        this.over = true;

        // doneListener replaces onDone rather than running alongside it; doneEndListener, when
        // set, runs after whichever of the two was called.
        if (this.doneListener != null)
        {
            DTLog.d("mOnActionDoneListener onActionDone " + this.getClass().getSimpleName());
            this.doneListener.onActionDone();
        }
        else
        {
            DTLog.d("onActionDone " + this.getClass().getSimpleName());
            this.onDone();
        }

        if (this.doneEndListener != null)
        {
            this.doneEndListener.onActionDoneEnd();
        }
        
        ActionManager.getInstance().removeAction(this);
    }

    /**
     * Requests the baseinfo property for one uid; the BaseInfo callbacks receive the reply
     * together with this action.
     */
    protected final void fetchBaseInfo(long uid)
    {
        UserInfoBatchRequest request = new UserInfoBatchRequest();
        request.addUid(uid);
        request.addProperty("baseinfo");
        request.failureListener = new BaseInfoErrorCallback(this);
        request.recvListener = new BaseInfoEndCallback(this);
        request.send();
    }

    /**
     * Moves on with nextStep when the custom user id for uid is already cached; otherwise it sends
     * the request that fetches the id. The low four bits of uid choose both the cache and the
     * request. For example, 0x26 has low bits 6 and uses the customer service manager, 0x18 gives
     * 8 and uses the service number manager, and 0x25 falls through to UserMgr.
     */
    protected final void fetchCustomUserId(long uid)
    {
        if (0 == uid)
        {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
            return;
        }

        String customUserID = null;

        if ((uid & 0xf) == 6)
        {
            customUserID = CustomerServiceMgr.getInstance().getCustomUserID(uid);
        }
        else if ((uid & 0xf) == 8)
        {
            customUserID = ServiceNumberManager.getInstance().getCustomUserId(uid);
        }
        else
        {
            customUserID = UserMgr.getInstance().getCustomUserID(uid);
        }

        // An empty cached string counts as missing and leads to a server request.
        if (null != customUserID && 0 != customUserID.length())
        {
            DTLog.i("==checkBeginGetCustomUserID customUserID=" + customUserID + " uid=" + uid);
            nextStep();
            return;
        }

        DTLog.i("==beginGetCustomUserID begin uid=" + uid);

        if (0 == uid)
        {
            DTLog.w("doneWithIMSDKError!");
            this.failWithSdkError();
            return;
        }

        if ((uid & 0xf) == 6) // 客服
        {
            GetCustomerServiceInfoCommand request = new GetCustomerServiceInfoCommand();
            request.appKey = IMMyself.getAppKey();
            request.addUid(uid);
            request.failureListener = new CsCustomUserIdErrorCallback(this);
            request.recvListener = new CsCustomUserIdEndCallback(this);
            request.send();
        }
        else if ((uid & 0xf) == 8) // 公众号
        {
            SnListRequest request = new SnListRequest();
            request.addUid(uid);
            request.appKey = IMMyself.getAppKey();
            request.failureListener = new SnCustomUserIdErrorCallback(this);
            request.recvListener = new SnCustomUserIdEndCallback(this);
            request.send();
        }
        else
        {
            UserInfoBatchRequest request = new UserInfoBatchRequest();
            request.addUid(uid);
            request.addProperty("cid");
            request.failureListener = new UserCustomUserIdErrorCallback(this);
            request.recvListener = new UserCustomUserIdEndCallback(this);
            request.send();
        }
    }

    /** 按账号名解析uid */
    protected final void resolveByName(final String accountName)
    {
        // An illegal account name fails with an SDK error before any cache is read.
        if (!ParamJudge.isCustomUserIDLegal(accountName))
        {
            DTLog.w("doneWithIMSDKError!");
            this.failWithSdkError();
            return;
        }

        // 如果有缓存,则进入下一步,否则按账号名请求uid
        long cidUid = CustomerServiceMgr.getInstance().getUID(accountName);
        // The caches are tried in order: customer service, then service number, then user. The
        // first non-zero uid wins, and the action moves on without a request.
        if (0 == cidUid) {
            cidUid = ServiceNumberManager.getInstance().getUid(accountName);
        }
        if (0 == cidUid) {
            cidUid = UserMgr.getInstance().getUidByCustomUserID(accountName);
        }

        // Only when all three caches miss does it ask the server.
        if (0 == cidUid)
        {
            this.resolveByNameRequest(accountName);
            return;
        }
        this.nextStep();
    }

    /** 完成动作: 失败*/
    public final void fail(String errorMsg)
    {
        // As in finish, the timeout is cancelled before the over check. failListener replaces
        // onFailed, and failEndListener runs after whichever of the two was called.
        DTAppEnv.removeCallbacks(this.timeoutTask);

        if (this.over == true)
            return;

        this.over = true;
        DTLog.d("done " + errorMsg);
        DTLog.d("done " + this.getClass().getSimpleName());

        if (this.failListener != null)
        {
            this.failListener.onActionFailed(errorMsg);
        }
        else
        {
            this.onFailed(errorMsg);
        }

        if (null != this.failEndListener)
        {
            this.failEndListener.onActionFailedEnd(errorMsg);
        }
        ActionManager.getInstance().removeAction(this);
    }

    /** 完成动作：未知错误 */
    public final void failWithSdkError()
    {
        this.fail("IMSDK Error");
    }

    /** 完成动作: 协议错误*/
    public final void failWithServerError()
    {
        DTLog.w("doneWithServerError!");
        this.fail("IMSDK Server Error");
    }

    /** 完成动作: 网络错误*/
    public final void failWithNetworkError()
    {
        this.fail("Network Error");
    }

    public final void failWithRecvError(ErrorType errorType)
    {
        // Maps a receive failure to an error: RecvError becomes an SDK error, and any other type
        // becomes a network error.
        if (over)
        {
            return;
        }
        if (errorType == ErrorType.RecvError)
        {
            DTLog.w("doneWithIMSDKError!");
            this.failWithSdkError();
        }
        else
        {
            DTLog.w("doneWithNetworkError");
            this.failWithNetworkError();
        }
    }

    public final void failWithErrorCode(ErrorType errorType, long errorCode, JSONObject errorJsonObject)
    {
        // A RecvError with code 0 becomes an SDK error. A non-zero code is reported as it is, so
        // code 12 with no JSON gives "errorCode:12;errorJsonObject:null". Any other error type
        // becomes a network error.
        if (over)
        {
            return;
        }
        if (errorType == ErrorType.RecvError)
        {
            if (errorCode == 0)
            {
                DTLog.w("doneWithIMSDKError!");
                this.failWithSdkError();
            }
            else
            {
                this.fail("errorCode:" + errorCode + ";errorJsonObject:" + (errorJsonObject == null ? "null" : errorJsonObject.toString()));
            }
        }
        else
        {
            DTLog.w("doneWithNetworkError");
            this.failWithNetworkError();
        }
    }

    /**
     * 汇报进度
     * @param percentage 百分比
     */
    public final void reportProgress(final double percentage)
    {
        // Only values above 100 are rejected. On the main thread the listener is called at once.
        // From any other thread the call is posted, and over is checked again when it runs, so
        // progress queued before finish or fail is dropped.
        if (percentage > 100)
        {
            DTLog.e("percentage > 100");
            return;
        }

        if (DTAppEnv.isMainThread())
        {
            if (over == true)
                return;

            if (progressListener != null)
            {
                progressListener.onProgress(percentage);
            }
        }
        else
        {
            // handler  需要在主线程执行
            DTAppEnv.getMainHandler().post(
                        new Runnable()
                        {
                            public void run()
                            {
                                if (over == true)
                                    return;

                                if (progressListener != null)
                                {
                                    progressListener.onProgress(percentage);
                                }
                            }
                        }
                    );
        }
    }

    public final long getStartUid() {
		return startUid;
	}

    public final boolean isOver() {
        return over;
    }

	/**
     * 获取当前执行步骤
     * @return 当前执行步骤
     */
    public final int getCurrentStep() {
		return currentStep;
	}

    public interface ProgressListener
    {
        /**
         * 汇报进度
         * @param percentage 百分比
         */
        void onProgress(double percentage);
    }

    public interface DoneListener
    {
        /**
         * 完成动作
         */
        void onActionDone();
    }

    public interface DoneEndListener
    {
        /**
         * 完成动作
         */
        void onActionDoneEnd();
    }

    public interface FailListener
    {
        /**
         * 动作失败
         * @param e 错误信息
         */
        void onActionFailed(String e);
    }

    public interface FailEndListener
    {
        /**
         * 动作失败
         * @param e 错误信息
         */
        void onActionFailedEnd(String e);
    }


    /**
     * Optional observers; every use checks for null first.
     */
    public ProgressListener progressListener;
    public DoneListener doneListener;
    public FailListener failListener;
    public DoneEndListener doneEndListener;
    public FailEndListener failEndListener;
}
