/*
 * Failure listener for the extra-info request that forwards error type, code and JSON to
 * ExtraInfoAction.failWithErrorCode as they are, regardless of the current user.
 */
package am.imsdk.action;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** 扩展信息请求失败 */
final class ExtraInfoErrorCallback implements Command.FailureListener
{
    private ExtraInfoAction owner;

    ExtraInfoErrorCallback(ExtraInfoAction action)
    {
        this.owner = action;
    }

    @Override
    public final void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject)
    {
        this.owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
    }
}
