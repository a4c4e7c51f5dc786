/*
 * Receives the outcome of a photo resend started by SendClickListener and reports it to the
 * adapter's send-message listener. A failure is passed on as its error string, with an extra long
 * toast when the error is "102". On success the listener gets the recipient id, plus the server
 * send time, file id and message id from the local history entry at index 0 for that recipient.
 */
package imsdk.chat;

import android.widget.Toast;

import imsdk.data.IMMyself;
import imsdk.data.localchatmessagehistory.IMChatMessage;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;

import am.imsdk.message.user.UserMessage;

final class BitmapSendListener implements IMMyself.OnActionProgressListener {
    private SendClickListener sendListener;
    private final UserMessage message;

    BitmapSendListener(SendClickListener sendListener, UserMessage message) {
        this.sendListener = sendListener;
        this.message = message;
    }

    @Override
    public final void onFailure(String error) {
        if(error != null && error.equals("102")) {
            Toast.makeText(this.sendListener.adapter.context, "对方还没有安装最近版本，暂不能收到消息", Toast.LENGTH_LONG).show();
        }

        if(this.sendListener.adapter.getSendMessageListener() != null) {
            this.sendListener.adapter.getSendMessageListener().onSendError(error);
        }

    }

    @Override
    public final void onProgress(double progress) {
    }

    @Override
    public final void onSuccess() {
        if(this.sendListener.adapter.getSendMessageListener() != null) {
            // The history is read only when a listener exists.
            IMChatMessage chatMessage = IMMyselfLocalChatMessageHistory.getChatMessage(this.message.getToCustomUserId(), 0);
            this.sendListener.adapter.getSendMessageListener().onSendBitmapSuccess(this.message.getToCustomUserId(), chatMessage.getServerSendTime(), chatMessage.getFileId(), chatMessage.getMessageId());
        }

    }
}
