/*
 * Failure listener for the customer-service list version request that forwards error type, code
 * and JSON unchanged to ProfileSyncAction.failWithErrorCode, with no check on the current user.
 */
package am.imsdk.action;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** 客服列表版本请求失败 */
final class CsVersionErrorCallback implements Command.FailureListener
{
    private ProfileSyncAction owner;

    CsVersionErrorCallback(ProfileSyncAction action)
    {
        this.owner = action;
    }

    @Override
    public final void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject)
    {
        this.owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
    }
}
