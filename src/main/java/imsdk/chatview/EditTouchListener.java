/*
 * Touch listener on the chat input. On each press it closes any open face or plus panel and sets
 * the input state to keyboard (1).
 */
package imsdk.chatview;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the text field closes the face or plus panel; the keyboard then takes its place.
 */
final class EditTouchListener implements View.OnTouchListener {

	private final ChatView chatView;

	EditTouchListener(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (chatView.mInputState == 2) {
				chatView.mEmotionManager.hide();
				chatView.mFooterView.setVisibility(View.GONE);
			} else if (chatView.mInputState == 10) {
				chatView.mFooterView.setVisibility(View.GONE);
			}
			chatView.mInputState = 1;
		}
		// Returning false lets the text field handle the touch as usual.
		return false;
	}
}
