/*
 * Builds and shows the face panel. show copies the face codes from ExpressionLoader's index map
 * into mFaceCodes in key order 0 to size-1, and gives the ViewPager a new FacePagerAdapter when
 * the count changed. Each page is a 7-column GridView over a 21-code slice of that list. Its
 * FaceAdapter draws each code's bitmap through ChatMessageSource.faceBitmap, and its click
 * listener posts the tapped code to mHandler.
 */
package imsdk.core.emotion;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import imsdk.chatview.ChatView;
import imsdk.expression.DensityUtils;
import imsdk.expression.ExpressionLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The face panel of the chat view: pages of 21 faces (the last of each page is the delete key) in
 * the order of ExpressionLoader's face index map. A tap sends the face code to the chat view's
 * handler as MSG_SEND_CLASSICAL_EMOTION.
 */
public final class EmotionManager {

	/**
	 * 21 faces in 7 columns give 3 rows per page.
	 */
	private static final int FACES_PER_PAGE = 21;

	private final Activity mActivity;
	private final ViewPager mViewPager;
	private final View mIndexPanel;
	private final Handler mHandler;
	/**
	 * Face codes in panel order; each page's adapter and click listener hold a subList view of
	 * this list.
	 */
	private final ArrayList<String> mFaceCodes = new ArrayList<String>();

	public EmotionManager(Activity activity, ViewPager viewPager, View indexPanel, Handler handler) {
		mActivity = activity;
		mViewPager = viewPager;
		mIndexPanel = indexPanel;
		mHandler = handler;
	}

	public void show() {
		Map faceIndexMap = ExpressionLoader.getFaceIndexMap();
		// The list is reloaded only when its size differs from the map's, so an unchanged count
		// keeps the current adapter and pages.
		if (faceIndexMap != null && mFaceCodes.size() != faceIndexMap.size()) {
			mFaceCodes.clear();
			for (int i = 0; i < faceIndexMap.size(); i++) {
				// Keys are looked up as Integer 0 to size-1; a missing key adds null.
				mFaceCodes.add((String) faceIndexMap.get(Integer.valueOf(i)));
			}
			mViewPager.setAdapter(new FacePagerAdapter());
		}
		mViewPager.setVisibility(View.VISIBLE);
		mIndexPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the index panel is hidden; the pager's visibility is left as it was.
	 */
	public void hide() {
		mIndexPanel.setVisibility(View.GONE);
	}

	private final class FacePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Rounds up: 50 codes give (50 + 20) / 21 = 3 pages, the last holding codes 42 to 49.
			return (mFaceCodes.size() + FACES_PER_PAGE - 1) / FACES_PER_PAGE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its GridView, since instantiateItem returns the grid
			// itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int from = position * FACES_PER_PAGE;
			final List<String> codes = mFaceCodes.subList(from, Math.min(from + FACES_PER_PAGE, mFaceCodes.size()));
			GridView grid = new GridView(mActivity);
			grid.setNumColumns(7);
			grid.setAdapter(new FaceAdapter(codes));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// The index is the position within this page's slice, so codes.get(index) is
					// the tapped face's code, sent as the message's obj.
					mHandler.obtainMessage(ChatView.MSG_SEND_CLASSICAL_EMOTION, codes.get(index)).sendToTarget();
				}
			});
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private final class FaceAdapter extends BaseAdapter {

		private final List<String> mCodes;

		FaceAdapter(List<String> codes) {
			mCodes = codes;
		}

		@Override
		public int getCount() {
			return mCodes.size();
		}

		@Override
		public Object getItem(int position) {
			return mCodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as is; only a new ImageView is given the 32dp square size.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(mActivity);
				int size = DensityUtils.dpToPx(mActivity, 32.0F);
				imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			}
			// The code is mapped to its face name and then to the cached bitmap; a face with no
			// bitmap shows an empty cell.
			String faceName = (String) ExpressionLoader.getFaceCodeMap().get(mCodes.get(position));
			imageView.setImageBitmap(ChatMessageSource.faceBitmap(faceName));
			return imageView;
		}
	}
}
