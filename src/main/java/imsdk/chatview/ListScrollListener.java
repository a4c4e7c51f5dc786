/*
 * Scroll listener for the message list. It stores the scroll state and the first and last visible
 * positions on the chat view, and asks the chat view to update that range once scrolling stops.
 */
package imsdk.chatview;

import android.widget.AbsListView;

/**
 * Keeps the visible range of the message list, and redraws the faces of the visible rows when the
 * list comes to rest.
 */
final class ListScrollListener implements AbsListView.OnScrollListener {

	private final ChatView chatView;

	ListScrollListener(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		chatView.mScrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			chatView.updataScreenGif(chatView.mFirstVisibleItem, chatView.mLastVisibleItem);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		chatView.mFirstVisibleItem = firstVisibleItem;
		// E.g. a first item of 5 with 4 visible gives a last item of 8.
		chatView.mLastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}
}
