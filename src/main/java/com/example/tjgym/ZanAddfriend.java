/*
 * Shows a paged list of users returned by the a=praise endpoint for the post in Xiu_id, and lets
 * the current user send a friend request to any row whose State is "0". inData enqueues one page
 * request; its Volley callback appends rows to listItems_default, the same list FriendAdapter
 * holds, so background threads, Volley callbacks and three Handlers all share that list, PageNo
 * and fAdapter. Worker threads sleep a fixed time and then post to a Handler that binds or
 * refreshes the adapter, because inData returns before its response arrives. Tapping a row stores
 * its IMSDKUserId and opens add_friend, whose confirm runs inAdd; a Result of "8000" clears the
 * list and reloads page 1.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class ZanAddfriend extends Activity implements XListView.IXListViewListener {

	private XListView mListView;
	/**
	 * Scratch reference to the row most recently built in inData; each parsed JSON object gets a
	 * fresh HashMap here before it is appended.
	 */
	private Map<String, Object> list;
	private FriendAdapter fAdapter;
	/**
	 * Rebinds a new adapter after the add-friend reload, and serves onRefresh as a main-thread
	 * timer.
	 */
	private Handler Handler_more = null;
	/**
	 * Handles message 1 for the first bind, 2 after load more, and 3 when paging found nothing.
	 */
	private Handler mHandler = null;
	private Handler handler_add = null;
	private List<Map<String, Object>> listItems_result;
	/**
	 * Rows the adapter shows. inData sets it to null when a page comes back empty; getCount reads
	 * null as zero rows and onLoadMore turns it into message 3.
	 */
	private List<Map<String, Object>> listItems_default= new ArrayList<Map<String, Object>>();
	private String Xiu_id;
	/**
	 * Page requested by inData, starting at 1; onLoadMore increments it before fetching, and
	 * refresh and a successful add reset it to 1.
	 */
	private int PageNo=1;
	private String UserID;
	private ImageView go_back;
	/**
	 * Set from the tapped row before add_friend, then read by inAdd as the request's UserImsdkId.
	 */
	private String UserImsdkId="";
	private int Type;
	private RequestQueue mRequestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zan_add_friend);
		// The local user record selected with argument "1" supplies the UserID sent with every
		// request.
		UserService db = new UserDao(ZanAddfriend.this);
		String[] args = { "1" };
		Map<String, Object> list1 = db.vewUser(args);
		UserID = (String) list1.get("UserID");
		Xiu_id = getIntent().getStringExtra("Xiu_id");
		mRequestQueue = Volley.newRequestQueue(this);
		
		initView();
		
	}
	@SuppressLint("HandlerLeak")
	private void initView() {
		// 初始化View
		
		mListView = (XListView) findViewById(R.id.list);

		// Only paging down is enabled; the pull-to-refresh gesture stays off.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		// 设置监听
		mListView.setXListViewListener(this);
		go_back =(ImageView) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 异步加载刷新
				new Thread() {
					public void run() {
						// inData only enqueues the request, so the 1000 ms sleep is what gives the
						// first page time to fill listItems_default before message 1 binds it; a
						// later response still shows through inData's notifyDataSetChanged.
						inData();
						Message msg = new Message();
						msg.what = 1;
						try {
							Thread.sleep(1000);
							mHandler.sendMessage(msg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
		// Assigned after the thread above starts; that thread reads mHandler only after its 1000
		// ms sleep.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					System.out.println("--listItems_default@"+String.valueOf(listItems_default));
					fAdapter = new FriendAdapter(ZanAddfriend.this,listItems_default);
					mListView.setAdapter(fAdapter);
					fAdapter.notifyDataSetChanged();
					break;
				case 2:
					fAdapter.notifyDataSetChanged();
					onLoad();
					break;
				case 3:
					onLoad();
					break;
				}

			}

		};
		Handler_more = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					fAdapter = new FriendAdapter(ZanAddfriend.this,listItems_default);
					mListView.setAdapter(fAdapter);
					break;
				}

			}

		};
	}
	// 加载完成
	private void onLoad() {
		// Both indicators are stopped, whichever one was running.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		// Runs on the main thread after 1000 ms: empties or recreates the list, restarts at page 1
		// and binds a new adapter at once; rows arrive later through inData's notifyDataSetChanged
		// on that adapter.
		Handler_more.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (listItems_default != null) {
					listItems_default.clear();
				} else {
					listItems_default= new ArrayList<Map<String, Object>>();
				}
				PageNo=1;
				inData();
				fAdapter = new FriendAdapter(ZanAddfriend.this,
						listItems_default);
				mListView.setAdapter(fAdapter);
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// 异步加载刷新
				new Thread() {
					public void run() {
						try {
							// For example, after the first page the first load more requests
							// PageNo 2.
							PageNo=PageNo+1;
							inData();
							Message msg = new Message();
							// inData has returned before this page's response, so this null check
							// reflects what an earlier response left behind.
							if (listItems_default != null) {
								msg.what = 2;
								Thread.sleep(1000);
								mHandler.sendMessage(msg);
							} else {
								msg.what = 3;
								Thread.sleep(2000);
								mHandler.sendMessage(msg);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
		
	}
	/**
	 * GET with Xiu_id, UserId and PageNo. Each array element becomes a map of six string fields;
	 * getString throws if a field is absent, which ends parsing, and rows already added stay in
	 * the list.
	 */
	private void inData(){
		String strUrlPay = "http://gym-api.example/index.php?g=home&m=user&a=praise&Xiu_id="
						+ Xiu_id
						+ "&UserId=" 
						+ UserID
						+"&PageNo="
						+ PageNo;
		StringRequest stringRequest = new StringRequest(strUrlPay,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONArray arr;
						try {
							arr = new JSONArray(response);
							if (arr.length() > 0) {
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonObject = (JSONObject) arr
											.get(i);
									list = new HashMap<String, Object>();
									list.put("UserHeadImg",
											jsonObject.getString("UserHeadImg"));
									list.put("UserNickName",
											jsonObject.getString("UserNickName"));
									list.put("UserIntro",
											jsonObject.getString("UserIntro"));
									list.put("State",
											jsonObject.getString("State"));
									list.put("IMSDKUserId",
											jsonObject.getString("IMSDKUserId"));
									list.put("ID",
											jsonObject.getString("ID"));
								
									listItems_default.add(list);
								}
								// Null on the first load until mHandler binds the adapter.
								if (fAdapter != null) {
									fAdapter.notifyDataSetChanged();
								}
							} else {
								listItems_default=null;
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
		mRequestQueue.add(stringRequest);
	
	
	}
	/**
	 * Sends Type, UserId and UserImsdkId to the a=nexus endpoint and posts the first element's
	 * Result string to handler_add as message 1; an empty array posts nothing.
	 */
	private void inAdd(){
		System.out.println("--UserImsdkId!!!="+UserImsdkId);
		System.out.println("--Type!!!="+Type);
		String strUrlPay = "http://gym-api.example/index.php?g=home&m=user&a=nexus&Type="+ Type + "&UserId=" + UserID
					+ "&UserImsdkId=" +UserImsdkId;
		StringRequest stringRequest = new StringRequest(strUrlPay,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {	
					
						JSONArray arr;
						try {
							arr = new JSONArray(response);
							String Result;
							if (arr.length() > 0) {
							
									JSONObject jsonObject = (JSONObject) arr
											.get(0);
									Result=jsonObject.getString("Result");
									Message msg = new Message();
									msg.what=1;
									msg.obj=Result;
									// handler_add is created in the dialog's confirm click, on the
									// main thread, before this callback can run.
									handler_add.sendMessage(msg);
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
		mRequestQueue.add(stringRequest);
	}
	// 添加好友确认对话框
	public void add_friend() {
		// Confirm starts inAdd on a worker thread and installs handler_add; cancel only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("添加为好友");
		builder.setPositiveButton("添加", new DialogInterface.OnClickListener() {

			@SuppressLint("HandlerLeak")
			public void onClick(DialogInterface dialog, int which) {
				new Thread() {
					public void run() {
						// Type is set before inAdd reads it to build the URL.
						Type=0; 
						inAdd();
					};
				}.start();	
				handler_add = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						System.out.println("--what="+msg.what);				
						// msg.obj carries the Result string; any value other than "8000" leaves
						// the list unchanged.
						if(msg.obj.equals("8000")){
							System.out.println("--what="+msg.obj);
							if (listItems_default != null) {
								listItems_default.clear();
							} else {
								listItems_default= new ArrayList<Map<String, Object>>();
							}
							if (fAdapter != null) {
								fAdapter.notifyDataSetChanged();
							}
							// Reloads page 1 into the emptied list; after 500 ms Handler_more
							// rebinds a new adapter over it.
							new Thread() {
								public void run() {
									PageNo=1;
									inData();
									Message msg = new Message();
									msg.what = 1;
									try {
										Thread.sleep(500);	
										Handler_more.sendMessage(msg);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								};
							}.start();	
						}
					}
				};
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog Captchabuilder = builder.create();
		Captchabuilder.show();

	}
	// 内部类定义
	private class ViewHolder {

		
		private ImageView addfriend;
		private TextView name;
		private TextView autograph;
		private CircularImage photo;
		private TextView add_text;
	}

	/*
	 * 点赞用户列表 Adapter
	 */
	public class FriendAdapter extends BaseAdapter {
		private List<Map<String, Object>> data;
		private Context mContext;
		private List<Boolean> mchecked = new ArrayList<Boolean>();
		private ImageView add_photo;
		public FriendAdapter(Context context, List<Map<String, Object>> data){
			this.mContext = context;
			this.data = data;
		}
		
		@Override
		public int getCount() {
			// Null data, as set after an empty page, counts as zero rows.
			return data == null ? 0 : data.size();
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
			final int p = position;
			final ViewHolder holder;
	

			// Inflates only when there is no recycled row to reuse.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_add, null);
				holder.photo = (CircularImage) convertView.findViewById(R.id.photo);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.autograph = (TextView) convertView.findViewById(R.id.autograph);
				holder.addfriend=(ImageView)convertView.findViewById(R.id.addfriend);
				holder.add_text=(TextView)convertView.findViewById(R.id.add_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			 // Looked up on every call, because it is not held in the ViewHolder.
			 add_photo=(ImageView)convertView.findViewById(R.id.add_photo);
			// Set again on each bind so the captured p always matches the row's current position;
			// only State "0" opens the dialog.
			holder.addfriend.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("HandlerLeak")
				@Override
				public void onClick(View v) {
					if(data.get(p).get("State").equals("0")){
					UserImsdkId=(String)data.get(p).get("IMSDKUserId");
					add_friend();
					}
				}
			});
			// State "1" gets the added styling and "0" the add styling; any other value keeps
			// whatever styling the recycled view had.
			if(data.get(position).get("State").equals("1")){
				 System.out.println("--mika@If_IsFriend@position="+position+"@"+(String) data.get(position).get("UserNickName")+"已经是好友了");
				 holder.addfriend.setBackgroundResource(R.drawable.u701);
				 holder.add_text.setTextColor(Color.parseColor("#FFFFFF"));
				 String str="已加";
				 holder.add_text.setText(str);
				 add_photo.setImageResource(R.drawable.uadd2);
			 }else if(data.get(position).get("State").equals("0")){
					 System.out.println("--mika@If_IsFriend@position="+position+(String) data.get(position).get("UserNickName")+"不是好友");
					 holder.addfriend.setBackgroundResource(R.drawable.u633);
					 holder.add_text.setTextColor(Color.parseColor("#333333"));
					 String str="加好友";
					 holder.add_text.setText(str);
					 add_photo.setImageResource(R.drawable.uadd);
				 }
				ImageLoader.getInstance().displayImage(
						(String) data.get(position).get("UserHeadImg"),
						holder.photo);
				holder.name.setText((String) data.get(position).get("UserNickName"));
				 // The server's literal string "null" is shown as an empty intro.
				 if("null".equals((String) data.get(position).get("UserIntro"))){
					 holder.autograph.setText("");
				 }else{
					 holder.autograph.setText((String) data.get(position).get("UserIntro"));
				 }	 
			return convertView;
		}

	}
	
}
