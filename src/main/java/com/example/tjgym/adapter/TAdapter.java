/*
 * Shows each element of a JSON array as an image loaded by ImageLoader into a grid cell. Cells are
 * reused through the ImageView kept in the view's tag.
 */
package com.example.tjgym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.tjgym.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

/**
 * The course's coaches as a grid of pictures, from a JSON array of image URLs (Subject_Coach).
 */
public class TAdapter extends BaseAdapter {

	private LayoutInflater listContainer;

	private JSONArray data;

	public TAdapter(Context context, JSONArray data) {
		this.data = data;
		listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null array counts as zero items.
		return data == null ? 0 : data.length();
	}

	@Override
	public Object getItem(int position) {
		// opt returns null for an out-of-range position and does not throw.
		return data.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView timage;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_t_image, null);
			timage = (ImageView) convertView.findViewById(R.id.timage1);
			// The tag holds the ImageView itself, so no holder class is needed.
			convertView.setTag(timage);
		} else {
			timage = (ImageView) convertView.getTag();
		}
		// optString turns each element into text, so entries that are not strings are passed as
		// their text form.
		ImageLoader.getInstance().displayImage(data.optString(position), timage);
		return convertView;
	}
}
