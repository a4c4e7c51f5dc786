/*
 * Failure listener for a customer-service detail batch. Any failing batch immediately fails the
 * whole ProfileSyncAction with that batch's error type, code and JSON.
 */
package am.imsdk.action;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** 客服详情请求失败 */
final class CsInfoErrorCallback implements Command.FailureListener
{
    private ProfileSyncAction owner;

    CsInfoErrorCallback(ProfileSyncAction action)
    {
        this.owner = action;
    }

    @Override
    public final void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject)
    {
        this.owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
    }
}
