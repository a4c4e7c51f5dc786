/*
 * Failure listener for the uid-by-name lookup that forwards error type, code and JSON to the
 * owning Action's failWithErrorCode unchanged, whichever user is current.
 */
package am.imsdk.action;

import am.dtsocket.core.Command;

import org.json.JSONObject;

/** 按账号名查询uid失败 */
final class UidByNameErrorCallback implements Command.FailureListener
{
    private Action owner;

    UidByNameErrorCallback(Action action)
    {
        this.owner = action;
    }

    @Override
    public final void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject)
    {
        this.owner.failWithErrorCode(errorType, errorCode, errorJsonObject);
    }
}
