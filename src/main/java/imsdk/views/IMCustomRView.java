/*
 * Adds nothing to FrameLayout beyond its two standard constructors, so it works both from code and
 * from an XML layout.
 */
package imsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the app's own view for a custom message bubble (type CustomViewText); the app fills it in
 * IMChatView.OnChatCustomChatViewInitListener.
 */
public class IMCustomRView extends FrameLayout {

	public IMCustomRView(Context context) {
		super(context);
	}

	public IMCustomRView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
