/*
 * Turns message text into a spannable in which each face code from ExpressionLoader's face code
 * map is covered by an ImageSpan of that face's bitmap, then sets it on a TextView. format builds
 * one regex from the map's codes and keeps it in mPattern together with the map size it was built
 * for, so later calls reuse it; release clears both. faceBitmap is also used by EmotionManager, so
 * the panel and the messages draw from one bitmap cache.
 */
package imsdk.core.emotion;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import imsdk.expression.ExpressionLoader;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows message text with its face codes ("{/fac:a.b}") drawn as the faces' images, at most
 * maxCount images per message; the other codes stay text.
 */
public final class ChatMessageSource {

	/**
	 * Upper bound on image spans per message; codes past it stay plain text.
	 */
	private int mMaxCount;
	private Pattern mPattern;
	/**
	 * Size of the face code map when mPattern was built; a different size makes format rebuild the
	 * pattern.
	 */
	private int mPatternFaceCount;

	public ChatMessageSource(int maxCount) {
		mMaxCount = maxCount;
	}

	public void setMaxCount(int maxCount) {
		mMaxCount = maxCount;
	}

	public void release() {
		mPattern = null;
		mPatternFaceCount = 0;
	}

	/**
	 * Sets the text on the view, through the handler when called off the handler's thread.
	 */
	public void displayText(final TextView textView, String text, Handler handler) {
		// Formatting runs on the calling thread; only setText is handed to the handler's thread.
		final CharSequence formatted = format(textView, text);
		if (handler != null && Looper.myLooper() != handler.getLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					textView.setText(formatted);
				}
			});
			return;
		}
		textView.setText(formatted);
	}

	private CharSequence format(TextView textView, String text) {
		Map faceCodeMap = ExpressionLoader.getFaceCodeMap();
		if (text == null || faceCodeMap == null || faceCodeMap.isEmpty()) {
			return text;
		}
		if (mPattern == null || mPatternFaceCount != faceCodeMap.size()) {
			StringBuilder builder = new StringBuilder();
			Iterator iterator = faceCodeMap.keySet().iterator();
			while (iterator.hasNext()) {
				String faceCode = (String) iterator.next();
				// Codes starting with "[DEL]" are left out of the pattern, so they are never
				// turned into images.
				if (faceCode.startsWith("[DEL]")) {
					continue;
				}
				if (builder.length() > 0) {
					builder.append('|');
				}
				// Pattern.quote makes regex characters in a code, such as '{' or '.', match
				// literally. Alternatives are tried in the map's iteration order, so when one code
				// is a prefix of another the earlier one wins.
				builder.append(Pattern.quote(faceCode));
			}
			mPattern = Pattern.compile(builder.toString());
			mPatternFaceCount = faceCodeMap.size();
		}
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = mPattern.matcher(text);
		int count = 0;
		// Example: with mMaxCount 2 and three codes in the text, the first two become images and
		// the third stays text. A code whose bitmap is null is skipped and not counted.
		while (count < mMaxCount && matcher.find()) {
			String faceName = (String) faceCodeMap.get(matcher.group());
			Bitmap bitmap = faceBitmap(faceName);
			if (bitmap == null) {
				continue;
			}
			spannable.setSpan(new ImageSpan(textView.getContext(), bitmap), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			count++;
		}
		return spannable;
	}

	/**
	 * The face's image from the shared cache, read from the expression files on first use.
	 */
	static Bitmap faceBitmap(String faceName) {
		if (faceName == null) {
			return null;
		}
		// pendingCallbacks serves as the bitmap cache keyed by face name. A miss decodes the first
		// frame and stores it only when a bitmap came back, so a face that fails is tried again on
		// the next call.
		Bitmap bitmap = (Bitmap) ExpressionLoader.pendingCallbacks.get(faceName);
		if (bitmap == null) {
			bitmap = ExpressionLoader.getGifFirstFrame(faceName);
			if (bitmap != null) {
				ExpressionLoader.pendingCallbacks.put(faceName, bitmap);
			}
		}
		return bitmap;
	}
}
