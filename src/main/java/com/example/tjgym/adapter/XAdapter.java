/*
 * Binds each element of a JSON array to one exercise row, showing its Move_Name and Move_Time. The
 * array is held by reference and read again on every getView call, so rows show its contents as
 * they are when the list redraws.
 */
package com.example.tjgym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tjgym.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The course's exercises (Subject_Sport), a JSON array of objects with Move_Name and Move_Time,
 * in the rows the bought course's exercise list uses.
 */
public class XAdapter extends BaseAdapter {

	private LayoutInflater listContainer;

	private JSONArray data;

	public XAdapter(Context context, JSONArray data) {
		this.data = data;
		listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null array gives zero rows, so getItem and getView, which read data without a null
		// check, are not reached for it.
		return data == null ? 0 : data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final class ViewHolder {
		private TextView dz_name;
		private TextView dz_time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a row is inflated once and its two text views are cached in its tag,
		// and later reuses read them back from the tag instead of searching the layout again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.item_lesson_dongzuo, null);
			holder.dz_name = (TextView) convertView.findViewById(R.id.dz_name);
			holder.dz_time = (TextView) convertView.findViewById(R.id.dz_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject item = data.optJSONObject(position);
		// A missing Move_Name or Move_Time shows as empty text, because optString falls back to an
		// empty string instead of throwing.
		holder.dz_name.setText(item.optString("Move_Name"));
		holder.dz_time.setText(item.optString("Move_Time"));
		return convertView;
	}
}
