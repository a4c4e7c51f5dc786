/*
 * Adapts the SDK's action callbacks for a send to one user to IMChatView.OnSendMessageListener. On
 * success it reads the local chat history with that user and reports that entry as a text or a
 * bitmap success, chosen by the flag fixed at construction. On failure it passes the error on.
 */
package imsdk.views;

import imsdk.data.IMMyself;
import imsdk.data.localchatmessagehistory.IMChatMessage;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;

/**
 * Passes the outcome of IMMyself.sendText or sendBitmap on to an IMChatView.OnSendMessageListener,
 * with the sent message as the newest local message with that user.
 */
final class UserSendListener implements IMMyself.OnActionListener, IMMyself.OnActionProgressListener {

	private final String customUserID;
	private final boolean bitmap;
	private final IMChatView.OnSendMessageListener listener;

	UserSendListener(String customUserID, boolean bitmap, IMChatView.OnSendMessageListener listener) {
		this.customUserID = customUserID;
		this.bitmap = bitmap;
		this.listener = listener;
	}

	@Override
	public void onSuccess() {
		// Index 0 of the local history with customUserID is taken as the message this send
		// produced. It is read only after the SDK reports success.
		IMChatMessage message = IMMyselfLocalChatMessageHistory.getChatMessage(customUserID, 0);
		if (bitmap) {
			// A bitmap send reports the file ID where a text send reports the text. Both pass the
			// client send time and the message ID.
			listener.onSendBitmapSuccess(customUserID, message.getClientSendTime(), message.getFileId(), message.getMessageId());
		} else {
			listener.onSendTextSuccess(customUserID, message.getClientSendTime(), message.getText(), message.getMessageId());
		}
	}

	@Override
	public void onProgress(double progress) {
		// The listener has no progress callback; the row shows the upload through the history.
	}

	@Override
	public void onFailure(String errorMsg) {
		// The error text goes on unchanged, with no user ID or code, unlike the group listener.
		listener.onSendError(errorMsg);
	}
}
