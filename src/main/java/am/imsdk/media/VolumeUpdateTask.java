/*
 * Reports microphone loudness every 200 ms while a recorder is active and counts recording time in
 * 200 ms steps. It stops rescheduling itself once the MediaRecorder is null.
 */
package am.imsdk.media;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.t.DTNotificationCenter;

final class VolumeUpdateTask
	implements Runnable
{
	private AudioRecorderManager.AudioRecorder recorder;

	VolumeUpdateTask(AudioRecorderManager.AudioRecorder paramAudioRecorder)
	{
		this.recorder = paramAudioRecorder;
	}

	@Override
	public final void run()
	{
		if (this.recorder.mediaRecorder != null)
		{
			double d = this.recorder.mediaRecorder.getMaxAmplitude();
			int i;
			if (d > 1.0D)
				i = (int)(20.0D * Math.log10(d));
			else
				i = 0;
			if (i > 100)
				i = 100;
			DTNotificationCenter.getInstance().postNotification("volumeUpdated", Integer.valueOf(i));
			DTAppEnv.getHandler().postDelayed(this.recorder.volumeTask, 200L);
			this.recorder.durationMs = (200L + this.recorder.durationMs);
		}
	}
}
