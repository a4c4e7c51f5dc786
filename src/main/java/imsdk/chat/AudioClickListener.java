/*
 * Toggles playback of one voice message row when it is tapped. The adapter's playingPosition and
 * playingDrawable record which row is playing and its animation. Tapping the playing row stops
 * AudioPlayer and resets that animation. Tapping another row takes over both fields, stops the
 * previous animation and starts playback with an AudioCompletionListener.
 */
package imsdk.chat;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import am.imsdk.media.AudioPlayer;
import am.imsdk.message.user.UserMessage;

final class AudioClickListener implements View.OnClickListener {
    ChatMessageAdapter adapter;
    private final AnimationDrawable drawable;
    private final UserMessage message;
    private final int position;

    AudioClickListener(ChatMessageAdapter adapter, int position, AnimationDrawable drawable, UserMessage message) {
        this.adapter = adapter;
        this.position = position;
        this.drawable = drawable;
        this.message = message;
    }

    @Override
    public final void onClick(View view) {
        // A match means this row is the one playing, so the tap stops it.
        if(this.position == this.adapter.playingPosition) {
            AudioPlayer.getInstance().stop();
            if(this.drawable != null && this.drawable.isRunning()) {
                this.drawable.stop();
                // Rewinds to the first frame so the icon does not stay on a later frame.
                this.drawable.selectDrawable(0);
                this.adapter.playingDrawable = null;
            }

            this.adapter.playingPosition = -1;
        } else {
            this.adapter.playingPosition = this.position;
            this.drawable.start();
            if(this.adapter.playingDrawable != null && this.adapter.playingDrawable.isRunning()) {
                this.adapter.playingDrawable.stop();
                this.adapter.playingDrawable.selectDrawable(0);
            }

            this.adapter.playingDrawable = this.drawable;
            AudioPlayer.getInstance().play(this.message, new AudioCompletionListener(this, this.drawable));
        }

    }
}
