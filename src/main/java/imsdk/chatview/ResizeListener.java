/*
 * Takes the keyboard's height from the drop in layout height and sizes the footer panel to match.
 */
package imsdk.chatview;

import android.view.ViewGroup;

import imsdk.expression.DensityUtils;
import imsdk.views.IMResizeLayout;

/**
 * When the chat view's root shrinks by more than 100dp, the soft keyboard has opened: its height
 * is kept, and the face and plus panel take the same height, so they fill the keyboard's place.
 */
final class ResizeListener implements IMResizeLayout.OnResizeListener {

	private final ChatView chatView;

	ResizeListener(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		int keyboardHeight = oldh - h;
		// oldh <= 0 skips the first layout. A growing layout gives a negative difference and is
		// skipped as well.
		if (oldh <= 0 || keyboardHeight <= DensityUtils.dpToPx(chatView.getContext(), 100.0F)) {
			return;
		}
		chatView.mKeyboardHeight = keyboardHeight;
		ViewGroup.LayoutParams layoutParams = chatView.mFooterView.getLayoutParams();
		layoutParams.height = keyboardHeight;
		chatView.mFooterView.setLayoutParams(layoutParams);
	}
}
