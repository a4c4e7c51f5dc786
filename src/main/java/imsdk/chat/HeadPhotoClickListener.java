/*
 * Passes an avatar tap to the adapter's head-photo listener with the sender's user id. The
 * listener is read at tap time, and when none is set the tap does nothing.
 */
package imsdk.chat;

import android.view.View;

import am.imsdk.message.user.UserMessage;

final class HeadPhotoClickListener implements View.OnClickListener {
    private ChatMessageAdapter adapter;
    private final UserMessage message;

    HeadPhotoClickListener(ChatMessageAdapter adapter, UserMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public final void onClick(View view) {
        if(this.adapter.headPhotoClickListener != null) {
            this.adapter.headPhotoClickListener.onClick(view, this.message.getFromCustomUserId());
        }

    }
}
