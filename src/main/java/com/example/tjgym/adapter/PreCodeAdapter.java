/*
 * Turns a list of coupon maps into rows that show the price with 元, the expiry date as yyyy-MM-dd
 * and a state label. The state label is fixed by type for the whole list. Rows are reused through
 * a ViewHolder kept in the view's tag.
 */
package com.example.tjgym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tjgym.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Coupon rows. Each map supplies price (String) and endTime (Long, Unix seconds). type 0 lists
 * the coupons still to use, 1 the used ones.
 */
public class PreCodeAdapter extends BaseAdapter {

	private LayoutInflater listContainer;

	/**
	 * The caller's list is held as given, so its later changes appear after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> listItems;

	/**
	 * 0 labels every row 未使用; any other value labels every row 已使用.
	 */
	private int type;

	/**
	 * Formats in the device's default time zone, so one endTime can show different dates on
	 * devices in different zones.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public PreCodeAdapter(Context context, List<Map<String, Object>> data, int type) {
		listItems = data;
		this.type = type;
		listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final class ViewHolder {
		private TextView codetime;
		private TextView ctime;
		private TextView cstate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.item_have_code, null);
			holder.codetime = (TextView) convertView.findViewById(R.id.codetime);
			holder.ctime = (TextView) convertView.findViewById(R.id.ctime);
			holder.cstate = (TextView) convertView.findViewById(R.id.cstate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = listItems.get(position);
		// The value must be a Long: an Integer or a String throws ClassCastException, and a
		// missing value throws NullPointerException on unboxing.
		long endTime = (Long) item.get("endTime");
		holder.codetime.setText(item.get("price") + "元");
		// endTime is in seconds and Date wants milliseconds, so 86400 becomes 86400000; the
		// product is a long.
		holder.ctime.setText("有效期至" + dateFormat.format(new Date(endTime * 1000)));
		holder.cstate.setText(type == 0 ? "未使用" : "已使用");
		return convertView;
	}
}
