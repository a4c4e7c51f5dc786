/*
 * Turns a command's receive-end into OnActionListener.onSuccess and ignores the JSON that came
 * back. With a null listener it does nothing.
 */
package am.imsdk.callback;

import am.dtsocket.core.Command.RecvListener;

import imsdk.data.IMMyself;

import org.json.JSONObject;

final class SuccessCallback implements RecvListener {
    private final IMMyself.OnActionListener listener;

    SuccessCallback(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onRecvEnd(JSONObject json) {
        if(null != listener) {
            listener.onSuccess();
            return;
        }
    }
}
