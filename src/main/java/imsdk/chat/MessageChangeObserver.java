/*
 * Refreshes the chat list when a notification arrives for a watched sent message. It reloads that
 * team's history through TeamHistoryManager, copies the keys into the adapter's existing key list
 * and notifies the adapter.
 */
package imsdk.chat;

import am.imsdk.team2.TeamMsg;
import am.imsdk.f.teamhistory.TeamChatMsgHistory;
import am.imsdk.f.teamhistory.TeamHistoryManager;

import java.util.Observable;
import java.util.Observer;

final class MessageChangeObserver
  implements Observer
{
  private final TeamMsg message;
  private ChatMessageAdapter2 adapter;

  MessageChangeObserver(ChatMessageAdapter2 paramChatMessageAdapter2, TeamMsg paramTeamMsg)
  {
	  this.adapter = paramChatMessageAdapter2;
	  this.message = paramTeamMsg;
  }

  public final void update(Observable paramObservable, Object paramObject)
  {
	  TeamChatMsgHistory localTeamChatMsgHistory = TeamHistoryManager.getInstance().resetChatHistory(this.message.getTeamId());
      // The keys are replaced in place, so the adapter keeps the same history object.
      adapter.messageList.getMsgKeys().clear();
      adapter.messageList.getMsgKeys().addAll(localTeamChatMsgHistory.getMsgKeys());
      adapter.notifyDataSetChanged();
  }
}
