/*
 * Lists the user's reservations from a paged endpoint in a pull-to-refresh XListView and opens
 * ReservationState for a tapped row. onCreate creates one Volley queue and reads the local UserID;
 * initView sets up the list and the hand handler, then starts MyGetData. MyGetData builds its URL
 * from the shared PageNo, appends parsed rows to listItems2 and posts what=1 (first page with
 * rows), 2 (empty first page) or 3 (any later page) to hand. onRefresh resets PageNo and clears
 * listItems2 before fetching, while onLoadMore increments PageNo; both depend on the adapter
 * holding the same list object that MyGetData fills.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.widget.XListView;
import com.example.tjgym.widget.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预约
 */
public class MyReservation extends Activity implements IXListViewListener {
	private XListView myreservation;
	private TextView nodata;
	private Myadpater myadpater;
	private RequestQueue mRequestQueue;
	/**
	 * Single backing list shared by Myadpater and MyGetData; rows from every page accumulate here
	 * until onRefresh clears it.
	 */
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
	private String UserUrl;
	private String UserID;
	/**
	 * Scratch map for the row being parsed; a new map is created per row, so earlier rows in the
	 * list are not overwritten.
	 */
	private Map<String, Object> item;
	/**
	 * Only used to delay refresh and load-more work by 2000 ms.
	 */
	private Handler mHandler;
	private ImageButton go_back;
	private Handler hand = null;

	/**
	 * 1-based page number, read by MyGetData when its request URL is built.
	 */
	private int PageNo;

	private Button but_buy;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_reservation);
		// One queue for the activity, reused by every MyGetData run.
		mRequestQueue = Volley.newRequestQueue(this);
		// 获取用户ID
		UserService service1 = new UserDao(this);
		String[] selectionArgs = { "1" };
		HashMap<String, Object> map = service1.vewUser(selectionArgs);
		// Looks up the local user record with selection argument "1"; its UserID goes into every
		// reservation request.
		UserID = (String) map.get("UserID");

		// 标题
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.title_myResevation);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initView();
	}

	private void initView() {
		mHandler = new Handler();
		PageNo = 1;
		myreservation = (XListView) findViewById(R.id.myreservation);
		myreservation.setPullLoadEnable(true);// 是否可以上拉刷新
		myreservation.setXListViewListener(this);// 通知什么时候刷新

		// 返回上一页
		go_back = (ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 没有预约记录时
		nodata = (TextView) findViewById(R.id.nodata);

		// MyGetData only queues the request; the response listener runs later on the main thread
		// and posts to hand.
		new Thread(new MyGetData()).start();

		hand = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Builds a new adapter over the same listItems2 each time a first page with rows
				// arrives.
				case 1:
					nodata.setVisibility(View.GONE);
					myreservation.setVisibility(View.VISIBLE);
					myadpater = new Myadpater(MyReservation.this, listItems2);
					myreservation.setAdapter(myadpater);
					myadpater.notifyDataSetChanged();
					break;
				// Tapping the empty-state text refetches using the current PageNo.
				case 2:
					nodata.setVisibility(View.VISIBLE);
					nodata.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 重新加载数据
							new Thread(new MyGetData()).start();

						}
					});
					myreservation.setVisibility(View.GONE);
					break;
				// Later pages already appended their rows to listItems2, so only a notify is
				// needed.
				case 3:
					myadpater.notifyDataSetChanged();
					break;
				}
			};
		};
		myreservation.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e(null, new StringBuilder().append(position).toString());
				// 减去列表头部
				position -= 1;
				Intent intent = new Intent(MyReservation.this, ReservationState.class);
				intent.putExtra("ClubName", (String) listItems2.get(position).get("Reservation_ClubName"));
				intent.putExtra("ToTime", (String) listItems2.get(position).get("Reservation_ToTime"));
				intent.putExtra("State", (String) listItems2.get(position).get("Reservation_State"));
				intent.putExtra("CodeNum", (String) listItems2.get(position).get("Reservation_CodeNum"));
				intent.putExtra("CodePic", (String) listItems2.get(position).get("Reservation_CodePic"));
				intent.putExtra("ClubAddress", (String) listItems2.get(position).get("Reservation_ClubAddress"));
				intent.putExtra("ClubTel", (String) listItems2.get(position).get("Reservation_ClubTel"));
				startActivity(intent);
			}
		});

	}

	private void onLoad() {
		myreservation.stopRefresh();
		myreservation.stopLoadMore();

		// Sets the refresh-time label shown by XListView to the literal "刚刚".
		myreservation.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After the 2000 ms delay, the page is reset and the list emptied before the new fetch is
		// queued.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PageNo = 1;
				listItems2.clear();
				if (myadpater != null) {
					myadpater.notifyDataSetChanged();
				}
				new Thread(new MyGetData()).start();
				// Stops the refresh and load-more indicators right after queuing, before the
				// response arrives.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// PageNo advances before the fetch, and the code never rolls it back if the
				// request fails.
				++PageNo;
				new Thread(new MyGetData()).start();
				onLoad();
			}
		}, 2000);

	}

	public class MyGetData implements Runnable {

		@Override
		public void run() {
			// 获取数据
			String strUrl = "http://gym-api.example/index.php?g=home&m=reservation&a=user&UserId=" + UserID + "&PageNo="
					+ PageNo;
			StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.i("TAG", response);
					Message msg = Message.obtain();
					try {
						JSONArray arr = new JSONArray(response);
						// An empty first page sends 2, which swaps in the nodata view.
						if (arr.length() > 0) {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject jsonObject = (JSONObject) arr.get(i);
								item = new HashMap<String, Object>();
								item.put("Reservation_Id", jsonObject.getString("Reservation_Id"));
								item.put("Reservation_ClubName", jsonObject.getString("Reservation_ClubName"));
								item.put("Reservation_ToTime", jsonObject.getString("Reservation_ToTime"));
								item.put("Reservation_Content", jsonObject.getString("Reservation_Content"));
								item.put("Reservation_ClubImg", jsonObject.getString("Reservation_ClubImg"));
								item.put("Reservation_State", jsonObject.getString("Reservation_State"));
								item.put("Reservation_CodeNum", jsonObject.getString("Reservation_CodeNum"));
								item.put("Reservation_CodePic", jsonObject.getString("Reservation_CodePic"));
								item.put("Reservation_ClubAddress", jsonObject.getString("Reservation_ClubAddress"));
								item.put("Reservation_ClubTel", jsonObject.getString("Reservation_ClubTel"));
								listItems2.add(item);
							}
							msg.what = 1;
						} else {
							msg.what = 2;
						}
						// This check overrides both earlier codes, so any later page sends 3 even
						// when it returned no rows, and nodata is never shown for it.
						if (PageNo > 1) {
							msg.what = 3;
						}
						// The handler reads listItems2 directly; msg.obj is the same list object.
						msg.obj = listItems2;
						hand.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("TAG", "失败StringRequest");
				}
			});
			mRequestQueue.add(stringRequest);
		}

	}

	/**
	 * Holds a reference to listItems2 rather than a copy, so rows added by MyGetData show up after
	 * notifyDataSetChanged.
	 */
	public class Myadpater extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> listItems;
		private LayoutInflater listContainer; // 视图容器

		@Override
		public int getCount() {
			// Expects a non-null list; it is always built over listItems2.
			return listItems.size(); // 返回数组的长度
		}

		public Myadpater(Context context, List<Map<String, Object>> data) {
			mContext = context;
			listItems = data;// 需要绑定的数据
			listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 创建视图容器并设置上下文
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// convertView为null的时候初始化convertView。
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_reservation, null);// 加载布局
				holder.venue_name = (TextView) convertView.findViewById(R.id.venue_name);
				holder.venue_state = (TextView) convertView.findViewById(R.id.venue_state);
				holder.venue_pic = (ImageView) convertView.findViewById(R.id.venue_pic);
				holder.reservation_time = (TextView) convertView.findViewById(R.id.reservation_time);
				holder.reservation_content = (TextView) convertView.findViewById(R.id.reservation_content);
				holder.line = (TextView) convertView.findViewById(R.id.line);
				holder.r_state = (TextView) convertView.findViewById(R.id.r_state);
				// 设置控件集到convertView
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置文字和图片。
			holder.venue_name.setText((String) listItems.get(position).get("Reservation_ClubName"));
			holder.reservation_time.setText((String) listItems.get(position).get("Reservation_ToTime"));
			holder.reservation_content.setText((String) listItems.get(position).get("Reservation_Content"));
			// 场馆图片
			String url = (String) listItems.get(position).get("Reservation_ClubImg");
			// Loads the club image for this row into venue_pic.
			ImageLoader.getInstance().displayImage(url, holder.venue_pic);

			// 预约状态，0为已成功预约，1为已使用，其他为旷课
			String r_st = null;
			String state = (String) listItems.get(position).get("Reservation_State");
			// Example: state "0" shows "已成功预约" in r_state but "未使用" in venue_state; "1" shows
			// "已使用" in both; any other value shows "旷课".
			if (state.equals("0")) {
				r_st = "未使用";
				holder.r_state.setText("已成功预约");
				holder.r_state.setTextColor(Color.parseColor("#eb6877"));
			} else if (state.equals("1")) {
				r_st = "已使用";
				holder.r_state.setText(r_st);
				holder.venue_state.setTextColor(Color.parseColor("#a7aeaf"));
				holder.r_state.setTextColor(Color.parseColor("#a7aeaf"));
			} else {
				r_st = "旷课";
				holder.r_state.setText(r_st);
			}
			// venue_state always gets r_st, so it shows one of the three labels above.
			holder.venue_state.setText(r_st);
			return convertView;
		}
	}

	/* 存放控件 */
	public final class ViewHolder {
		private ImageView venue_pic;
		private TextView line;
		private TextView venue_name;
		private TextView reservation_time;
		private TextView reservation_content;
		private TextView venue_state;
		private TextView r_state;
	}

}
