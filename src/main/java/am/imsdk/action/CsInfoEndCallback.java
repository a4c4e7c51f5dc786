/*
 * One listener per batched customer-service detail request, all sharing the action's requests
 * collection. Each reply removes its own request, and only the reply that empties the collection
 * advances the action.
 */
package am.imsdk.action;

import am.dtsocket.core.Command;
import am.imsdk.cmd.user.GetCustomerServiceInfoCommand;

import org.json.JSONException;
import org.json.JSONObject;

/** 客服详情回调,所有批次都回包后进入下一步 */
final class CsInfoEndCallback implements Command.RecvListener
{
    private ProfileSyncAction owner;
    private GetCustomerServiceInfoCommand request;

    CsInfoEndCallback(ProfileSyncAction action, GetCustomerServiceInfoCommand request)
    {
        this.owner = action;
        this.request = request;
    }

    @Override
    public final void onRecvEnd(JSONObject recvJsonObject) throws JSONException
    {
        // Removal is by this listener's request instance; with three batches, the first two
        // replies leave sizes 2 and 1, and the third reaches 0 and calls nextStep. No uid check is
        // made here.
        this.owner.requests.remove(this.request);
        if (this.owner.requests.size() == 0)
        {
            this.owner.nextStep();
        }
    }
}
