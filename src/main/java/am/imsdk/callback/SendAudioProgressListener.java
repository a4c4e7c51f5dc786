package am.imsdk.callback;

import am.imsdk.media.AudioRecorderManager;

import imsdk.data.IMMyself;

/**
 * Maps recording events to action callbacks: start counts as success, stop and send failure as
 * errors.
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
		IMSessionManager.notifySuccess(listener, "SendAudio", requestId);
	}

	@Override
	public void onStop()
	{
		IMSessionManager.notifyError(listener, "SendAudio", requestId);
	}

	/**
	 * Send success is deliberately ignored here; nothing is notified.
	 */
	@Override
	public void onSendSuccess()
	{
	}

	@Override
	public void onSendFailure()
	{
		IMSessionManager.notifyError(listener, "SendAudio", requestId);
	}

}
