/*
 * Records transfer progress on a user message and announces it: each callback writes the value
 * into the message's extra data under "progress" and then posts "IMReceiveBitmapProgress" with the
 * message.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import org.json.JSONException;

final class ProgressCallback implements Action.ProgressListener {
	private final UserMessage userMsg;
	private AudioMsgHandler owner;

	ProgressCallback(AudioMsgHandler handler,
			UserMessage userMessage) {
		this.userMsg = userMessage;
	}

	@Override
	public final void onProgress(double percent) {
		// Without extra data there is nowhere to store progress, so only a warning is logged and
		// nothing is posted.
		if (this.userMsg.getExtraData() == null) {
			DTLog.w("userMsg.getExtraData() == null");
		} else {
			// For example, a percent of 45 is stored as 0.45.
			try {
				// progress is stored as a fraction of 1
				this.userMsg.getExtraData().put("progress",
						Double.valueOf(percent / 100.0D));
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog
						.w("userMsg.getExtraData().put error! userMsg.getExtraData()="
								+ this.userMsg.getExtraData()
								+ "progress="
								+ (percent / 100.0D));
				// Returning here skips the notification when the value could not be stored.
				return;
			}
			DTNotificationCenter.getInstance().postNotification(
					"IMReceiveBitmapProgress", this.userMsg);
		}
	}
}
