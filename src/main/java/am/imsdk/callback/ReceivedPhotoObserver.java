/*
 * Reacts to a notification whose payload should be a received photo UserMessage. The checks run in
 * order: payload type, received flag, photo type, login state, own UID, recipient UID, file ID and
 * cached bitmap. Only when all of them pass is the bitmap handed to the listeners held in
 * IMSessionManager. Every failed check except the login check logs an error and stops; a session
 * that is not logged in stops without logging.
 */
package am.imsdk.callback;

import am.imsdk.media.ParamJudge;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.message.user.UserMessage;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer for received photo messages; once the message is checked and its
 * bitmap is available, it is passed on to the registered bitmap listeners
 * 
 */
final class ReceivedPhotoObserver implements Observer {

	@Override
	public final void update(Observable arg0, Object arg1) {
		if (!(arg1 instanceof UserMessage)) {

			DTLog.e("!(data instanceof IMUserMsg)");

		} else {

			UserMessage userMsg = (UserMessage) arg1;

			if (!userMsg.isReceived()) {

				DTLog.e("!userMsg.mIsRecv");

			} else if (userMsg.getUserMsgType() != UserMessage.UserMsgType.Photo) {

				DTLog.e("userMsg.mUserMsgType != UserMsgType.Photo");

			} else if (IMSessionManager.getLoginStatus2() != IMMyself.LoginStatus.Logined) {

			} else if (UserMgr.getInstance()
					.getMyUid() == 0) {

				// A zero own UID stops processing here, before the recipient is compared against
				// it, so a message with a recipient of zero cannot match by accident.
				DTLog.e("IMUsersMgr.getInstance().getMySelfUID() == 0");

			} else if (userMsg.getToUid() == 0) {

				DTLog.e("userMsg.getToUid() == 0");

			} else if (userMsg.getToUid() != UserMgr
					.getInstance().getMyUid()) {

				DTLog.e("userMsg.getToUid() != IMUsersMgr.getInstance().getMySelfUID() , userMsg.getToUid()="
						+ userMsg.getToUid());

			} else {

				String fileID = userMsg.getFileId();

				if (!ParamJudge.isValidFileId(fileID)) {

					DTLog.e("!IMParamJudge.isFileIDLegal(fileID)");

				} else {

					// The bitmap is read from the image cache under the message's file ID; nothing
					// is delivered while the cache holds no bitmap for it.
					ImagePhoto photo = ImageCache.getInstance()
							.getPhoto(fileID);

					if (photo.getBitmap() == null) {

						DTLog.e("photo.getBitmap() == null");

					} else {

						// Each of the two listeners is checked for null on its own and gets the
						// same bitmap, the message ID as a string, the sender's custom ID and the
						// server send time.
						if (IMSessionManager.receiveBitmapListener != null) {

							IMSessionManager.receiveBitmapListener
									.onReceiveBitmap(photo.getBitmap(),
											String.valueOf(userMsg.getMsgId()),
											userMsg.getFromCustomUserId(),
											userMsg.getServerSendTime());

						}
						if (IMSessionManager.globalListener != null) {

							IMSessionManager.globalListener
									.onReceiveBitmap(photo.getBitmap(),
											String.valueOf(userMsg.getMsgId()),
											userMsg.getFromCustomUserId(),
											userMsg.getServerSendTime());

						}

					}

				}

			}
		}
	}

}
