/*
 * Caches child lookups for each row in a SparseArray stored as the row's tag, so that tag must not
 * hold anything else.
 */
package imsdk.common.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child of a list row by id and keeps it in the row's tag, so a recycled row is searched
 * only once per id.
 */
public final class ViewHolder {

	private ViewHolder() {
	}

	public static <T extends View> T get(View view, int id) {
		SparseArray<View> views = (SparseArray<View>) view.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			view.setTag(views);
		}
		View child = views.get(id);
		if (child == null) {
			child = view.findViewById(id);
			// An id that is not found is stored as null, so it is searched again next time.
			views.put(id, child);
		}
		return (T) child;
	}
}
