/*
 * Shows a paged, pull-to-refresh list of the activities the current user has joined. UserID comes
 * from the local user row selected by "1". initData fetches page PageNo, keeps only entries whose
 * IS_Join is "1", appends them to listitem and refreshes the adapter. onRefresh clears the list
 * and restarts at page 1, while onLoadMore advances PageNo. Both the success and the error path
 * end in onLoad, which stops the list's indicators. Tapping a row opens ActivityState with that
 * row's Activity_Id.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的活动：已报名的活动，点击查看报名信息
 */
public class MyActivityCenter extends Activity implements XListView.IXListViewListener {
	private XListView mXlist;
	private ActivityAdapter aAdapter;
	/**
	 * Shared by initData, which appends pages to it, and the adapter, which reads it directly;
	 * every change is followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> listitem = new ArrayList<Map<String, String>>();
	private RequestQueue mRequestQueue;
	private String UserID;
	/**
	 * 1-based number of the page last requested; initData reads it when it builds the URL.
	 */
	private int PageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_activitycenter);
		mRequestQueue = Volley.newRequestQueue(this);
		UserService us = new UserDao(this);
		String[] args = { "1" };
		Map<String, String> usermap = us.vewUser(args);
		UserID = usermap.get("UserID");
		((TextView) findViewById(R.id.top_title)).setText("我的活动");
		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mXlist = (XListView) findViewById(R.id.list);
		aAdapter = new ActivityAdapter(this);
		mXlist.setAdapter(aAdapter);
		mXlist.setPullLoadEnable(true);
		mXlist.setXListViewListener(this);
		mXlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions from the list are one higher than listitem indices, so position 1 maps
				// to item 0; any position that falls outside listitem is ignored.
				int post = position - 1;
				if (post < 0 || post >= listitem.size()) {
					return;
				}
				Intent intent = new Intent(MyActivityCenter.this, ActivityState.class);
				intent.putExtra("Activity_Id", listitem.get(post).get("Activity_Id"));
				startActivity(intent);
			}
		});
		initData();
	}

	// 分页取活动，只留下已报名的
	private void initData() {
		String strUrl = "http://gym.example/index.php?g=home&m=activity&a=activity&UserId=" + UserID + "&PageNo=" + PageNo + "&Type=0";
		// Volley runs the request off the main thread and delivers both callbacks on the main
		// thread, so the list and adapter can be touched there.
		StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray arr = new JSONArray(response);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jsonObject = arr.getJSONObject(i);
						// Entries not joined are skipped, so a page can add fewer rows than the
						// server returned, or none. A missing key throws JSONException, which
						// stops the rest of the page but keeps the rows already added.
						if (!jsonObject.getString("IS_Join").equals("1")) {
							continue;
						}
						Map<String, String> list = new HashMap<String, String>();
						list.put("Activity_Id", jsonObject.getString("Activity_Id"));
						list.put("Activity_Name", jsonObject.getString("Activity_Name"));
						list.put("Activity_Img", jsonObject.getString("Activity_Img"));
						list.put("Activity_PNum", jsonObject.getString("Activity_PNum"));
						list.put("Activity_RegStartTime", jsonObject.getString("Activity_RegStartTime"));
						list.put("Activity_RegEndTime", jsonObject.getString("Activity_RegEndTime"));
						list.put("Activity_Money", jsonObject.getString("Activity_Money"));
						list.put("Activity_State", jsonObject.getString("Activity_State"));
						listitem.add(list);
					}
					// Only a completely empty array rolls the page back. For example, load-more
					// moves to page 3, the array is empty, PageNo returns to 2, and the next
					// load-more asks for page 3 again. A page whose entries are all unjoined keeps
					// the advanced number.
					if (arr.length() == 0 && PageNo > 1) {
						PageNo--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a parse failure too, so the indicators are always stopped.
				aAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", "失败StringRequest");
				Toast.makeText(MyActivityCenter.this, "网络异常", Toast.LENGTH_SHORT).show();
				onLoad();
			}
		});
		mRequestQueue.add(stringRequest);
	}

	@Override
	public void onRefresh() {
		// Clearing before the request empties the screen at once, and resetting PageNo makes page
		// 1 replace the old rows instead of being appended after them.
		listitem.clear();
		aAdapter.notifyDataSetChanged();
		PageNo = 1;
		initData();
	}

	@Override
	public void onLoadMore() {
		// Incremented before initData, because initData builds the URL from the current value.
		PageNo++;
		initData();
	}

	private void onLoad() {
		mXlist.stopRefresh();
		mXlist.stopLoadMore();
		mXlist.setRefreshTime("刚刚");
	}

	/**
	 * Reads the outer listitem, so it always reflects the activity's current rows.
	 */
	private class ActivityAdapter extends BaseAdapter {
		private Context mContext;

		public ActivityAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return listitem.size();
		}

		@Override
		public Object getItem(int position) {
			return listitem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New row views are inflated only when there is no recycled view; a recycled view
			// brings its ViewHolder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activity, null);
				holder.venue_name = (TextView) convertView.findViewById(R.id.venue_name);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.venuephoto = (ImageView) convertView.findViewById(R.id.venuephoto);
				holder.stime = (TextView) convertView.findViewById(R.id.stime);
				holder.etime = (TextView) convertView.findViewById(R.id.etime);
				holder.goldnum = (TextView) convertView.findViewById(R.id.goldnum);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> item = listitem.get(position);
			ImageLoader.getInstance().displayImage(item.get("Activity_Img"), holder.venuephoto);
			holder.venue_name.setText(item.get("Activity_Name"));
			holder.num.setText(item.get("Activity_PNum"));
			holder.stime.setText(item.get("Activity_RegStartTime"));
			holder.etime.setText(item.get("Activity_RegEndTime"));
			holder.goldnum.setText(item.get("Activity_Money") + "金币");
			// Activity_State must be a single digit from 0 to 4 and indexes this array. For
			// example, "2" shows 报名已结束. Any other text, such as "5" or "10", shows an empty label.
			String[] states = { "即将开始", "报名中", "报名已结束", "活动进行中", "活动结束" };
			String state = item.get("Activity_State");
			holder.state.setText(state.matches("[0-4]") ? states[Integer.parseInt(state)] : "");
			return convertView;
		}
	}

	private class ViewHolder {
		private ImageView venuephoto;
		private TextView state, venue_name, stime, etime, goldnum, num;
	}
}
