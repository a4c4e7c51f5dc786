package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.ImageUploadTask;
import am.imsdk.userinfo.BatchUserInfoTask;
import am.imsdk.media.ParamJudge;

import imsdk.data.IMMyself;
import imsdk.data.mainphoto.IMSDKMainPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * The class for image download
 * 
 *
 */
public class ImageDownloadTask implements Action.DoneEndListener{

	private IMSDKMainPhoto.onDownloadImageListener listener;
	
	private ImageUploadTask imageInfo;
	private String imageId;
	
	/**
	 * Reports the image ID given at construction, together with the bitmap read from imageInfo
	 * when the action ends. Needs the three-argument constructor.
	 */
	@Override
	public final void onActionDoneEnd() {

		listener.onSuccess(imageId, imageInfo.bitmap);

	}
	

	ImageDownloadTask(IMSDKMainPhoto.onDownloadImageListener listener, String imageId,
			ImageUploadTask imageInfo) {

		this.listener = listener;
		this.imageId = imageId;
		this.imageInfo = imageInfo;
	}

	public ImageDownloadTask() {

	}
	

	/**
	 * Fetch the chat user's information from the server
	 * 
	 * @param customUserID
	 *            - Custom user ID that identifies the account
	 * @param doneEndListener
	 *            - The callback that the caller has specified
	 */
	public static void fetchUserInfo(String customUserID,
			IMMyself.OnActionListener doneEndListener) {

			// An invalid ID fails synchronously, before any task is created.
			if (!ParamJudge.isValidCustomUserId(customUserID)) {
				if (doneEndListener != null) {
					doneEndListener.onFailure(ParamJudge.getLastError());
				}
				return;
			}

			// Setup the batch action wrapper
			List list = new ArrayList();
			// A single user is sent as a one-element batch, with a 30 s timeout. Batches get 40 s.
			list.add(customUserID);

			BatchUserInfoTask contactRequestAction = new BatchUserInfoTask();
			contactRequestAction.timeoutSeconds = 30L;
			contactRequestAction.userIds = list;
			// Uses the single-contact adapters. fetchUserInfos uses the batch ones.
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
	public static void fetchUserInfos(List customUserIDs,
			IMMyself.OnActionListener listener) {

		// Do some honest check
		if (null == customUserIDs || 0 == customUserIDs.size()) {

			// A null list and an empty list both fail synchronously with the same message.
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
		contactRequestAction.failListener = new BatchContactFailureAdapter(listener);
		contactRequestAction.doneEndListener = new BatchContactSuccessAdapter(listener);

		// Now start the task
		contactRequestAction.start();

	}

}
