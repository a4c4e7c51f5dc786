/*
 * Group chat screen built on ChatView. setGroupID checks the group ID, which must also parse as a
 * long team ID, then binds or repoints a ChatMessageAdapter2 to that team's history and registers
 * two observers. One observer listens on the history's new-message key and refreshes the list in
 * place. The other listens on the shared IMReceiveBitmapFromGroup notification and draws received
 * photos, ignoring other teams. removeObservers runs before each rebind and on detach, so only the
 * current group's observers stay registered, and text sends go through IMMyselfGroup with a
 * GroupSendListener that updates the row and notifies mSendMessageListener.
 */
package imsdk.views;

import am.imsdk.media.AudioRecorderManager;
import am.imsdk.media.ParamJudge;
import am.imsdk.team2.TeamMsg;
import am.imsdk.team2.TeamMsg.MsgType;
import am.imsdk.t.DTNotificationCenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.group.IMSDKGroup;
import imsdk.chat.ChatMessageAdapter2;
import imsdk.chatview.ChatView;

import java.util.Observable;
import java.util.Observer;

public class IMGroupChatView extends ChatView {

	/**
	 * Starts empty rather than null, so the title check in setGroupID passes on the first bind.
	 */
	private String mGroupID = "";
	
	/**
	 * Shared with the adapter and refreshed in place by the new-message observer. mTeamID is
	 * mGroupID parsed as a long, and it is what the bitmap observer compares against.
	 */
	am.imsdk.f.teamhistory.TeamChatMsgHistory mTeamChatMsgHistory;
	long mTeamID;
	/**
	 * Kept so that removeObservers can unregister exactly what the last setGroupID registered.
	 */
	private String mNewMsgKey;
	private Observer mNewMsgObserver;
	private Observer mBitmapObserver;
	
	public IMGroupChatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IMGroupChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public IMGroupChatView(Activity activity, String groupID) {
		super(activity);
		setGroupID(groupID);
	}
	
	/**
	 * A send within 1000 ms of the previous group send is dropped: with the last send at 2000 and
	 * now at 2400, 400 < 1000, so it returns false. A last-send time of 0 means there was no
	 * earlier send. Otherwise it returns true as soon as the text is handed to IMMyselfGroup,
	 * before any result.
	 */
	@Override
	protected boolean onSendText(String text) {
		if(IMMyselfGroup.getLastSendTextTimeMillis() != 0 && System.currentTimeMillis() - IMMyselfGroup.getLastSendTextTimeMillis() < 1000) {
			return false;
		}
		IMMyselfGroup.sendText(mGroupID, text, new GroupSendListener(mGroupID, false, new OnSendMessageToGroupListener() {
			
			@Override
			public void onSendText(String groupID, long messageSerialID, long teamMsgID,
					String text, long clientSendTime, long serverSendTime) {
				// Looks up the sent row by serial ID. If the row is not cached, the callback ends
				// there without notifying mSendMessageListener. Otherwise it hides the view at
				// mIDs index 12 and forwards the success with the group ID in the user-ID slot.
				Integer position = (Integer) mAdapter.viewCache.get(messageSerialID);
				if(position == null) {
					return;
				}
				
				View mConvertView = getViewByPosition(position, mListView);
				((ImageButton)mConvertView.findViewById((Integer) mIDs.get(12))).setVisibility(View.GONE);
				
				if(mSendMessageListener != null) {
					mSendMessageListener.onSendTextSuccess(groupID, clientSendTime, text, messageSerialID);
				}
			}

			@Override
			public void onSendRecording(String groupID, long messageSerialID,
					long teamMsgID, String fid, long clientSendTime,
					long serverSendTime) {
				
				if(mSendMessageListener != null) {
					mSendMessageListener.onSendRecordingSuccess(groupID, clientSendTime, fid, messageSerialID);
				}
			}

			@Override
			public void onSendBitmap(String groupID, long messageSerialID,
					long teamMsgID, String fid, long clientSendTime,
					long serverSendTime) {
				
				if(mSendMessageListener != null) {
					mSendMessageListener.onSendBitmapSuccess(groupID, clientSendTime, fid, messageSerialID);
				}
				
			}

			// The error is flattened into one message holding the group ID, serial ID, return code
			// and description, because OnSendMessageListener only carries a string.
			@Override
			public void onGroupMessageError(String groupID, long messageSerialID,
					int returnCode, String returnMessage) {
				if(mSendMessageListener != null) {
					mSendMessageListener.onSendError("发送消息到群错误，组ID="+groupID + "  ,消息ID="+messageSerialID+"  , 返回码=" + returnCode + "  , 描述=" + returnMessage);
				}
				
			}}
		));
		
		return true;
	}
	
	@Override
	protected boolean onStartRecording() {
		return AudioRecorderManager.getInstance().startRecordingToGroup(mGroupID);
	}
	
	/**
	 * Applies only if an adapter exists, so a listener set before setGroupID has built one is not
	 * kept.
	 */
	@Override
	public void setOnHeadPhotoClickListener(IMChatView.OnHeadPhotoClickListener listener) {
		if(mAdapter != null)
			mAdapter.setHeadPhotoClickListener(listener);
	}
	
	
	/**
	 * All four callbacks are empty, so bitmap results cause no row change and no
	 * mSendMessageListener call.
	 */
	@Override
	protected void onSendBitmap(Bitmap bitmap) {
		IMMyselfGroup.sendBitmap(bitmap, mGroupID, 30, new GroupSendListener(mGroupID, true, new OnSendMessageToGroupListener() {
			
			@Override
			public void onSendText(String groupID, long messageSerialID,
					long teamMsgID, String fid, long clientSendTime,
					long serverSendTime) {
				
			}
			
			@Override
			public void onSendRecording(String groupID, long messageSerialID,
					long teamMsgID, String fid, long clientSendTime,
					long serverSendTime) {
				
			}
			
			@Override
			public void onSendBitmap(String groupID, long messageSerialID,
					long teamMsgID, String fid, long clientSendTime,
					long serverSendTime) {
				
			}
			
			@Override
			public void onGroupMessageError(String groupID,
					long messageSerialID, int returnCode, String returnMessage) {
				
			}
		}));
	}

	/**
	 * Throws a RuntimeException for an ID that ParamJudge rejects. An ID that passes that check
	 * but is not numeric makes Long.parseLong throw after the title has already changed. "1024"
	 * gives team ID 1024.
	 */
	public void setGroupID(String groupID) {
		if(!ParamJudge.isGroupIdLegal(groupID)){
			Log.e("im", "!IMParamJudge.isGroupIDLegal(groupID) , groupID=" + groupID);
			throw new RuntimeException(ParamJudge.getErrorMessage());
		}
		// The title takes the new group's name, before the team ID check and the assignment below.
		if (mTitleBarVisible && mTitleTextView != null && mGroupID != null) {
			IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(groupID);
			mTitleTextView.setText(groupInfo.getGroupName());
		}
		
		if(!ParamJudge.isTeamIdLegal(Long.parseLong(groupID))){
			throw new RuntimeException(ParamJudge.getErrorMessage());
		}
		
		mGroupID = groupID;	
		
		mTeamID = Long.parseLong(mGroupID);
		// Observers for the previous group are removed before the history is fetched, so a missing
		// history leaves none registered.
		removeObservers();
		mTeamChatMsgHistory = am.imsdk.f.teamhistory.TeamHistoryManager.getInstance().getChatHistory(mTeamID);
		if(mTeamChatMsgHistory == null) {
			Log.e("im", "mTeamChatMsgHistory == null");
			return;
		}
		
		// The first bind creates the adapter and scrolls to the last row. Later binds replace the
		// adapter's group and messages.
		if(mAdapter == null) {
			mAdapter = new ChatMessageAdapter2((Context) mActivityReference.get(), mGifEmotionUtils, mIDs, 
				mUserNameVisible, mUserMainPhotoVisible, mUserMainPhotoCornerRadius,
				mOnChatViewTouchListener,
				mGroupID, mTeamChatMsgHistory);
			mListView.setAdapter(mAdapter);
			mListView.setSelection(mAdapter.getCount()-1);
		}
		else {
			((ChatMessageAdapter2)mAdapter).replaceMessages(mGroupID, mTeamChatMsgHistory);
		}
		
		// These replace the observers added for the previous group.
		mNewMsgKey = mTeamChatMsgHistory.getNewMsgNotificationKey();
		mNewMsgObserver = new Observer(){

			@Override
			public void update(Observable observable, Object data) {
				if(mAdapter != null) {
					// The reloaded keys are written into the list the adapter already holds, by
					// clear and then addAll, instead of swapping the history object.
					am.imsdk.f.teamhistory.TeamChatMsgHistory teamChatMsgHistory = am.imsdk.f.teamhistory.TeamHistoryManager.getInstance().resetChatHistory(mTeamID);
					
					mTeamChatMsgHistory.getMsgKeys().clear();
					mTeamChatMsgHistory.getMsgKeys().addAll(teamChatMsgHistory.getMsgKeys());
					mAdapter.notifyDataSetChanged();
					
					mListView.setSelection(mAdapter.getCount() - 1);
				}
			}
		};
		DTNotificationCenter.getInstance().addObserver(mNewMsgKey, mNewMsgObserver);
		
		mBitmapObserver = new Observer(){

			@Override
			public void update(Observable observable, Object data) {
				// Photo notifications for every group arrive here. The checks reject non-photo
				// data, an illegal sender, team 0, another team, a zero server time or an illegal
				// file ID, and log every case except another team.
				if(!(data instanceof TeamMsg)) {
					Log.e("im", "!(data instanceof IMTeamMsg)");
					return;
				}
				TeamMsg teamMsg = (TeamMsg)data;
				
				if(teamMsg.getMsgType() != MsgType.Photo) {
					Log.e("im", "teamMsg.mTeamMsgType != TeamMsgType.Photo ,teamMsg.mTeamMsgType="+teamMsg.getMsgType());
					return;
				}
				
				if(!ParamJudge.isCustomUserIDLegal(teamMsg.getFromCustomUserId())) {
					Log.e("im", "!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID)  teamMsg.mFromCustomUserID="+teamMsg.getFromCustomUserId());
					return;
				}
				
				if(teamMsg.getTeamId() == 0) {
					Log.e("im", "teamMsg.mTeamID == 0");
					return;
				}
				
				if(teamMsg.getTeamId() != mTeamID) {
					return;
				}
				
				String groupID = String.valueOf(teamMsg.getTeamId());
				
				if(!ParamJudge.isGroupIdLegal(groupID)){
					Log.e("im", "!IMParamJudge.isGroupIDLegal(groupID) , groupID=" + groupID);
					return;
				}
				
				if(teamMsg.getServerSendTime() == 0) {
					Log.e("im", "teamMsg.mServerSendTime == 0");
					return;
				}
				
				if(teamMsg.getMsgType() != MsgType.Photo) {
					Log.e("im", "teamMsg.mTeamMsgType != TeamMsgType.Photo ,teamMsg.mTeamMsgType="+teamMsg.getMsgType());
					return;
				}	
				
				if(!ParamJudge.isFileIdLegal(teamMsg.getFileId())) {
					Log.e("im", "!IMParamJudge.isFileIDLegal(teamMsg.getFileID()),teamMsg.getFileID()="+teamMsg.getFileId());
					return;
				}
				
				// The cached photo supplies the bitmap and its size, and position is the message's
				// index in the history.
				am.imsdk.image.cache.ImagePhoto photo = am.imsdk.image.cache.ImageCache.getInstance().getPhoto(teamMsg.getFileId());

				int position = mTeamChatMsgHistory.indexOfMsg(teamMsg);
				if(position == -1) {
					Log.e("im", "position == -1");
					return;
				}
			
				if(mAdapter == null) {
					return;
				}
				
				// History index maps to row count - position - 1: with 10 rows, index 2 is row 7.
				View mConvertView = getViewByPosition(mAdapter.getCount() - position - 1, mListView);
			
				// The views at mIDs 8 and 9 are hidden, and the image view at mIDs 10 is sized to
				// the photo before the bitmap is shown.
				if (teamMsg.getMsgType() != null
						&& teamMsg.getMsgType().equals(MsgType.Photo)) {
					TextView tv_percent = (TextView) mConvertView
							.findViewById((Integer)mIDs.get(8));
					View mask_view = (View) mConvertView
							.findViewById((Integer)mIDs.get(9));
					mask_view.setVisibility(View.GONE);
					tv_percent.setVisibility(View.GONE);
				}

				if (teamMsg.getMsgType() != null
						&& teamMsg.getMsgType().equals(MsgType.Photo)) {
					ImageView mImageView = (ImageView) mConvertView
							.findViewById((Integer)mIDs.get(10));
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView
							.getLayoutParams();
					params.height = photo.getHeight();
					params.width = photo.getWidth();
					mImageView.setLayoutParams(params);
					mImageView.setImageBitmap(photo.getBitmap());
				}
			
				
			}};
		// Registered under a fixed key shared by all groups, which is why the team ID filter above
		// is needed.
		DTNotificationCenter.getInstance().addObserver("IMReceiveBitmapFromGroup", mBitmapObserver);
	}

	/**
	 * Unregisters both observers. It is called before every rebind and on detach.
	 */
	private void removeObservers() {
		DTNotificationCenter.getInstance().removeObserver(mNewMsgKey, mNewMsgObserver);
		DTNotificationCenter.getInstance().removeObserver("IMReceiveBitmapFromGroup", mBitmapObserver);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A closed view no longer follows the group.
		removeObservers();
	}
	
	/**
	 * Refills the title from the group's name whenever the bar is shown after binding.
	 */
	@Override
	public void setTitleBarVisible(boolean visible) {
		super.setTitleBarVisible(visible);
		
		if (mTitleBarVisible && mTitleTextView != null && mGroupID != null) {
			IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(mGroupID);
			mTitleTextView.setText(groupInfo.getGroupName());
		}
	}
	
	/**
	 * Uses the same row mapping and filter as the one-to-one view: row j is history index keyCount
	 * - 1 - j, and scanning stops at the first missing message. Only normal messages containing
	 * both braces are re-rendered, into mIDs 6 when received or 14 when sent.
	 */
	@Override
	protected void onUpdateScreenGif(int from, int to) {
		for(int j = from; j <= to; ++j) {
			TeamMsg userMsg = mTeamChatMsgHistory.getTeamMsg(mTeamChatMsgHistory.getKeyCount() - 1 - j);
			if(userMsg == null) {
				Log.e("im", "userMsg == null");
				break;
			}
			if(!(userMsg instanceof TeamMsg)) {
				Log.e("im", "!(userMsg instanceof IMTeamMsg)");
				break;
			}
			if(userMsg.getMsgType() == MsgType.Normal && userMsg.getContent().indexOf("}") != -1 && userMsg.getContent().indexOf("{") != -1) {
				View convertView = getViewByPosition(j, mListView);
				if(convertView == null)
					continue;
				TextView content = (TextView)convertView.findViewById((userMsg.isReceived() ? (Integer) mIDs.get(6) : (Integer) mIDs.get(14)));
				mGifEmotionUtils.displayText(content, userMsg.getContent(), mHandler);
			}
		}
	}
}
