/*
 * Lists the signed-in user's courses as tappable images and opens MyLessDetails for the chosen
 * one. onCreate reads the UserID from the local user store, then initView starts a thread that
 * queues a Volley request and, after a one-second pause, tells handler to attach an MLAdapter over
 * listitem. The response listener appends course maps to listitem and refreshes the adapter if it
 * already exists, so the list fills whether the response arrives before or after the adapter is
 * attached. Tapping an image passes that course's map and Class_Id to MyLessDetails.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLessList extends Activity implements XListView.IXListViewListener {
	private XListView list;
	private MLAdapter mAdapter;
	private HashMap<String, Object> list1;
	private List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	private TextView LessonCenter;
	private Map<String, Object> item;
	private Handler handler,handlist;
	private Handler mHandler;
	/**
	 * Page number sent as PageNo in the query; onRefresh resets it to 1.
	 */
	private int PageNo = 1;
	/**
	 * Static, so the count is shared by every instance of this Activity.
	 */
	private static int refreshCnt = 0;
	private ImageButton go_back;
	private String UserID="";
	private View v;
	private int start = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_lesson_list);
		UserService userService = new UserDao(MyLessList.this);
		// The user store is queried with the single argument "1", and its "UserID" value is put
		// into every course request.
		String[] id={"1"};
		this.UserID= (String) userService.vewUser(id).get("UserID");
		initView();
	}

	private void initView() {

		list = (XListView) findViewById(R.id.list);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(false);
		
		// initData returns once the request is queued, so the sleep gives the response a head
		// start; handler is assigned right after start, well before the one-second pause ends.
		new Thread() {
			@Override
			public void run() {
				initData();
				Message msg = new Message();
				msg.what = 1;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();
		// Only what == 1 is handled; listitem is passed by reference, so rows added later show
		// after notifyDataSetChanged.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					mAdapter = new MLAdapter(MyLessList.this, listitem);
					list.setAdapter(mAdapter);
					break;

					
				}
			}
		};
		go_back = (ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		inclick();
	}

	private void inclick() {
		LessonCenter = (TextView) findViewById(R.id.LessonCenter);
		LessonCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_test = new Intent(MyLessList.this,
						LessonCenter.class);
				startActivity(intent_test);
			}
		});
	}

	public void initData() {
		RequestQueue mRequestQueue1 = Volley.newRequestQueue(this);
		// Example: PageNo 1 and UserID "7" give a query ending in PageNo=1&UserId=7.
		String strUrlu = " http://api.gym.example/index.php?g=home&m=course&a=user&PageNo="+ PageNo + "&UserId=" + UserID;
		StringRequest stringRequest1 = new StringRequest(strUrlu,
				new Response.Listener<String>() {
		
					public void onResponse(String response) {
						Log.i("TAG", "成功StringRequest");
			try {
			JSONArray arr = new JSONArray(response);
			if(arr.length()>0){
			for(int i=0;i<arr.length();i++){
			JSONObject jsonObject= (JSONObject) arr.get(i);
			// Every key is read with getString, so one missing field throws JSONException and
			// stops the loop, leaving the earlier rows in listitem.
			list1 = new HashMap<String, Object>();
			list1.put("Class_Id", jsonObject.getString("Class_Id"));
			list1.put("Class_Name", jsonObject.getString("Class_Name"));
			list1.put("Class_Content", jsonObject.getString("Class_Content"));
			list1.put("Class_Img", jsonObject.getString("Class_Img"));
			list1.put("Class_VideoPath", jsonObject.getString("Class_VideoPath"));
			list1.put("Class_Cycle", jsonObject.getString("Class_Cycle"));
			list1.put("Class_Intro", jsonObject.getString("Class_Intro"));
			list1.put("Class_OtherImg", jsonObject.getString("Class_OtherImg"));
			listitem.add(list1);
			System.out.println(listitem);
					}
			// mAdapter is null if the response beats the handler message; the adapter then picks
			// up the filled list when it is created.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}else{
		// An empty array leaves listitem null, which getCount reports as zero rows.
		listitem=null;
				}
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
		mRequestQueue1.add(stringRequest1);

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh is switched off in initView, so this runs only if it is enabled
		// elsewhere.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The incremented shared counter is copied into start.
				start = ++refreshCnt;
				listitem.clear();
				PageNo = 1;
				initData();				
				// A new adapter is bound right away over the cleared list; the response listener
				// later refills that same list and notifies the adapter.
				mAdapter = new MLAdapter(MyLessList.this, listitem);
				list.setAdapter(mAdapter);
				onLoad();

			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Hides both the refresh and the load-more indicators and sets the refresh-time label.
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime("刚刚");
	}

	/**
	 * Shows each course as one item_xgkc image row and opens its details on tap.
	 */
	public class MLAdapter extends BaseAdapter {

		private List<Map<String, Object>> data;
		private Context mContext;

		public MLAdapter(Context context,List<Map<String, Object>> data) {
			/** 传进来的context是一个activity实例 */
			this.mContext=context;
			this.data = data;
		}
		

		@Override
		public int getCount() {
			// A null list gives zero rows.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_xgkc, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			System.out.println(listitem.get(position).get("Class_OtherImg")+"12iu32gigebfuigudisgi");
			// The image comes from Class_OtherImg in listitem, the same list object the adapter
			// was built with.
			ImageLoader.getInstance().displayImage((String)listitem.get(position).get("Class_OtherImg"),holder.image);
			
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent_LessDetails=new Intent(mContext,MyLessDetails.class);
					// The whole course HashMap is sent as a Serializable extra under "class",
					// which MyLessDetails.SetHeader reads back, and Class_Id is sent again as its
					// own extra.
					intent_LessDetails.putExtra("class", (Serializable)data.get(position));
					intent_LessDetails.putExtra("Class_Id",(String) data.get(position).get("Class_Id"));
					mContext.startActivity(intent_LessDetails);
				}
			});
			return convertView;
		}

		
	}
	/**
	 * Runnable that queues the course request, waits two seconds and then sends what == 1 to
	 * handlist.
	 */
	private class MyThread implements Runnable {

		@Override
		public void run() {
			initData();
			Message msg = new Message();
			msg.what = 1;
			try {
				Thread.sleep(2000);
				handlist.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();

			}

		}
	}

	public class ViewHolder {
		private ImageView image;
	}


}
