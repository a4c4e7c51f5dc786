/*
 * Reply listener for the password change. It advances the ChangePasswordAction to nextStep, but
 * only if the uid that started it still matches the current user's uid; a mismatch stops the
 * action silently.
 */
package am.imsdk.action;

import am.dtsocket.core.Command;
import am.imsdk.user.UserMgr;

import org.json.JSONException;
import org.json.JSONObject;

/** 修改密码回调 */
final class ChangePasswordEndCallback implements Command.RecvListener
{
    private ChangePasswordAction owner;

    ChangePasswordEndCallback(ChangePasswordAction action)
    {
        this.owner = action;
    }

    @Override
    public final void onRecvEnd(JSONObject recvJsonObject) throws JSONException
    {
        // 请求自身已缓存回包,用户切换后不再继续
        if (this.owner.getStartUid() != UserMgr.getInstance().getMyUid())
        {
            return;
        }

        this.owner.nextStep();
    }
}
