/*
 * Fetches pages of JSON records with Volley and turns each object into a map of seven string
 * fields. The maps are appended to listItems2 and shown in an XListView through VenueAdpater.
 * PageNo, listItems2 and MyVenadpater are shared by the response callback, pull-to-refresh and
 * load-more: refresh waits two seconds, clears the list and reloads page 1, while load-more raises
 * PageNo so the next page's rows are appended. Tapping a row starts Star_man with four of that
 * row's fields.
 */
package com.example.tjgym.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tigym.ui.Constants;
import com.example.tjgym.R;
import com.example.tjgym.Star_man;
import com.example.tjgym.widget.CircularImage;
import com.example.tjgym.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueFragment extends Fragment implements XListView.IXListViewListener {
	private XListView mListView;
	private VenueAdpater MyVenadpater;
	private Handler mHandler;
	private RequestQueue mRequestQueue;
	// 头像加载
	private DisplayImageOptions options;
	private Map<String, Object> list;
	/**
	 * Row data shared with the adapter, which keeps the same list object; the response loop
	 * appends to it, onRefresh clears it, and an empty page sets the field to null.
	 */
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
	private TextView nodata;
	// 布局
	private View view,v;
	private ViewPager adViewPager;
	private ScheduledExecutorService scheduledExecutorService;
	private int currentItem = 0;
	private Handler handlist = null;
	private ProgressDialog dialog = null;
	private double self_weidu, self_jindu;
	/**
	 * Page requested by inData; it starts at 1, onRefresh resets it to 1, and each onLoadMore
	 * raises it by one.
	 */
	private int PageNo = 1;// 分页
	private final double EARTH_RADIUS = 6378137.0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is stored before initview runs because initview looks up the list and
		// empty-text views inside it.
		view = inflater.inflate(R.layout.fragment_find, container, false);
		initview();
		return view;
	}

	/**
	 * 初始化布局
	 */
	@SuppressLint("HandlerLeak")
	private void initview() {
		// 获取定位坐标
		Constants con = new Constants();
		self_weidu = con.getself_weidu();
		self_jindu = con.getself_jindu();
		System.out.println("--self_weidu=" + self_weidu + "--self_jindu="
				+ self_jindu);
		mListView = (XListView) view.findViewById(R.id.list);
		nodata = (TextView) view.findViewById(R.id.nodata);

		// Enables pull loading, and the next line registers this fragment so the list can call its
		// onRefresh and onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this); // 监听事件
		inData();							//调用加载方法

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						Star_man.class);
				// One is subtracted from the clicked position, so a click at position 3 reads
				// listItems2 index 2; all four extras come from that same map.
				intent.putExtra("coach_id",
						(String) listItems2.get(position - 1).get("coach_id"));
				intent.putExtra("nickname",
						(String) listItems2.get(position - 1).get("nickname"));
				intent.putExtra("coachheadimg",
						(String) listItems2.get(position - 1).get("coachheadimg"));
				intent.putExtra("msg_name",(String) listItems2.get(position - 1).get("msg_name"));
				startActivity(intent);

			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {

			}

		}).start();

		handlist = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
				case 5:
					break;
				}
			}
		};
		// Main-thread handler that onRefresh uses to delay its reload by 2000 ms.
		mHandler = new Handler();

	}

	/**
	 * 加载列表数据
	 */
	private void inData() {
		// 创建请求队列 ，待队列建立后，再执行Volely发起网络请求。
		// StringRequest 是Request的子类，传入get请求的url,和定义的请求成功的回调
		// 和请求失败的回调，简单的网络请求就可以用StringRequest这个方法，详细的
		// 也可以自定义自己的XmlRequest。
		if (mRequestQueue == null) {
			// Created lazily on the first request and then reused for every later page and
			// refresh.
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		String strUrl = "http://gym-service.example/index.php?g=home&m=coach&a=coach&pageno="+PageNo;
				StringRequest stringRequest = new StringRequest(strUrl,
						new Response.Listener<String>() {
							// 请求成功的时候回调
							@Override
							public void onResponse(String response) {
								// response是请求返回的json,也就是返回了一个String的json
								Log.i("TAG", "成功StringRequest");
								try {
									// The body must be a JSON array of objects; a missing key
									// makes getString throw JSONException, and the catch only
									// prints the trace, so rows added earlier stay in the list and
									// onLoad is not called for that failure.
									JSONArray arr = new JSONArray(response);
									System.out.print("testjjjjjjjj——"+arr);
									// 循环提交的json。
									if(arr.length() > 0){
										// After an empty page has nulled the field, a later
										// non-empty page reuses the adapter's list when an adapter
										// exists, so new rows are appended to the rows already
										// shown.
										if (listItems2 == null) {
											listItems2 = MyVenadpater != null ? MyVenadpater.listItems
													: new ArrayList<Map<String, Object>>();
										}
										for (int i = 0; i < arr.length(); i++) {
											JSONObject jsonObject = (JSONObject) arr.get(i);
											list = new HashMap<String, Object>(); 
											list.put("coach_id", jsonObject.getString("coach_id")); 
											list.put("nickname", jsonObject.getString("nickname")); 
											list.put("gym_id", jsonObject.getString("gym_id")); 
											list.put("zan", jsonObject.getString("zan")); 
											list.put("coachimg", jsonObject.getString("coachimg")); 
											list.put("coachheadimg", jsonObject.getString("coachheadimg")); 
											list.put("msg_name", jsonObject.getString("msg_name")); 
											listItems2.add(list); 
											// The adapter is created and attached on page 1, or on
											// a later page if no page-1 load has set MyVenadpater.
											if(PageNo==1 || MyVenadpater==null){
											MyVenadpater = new VenueAdpater(getActivity(),
													listItems2); 
											mListView.setAdapter(MyVenadpater);
											}
											// Notification, onLoad and the message to handlist run
											// once per row inside the loop, so a page of 10 rows
											// notifies the adapter 10 times.
											MyVenadpater.notifyDataSetChanged(); 
											onLoad();
											 Message msg = new Message();
											 msg.what = 2;
											 handlist.sendMessage(msg); }
										
									}else{
										// After this the field is null, and the next row click
										// would throw until rows arrive or onRefresh creates a new
										// list; the adapter keeps its own reference to the old list.
										listItems2=null;   
										onLoad();   	
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
					
								
							}
						}, new Response.ErrorListener() {
							// 请求失败的时候回调
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("TAG", "失败StringRequest");
								// A failed request changes no data and only stops the indicators;
								// PageNo keeps any increment already made by onLoadMore.
								onLoad();
							}
						});
				// 请求队列这时候就有值了。
				mRequestQueue.add(stringRequest);
			}
	/**
	 * Stops the refresh header and the load-more footer and sets the refresh-time label; it runs
	 * after each added row, on an empty page and on a request error.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The existing list is cleared in place so the adapter holding it sees the change;
				// a new list is made only when an empty page left the field null.
				if (listItems2 != null) {
					listItems2.clear();
				} else {
					listItems2 = new ArrayList<Map<String, Object>>();
				}
				PageNo = 1;
				inData();
			}
		}, 2000);
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		new Thread() {
			@Override
			public void run() {
				// Runs on a new worker thread: PageNo is raised before inData, so page 2 follows
				// page 1, and a message with what 2 goes to handlist after a 3000 ms sleep.
				PageNo = PageNo + 1;
				inData();
				Message msg = new Message();
				msg.what = 2;
				try {
					Thread.sleep(3000);
					handlist.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}.start();

	}
	

	public class VenueAdpater extends BaseAdapter {
		/**
		 * Same list object the fragment passed in, so appends and clears on listItems2 show up
		 * here after notifyDataSetChanged.
		 */
		private List<Map<String, Object>> listItems;
		private LayoutInflater listContainer;

		public VenueAdpater(Context context, List<Map<String, Object>> data) {
			listItems = data; // 保存数据
			// 创建一个视图容器
			listContainer = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listItems == null ? 0 : listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object or id is supplied; the click listener reads listItems2 directly
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row inflates item_venue and caches its child views in a ViewHolder set as the
			// tag; a recycled row gets the holder back from the tag and skips the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_venue, null);
				holder.ccc_coachheadimg = (CircularImage) convertView.findViewById(R.id.ccc_coachheadimg);
				holder.textView_nickname = (TextView) convertView
						.findViewById(R.id.textView_nickname);
				holder.textView_zan = (TextView) convertView.findViewById(R.id.textView_zan);
				holder.venue_gym_id = (TextView) convertView
						.findViewById(R.id.venue_gym_id);
				holder.imageview_coachimg = (ImageView) convertView.findViewById(R.id.imageview_coachimg);
				holder.btn_venue =  (LinearLayout) convertView.findViewById(R.id.btn_venue);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			System.out.println(listItems.get(position).get("Xiu_F_Name"));
			// ImageLoader loads both images from the row's URL strings, the coach image with the
			// options field and the head image with default options.
			ImageLoader.getInstance().displayImage(
					(String) listItems.get(position).get("coachimg"),
					holder.imageview_coachimg, options);
			holder.textView_nickname.setText((String) listItems.get(
					position).get("nickname"));
			// The zan value is shown with a suffix, so a value of 12 displays as 12人赞过.
			holder.textView_zan.setText(((String) listItems.get(position).get("zan")) + "人赞过");
			holder.venue_gym_id.setText((String) listItems.get(position).get("gym_id"));
			ImageLoader.getInstance().displayImage(
					(String) listItems.get(position).get("coachheadimg"),
					holder.ccc_coachheadimg);

			
			return convertView;
		}

		/**
		 * Haversine distance in meters between two latitude/longitude points given in degrees,
		 * scaled by EARTH_RADIUS.
		 */
		private double gps2m(double lat_a, double lng_a, double lat_b,
				double lng_b) {
			double radLat1 = (lat_a * Math.PI / 180.0);
			double radLat2 = (lat_b * Math.PI / 180.0);
			double a = radLat1 - radLat2;
			double b = (lng_a - lng_b) * Math.PI / 180.0;
			double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
					+ Math.cos(radLat1) * Math.cos(radLat2)
					* Math.pow(Math.sin(b / 2), 2)));
			s = s * EARTH_RADIUS;
			// Math.round returns a long and the division is integer division, so the result is
			// whole meters: 1234.56789 becomes 12345679 / 10000 = 1234, returned as 1234.0.
			s = Math.round(s * 10000) / 10000;
			return s;
		}
	}

	public final class ViewHolder {
		LinearLayout btn_venue;
		private TextView textView_nickname,textView_zan, venue_gym_id;
		private ImageView imageview_coachimg;
		private CircularImage ccc_coachheadimg;
	}

}
