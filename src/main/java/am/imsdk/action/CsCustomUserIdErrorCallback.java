/*
 * Failure listener for the customer-service custom-id request that hands error type, code and JSON
 * straight to the owning Action's failWithErrorCode, whichever user is logged in.
 */
package am.imsdk.action;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** 客服自定义id请求失败 */
final class CsCustomUserIdErrorCallback implements Command.FailureListener
{
    private Action owner;

    CsCustomUserIdErrorCallback(Action action)
    {
        this.owner = action;
    }

    @Override
    public final void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject)
    {
        this.owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
    }
}
