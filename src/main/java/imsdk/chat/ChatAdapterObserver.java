/*
 * Refreshes the chat list when the observed source signals a change. It reloads the history for
 * the adapter's customUserId, hands the new message keys to messageSource2 and redraws the list.
 * The notification data is ignored.
 */
package imsdk.chat;

import java.util.Observable;
import java.util.Observer;

import am.imsdk.history.HistoryManager;
import am.imsdk.history.UserMsgHistory;

final class ChatAdapterObserver implements Observer {
    private ChatMessageAdapter adapter;

    ChatAdapterObserver(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void update(Observable observable, Object data) {
        UserMsgHistory history = HistoryManager.getInstance().resetHistory(this.adapter.customUserId);
        this.adapter.messageSource2.setMsgKeys(history.getMsgKeys());
        this.adapter.notifyDataSetChanged();
    }
}
