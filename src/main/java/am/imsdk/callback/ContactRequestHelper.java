package am.imsdk.callback;

import am.imsdk.userinfo.BatchUserInfoTask;
import am.imsdk.media.ParamJudge;

import imsdk.data.IMMyself;

import java.util.ArrayList;
import java.util.List;

public final class ContactRequestHelper {
	
	/**
	 * Fetch the chat user's information from the server
	 * 
	 * @param customUserID
	 *            - Custom user ID that identifies the account
	 * @param doneEndListener
	 *            - The callback that the caller has specified
	 */
	public static void fetchContactInfo(String customUserID,
			IMMyself.OnActionListener doneEndListener) {

			// An invalid ID fails synchronously, before any action is created.
			if (!ParamJudge.isValidCustomUserId(customUserID)) {
				if (doneEndListener != null) {
					doneEndListener.onFailure(ParamJudge.getLastError());
				}
				return;
			}

			// Setup the batch action wrapper
			List list = new ArrayList();
			// A single ID is sent as a one-element batch, with a 30 s timeout. Batches get 40 s.
			list.add(customUserID);

			BatchUserInfoTask contactRequestAction = new BatchUserInfoTask();
			contactRequestAction.timeoutSeconds = 30L;
			contactRequestAction.userIds = list;
			contactRequestAction.failListener = new ContactRequestFailureAdapter(
					doneEndListener);
			contactRequestAction.doneEndListener = new ContactRequestSuccessAdapter(
					doneEndListener);

			// Now send the action out
			contactRequestAction.start();

	}

	/**
	 * Fetch batch chat contacts. This is a batch implementation for the one-in
	 * process
	 * 
	 * @param customUserIDs
	 *            - The custom user IDs
	 * @param listener
	 *            - The callback that the caller has specified
	 */
	public static void fetchContactInfos(List customUserIDs,
			IMMyself.OnActionListener listener) {

			// Do some honest check
			if (null == customUserIDs
					|| 0 == customUserIDs.size()) {

				if (null != listener) {
					listener.onFailure("params is null");
				}
				return;

			}

			// Do some honest check
			for (int i = 0; i < customUserIDs.size(); i++) {

				String customUserId = (String) customUserIDs.get(i);

				if (!ParamJudge.isValidCustomUserId(customUserId)) {

					if (null != listener) {
						listener.onFailure(ParamJudge.getLastError());
					}
					return;

				}
			}

			// We have valid batch post messages from the user
			BatchUserInfoTask contactRequestAction = new BatchUserInfoTask();
			contactRequestAction.timeoutSeconds = 40L;
			// The task holds the caller's list itself, not a copy.
			contactRequestAction.userIds = customUserIDs;
			contactRequestAction.failListener = new BatchContactFailureAdapter(
							listener);
			contactRequestAction.doneEndListener = new BatchContactSuccessAdapter(
							listener);

			// Now start the task
			contactRequestAction.start();

	}

}
