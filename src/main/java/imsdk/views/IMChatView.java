/*
 * Chat screen for a one-to-one conversation, built on ChatView. setCustomUserID binds the view to
 * one user's message history, builds or repoints the ChatMessageAdapter, sets the title, and
 * registers a history observer and a bitmap listener. The history object is shared with the
 * adapter, so the observer refreshes the list by copying reloaded keys into it instead of
 * replacing it. Sends go through IMMyself with a UserSendListener, whose callbacks update the
 * matching on-screen row, found through mAdapter.viewCache, and then notify mSendMessageListener.
 * Handler messages reach processHandlerMessage on the activity's main looper through
 * IMChatViewHandler, and setCustomUserID must run before sends or GIF updates because they read
 * mCustomUserID and the history.
 */
package imsdk.views;

import am.imsdk.media.AppSettings;
import am.imsdk.media.AudioRecorderManager;
import am.imsdk.media.ParamJudge;
import am.imsdk.media.SdkInitManager;
import am.imsdk.history.HistoryManager;
import am.imsdk.history.UserMsgHistory;
import am.imsdk.message.user.UserMessage;
import am.imsdk.message.user.UserMessage.UserMsgType;
import am.imsdk.t.DTNotificationCenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import imsdk.expression.ResourceHelper;
import imsdk.data.IMMyself;
import imsdk.data.nickname.IMSDKNickname;
import imsdk.chatview.ChatView;
import imsdk.chat.ChatMessageAdapter;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class IMChatView extends ChatView{
	
	/**
	 * Shared with the adapter and refreshed in place by the history observer. Row positions map to
	 * its keys as size - 1 - position, so with 10 keys row 0 is key index 9.
	 */
	UserMsgHistory mUserChatMsgHistory;
	private Handler mHandler;
	/**
	 * Notification key of the current observer, kept with mChatObserver so both can be removed
	 * when the user changes or the view detaches.
	 */
	private String mChatPath;
	private Observer mChatObserver;

	public IMChatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public IMChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	public IMChatView(Activity activity, String customUserId) {
		super(activity);
		setCustomUserID(customUserId);
	}
	
	/**
	 * The handler is built lazily on the first call, with a second null check inside the lock so
	 * that concurrent first calls create only one handler. It runs on the main looper of the
	 * activity held in mActivityReference, so that activity must still be reachable on the first
	 * call.
	 */
	@Override
	public Handler getHandler() {
		if(mHandler == null) {
			synchronized(this) {
				if(mHandler == null) {
					mHandler = new IMChatViewHandler(this, (Activity) mActivityReference.get(), ((Activity) mActivityReference.get()).getMainLooper());
				}
			}
		}
		return mHandler;
	}
	
	/**
	 * An illegal ID is rejected with a RuntimeException carrying ParamJudge's message, before any
	 * state changes. Otherwise the previous user's observer is dropped and the view rebinds. If
	 * HistoryManager has no history for the ID, the method logs and returns with mCustomUserID
	 * already set, but with no adapter change, title, observer or bitmap listener.
	 */
	public void setCustomUserID(String customUserID) {
		
		if(!ParamJudge.isCustomUserIDLegal(customUserID)) {
			Log.e("im", "!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID=" + customUserID);
			throw new RuntimeException(ParamJudge.getErrorMessage());
		}
		
		mCustomUserID = customUserID;

		DTNotificationCenter.getInstance().removeObserver(mChatPath, mChatObserver);
		mUserChatMsgHistory = HistoryManager.getInstance().getHistory(customUserID);
		if(mUserChatMsgHistory == null) {
			Log.e("im", "mUserChatMsgHistory == null");
			return;
		}

		// The first bind creates the adapter and scrolls to the last row. Later binds only swap
		// the adapter's user and history.
		if(mAdapter == null) {
			mAdapter = new ChatMessageAdapter(this, (Context) mActivityReference.get(), mGifEmotionUtils, mIDs, 
				mUserNameVisible, mUserMainPhotoVisible,mUserMainPhotoCornerRadius,
				mOnChatViewTouchListener,
				mCustomUserID, mUserChatMsgHistory);
			mListView.setAdapter(mAdapter);
			mListView.setSelection(mAdapter.getCount()-1);
		}
		else {
			((ChatMessageAdapter)mAdapter).setMessageSource(mCustomUserID, mUserChatMsgHistory);
		}
		
		// The title prefers the nickname. Otherwise it shows the user ID cut to 19 characters, so
		// a 25-character ID shows its first 19.
		if (mTitleBarVisible && mTitleTextView != null && mCustomUserID != null) {
			String title = mCustomUserID;
			if(title.length() > 19) {
				title = title.substring(0, 19);
			}
			
			if (IMSDKNickname.get(mCustomUserID) != null) {
				mTitleTextView.setText(IMSDKNickname.get(mCustomUserID));
			} else {
				mTitleTextView.setText(title);
			}
		}
		
		// The observer is keyed by the history's directory path, so it fires only for changes to
		// this user's history. It replaces the one added for the previous user.
		mChatPath = mUserChatMsgHistory.buildDirPath();
		mChatObserver = new Observer(){
			@Override
			public void update(Observable observable, Object data) {
				if(mAdapter == null) {
					Log.e("im", "mAdapter == null");
					return;
				}
				
				// resetHistory reloads the history, and its keys are copied into the object the
				// adapter already holds, so notifyDataSetChanged sees the new messages before the
				// list scrolls to the last row.
				UserMsgHistory userChatMsgHistory = HistoryManager.getInstance().resetHistory(mCustomUserID);
				
				mUserChatMsgHistory.setMsgKeys(userChatMsgHistory.getMsgKeys());
				
				mAdapter.notifyDataSetChanged();
				
				mListView.setSelection(mAdapter.getCount() - 1);
			}
		};
		DTNotificationCenter.getInstance().addObserver(mChatPath, mChatObserver);
		
		// Bitmap callbacks find the row through viewCache, keyed by the message ID parsed as a
		// long, so a non-numeric ID makes Long.valueOf throw. Messages whose row is not cached are
		// skipped.
		IMMyself.setOnReceiveBitmapListener(new IMMyself.OnReceiveBitmapListener() {
			
			@Override
			public void onReceiveBitmapMessage(String messageID, String customUserID, long messageTime) {
				
			}
			
			@Override
			public void onReceiveBitmap(	Bitmap bitmap, String messageID,
											String customUserID, long messageTime) {
				if(mAdapter == null) {
					return;
				}
				// the view cache is keyed by the numeric message id
				Integer count = (Integer) mAdapter.viewCache.get(Long.valueOf(messageID));
				if(count == null) {
					return;
				}
				// Row count maps to history index size - 1 - count: with 8 keys, row 2 is index 5.
				UserMessage msg = mUserChatMsgHistory.getMsgByIndex(mUserChatMsgHistory.getMsgKeys().size() - 1 - count);
				View mConvertView = getViewByPosition(count, mListView);
				// For photo messages, the views at mIDs indexes 8 and 9 are hidden, and the image
				// view at index 10 is sized to the bitmap's pixel size before the bitmap is set.
				// Its layout params must be RelativeLayout.LayoutParams or the cast throws.
				if(msg.getUserMsgType() != null && msg.getUserMsgType().equals(UserMsgType.Photo)) {
					TextView tv_percent = (TextView)mConvertView.findViewById((Integer) mIDs.get(8));
					View mask_view = (View)mConvertView.findViewById((Integer) mIDs.get(9));
					mask_view.setVisibility(View.GONE);
					tv_percent.setVisibility(View.GONE);
				}
				
				if (msg.getUserMsgType() != null
						&& msg.getUserMsgType().equals(UserMsgType.Photo)) {
					ImageView mImageView = (ImageView) mConvertView
							.findViewById((Integer) mIDs.get(10));
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView
							.getLayoutParams();
					params.height = bitmap.getHeight();
					params.width = bitmap.getWidth();
					mImageView.setLayoutParams(params);
					mImageView.setImageBitmap(bitmap);
				}
			}
			
			@Override
			public void onReceiveBitmapProgress(double progress, String messageID, String customUserID, long messageTime) {
				// Progress for any user other than the bound one is ignored.
				if(mCustomUserID == null || !mCustomUserID.equals(customUserID)) {
					return;
				}
				if(mAdapter == null) {
					return;
				}
				Integer count = (Integer) mAdapter.viewCache.get(Long.valueOf(messageID));
				if(count == null) {
					return;
				}
				UserMessage msg = mUserChatMsgHistory.getMsgByIndex(mUserChatMsgHistory.getMsgKeys().size() - 1 - count);
				View mConvertView = getViewByPosition(count, mListView);
				
				if (msg.getUserMsgType() != null
						&& msg.getUserMsgType().equals(UserMsgType.Photo)) {
					// Views here are found through mIDs, using the left-side (received) layout
					// IDs, as in onReceiveBitmap.
					TextView tv_percent = (TextView) mConvertView
							.findViewById((Integer) mIDs.get(8));
					View mask_view = (View) mConvertView
							.findViewById((Integer) mIDs.get(9));
					mask_view.setVisibility(View.VISIBLE);
					tv_percent.setVisibility(View.VISIBLE);

					// Progress is truncated toward zero for display, so 42.7 shows as 42%.
					tv_percent.setText((int) progress + "%");
				}
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A closed view no longer follows the history.
		DTNotificationCenter.getInstance().removeObserver(mChatPath, mChatObserver);
	}

	/**
	 * Repeats the title rule of setCustomUserID, so showing the bar later still fills it from the
	 * nickname or the 19-character ID.
	 */
	@Override
	public void setTitleBarVisible(boolean visible) {
		super.setTitleBarVisible(visible);
		if (mTitleBarVisible && mTitleTextView != null && mCustomUserID != null) {
			String title = mCustomUserID;
			if(title.length() > 19) {
				title= title.substring(0, 19);
			}
			
			if (IMSDKNickname.get(mCustomUserID) != null) {
				mTitleTextView.setText(IMSDKNickname.get(mCustomUserID));
			} else {
				mTitleTextView.setText(title);
			}
		}
	}
	
	/**
	 * Holds the view and the activity weakly, so queued messages do not keep either alive. A
	 * message that arrives after either is collected is dropped.
	 */
	static class IMChatViewHandler extends Handler {
		private final WeakReference mChatViewReference; 
		private final WeakReference mActivityReference;
		
		public IMChatViewHandler(IMChatView chatView, Activity activity, Looper looper) {
			super(looper);
			mChatViewReference = new WeakReference(chatView);
			mActivityReference = new WeakReference(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(mActivityReference.get() == null || mChatViewReference.get() == null) {
				return;
			}
			
			IMChatView mChatView = (IMChatView)mChatViewReference.get();
			mChatView.processHandlerMessage(msg);
			
		}
	}
	@Override
	public void processHandlerMessage(Message msg) {
		// Only what 5 is handled: msg.obj is shown as a normal message, so obj must be a String.
		// Other codes are ignored.
		switch (msg.what) {
			case 5:
				showNormalMsg((String)msg.obj);
				break;
	
			default:
				break;
		}
	}
	
	@Override
	protected boolean onSendText(String text) {
		boolean mSendOnce = false;
		if(mCustomUserID.equals("#CustomerService")) {
			if(!SdkInitManager.getInstance().isAppInfoReady()) {
				Toast.makeText((Context) mActivityReference.get(), "正在初始化", Toast.LENGTH_SHORT).show();
				DTNotificationCenter.getInstance().postNotification("heartbeat");
				return mSendOnce;
			}
			
			if(AppSettings.getInstance().getCustomerServiceUid() == 0) {
				Toast.makeText((Context) mActivityReference.get(), "当前app未开通客服功能", Toast.LENGTH_SHORT).show();
				return mSendOnce;
			}
			
		}
		
		// A send less than 1000 ms after the previous one is dropped: with the last send at 5000
		// and now at 5600, 600 < 1000, so it returns false. A last-send time of 0 means there was
		// no earlier send and never throttles.
		if(IMMyself.getLastSendTextTimeMillis() != 0 && System.currentTimeMillis() - IMMyself.getLastSendTextTimeMillis() < 1000) {
			return mSendOnce;
		}
		IMMyself.sendText(text, mCustomUserID, 10, new UserSendListener(mCustomUserID, false, new OnSendMessageListener() {
			
			@Override
			public void onSendTextSuccess(String customUserID, long clientSendTime, String text, long messageSerialID) {
				// On success the failure button (mIDs index 12) is hidden for the row that is still
				// on screen, and then the outer listener is notified.
				Integer count = (Integer) mAdapter.viewCache.get(messageSerialID);
				// If the row is no longer cached, the callback returns before notifying
				// mSendMessageListener.
				if(count == null) {
					return;
				}

				View mConvertView = getViewByPosition(count, mListView);
				((ImageButton)mConvertView.findViewById((Integer) mIDs.get(12))).setVisibility(View.GONE);
				
				if (mSendMessageListener != null) {
					mSendMessageListener.onSendTextSuccess(customUserID, clientSendTime, text, messageSerialID);
				}
			}
			
			// Recording, error and bitmap results are forwarded to mSendMessageListener without
			// touching the row.
			@Override
			public void onSendRecordingSuccess(String customUserID, long clientSendTime, String fileID, long messageSerialID) {
				
				if (mSendMessageListener != null) {
					mSendMessageListener.onSendRecordingSuccess(customUserID, clientSendTime, fileID, messageSerialID);
				}
			}
			
			@Override
			public void onSendError(String errorMessage) {
				if (mSendMessageListener != null) {
					mSendMessageListener.onSendError(errorMessage);
				}
			}
			
			@Override
			public void onSendBitmapSuccess(String customUserID, long clientSendTime, String fileID, long messageSerialID) {
				if (mSendMessageListener != null) {
					mSendMessageListener.onSendBitmapSuccess(customUserID, clientSendTime, fileID, messageSerialID);
				}
			}
		}));
		
		return !mSendOnce;
	}
	
	/**
	 * Returns whatever AudioRecorderManager reports for starting a recording addressed to the
	 * bound user.
	 */
	@Override
	protected boolean onStartRecording() {
		return AudioRecorderManager.getInstance().startRecordingToUser(mCustomUserID);
	}

	@Override
	protected void onSendBitmap(Bitmap bitmap) {
		// Only bitmap success acts here: it hides the views at mIDs indexes 16, 17 and 12 in the
		// sent row. Failures and the other callbacks do nothing, and nothing reaches
		// mSendMessageListener.
		IMMyself.sendBitmap(bitmap, mCustomUserID, 30, new UserSendListener(mCustomUserID, true, new OnSendMessageListener() {
			
			@Override
			public void onSendTextSuccess(String customUserID, long clientSendTime, String text, long messageSerialID) {
				
			}
			
			@Override
			public void onSendRecordingSuccess(String customUserID, long clientSendTime, String fileID, long messageSerialID) {
				
			}
			
			@Override
			public void onSendError(String errorMessage) {

			}
			
			@Override
			public void onSendBitmapSuccess(String customUserID, long clientSendTime, String fileID, long messageSerialID) {
				Integer count = (Integer) mAdapter.viewCache.get(messageSerialID);
				if(count == null) {
					return;
				}

				View mConvertView = getViewByPosition(count, mListView);
				TextView tv_percent = (TextView)mConvertView.findViewById((Integer) mIDs.get(16));
				View mask_view = (View)mConvertView.findViewById((Integer) mIDs.get(17));
				ImageButton fail_button = (ImageButton)mConvertView.findViewById((Integer) mIDs.get(12));
				fail_button.setVisibility(View.GONE);
				mask_view.setVisibility(View.GONE);
				tv_percent.setVisibility(View.GONE);
			}
		}));
	}
	
	/**
	 * Re-renders rows from through to, both inclusive, mapping each row j to history index size -
	 * 1 - j. Scanning stops at the first missing message and skips rows without a visible view.
	 * Only normal messages whose content holds both '{' and '}' are redrawn, using the text view
	 * at mIDs index 6 for received messages and 14 for sent ones.
	 */
	@Override
	protected void onUpdateScreenGif(int from, int to) { 
		for(int j = from; j <= to; ++j) {
			UserMessage userMsg = mUserChatMsgHistory.getMsgByIndex(mUserChatMsgHistory.getMsgKeys().size() - 1 - j);
			if(userMsg == null) {
				Log.e("im", "userMsg == null");
				break;
			}
			if(!(userMsg instanceof UserMessage)) {
				Log.e("im", "!(userMsg instanceof IMUserMsg)");
				break;
			}
			if(userMsg.getUserMsgType() == UserMsgType.Normal && userMsg.getContent().indexOf("}") != -1 && userMsg.getContent().indexOf("{") != -1) {
				View convertView = getViewByPosition(j, mListView);
				if(convertView == null)
					continue;
				TextView content = (TextView)convertView.findViewById((userMsg.isReceived() ? (Integer) mIDs.get(6) : (Integer) mIDs.get(14)));
				mGifEmotionUtils.displayText(content, userMsg.getContent(), mHandler);
			}
		}
	}
	
	//观察者模式实现回调
	public interface OnHeadPhotoClickListener {
		public void onClick(View view, String customUserID);
	}
	public interface OnChatCustomChatViewInitListener {
		public void onInitView(IMCustomRView customView, String customUserID, boolean is_left_layout);
	}
	public interface OnChatCustomTipsViewInitListener {
		public void onInitView(IMCustomLView customTipsView, String customUserID, boolean is_left_layout);
	}
	/**
	 * Results of user sends are relayed here from onSendText. IMGroupChatView relays group sends
	 * through the same interface, passing the group ID as customUserID.
	 */
	public interface OnSendMessageListener {
		
		//发送文字成功,观察者回调接口
		public void onSendTextSuccess(String customUserID, long clientSendTime, String text, long messageSerialID);

		//声音上传成功,观察者回调接口
		public void onSendRecordingSuccess(String customUserID, long clientSendTime, String fileID, long messageSerialID);
		
		//发送图片成功,观察者回调接口
		public void onSendBitmapSuccess(String customUserID, long clientSendTime, String fileID, long messageSerialID);

		//请求失败
		public void onSendError(final String errorMessage);
	}
}
