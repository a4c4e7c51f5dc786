/*
 * Click listener for the preview's back button: it dismisses the popup window held by the adapter
 * of the preview listener it was built with.
 */
package imsdk.chat;

import android.view.View;

/**
 * The back button of the photo preview closes it.
 */
final class PreviewBackClickListener implements View.OnClickListener {

	private final ImagePreviewClickListener previewListener;

	PreviewBackClickListener(ImagePreviewClickListener previewListener) {
		this.previewListener = previewListener;
	}

	@Override
	public void onClick(View view) {
		previewListener.adapter.popupWindow.dismiss();
	}
}
