/*
 * Static lookups over per-user local chat history held by HistoryManager, plus a download starter.
 * Lookups log problems and return null or zero on failure; ID and index errors go into
 * ChatMessageManager.lastError.
 */
package am.imsdk.callback;

import am.imsdk.file.transfer.FileDownloadTask;
import am.imsdk.media.ParamJudge;
import am.imsdk.history.HistoryManager;
import am.imsdk.history.PrivateRecentContacts;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;
import imsdk.data.localchatmessagehistory.IMChatMessage;

/**
 * Static queries over local chat history. Failures are recorded in
 * ChatMessageManager.lastError and return null or zero.
 */
public final class ChatMessageQuery {
	// Never read or written; errors are stored in ChatMessageManager.lastError
	private static String lastErrorMessage;

	/**
	 * The count is checked first, so an empty history yields null with a warning rather than a
	 * lookup at index 0.
	 */
	public static IMChatMessage getLatestChatMessage(String customUserID) {
		IMChatMessage chatMessage = null;
		if (ChatMessageManager.getChatMessageCount3(customUserID) == 0L) {
			DTLog.w("getChatMessageCount(customUserID) == 0");
		} else
			chatMessage = ChatMessageManager.getChatMessage(customUserID, 0);
		return chatMessage;
	}

	public static IMChatMessage getChatMessage(String customUserID, int index) {
		IMChatMessage chatMessage = null;
		// Negative indexes are rejected before any history lookup; an index past the end yields
		// null from getMsgByIndex.
		if (index < 0) {
			ChatMessageManager.lastError = "Illegal Index";
			DTLog.e("Illegal Index");
			return chatMessage;
		}

		UserMessage userMsg = HistoryManager.getInstance()
				.getHistory(customUserID).getMsgByIndex(index);
		if (userMsg == null) {
			DTLog.w("userMsg == null , customUserID=" + customUserID + " index="
					+ index);
			return chatMessage;
		}

		chatMessage = userMsg.getChatMessage();
		return chatMessage;
	}

	/**
	 * Returns the last failure stored in the shared ChatMessageManager slot, whichever caller
	 * recorded it.
	 */
	public static String getLastError() {
		return ChatMessageManager.lastError;
	}

	// Starts a download with fixed parameters and reports progress and result to the callback
	public static void downloadFile(
			IMMyself.OnActionDownloadProgressListener callback) {
		// The target is fixed: one preset file ID, length 582045 and a 30-second timeout; the
		// caller only supplies the listener.
		FileDownloadTask action = new FileDownloadTask();
		action.fileLength = 582045;
		action.timeoutSeconds = 30L;
		action.fileId = "c00491677735021792154de316703732c531514bce841cfe25872";

		action.progressListener = new DownloadProgressCallback(callback);
		// The done callback keeps the task so it can pass the filled buffer to onSuccess.
		action.doneEndListener = new DownloadDoneCallback(callback, action);
		action.failListener = new DownloadFailedCallback(callback);
		action.start();
	}

	/**
	 * Zero comes back for an illegal ID (reason recorded), for a user not in recent contacts (no
	 * error recorded) and for an empty history.
	 */
	public static long getChatMessageCount2(String customUserID) {
		if (!ParamJudge.isCustomUserIDLegal(customUserID)) {
			ChatMessageManager.lastError = ParamJudge.getLastError();
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID)");
			return 0L;
		}
		if (!PrivateRecentContacts.getInstance().contains(customUserID)) {
			DTLog.w("!IMPrivateRecentContacts.getInstance().contains(customUserID)");
			return 0L;
		}
		return HistoryManager.getInstance().getHistory(customUserID).getMsgKeys().size();
	}

	/**
	 * An illegal ID records the reason and returns; otherwise that user's history is deleted from
	 * disk.
	 */
	public static void clearChatHistory(String customUserID) {
		if (!ParamJudge.isCustomUserIDLegal(customUserID)) {
			ChatMessageManager.lastError = ParamJudge.getLastError();
			return;
		}

		HistoryManager.getInstance().getHistory(customUserID).deleteFromDisk();
	}
}
