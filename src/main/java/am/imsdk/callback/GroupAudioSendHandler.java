package am.imsdk.callback;

import am.imsdk.media.AudioRecorderManager;

import imsdk.data.IMMyself;

/**
 * Maps recorder events to GroupManager reports under "SendAudioToGroup", carrying the given send
 * time.
 */
final class GroupAudioSendHandler implements AudioRecorderManager.RecordingListener {

	private final IMMyself.OnActionListener listener;
	private final long sendTime;
	
	GroupAudioSendHandler(IMMyself.OnActionListener listener, long sendTime) {
		this.listener = listener;
		this.sendTime = sendTime;
	}
	
	@Override
	public final void onStart() {
		// Start reports nothing; success is reported once the audio is sent. Stop and send failure
		// both go to the default failure report.
	}

	@Override
	public final void onStop() {
		GroupManager.notifyDefaultFailure(listener, "SendAudioToGroup", sendTime);
	}

	@Override
	public final void onSendSuccess() {
		GroupManager.notifySuccess(listener, "SendAudioToGroup", sendTime);
	}

	@Override
	public final void onSendFailure() {
		GroupManager.notifyDefaultFailure(listener, "SendAudioToGroup", sendTime);
	}

}
