/*
 * Runs a press-and-hold recording on the chat view. A press asks the chat view to start and shows
 * the dialog; moving across the button's top edge switches between the recording and cancel views;
 * a release or cancel stops the recording through IMMyself, with the dialog as its callback.
 */
package imsdk.chatview;

import android.view.MotionEvent;
import android.view.View;

import imsdk.data.IMMyself;

/**
 * Press and hold the record button to record a voice message; release to send it, or slide above
 * the button and release to drop it. A recording shorter than a second is dropped.
 */
final class RecordTouchListener implements View.OnTouchListener {

	private final ChatView chatView;
	/**
	 * False when the start was refused; moves and releases then change nothing.
	 */
	private boolean recording;
	private boolean cancel;
	private long downTime;

	RecordTouchListener(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recording = chatView.onStartRecording();
			if (!recording) {
				return true;
			}
			if (chatView.mVoiceRecordDialog == null) {
				chatView.mVoiceRecordDialog = new VoiceRecordDialog(chatView.getActivity(), chatView);
			}
			cancel = false;
			downTime = event.getEventTime();
			chatView.mVoiceRecordDialog.showRecording(chatView.mRecordingImageName, chatView.mRecordingImageNums);
			return true;
		case MotionEvent.ACTION_MOVE:
			// The dialog is redrawn only when the finger crosses the button's top edge, not on
			// every move.
			if (recording && cancel != (event.getY() < 0)) {
				cancel = event.getY() < 0;
				if (cancel) {
					chatView.mVoiceRecordDialog.showCancel(chatView.mRecordCancleImageResId);
				} else {
					chatView.mVoiceRecordDialog.showRecording(chatView.mRecordingImageName, chatView.mRecordingImageNums);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!recording) {
				return true;
			}
			recording = false;
			// A press shorter than 1000 ms stops without sending and shows the too-short hint,
			// which closes itself.
			if (event.getEventTime() - downTime < 1000L) {
				IMMyself.stopRecording(false, 10L, chatView.mVoiceRecordDialog);
				chatView.mVoiceRecordDialog.showTooShort();
				return true;
			}
			// The recording is sent only on a real ACTION_UP inside the button; an ACTION_CANCEL
			// or a release above the button drops it.
			IMMyself.stopRecording(!cancel && event.getAction() == MotionEvent.ACTION_UP, 10L, chatView.mVoiceRecordDialog);
			chatView.mVoiceRecordDialog.dismiss();
			return true;
		default:
			return true;
		}
	}
}
