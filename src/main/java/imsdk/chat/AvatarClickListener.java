/*
 * Forwards an avatar click to the adapter's headPhotoClickListener with the sender's custom user
 * id; when no listener is set, the click does nothing.
 */
package imsdk.chat;

import am.imsdk.team2.TeamMsg;

import android.view.View;

final class AvatarClickListener implements View.OnClickListener
{
  private final TeamMsg message;
  private ChatMessageAdapter2 adapter;

  AvatarClickListener(ChatMessageAdapter2 paramChatMessageAdapter2, TeamMsg localTeamMsg)
  {
	  this.adapter = paramChatMessageAdapter2;
	  this.message = localTeamMsg;
  }

  public final void onClick(View paramView)
  {
	  if (adapter.headPhotoClickListener != null)
	  {
		  adapter.headPhotoClickListener.onClick(paramView, this.message.getFromCustomUserId());
	  }
  }
}
