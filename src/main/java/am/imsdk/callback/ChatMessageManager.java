package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileDownloadTask;
import am.imsdk.media.ParamJudge;
import am.imsdk.history.HistoryManager;
import am.imsdk.history.PrivateRecentContacts;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;
import imsdk.data.localchatmessagehistory.IMChatMessage;
import imsdk.data.mainphoto.IMSDKMainPhoto;

/**
 * The class for inner private chat communication
 * 
 *
 */
public class ChatMessageManager implements Action.FailListener{
	
	private IMSDKMainPhoto.onDownloadImageListener listener;
	
	ChatMessageManager(IMSDKMainPhoto.onDownloadImageListener listener) {

		this.listener = listener;
	}
	
	public ChatMessageManager() {

	}
	// To keep track of the last error message
	static String lastError;

	
	/**
	 * Every failure is reported with code 1001, along with the action's description as given.
	 */
	@Override
	public final void onActionFailed(String description) {
		if (listener != null) {
			listener.onFailure(1001,description);
		}
	}

	/**
	 * Get the latest chat message record between the myself user and the
	 * destination user, in format IMSDKChatMessage
	 * 
	 * @param customUserID
	 *            - The custom user ID of the destination user
	 * @return Return the latest chat message record between the two users
	 */
	public static IMChatMessage getLatestChatMessage(String customUserID) {

		// A count of 0 covers an invalid ID, a user missing from recent contacts, and an empty
		// history alike. All three return null. Index 0 is the latest message.
		if (0 == ChatMessageManager.getChatMessageCount3(customUserID)) {

			DTLog.w("getChatMessageCount(customUserID) == 0");
			return null;

		} else {
			return ChatMessageManager.getChatMessage(customUserID, 0);
		}

	}

	/**
	 * Get the (index)th latest chat message record between the myself user and
	 * the destination user, in format IMSDKChatMessage
	 * 
	 * @param customUserID
	 *            - The custom user ID of the destination user
	 * @param index
	 *            - Indicates which record to return
	 * @return Returns the (index)th latest chat message record between the two
	 *         users
	 */
	public static IMChatMessage getChatMessage(String customUserID, int index) {

		// Only the lower bound is checked here. The upper bound is left to getMsgByIndex.
		if (index < 0) { // The negative index is no good

			// Update error message
			ChatMessageManager.lastError = "Illegal Index";
			DTLog.e("Illegal Index");

		} else {

			// Get the UserMsg object according to the given user ID locally
			final UserMessage targetMsg = HistoryManager.getInstance()
					.getHistory(customUserID).getMsgByIndex(index);

			// A missing message is logged as a warning only. It does not set lastError.
			if (targetMsg == null) {

				DTLog.w("userMsg == null , customUserID=" + customUserID
						+ " index=" + index);

			} else {

				final IMChatMessage retMessage = targetMsg
						.getChatMessage();

				return retMessage;

			}
		}

		return null;

	}

	/**
	 * Get the error message of the last call of PUBLIC INTERFACE functions
	 * 
	 * @return Error message in NSString
	 */
	public static String getLastError() {

		return ChatMessageManager.lastError;

	}

	/**
	 * Downloads the default image file
	 * 
	 * @param listener
	 *            - The downloading progress listener
	 */
	public static void downloadDefaultImage(
			final IMMyself.OnActionDownloadProgressListener listener) {

		final FileDownloadTask downloadTask = new FileDownloadTask();

		// Dedicated default image size
		downloadTask.fileLength = 585997 - 3952;

		// Timeout constant parameter
		downloadTask.timeoutSeconds = 30L;

		// File ID of the default image
		downloadTask.fileId = "c00491677735021792154de316703732c531514bce841cfe25872";
		downloadTask.progressListener = new DownloadProgressCallback(listener);
		downloadTask.doneEndListener = new DownloadDoneCallback(listener,
				downloadTask);
		downloadTask.failListener = new DownloadFailedCallback(listener);

		// Start the download task
		downloadTask.start();

	}

	/**
	 * Get total number of chat message between myself and destination user
	 * 
	 * @param customUserID
	 *            - The custom user ID of the destination user
	 * @return The total number of chat message, long
	 */
	public static long getChatMessageCount3(String customUserID) {

		// An invalid ID sets lastError. An ID missing from recent contacts only logs a warning.
		// Both return 0, which callers cannot tell apart from an empty history.
		if (!ParamJudge.isValidCustomUserId(customUserID)) {

			// Update error message
			ChatMessageManager.lastError = ParamJudge.getLastError();
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID)");

		} else if (!PrivateRecentContacts.getInstance()
				.contains(customUserID)) {

			DTLog.w("!IMPrivateRecentContacts.getInstance().contains(customUserID)");

		} else {
			// Normal circumstance
			final long chatMessageCount = HistoryManager.getInstance()
					.getHistory(customUserID).getMsgKeys().size();

			return chatMessageCount;

		}

		return 0;

	}

	/**
	 * Clear all chat message records between the myself user and destination
	 * user
	 * 
	 * @param customUserID
	 *            - The custom user ID of the destination user
	 * 
	 */
	public static void clearChatMessages(String customUserID) {

		// Unlike the count, clearing does not require the user to be in recent contacts.
		if (!ParamJudge.isValidCustomUserId(customUserID)) {
			// Update error message
			ChatMessageManager.lastError = ParamJudge.getLastError();
		} else {
			// Clean up the messages with destination user
			HistoryManager.getInstance().getHistory(customUserID)
					.deleteFromDisk();
		}

	}
}
