/*
 * Failure listener for UidLookupAction that hands error type, code and JSON straight to
 * failWithErrorCode, without comparing users.
 */
package am.imsdk.action;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** 客服信息请求失败 */
final class UidLookupErrorCallback implements Command.FailureListener
{
    private UidLookupAction owner;

    UidLookupErrorCallback(UidLookupAction action)
    {
        this.owner = action;
    }

    @Override
    public final void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject)
    {
        this.owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
    }
}
