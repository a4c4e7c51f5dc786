/*
 * Starts playback once the MediaPlayer created by AudioPlayer.play has finished preparing, unless
 * that player has since been replaced or stopped.
 */
package am.imsdk.media;

import am.imsdk.t.DTLog;

import android.media.MediaPlayer;

final class AudioPreparedListener
	implements MediaPlayer.OnPreparedListener
{
	private AudioPlayer player;

	AudioPreparedListener(AudioPlayer paramAudioPlayer)
	{
		this.player = paramAudioPlayer;
	}

	@Override
	public final void onPrepared(MediaPlayer paramMediaPlayer)
	{
		if (this.player.mediaPlayer != paramMediaPlayer)
		{
			DTLog.e("mMediaPlayer != mp");
			return;
		}
		this.player.mediaPlayer.start();
	}
}
