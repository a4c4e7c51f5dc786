/*
 * Shows the user's packages in a pull-to-refresh list, one page at a time. The user ID comes from
 * the local UserDao. Each request fetches one page by user ID and PageNo. The Volley response
 * appends rows to the shared listItems list, which MyAdapter renders. Background threads queue
 * each request, then after a one-second pause post message 1 (first load) or 2 (load more) to
 * handlist on the UI thread. handlist then dismisses the progress dialog or stops the XListView
 * indicators. The buy button opens BuyPackage and closes this screen.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MyPackage extends Activity implements View.OnClickListener,XListView.IXListViewListener {

	/**
	 * Holds the most recently created activity; it is assigned only at the end of onCreate, so it
	 * stays null until the first onCreate finishes.
	 */
	public static MyPackage instance = null;
	private RequestQueue mRequestQueue;
	private String UserID;
	private Map<String, Object> item;
	/**
	 * Page number sent with every request: starts at 1, is increased by one on each load-more, and
	 * is reset to 1 by onRefresh.
	 */
	private int PageNo =1;
	private XListView list;
	// 查询到的数据列表
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	private MyAdapter mAdapter;
	/**
	 * handlist receives the what=1/what=2 messages from the worker threads; mHandler only
	 * schedules the delayed refresh in onRefresh.
	 */
	private Handler handlist = null, mHandler;
	private ProgressDialog dialog = null;
	
	@SuppressLint("InlinedApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_package);

	    // The current user's ID is read through UserDao.vewUser with the single argument "1" and
	    // is embedded in every list request.
	    UserService service1 = new UserDao(this);
        String[] selectionArgs1 = { "1" };
        UserID = (String) (service1.vewUser(selectionArgs1).get("UserID"));
        
        mRequestQueue = Volley.newRequestQueue(this);
        
		ImageButton go_back = (ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(this);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.title_myPackage);
		
		Window win = MyPackage.this.getWindow();
		// Lets the layout draw behind the status and navigation bars.
		win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		getIntent().getStringExtra("from");
		itenView();
		
		instance = this;
	}
	
	
	@SuppressLint("HandlerLeak") 
	private void itenView() {
		
		// The dialog cannot be cancelled by the user; only message 1 in handlist dismisses it,
		// after the first load.
		dialog = new ProgressDialog(MyPackage.this);
		dialog.setTitle("提示");
		dialog.setMessage("正在加载,请稍后...");
		dialog.setCancelable(false);
		dialog.show();
		list = (XListView) findViewById(R.id.mypack);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		mHandler = new Handler();
		// inData only queues the Volley request, so this thread does not wait for the response.
		// Message 1 is sent after a fixed one-second pause, and the response callback notifies the
		// adapter on its own whenever it arrives.
		new Thread() {
			public void run() {
				inData();
				Message msg = new Message();
				msg.what = 1;
				try {
					Thread.sleep(1000);
					handlist.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();

		handlist = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Case 1 builds the adapter for the first page or shows a no-data toast. Case 2
				// follows a load-more: it refreshes the existing adapter and ends the pull
				// indicators through onLoad.
				switch (msg.what) {
				case 1:
					dialog.dismiss();
					// listItems becomes null only when a response arrives with an empty array
					// while the list is still empty. For example, a first page returning [] leads
					// to the toast here instead of an empty adapter.
					if (listItems != null) {
						mAdapter = new MyAdapter(MyPackage.this, listItems);
						list.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					onLoad();
					break;
				default:
					break;
				}
			}
		};
	
		Button but_buy = (Button)findViewById(R.id.but_buy);
		but_buy.setOnClickListener(this);	
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
			
		case R.id.but_buy:
			Intent intent1 = new Intent(this,BuyPackage.class);
			startActivity(intent1);
			finish();	
			break;
			
		default:
			break;
		}

	}

	/** 请求网络数据 */
	private void inData() {
		// The request carries the current UserID and PageNo. For example, after two load-more
		// calls PageNo is 3, so the third page is requested.
		String strUrl ="http://gym-api.example/index.php?g=home&m=combo&a=combo&UserId=" + UserID + "&PageNo=" + PageNo;
		StringRequest stringRequest = new StringRequest(strUrl,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				try {
					JSONArray arr = new JSONArray(response);
					if (arr.length() > 0) {
						// Recreates the list and adapter when a previous empty first page set
						// listItems to null, so later rows have somewhere to go.
						if (listItems == null) {
							listItems = new ArrayList<Map<String, Object>>();
							mAdapter = new MyAdapter(MyPackage.this, listItems);
							list.setAdapter(mAdapter);
						}
						
						// Each JSON object becomes a map keyed by the same eight T_ field names
						// that getView reads. A missing field throws JSONException, which abandons
						// the rest of the page.
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = (JSONObject) arr.get(i);
							item = new HashMap<String, Object>();
							item.put("T_Id", jsonObject.getString("T_Id"));
							item.put("T_Type", jsonObject.getString("T_Type"));
							item.put("T_Name", jsonObject.getString("T_Name"));
							item.put("T_Img", jsonObject.getString("T_Img"));
							item.put("T_StartTime", jsonObject.getString("T_StartTime"));
							item.put("T_EndTime", jsonObject.getString("T_EndTime"));
							item.put("T_State", jsonObject.getString("T_State"));
							item.put("T_UseState", jsonObject.getString("T_UseState"));
							listItems.add(item);
						}
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						
					} else if (listItems != null && listItems.isEmpty()) {
						// Marks "no data at all" with null; pages after the first that return []
						// leave the existing rows untouched.
						listItems = null;
					}
					
				} catch (JSONException e) {			
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request is only logged, so the list keeps whatever rows it already had.
				Log.e("TAG", "失败StringRequest");
			}
		});

		mRequestQueue.add(stringRequest);
	}

	private void onLoad() {
		Log.d("ty", "onLoad");
		// Ends both the pull-to-refresh and load-more indicators, whichever one is active.
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime("刚刚");
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// After a one-second delay the list is emptied in place (or recreated if null), paging
		// restarts at 1, and the first page is requested. A fresh adapter is then bound to the
		// same list object, so the asynchronous response fills what it displays.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listItems != null) {
					listItems.clear();
				} else {
					listItems = new ArrayList<Map<String, Object>>();
				}
				PageNo =1;
				inData();
				mAdapter = new MyAdapter(MyPackage.this, listItems);
				list.setAdapter(mAdapter);
				onLoad();
			}
		}, 1000);
	}

	/** 上拉加载更多 */
	@Override
	public void onLoadMore() {
		new Thread() {
			public void run() {
				// Runs on a worker thread; the next page's rows are appended to the end of
				// listItems by the response callback.
				PageNo =PageNo +1;
				inData();
				Message msg = new Message();
				msg.what = 2;
				try {
					Thread.sleep(1000);
					handlist.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Reads rows straight from the list it was given, so appends made by inData show up after
	 * notifyDataSetChanged without building a new adapter.
	 */
	public class MyAdapter extends BaseAdapter {
		
		private LayoutInflater listContainer; // 视图容器
		private List<Map<String, Object>> listItems;
		
		public MyAdapter(Context context, List<Map<String, Object>> data) {
			this.listItems = data;
			this.listContainer = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listItems.size();
		}



		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates the row layout once and caches its child views in a ViewHolder tag;
			// recycled rows reuse the cached views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_package, null);
				holder.bb_package = (LinearLayout) convertView.findViewById(R.id.bb_package);
				holder.package_class = (TextView) convertView.findViewById(R.id.package_class);
				holder.package_money = (TextView) convertView.findViewById(R.id.package_money);
				holder.package_img = (ImageView) convertView.findViewById(R.id.package_img);
				holder.package_start_time = (TextView) convertView.findViewById(R.id.package_start_time);
				holder.package_end_time = (TextView) convertView.findViewById(R.id.package_end_time);
				holder.package_time = (TextView) convertView.findViewById(R.id.package_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String T_State = (String) listItems.get(position).get("T_State");
			String package_state = null;
			// T_State "0", "1" and "2" map to normal, frozen and expired labels with matching
			// colours. Any other value leaves the label null and keeps the colours from the
			// recycled row.
			if (T_State.equals("0")) {
				package_state = "正常";
				holder.package_money.setTextColor(Color.parseColor("#00BCD4"));
				holder.package_time.setTextColor(Color.parseColor("#eb6877"));
			}  else if (T_State.equals("1")) {
				package_state = "冻结";
				holder.package_money.setTextColor(Color.parseColor("#f49d46"));
				holder.package_time.setTextColor(Color.parseColor("#eb6877"));
			} else if (T_State.equals("2")) {
				package_state = "到期";
				holder.package_money.setTextColor(Color.parseColor("#99a1a3"));
				holder.package_time.setTextColor(Color.parseColor("#99a1a3"));
			}
			
			String T_Type = (String) listItems.get(position).get("T_Type");
			String type_str = "";
			// T_Type adds a bracketed prefix to the name: "1" with T_Name "Yoga" gives "【精选】Yoga".
			// An unknown type adds no prefix.
			if(T_Type.equals("0")){
				type_str = "【优选】";//youxuan
			}
			else if(T_Type.equals("1")){
				type_str = "【精选】";//jingxuan
			}
			else if(T_Type.equals("2")){
				type_str = "【VIP】";//VIP
			}
			String T_Name = type_str+(String) listItems.get(position).get("T_Name");
			holder.package_class.setText(T_Name);
			holder.package_money.setText(package_state);

			String str_url = (String) listItems.get(position).get("T_Img");
			// ImageLoader loads the image from the T_Img URL into the row's ImageView.
			ImageLoader.getInstance().displayImage(str_url, holder.package_img);
			System.out.println("--position="+position+"--str_url="+str_url+"--T_Name="+T_Name);
			holder.package_start_time.setText("开始时间："+(String) listItems.get(position).get("T_StartTime"));
			holder.package_end_time.setText("到期时间："+(String) listItems.get(position).get("T_EndTime"));
			// T_UseState is shown as a number of days, e.g. "30" becomes "使用有效期：30天".
			holder.package_time.setText("使用有效期："+(String) listItems.get(position).get("T_UseState")+"天");

			holder.bb_package.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}

		

	}

	/**
	 * Per-row cache of the views found by id, stored as the row's tag by getView.
	 */
	public final class ViewHolder {
		
		public LinearLayout bb_package;
		public TextView package_class;
		public TextView package_money;
		public ImageView package_img;
		public TextView package_start_time;
		public TextView package_end_time;
		public TextView package_time;
		
	}
 
}
