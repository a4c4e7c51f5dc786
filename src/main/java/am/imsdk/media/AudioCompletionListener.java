/*
 * Handles the end of playback for AudioPlayer, but only for its current MediaPlayer. It forwards
 * the event to the caller's listener, releases the finished player and clears the player's
 * references.
 */
package am.imsdk.media;

import android.media.MediaPlayer;

final class AudioCompletionListener
	implements MediaPlayer.OnCompletionListener
{
	private AudioPlayer player;

	AudioCompletionListener(AudioPlayer paramAudioPlayer)
	{
		this.player = paramAudioPlayer;
	}

	@Override
	public final void onCompletion(MediaPlayer paramMediaPlayer)
	{
		if (this.player.mediaPlayer == paramMediaPlayer)
		{
			if (this.player.completionListener != null)
				this.player.completionListener.onCompletion(this.player.mediaPlayer);
			paramMediaPlayer.release();
			// Checked again because the caller's listener may have started a new playback that
			// replaced mediaPlayer, and that newer player and its listener must stay.
			if (this.player.mediaPlayer == paramMediaPlayer)
			{
				this.player.mediaPlayer = null;
				this.player.completionListener = null;
			}
		}
	}
}
