/*
 * Completion callback for voice playback. It resets the row's animation and clears the adapter's
 * record of which row is playing. The adapter comes from either type of click listener, since both
 * expose an adapter field.
 */
package imsdk.chat;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

/**
 * When a voice message has played to its end, its row's animation stops on the first frame and
 * the adapter has no playing row any more.
 */
final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {

	private final ChatAdapter adapter;
	private final AnimationDrawable drawable;

	AudioCompletionListener(AudioClickListener clickListener, AnimationDrawable drawable) {
		this.adapter = clickListener.adapter;
		this.drawable = drawable;
	}

	AudioCompletionListener(AudioClickListener2 clickListener, AnimationDrawable drawable) {
		this.adapter = clickListener.adapter;
		this.drawable = drawable;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// The drawable may be null, but the adapter's state is cleared either way.
		if (drawable != null) {
			drawable.stop();
			drawable.selectDrawable(0);
		}
		adapter.playingDrawable = null;
		adapter.playingPosition = -1;
	}
}
