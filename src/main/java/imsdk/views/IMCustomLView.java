/*
 * A plain FrameLayout with just the two standard constructors, so it can be built in code or
 * inflated from XML; it adds no behaviour.
 */
package imsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the app's own view for a tip row of the chat list (a message of type IMSDKNotice); the app fills it in
 * IMChatView.OnChatCustomTipsViewInitListener.
 */
public class IMCustomLView extends FrameLayout {

	public IMCustomLView(Context context) {
		super(context);
	}

	public IMCustomLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
