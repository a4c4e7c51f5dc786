/*
 * Passes the result of an audio recorder's send to its listener. Each callback does nothing when
 * the recorder is already over or is not sending; otherwise it clears isSending and sets isOver
 * before notifying. Progress reports are ignored.
 */
package am.imsdk.media;

import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

final class SendOutcomeListener implements IMMyself.OnActionProgressListener {

	private AudioRecorderManager.AudioRecorder owner;
	
	SendOutcomeListener(AudioRecorderManager.AudioRecorder owner) {
		this.owner = owner;
	}
	
	/** 发送成功 */

	@Override
	public final void onSuccess()
	{

		if (owner.isOver) {
			DTLog.e("mIsOver");
			return;
		}

		if (!owner.isSending) {
			DTLog.e("!mIsSendingMsg");
			return;
		}

		// With isOver set, any later success or failure call returns early, so the listener hears
		// one result per send.
		owner.isSending = false;
		owner.isOver = true;
		
		if (owner.listener != null)
		{
			owner.listener.onSendSuccess();
		}

	}

	/** 发送失败 */

	@Override
	public final void onFailure(
			String desc
			)
	{

		if (owner.isOver) {
			DTLog.e("mIsOver");
			return;
		}

		if (!owner.isSending) {
			DTLog.e("!mIsSendingMsg");
			return;
		}

		owner.isSending = false;
		owner.isOver = true;
		
		if (owner.listener != null)
		{
			owner.listener.onSendFailure();
		}

	}

	/** 发送进度 */

	@Override
	public final void onProgress(
			double prec
			)
	{

	}

}
