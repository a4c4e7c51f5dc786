/*
 * Reply listener for the base-info request. It moves the owning Action to nextStep only while the
 * user who started it is still the logged-in user. Otherwise the reply is dropped and the action
 * is left unfinished.
 */
package am.imsdk.action;

import am.dtsocket.core.Command;
import am.imsdk.user.UserMgr;

import org.json.JSONException;
import org.json.JSONObject;

/** 基本信息回调 */
final class BaseInfoEndCallback implements Command.RecvListener
{
    private Action owner;

    BaseInfoEndCallback(Action action)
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
