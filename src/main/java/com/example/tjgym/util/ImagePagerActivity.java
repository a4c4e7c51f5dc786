/*
 * Full-screen pager over image addresses taken from the intent. onCreate parses image_urls into
 * urls according to image_value, opens at image_index and keeps the position indicator in step
 * with page changes. Each page loads its image through ImageLoader, hides its spinner once loading
 * ends either way, and closes the screen when tapped.
 */
package com.example.tjgym.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.tjgym.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 大图浏览。image_urls 的格式由 image_value 决定：
 * 无或"0"为图片地址的 JSON 数组，"1"为单个图片地址，"2"为 {"pic": 地址} 的 JSON 数组
 */
public class ImagePagerActivity extends Activity {
	private ViewPager mPager;
	private TextView indicator;
	private List<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		String image_urls = getIntent().getStringExtra("image_urls");
		String image_value = getIntent().getStringExtra("image_value");
		int index = getIntent().getIntExtra("image_index", 0);
		try {
			// Example: image_value "2" with [{"pic":"a"},{"pic":"b"}] gives urls a and b; no
			// image_value with ["a"] gives a; "1" takes the whole text as one address.
			if ("1".equals(image_value)) {
				urls.add(image_urls);
			} else {
				JSONArray arr = new JSONArray(image_urls);
				for (int i = 0; i < arr.length(); i++) {
					urls.add("2".equals(image_value) ? arr.getJSONObject(i).getString("pic") : arr.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// Clamps the start page into range: index 5 with 3 images opens the third image, and a
		// negative index opens the first. With no images, the bounds give -1 and then 0.
		index = Math.max(0, Math.min(index, urls.size() - 1));
		mPager.setCurrentItem(index);
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// Shown one-based: position 0 of 3 images reads as 1 and 3 through the viewpager_indicator
		// format.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.size()));
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_detail_fragment, container, false);
			ImageView image = (ImageView) page.findViewById(R.id.image_view);
			final ProgressBar loading = (ProgressBar) page.findViewById(R.id.loading);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(urls.get(position), image, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loading.setVisibility(View.GONE);
				}
			});
			// The adapter must add the page to the container itself; destroyItem removes the same
			// view again.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
