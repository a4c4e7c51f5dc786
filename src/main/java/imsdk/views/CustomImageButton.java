/*
 * Builds a clickable FrameLayout holding an ImageView and a TextView, both centred. The
 * constructor creates the two children and, when XML attributes are given, resolves each attribute
 * id and styleable index by name through ResourceHelper, then applies every attribute that has a
 * value. The public setters afterwards change only the image or the text child.
 */
package imsdk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import imsdk.expression.ResourceHelper;

/**
 * A button showing an image, a text or both, one above the other and centred. From XML it reads
 * the CustomImageButton attributes: custom_background, custom_src, custom_text, custom_textColor,
 * custom_textSize and the image's custom_width and custom_height.
 */
public class CustomImageButton extends FrameLayout {

	/**
	 * The order matters: obtainStyledAttributes fills the TypedArray in this order, so each name's
	 * index from the app's R$styleable must equal its position here.
	 */
	private static final String[] ATTRS = { "CustomImageButton_custom_background", "CustomImageButton_custom_src",
			"CustomImageButton_custom_text", "CustomImageButton_custom_textColor", "CustomImageButton_custom_textSize",
			"CustomImageButton_custom_width", "CustomImageButton_custom_height" };

	private ImageView mImageView;
	private TextView mTextView;

	public CustomImageButton(Context context) {
		this(context, null);
	}

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		addView(mTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Lets the layout take touches as clicks and pressed state even before a listener is set.
		setClickable(true);
		if (attrs == null) {
			// Created from code, the button stays empty until the setters are used.
			return;
		}
		// getResourceIds turns each name into its attr id; the styleable index of each name then
		// picks that name's value out of the result.
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceHelper.getResourceIds(context, ATTRS));
		try {
			int index = styleable(context, ATTRS[0]);
			// Only attributes present in the XML are applied; the rest keep the child views'
			// defaults.
			if (a.hasValue(index)) {
				setBackgroundDrawable(a.getDrawable(index));
			}
			index = styleable(context, ATTRS[1]);
			if (a.hasValue(index)) {
				mImageView.setImageDrawable(a.getDrawable(index));
			}
			index = styleable(context, ATTRS[2]);
			if (a.hasValue(index)) {
				mTextView.setText(a.getString(index));
			}
			index = styleable(context, ATTRS[3]);
			if (a.hasValue(index)) {
				mTextView.setTextColor(a.getColor(index, 0));
			}
			index = styleable(context, ATTRS[4]);
			if (a.hasValue(index)) {
				// getDimensionPixelSize has already converted sp or dp to pixels, so the size is
				// set in px to avoid scaling it twice.
				mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(index, 0));
			}
			LayoutParams imageParams = (LayoutParams) mImageView.getLayoutParams();
			// When the attribute is absent, width and height fall back to the current values,
			// WRAP_CONTENT from the constructor.
			imageParams.width = a.getDimensionPixelSize(styleable(context, ATTRS[5]), imageParams.width);
			imageParams.height = a.getDimensionPixelSize(styleable(context, ATTRS[6]), imageParams.height);
			mImageView.setLayoutParams(imageParams);
		} finally {
			// recycle in finally releases the TypedArray even if applying an attribute throws.
			a.recycle();
		}
	}

	/**
	 * Index of the named attribute within the app's declare-styleable, or 0 when ResourceHelper
	 * can't find it.
	 */
	private static int styleable(Context context, String name) {
		return ResourceHelper.getResourceId(context, "styleable", name);
	}

	public void setImageResource(int resId) {
		mImageView.setImageResource(resId);
	}

	public void setImageDrawable(Drawable drawable) {
		mImageView.setImageDrawable(drawable);
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	public void setTextColor(int color) {
		mTextView.setTextColor(color);
	}
}
