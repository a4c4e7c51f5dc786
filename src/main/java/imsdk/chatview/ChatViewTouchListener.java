/*
 * Acts as the chat view's data source by closing whatever input is open, chosen by the chat view's
 * input state. State 1 hides only the soft keyboard and leaves the state as it is; state 2 hides
 * the emotion panel and the footer; state 10 hides the footer. States 2 and 10 reset the state to
 * 0.
 */
package imsdk.chatview;

import android.view.View;

/**
 * A tap on the message list or on a message puts the keyboard and the face or plus panel away.
 */
final class ChatViewTouchListener implements ChatView.ChatDataSource {

	private final ChatView chatView;

	ChatViewTouchListener(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public void onViewClick(View view) {
		switch (chatView.mInputState) {
		case 1:
			chatView.mInputMethodManager.hideSoftInputFromWindow(chatView.mContentEditText.getWindowToken(), 0);
			break;
		case 2:
			chatView.mEmotionManager.hide();
			chatView.mFooterView.setVisibility(View.GONE);
			chatView.mInputState = 0;
			break;
		case 10:
			chatView.mFooterView.setVisibility(View.GONE);
			chatView.mInputState = 0;
			break;
		default:
			break;
		}
	}
}
