/*
 * Polls every 300 ms until the recorded audio file can be loaded, then asks the recorder to send
 * it. After too many failed reads it reports a send failure to the listener and stops polling.
 */
package am.imsdk.media;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.t.DTLog;

final class AudioReadyChecker
	implements Runnable
{
	private AudioRecorderManager.AudioRecorder recorder;

	AudioReadyChecker(AudioRecorderManager.AudioRecorder paramAudioRecorder)
	{
		this.recorder = paramAudioRecorder;
	}

	@Override
	public final void run()
	{
		if (!this.recorder.audioFile.loadFromFile())
		{
			this.recorder.readTryCount = (1 + this.recorder.readTryCount);
			// The limit scales with maxDuration: the default of 10 gives 10*10/3 = 33 tries, about
			// 10 s at 300 ms each. The plain value 3 applies only when maxDuration is not
			// positive.
			long l1 = 3L;
			if (this.recorder.maxDuration > 0L)
				l1 = 10L * this.recorder.maxDuration / l1;
			if (this.recorder.readTryCount > l1)
			{
				DTLog.e("mAudioReadTryTimes > maxCount , mAudioReadTryTimes=" + this.recorder.readTryCount + " maxCount=" + l1);
				if (this.recorder.listener != null)
					this.recorder.listener.onSendFailure();
			}
			else
			{
				DTAppEnv.getHandler().postDelayed(this.recorder.checkFileTask,
						300L);
			}
		}
		else
		{
			this.recorder.sendAudioMessage();
		}
	}
}
