/*
 * Shows the details of an activity the user has signed up for: a header with name, start time,
 * contact, usage state and a code image, above a list of participants. onCreate reads the user id
 * from the local user store, and initView starts a background thread that queues two Volley
 * requests: initData for the detail and initGetpeson for participants. The detail response fills
 * the header map and posts message 1 to the main-thread handler, which builds the header and binds
 * StateAdapter. Participant rows go into listItems2, the same list the adapter reads, so later
 * responses appear after notifyDataSetChanged.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.widget.CircularImage;
import com.example.tjgym.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//		已报名活动详情
public class ActivityState extends Activity implements XListView.IXListViewListener{
	private XListView mXlist;
	private TextView ActivityName,ActivityStartTime,ActivityState_2,ActivityUserName,ActivityUserPhone,ActivityCodeNum,ActivityPeopleNum,yanzhen1,yanzhen2;
	private ImageView ActivityCodeImg,State_pic;
	private StateAdapter sAdapter;
	/**
	 * ActivityId comes from the launching Intent's "Activity_Id" extra; together with UserID it
	 * forms the query of both requests.
	 */
	private String UserID,ActivityId,ActUrl;
	private Handler handler,mHandler;
	private ImageButton go_back;
	private RequestQueue mRequestQueue;
	private View headerView;
	/**
	 * Set to 1 in initView and sent as the PageNo parameter; no shown code changes it.
	 */
	private int PageNo;
	private List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	/**
	 * list holds the single detail record that feeds the header and each row's people count; list1
	 * is the map for the row currently being parsed.
	 */
	private Map<String, Object> list,list1;
	/**
	 * Shared by reference with StateAdapter, so rows added here show up without building a new
	 * adapter.
	 */
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_state);
		UserService service1=new UserDao(this);
		String[] selectionArgs={1+""};
		// The user id is read from the local store's record selected with the argument "1", and is
		// sent with both requests.
		UserID= (String) service1.vewUser(selectionArgs).get("UserID");
		TextView top_title=(TextView) findViewById(R.id.top_title);
		top_title.setText("已报名活动详情");
		//数据加载
		mRequestQueue = Volley.newRequestQueue(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initView();
	}

	private void initView() {
		mXlist=(XListView) findViewById(R.id.list);	
		// Pulling is turned off in both directions, so onRefresh and onLoadMore are not triggered
		// by gestures.
		mXlist.setPullLoadEnable(false);
		mXlist.setPullRefreshEnable(false);		
		mXlist.setXListViewListener(this);
		PageNo=1;
		Intent intent =getIntent();
		ActivityId = intent.getStringExtra("Activity_Id");
		go_back=(ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Requests are only queued here; Volley runs them on its own threads, and message 1 sent
		// after the two-second sleep is a second trigger for building the header.
		new Thread() {
			public void run() {		
				initData();
				initGetpeson();
				Message msg = new Message();
				msg.what = 1;
				try {
					// 等待网络请求返回后再刷新界面
					Thread.sleep(2000);
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}
		}.start();	
		
		// Created on the main thread, so the header and adapter are built on the UI thread even
		// when the message comes from the background thread.
		handler= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);		
				switch( msg.what)
				{
				case 1:
					//把list的数据添加进来
					if (list == null || headerView != null) {
						break;
					}
					SetHeader();
					// The adapter is bound after the header is added, so the header sits above the
					// participant rows.
					sAdapter=new StateAdapter(ActivityState.this,listItems2); 
					mXlist.setAdapter(sAdapter);
					
					break;
				}
			}
		};
	}
	
	/**
	 * Requires list to be non-null; the handler guard makes sure of that before calling.
	 */
	private void SetHeader(){
		//新增头部开始
		headerView = LayoutInflater.from(this).inflate(R.layout.new_stat_activity_and_reservation, null);
	    mXlist.addHeaderView(headerView, null, false);
	    ActivityName=(TextView) headerView.findViewById(R.id.ActivityName);
	    ActivityStartTime=(TextView) headerView.findViewById(R.id.ActivityStartTime);
	    ActivityState_2=(TextView) headerView.findViewById(R.id.ActivityState);
	    ActivityUserName=(TextView) headerView.findViewById(R.id.ActivityUserName);
	    ActivityUserPhone=(TextView) headerView.findViewById(R.id.ActivityUserPhone);
	    ActivityCodeNum=(TextView) headerView.findViewById(R.id.ActivityCodeNum);
	    ActivityCodeImg=(ImageView) headerView.findViewById(R.id.ActivityCodeImg);	    
	    State_pic=(ImageView) headerView.findViewById(R.id.State_pic);
	   
	    //赋值
	   ActivityName.setText((CharSequence) list.get("ActivityName"));
	   ActivityStartTime.setText((CharSequence) list.get("ActivityStartTime"));
	   ActivityUserName.setText((CharSequence) list.get("ActivityUserName"));
	   ActivityUserPhone.setText((CharSequence) list.get("ActivityUserPhone"));
	   // State "0" shows the not-used label and hides State_pic, "1" shows the used label and
	   // reveals it; any other value leaves both views as the layout defines them.
	   String temp=(String) list.get("ActivityState");
	   if (temp.equals("0")) {
		   ActivityState_2.setText("未使用");
		   State_pic.setVisibility(View.GONE);		
	   }
	   else if(temp.equals("1")){
		   ActivityState_2.setText("已使用");
		   State_pic.setVisibility(View.VISIBLE);
	   }	  
	   
	
	   ImageLoader.getInstance().displayImage((String)list.get("ActivityCodeImg") , ActivityCodeImg);
	   yanzhen2=(TextView) headerView.findViewById(R.id.yanzhen2);
	   // Tapping the highlighted text opens ActivityWebview for the same ActivityId.
	   yanzhen2.setText(Html.fromHtml("如需查看活动详情 请<font color='#00bcd4'>点击这里</font>"));
	   yanzhen2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent activity_intent=new Intent(ActivityState.this,ActivityWebview.class);
				activity_intent.putExtra("Activity_Id", ActivityId);
				ActivityState.this.startActivity(activity_intent);
			}
		});

	}
	
	/**
	 * Takes the first element of the returned JSON array as the detail record; an empty array
	 * leaves list null, so the header is never built.
	 */
	private void initData() {
		// 获取数据
		String strUrl;
		strUrl = "http://gym-booking.example/index.php?g=home&m=activity&a=detail&ActivityId="+ActivityId+"&UserId="+UserID;
		StringRequest stringRequest = new StringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", "成功StringRequest");
						try {
							JSONArray arr = new JSONArray(response);
							if (arr.length() > 0) {									
								JSONObject jsonObject = (JSONObject) arr.get(0);							
								list = new HashMap<String, Object>();
								list.put("ActivityName", jsonObject.getString("ActivityName"));
								list.put("ActivityStartTime", jsonObject.getString("ActivityStartTime"));
								list.put("ActivityState",jsonObject.getString("ActivityState"));
								list.put("ActivityUserName", jsonObject.getString("ActivityUserName"));
								list.put("ActivityUserPhone", jsonObject.getString("ActivityUserPhone"));
								list.put("ActivityCodeNum", jsonObject.getString("ActivityCodeNum"));
								list.put("ActivityCodeImg", jsonObject.getString("ActivityCodeImg"));
								list.put("ActivityPeopleNum",jsonObject.getString("ActivityPeopleNum"));
								list.put("Id", jsonObject.getString("Id"));									
								// Volley delivers this callback on the main thread, so the message
								// is handled right after it.
								handler.sendEmptyMessage(1);
										
							} 
							else {
								listitem = null;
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
		//将请求添加到队列中
		mRequestQueue.add(stringRequest);
   }
	/**
	 * Each element of the returned array becomes one participant map; an empty array clears the
	 * list, so the list shows no rows.
	 */
	public void initGetpeson() {
		// 获取数据
		String strUrl1;
		 strUrl1="http://gym-booking.example/index.php?g=home&m=activity&a=people&ActivityId="+ActivityId+"&UserId="+UserID+"&PageNo="+PageNo;
		StringRequest stringRequest = new StringRequest(strUrl1,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", "成功StringRequest");
						try {
							JSONArray arr = new JSONArray(response);
							if (arr.length() > 0) {	
								list1 = new HashMap<String, Object>();
								
								// Rows are appended without clearing first, so each successful
								// call adds to what is already there.
								for(int i=0;i<arr.length();i++){
									JSONObject jsonObject = (JSONObject) arr.get(i);
									list1 = new HashMap<String, Object>();				
									list1.put("UserId", jsonObject.getString("UserId"));
									list1.put("UserNickName", jsonObject.getString("UserNickName"));
									list1.put("UserHeadImg",jsonObject.getString("UserHeadImg"));
									list1.put("UserSex", jsonObject.getString("UserSex"));
									list1.put("UserIMSDKUserId", jsonObject.getString("UserIMSDKUserId"));									
									listItems2.add(list1);
									System.out.println(listItems2);
								}
								// The response can arrive before message 1 creates the adapter;
								// the rows are still kept in listItems2 and shown when the adapter
								// is bound.
								if (sAdapter != null) {
									sAdapter.notifyDataSetChanged();
								}
																
							} 
							else {
								listItems2.clear();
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
		//将请求添加到队列中
		mRequestQueue.add(stringRequest);
   }

	/**
	 * Binds participant maps to item_activity_state rows; getItem and getItemId return fixed
	 * values, so callers must not rely on them.
	 */
	private class StateAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> data;

		public StateAdapter(Context context, List<Map<String, Object>> data) {
			this.mContext = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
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
			// Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
			// a new row is inflated.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_state, null);
				viewHolder.top=(LinearLayout) convertView.findViewById(R.id.top);
				viewHolder.pernum = (TextView) convertView.findViewById(R.id.pernum);
				viewHolder.id=(TextView) convertView.findViewById(R.id.id);				
				viewHolder.photo=(CircularImage) convertView.findViewById(R.id.photo);
				viewHolder.name=(TextView) convertView.findViewById(R.id.name);
				viewHolder.sex=(CircularImage) convertView.findViewById(R.id.sex);				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				
			}	
			// Reads the outer listItems2, the same list passed in as data; "0" selects ur20 and
			// any other value selects u382.
			String UserSex=(String) listItems2.get(position).get("UserSex");
		    if(UserSex.equals("0")){
		    	viewHolder.sex.setImageResource(R.drawable.ur20);
		    }
		    else {
				viewHolder.sex.setImageResource(R.drawable.u382);
			}
			// The people count comes from the detail map and is the same on every row; only the
			// first row's top bar makes it visible.
			viewHolder.pernum.setText((CharSequence) list.get("ActivityPeopleNum"));
			viewHolder.name.setText((CharSequence) listItems2.get(position).get("UserNickName"));
			ImageLoader.getInstance().displayImage((String)listItems2.get(position).get("UserHeadImg") , viewHolder.photo);
			// 仅第一项显示顶部栏
			if (position == 0) {
				// Both branches are needed because a recycled row may keep the visibility it had
				// at another position.
				viewHolder.top.setVisibility(View.VISIBLE);
		    }
			else {
				viewHolder.top.setVisibility(View.GONE);
			}	
			
			return convertView;
		}
	}
	
	private class ViewHolder {
		private LinearLayout top;
		private TextView id,pernum,name;
		private CircularImage photo,sex;
		
	}
	/**
	 * Required by XListView.IXListViewListener; both callbacks are empty.
	 */
	@Override
	public void onRefresh() {
	}
	@Override
	public void onLoadMore() {
	}
}
