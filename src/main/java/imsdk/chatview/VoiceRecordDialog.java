/*
 * Dialog driven by the record touch listener. showRecording shows it and subscribes to volume
 * notifications from DTNotificationCenter; showCancel holds the cancel picture; showTooShort
 * closes it after a delay; dismiss always unsubscribes. There is only one volume observer at a
 * time, because every subscription first removes all observers registered under the same name. As
 * the listener of the stop call, it closes on success and passes failures to the callback.
 */
package imsdk.chatview;

import am.imsdk.t.DTNotificationCenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import imsdk.data.IMMyself;
import imsdk.expression.ResourceHelper;

import java.util.Observable;
import java.util.Observer;

/**
 * Shown while a voice message is recorded: the volume as one of the recording images
 * (name + 1 .. name + count, e.g. tt_amp1..tt_amp6), or the cancel image while the finger is
 * outside the record button. It is also the listener of the stop call, and passes a failure on to
 * its callback.
 */
public class VoiceRecordDialog extends Dialog implements IMMyself.OnActionListener {

	private static final String VOLUME_UPDATED = "volumeUpdated";

	private final ViewClickCallback mCallback;
	private final ImageView mImageView;
	private final TextView mTextView;
	private String mImageName;
	private int mImageNums;
	/**
	 * Set while the cancel image is showing, so volume updates do not replace it.
	 */
	private boolean mCancel;

	public VoiceRecordDialog(Context context, ViewClickCallback callback) {
		super(context);
		mCallback = callback;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getResourceId(context, "layout", "im_voice_rcd_dialog"));
		mImageView = (ImageView) findViewById(ResourceHelper.getResourceId(context, "id", "voice_rcd_hint_anim"));
		mTextView = (TextView) findViewById(ResourceHelper.getResourceId(context, "id", "voice_rcd_hint_cancel_text"));
	}

	/**
	 * Shows the volume images; imageName is null when the chat view was given none.
	 */
	public void showRecording(String imageName, int imageNums) {
		mImageName = imageName;
		mImageNums = imageNums;
		mCancel = false;
		// Starts on the first image (volume 0) before any update arrives.
		setVolume(0);
		mTextView.setText(string("chatfooter_cancel_rcd"));
		DTNotificationCenter.getInstance().removeObservers(VOLUME_UPDATED);
		DTNotificationCenter.getInstance().addObserver(VOLUME_UPDATED, new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				// Data that is not an Integer is ignored.
				if (!mCancel && data instanceof Integer) {
					setVolume(((Integer) data).intValue());
				}
			}
		});
		show();
	}

	public void showCancel(int cancelImageResId) {
		mCancel = true;
		// A cancel image id of 0 or less keeps whatever volume image is showing.
		if (cancelImageResId > 0) {
			mImageView.setImageResource(cancelImageResId);
		}
		mTextView.setText(string("chatfooter_cancel_rcd_release"));
	}

	/**
	 * Tells that the recording was too short to be sent, for a second.
	 */
	public void showTooShort() {
		DTNotificationCenter.getInstance().removeObservers(VOLUME_UPDATED);
		mTextView.setText(string("chatfooter_too_short"));
		// Posted on the main looper, so the delayed dismiss runs on the UI thread whichever thread
		// made the call.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 1000L);
	}

	/**
	 * volume is 0..100; it picks image 1..imageNums.
	 */
	private void setVolume(int volume) {
		if (mImageName == null || mImageNums <= 0) {
			return;
		}
		// E.g. with 6 images: volume 0 gives 1, 50 gives 1 + 300/101 = 3, and 100 gives 1 +
		// 600/101 = 6; dividing by 101 keeps 100 from reaching image 7.
		int index = 1 + volume * mImageNums / 101;
		mImageView.setImageResource(ResourceHelper.getResourceId(getContext(), "drawable", mImageName + index));
	}

	private String string(String name) {
		return getContext().getString(ResourceHelper.getResourceId(getContext(), "string", name));
	}

	@Override
	public void dismiss() {
		DTNotificationCenter.getInstance().removeObservers(VOLUME_UPDATED);
		// The release and the stop callback can both dismiss; only a dialog that is showing
		// reaches super.
		if (isShowing()) {
			super.dismiss();
		}
	}

	@Override
	public void onSuccess() {
		dismiss();
	}

	@Override
	public void onFailure(String errorMsg) {
		// A failure does not close the dialog; only the callback hears of it.
		mCallback.onError(errorMsg);
	}

	public interface ViewClickCallback {
		void onError(String message);
	}
}
