/*
 * Touch listener on the message list: on each press it passes the touch to the chat view's touch
 * handler, so open input is put away.
 */
package imsdk.chatview;

import android.view.MotionEvent;
import android.view.View;

final class ListTouchListener implements View.OnTouchListener {

	private final ChatView chatView;

	ListTouchListener(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			chatView.mOnChatViewTouchListener.onViewClick(view);
		}
		// The list still scrolls and its rows still get their clicks.
		return false;
	}
}
