/*
 * Shows a photo whole: FIT_CENTER scales it to fit without cropping, and adjusting view bounds
 * lets the view follow the photo's aspect ratio.
 */
package imsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The full-screen view of a chat photo: the whole photo, scaled to fit and centred.
 */
public class IMChatImageView extends ImageView {

	public IMChatImageView(Context context) {
		this(context, null);
	}

	public IMChatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		setAdjustViewBounds(true);
	}
}
