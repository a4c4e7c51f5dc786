/*
 * A rounded image view that works out its corner radius again whenever its size changes, so the
 * image stays a circle at any size.
 */
package com.example.tjgym.widget;

import android.content.Context;
import android.util.AttributeSet;

import imsdk.rounded.RoundedImageView2;

/**
 * Round avatar: a rounded image whose corner radius is half its shorter side.
 */
public class CircularImage extends RoundedImageView2 {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// setCornerRadius takes dp scaled by 0.9 (see RoundedImageView2)
		float density = getResources().getDisplayMetrics().density;
		// E.g. a 200x120 px view at density 2: min 120, halved to 60 px, divided by density to 30,
		// times 0.9 gives 27.
		setCornerRadius(Math.min(w, h) / 2f / density * 0.9f);
	}
}
