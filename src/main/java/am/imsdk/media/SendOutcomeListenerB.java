/*
 * Reports the outcome of an audio recorder's send to its listener, using the same guards as
 * SendOutcomeListener. A success or failure is passed on only while the recorder is sending and
 * not yet over; both flags are updated first.
 */
package am.imsdk.media;

import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

final class SendOutcomeListenerB implements IMMyself.OnActionProgressListener {

	private AudioRecorderManager.AudioRecorder owner;
	
	SendOutcomeListenerB(AudioRecorderManager.AudioRecorder owner) {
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

		// Clearing isSending and setting isOver before notifying makes any repeated callback stop
		// at the guards above.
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
