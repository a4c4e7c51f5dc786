/*
 * Forwards every size change of this LinearLayout to at most one OnResizeListener. It passes the
 * new and the old width and height straight through.
 */
package imsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The chat view's root. It reports its size changes, such as the soft keyboard taking or giving
 * back part of the screen, to its listener.
 */
public class IMResizeLayout extends LinearLayout {

	/**
	 * Only one listener is kept: setting another replaces it, and setting null stops the reports.
	 */
	private OnResizeListener mOnResizeListener;

	public IMResizeLayout(Context context) {
		super(context);
	}

	public IMResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mOnResizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// super runs first. With no listener set, a size change is simply not reported.
		super.onSizeChanged(w, h, oldw, oldh);
		if (mOnResizeListener != null) {
			mOnResizeListener.onResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}
}
