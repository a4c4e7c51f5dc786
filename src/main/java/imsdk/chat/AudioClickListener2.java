/*
 * Toggles playback of one audio message row when it is clicked. The adapter's playingPosition and
 * playingDrawable are shared by every listener the adapter creates. A click on the row that is
 * playing stops the player and resets its animation. A click on any other row hands both fields to
 * this row, stops the previous row's animation and then starts playback.
 */
package imsdk.chat;

import am.imsdk.media.AudioPlayer;
import am.imsdk.team2.TeamMsg;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

final class AudioClickListener2
  implements View.OnClickListener
{
  private final TeamMsg message;
private final AnimationDrawable animation;
/**
 * Adapter position of this row; compared with adapter.playingPosition to choose between stopping
 * and playing.
 */
private final int position;
ChatMessageAdapter2 adapter;

  AudioClickListener2(ChatMessageAdapter2 paramChatMessageAdapter2, int paramInt, AnimationDrawable paramAnimationDrawable, TeamMsg paramTeamMsg)
  {
    this.adapter = paramChatMessageAdapter2;
    this.position = paramInt;
    this.animation = paramAnimationDrawable;
    this.message = paramTeamMsg;
  }

  public final void onClick(View paramView)
  {
    if (this.position == this.adapter.playingPosition)
    {
    	AudioPlayer.getInstance().stop();
      if ((this.animation != null) && (this.animation.isRunning()))
      {
    	  this.animation.stop();
    	  this.animation.selectDrawable(0);
        this.adapter.playingDrawable = null;
      }
      // -1 means no row is playing; bindContent checks for it before it restarts a row's
      // animation.
      this.adapter.playingPosition = -1;
    }
    else
    {
    	this.adapter.playingPosition = this.position;
      this.animation.start();
      // The previous row's animation is stopped and rewound to frame 0, so only the clicked row
      // keeps animating.
      if ((this.adapter.playingDrawable != null) && (this.adapter.playingDrawable.isRunning()))
      {
    	  this.adapter.playingDrawable.stop();
    	  this.adapter.playingDrawable.selectDrawable(0);
      }
      this.adapter.playingDrawable = null;
      this.adapter.playingDrawable = this.animation;

      AudioPlayer.getInstance().play(this.message, new AudioCompletionListener(this, animation));
    }
  }
}
