/*
 * Receives the outcome of a text resend started by SendClickListener. A failure is passed to the
 * adapter's send-message listener, after a long toast when the error is "102". A success reads the
 * local history entry at index 0 for the recipient and passes its server send time, text and
 * message id to onSendTextSuccess.
 */
package imsdk.chat;

import android.widget.Toast;

import imsdk.data.IMMyself;
import imsdk.data.localchatmessagehistory.IMChatMessage;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;

import am.imsdk.message.user.UserMessage;

final class TextSendListener implements IMMyself.OnActionListener {
    private SendClickListener sendListener;
    private final UserMessage message;

    TextSendListener(SendClickListener sendListener, UserMessage message) {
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
    public final void onSuccess() {
        // Without a listener nothing is read or reported.
        if(this.sendListener.adapter.getSendMessageListener() != null) {
            IMChatMessage chatMessage = IMMyselfLocalChatMessageHistory.getChatMessage(this.message.getToCustomUserId(), 0);
            this.sendListener.adapter.getSendMessageListener().onSendTextSuccess(this.message.getToCustomUserId(), chatMessage.getServerSendTime(), chatMessage.getText(), chatMessage.getMessageId());
        }

    }
}
