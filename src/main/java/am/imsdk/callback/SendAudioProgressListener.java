package am.imsdk.callback;

import am.imsdk.media.AudioRecorderManager;

import imsdk.data.IMMyself;

/**
 * Maps recording events to action callbacks: a sent audio counts as success, stop and send failure
 * as errors.
 */
final class SendAudioProgressListener implements AudioRecorderManager.RecordingListener
{
	
	private final IMMyself.OnActionListener listener;
	
	private final long requestId;
	
	SendAudioProgressListener(final IMMyself.OnActionListener aListener, final long aRequestId)
	{
		listener = aListener;
		requestId = aRequestId;
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onStop()
	{
		IMSessionManager.notifyError(listener, "SendAudio", requestId);
	}

	@Override
	public void onSendSuccess()
	{
		IMSessionManager.notifySuccess(listener, "SendAudio", requestId);
	}

	@Override
	public void onSendFailure()
	{
		IMSessionManager.notifyError(listener, "SendAudio", requestId);
	}

}
