/*
 * Touch listener that passes the end of a tap to the adapter's data source, if one is set.
 */
package imsdk.chat;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on a message's text is passed to the adapter's data source (the chat view), which puts
 * the keyboard and panels away.
 */
final class ChatTouchListener implements View.OnTouchListener {

	private final ChatAdapter adapter;

	ChatTouchListener(ChatAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && adapter.dataSource != null) {
			adapter.dataSource.onViewClick(view);
		}
		// Returning false lets the view handle the touch as usual.
		return false;
	}
}
