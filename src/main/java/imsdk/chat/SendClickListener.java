/*
 * Resends a message from its row. It first removes the old copy from the recipient's history and
 * from disk and refreshes the list, then sends the message again according to its type. Text goes
 * through IMMyself.sendText, photos through sendBitmap with the cached bitmap, and custom view
 * text through IMMyselfCustomMessage.sendText. The two IMMyself sends report back to
 * TextSendListener and BitmapSendListener.
 */
package imsdk.chat;

import android.view.View;

import imsdk.data.IMMyself;
import imsdk.data.custommessage.IMMyselfCustomMessage;

import am.imsdk.history.HistoryManager;
import am.imsdk.history.UserMsgHistory;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.message.user.UserMessage;
import am.imsdk.message.user.UserMessage.UserMsgType;

final class SendClickListener implements View.OnClickListener {
    ChatMessageAdapter adapter;
    private final UserMessage message;

    SendClickListener(ChatMessageAdapter adapter, UserMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public final void onClick(View view) {
        UserMsgHistory history = HistoryManager.getInstance().getHistory(this.adapter.customUserId);
        // The history entry is matched by client send time, and the history is saved before the
        // message file is deleted.
        history.removeClientSendTime(this.message.getClientSendTime());
        history.saveToFile();
        this.message.deleteFromDisk();
        this.adapter.notifyDataSetChanged();
        if(this.message.getUserMsgType() == UserMsgType.Normal) {
            IMMyself.sendText(this.message.getContent(), this.message.getToCustomUserId(), 10L, new TextSendListener(this, this.message));
        } else if(this.message.getUserMsgType() == UserMsgType.Photo) {
            String fileId = this.message.getFileId();
            // The bitmap comes from ImageCache, looked up by the message's file id.
            IMMyself.sendBitmap(ImageCache.getInstance().getPhoto(fileId).getBitmap(), this.message.getToCustomUserId(), 30L, new BitmapSendListener(this, this.message));
        } else if(this.message.getUserMsgType() == UserMsgType.CustomViewText) {
            IMMyselfCustomMessage.sendText(true, this.message.getContent(), this.message.getToCustomUserId(), 10L, new CustomTextSendListener(this));
        }

    }
}
