/*
 * Only afterTextChanged does work; the other two callbacks are empty, so the button follows every
 * edit. The default resources are looked up by name through ResourceHelper on each change.
 */
package imsdk.chatview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import imsdk.expression.ResourceHelper;
import imsdk.views.CustomImageButton;

/**
 * Turns the send-or-voice button into the send button while the text field holds text, and back
 * into the voice button when it is empty. The images, texts and backgrounds set on the chat view
 * are used where given (an image id above 0, a background id of 0 or more), its defaults
 * otherwise.
 */
final class EditTextWatcher implements TextWatcher {

	private final ChatView chatView;

	EditTextWatcher(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		Context context = chatView.getContext();
		CustomImageButton button = chatView.mSendOrAudioSwitchBtn;
		if (s.length() > 0) {
			if (chatView.mSendBtnTextImageResId > 0) {
				button.setImageResource(chatView.mSendBtnTextImageResId);
			} else {
				// With no custom image set, the image is cleared and the button shows only its
				// label.
				button.setImageDrawable(null);
			}
			if (chatView.mSendBtnText != null) {
				button.setText(chatView.mSendBtnText);
			} else {
				button.setText(context.getString(ResourceHelper.getResourceId(context, "string", "str_send")));
			}
			// A colour of 0 leaves the button's current text colour in place.
			if (chatView.mSendBtnTextColor != 0) {
				button.setTextColor(chatView.mSendBtnTextColor);
			}
			if (chatView.mSendBtnTextBackgroundResId >= 0) {
				button.setBackgroundResource(chatView.mSendBtnTextBackgroundResId);
			} else {
				button.setBackgroundResource(ResourceHelper.getResourceId(context, "drawable", "im_chatting_send_btn_bg"));
			}
			return;
		}
		// The label is cleared so that the voice state shows only its image.
		button.setText("");
		if (chatView.mSendBtnVoiceImageResId > 0) {
			button.setImageResource(chatView.mSendBtnVoiceImageResId);
		} else {
			button.setImageResource(ResourceHelper.getResourceId(context, "drawable", "im_chatting_setmode_voice_btn_normal"));
		}
		// The voice state reads mSendBtnBackground, a different field from the send state's
		// background.
		if (chatView.mSendBtnBackground >= 0) {
			button.setBackgroundResource(chatView.mSendBtnBackground);
		} else {
			button.setBackgroundResource(ResourceHelper.getResourceId(context, "drawable", "im_chatting_send_btn_bg"));
		}
	}
}
