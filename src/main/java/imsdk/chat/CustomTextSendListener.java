/*
 * Callback for a send. On failure it may show a toast, then passes the error to the adapter's send
 * listener. On success it reads a message back from the local history with the custom user and
 * reports its time, text and id.
 */
package imsdk.chat;

import android.widget.Toast;

import imsdk.data.IMMyself;
import imsdk.data.localchatmessagehistory.IMChatMessage;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;

/**
 * Callback for a custom message resend; it reports like the text resend.
 */
final class CustomTextSendListener implements IMMyself.OnActionListener {

	private final SendClickListener sendListener;

	CustomTextSendListener(SendClickListener sendListener) {
		this.sendListener = sendListener;
	}

	@Override
	public void onFailure(String error) {
		// The toast shows only for the error code "102"; every error, null included, still reaches
		// the send listener.
		if (error != null && error.equals("102")) {
			Toast.makeText(sendListener.adapter.context, "对方还没有安装最近版本，暂不能收到消息", Toast.LENGTH_LONG).show();
		}
		if (sendListener.adapter.getSendMessageListener() != null) {
			sendListener.adapter.getSendMessageListener().onSendError(error);
		}
	}

	@Override
	public void onSuccess() {
		if (sendListener.adapter.getSendMessageListener() != null) {
			String customUserID = sendListener.adapter.customUserId;
			// The history is read only when a send listener is set; index 0 with customUserId
			// supplies the reported values.
			IMChatMessage chatMessage = IMMyselfLocalChatMessageHistory.getChatMessage(customUserID, 0);
			sendListener.adapter.getSendMessageListener().onSendTextSuccess(customUserID, chatMessage.getClientSendTime(), chatMessage.getText(), chatMessage.getMessageId());
		}
	}
}
