/*
 * Shows the users linked to the person whose id arrives in the intent, and lets the signed-in user
 * send a friend request from a row. onCreate reads the local user id, then initView starts inData,
 * whose Volley response fills listItems_default and is posted to mHandler to bind a FriendAdapter.
 * Tapping a row's add button when IS_Friend is "0" stores that row's IMSDKUserId and opens
 * add_friend's dialog, and confirming runs inAdd. A Result of "8000" clears the list, reloads it
 * through inData, and Handler_more rebinds the adapter half a second later.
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

/**
 *好友列表
 */
public class UserFriendList extends Activity implements XListView.IXListViewListener{
	/**
	 * mHandler binds the first load, Handler_more rebinds after a reload, and handler_add receives
	 * the add result; handler_add is only assigned once the add dialog is confirmed.
	 */
	private Handler mHandler = null, Handler_more, handler_add = null;
	/**
	 * listItems_default collects every parsed friend row across loads and is cleared before a
	 * reload; listItems_result only holds what mHandler last received.
	 */
	private List<Map<String, Object>> listItems_result, listItems_default = new ArrayList<Map<String, Object>>();
	private XListView mListView;
	private ImageView go_back;
	private Map<String, Object> list;
	private FriendAdapter fAdapter;
	/**
	 * Type is sent as the Type parameter of the nexus request and is set to 0 on the add path.
	 */
	private int PageNo = 1 , Type;
	/**
	 * UserImsdkId holds the IMSDKUserId of the row whose add button was tapped, and inAdd reads it
	 * when building its query.
	 */
	private String UserID , PersonId , UserImsdkId = "";
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_friend_list);
		UserService uService = new UserDao(this);
		// The local user store is queried with key "1", and its UserID becomes the UserId
		// parameter of both requests.
		Map<String, Object> userMap = uService.vewUser(new String[] { "1" });
		UserID = (String) userMap.get("UserID");
		PersonId = getIntent().getStringExtra("PersonId");
		// One queue serves both requests, and Volley delivers the listener callbacks on the main
		// thread.
		mRequestQueue = Volley.newRequestQueue(this);
		System.out.println("--dev@PersonId@"+ PersonId);
		initView();
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.list);
        // Only pull-up loading is enabled, and both pull gestures end in onLoad, which only stops
        // the indicators, so no further page is fetched.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        
		go_back = (ImageView) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				UserFriendList.this.finish();
			}
		});
		
		// inData only builds the URL and enqueues the request, so this thread ends at once; the
		// data arrives later in the Volley callback.
		new Thread() {
				@Override
				public void run() {
					inData();
				}
			}.start();
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println("--what@"+msg.what);
				// The new list is replaced at once by msg.obj, which is listItems_default itself,
				// or null when the server returned an empty array, so the adapter shares that
				// list.
				listItems_result = new ArrayList<Map<String, Object>>();
				listItems_result = (List<Map<String, Object>>) msg.obj;
				System.out.println("--dev@"+String.valueOf(listItems_result));
				fAdapter = new FriendAdapter(UserFriendList.this, listItems_result);
				mListView.setAdapter(fAdapter);
				fAdapter.notifyDataSetChanged();
			}
		};
		
		Handler_more = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Rebinding to listItems_default shows the rows that the reload appended; what
					// 1 is the only message acted on.
					fAdapter = new FriendAdapter(UserFriendList.this, listItems_default);
					mListView.setAdapter(fAdapter);
					break;

				default:
					break;
				}

			}
		};
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		onLoad();
	}
	
	@Override
	public void onLoadMore() {
		onLoad();
	}

	//推荐好友数据
	private void inData() {	
		String strUrl="http://fitness.example/index.php?g=home&m=user&a=friend&UserId="
				+ UserID +"&PersonId="+PersonId;
		StringRequest stringRequest = new StringRequest(strUrl,  
				new Response.Listener<String>() {  
				@Override  
				public void onResponse(String response) {  
					try {
						// The response is an array of objects, each holding a friend array; for
						// example [{friend:[a,b]},{friend:[c]}] yields three rows a, b, c in that
						// order.
						JSONArray arr = new JSONArray(response);
						if (arr.length()>0) {				
							for (int i = 0 ;i < arr.length() ; i++) {
								JSONObject obj;
								obj = (JSONObject) arr.get(i);
								JSONArray cont = obj.getJSONArray("friend");
								for (int j = 0 ;j < cont.length() ; j++) {
									obj = (JSONObject) cont.get(j);
									// A missing key makes getString throw, which ends the parse
									// with no message sent while rows already added stay in the
									// list.
									list = new HashMap<String, Object>();
									list.put("UserHeadImg",obj.getString("UserHeadImg"));
									list.put("UserName", obj.getString("UserName"));
									list.put("UserSynopsis", obj.getString("UserSynopsis"));	
									list.put("IMSDKUserId", obj.getString("IMSDKUserId"));
									list.put("IS_Friend", obj.getString("IS_Friend"));									
									listItems_default.add(list);
								}					
							}
						}else {
							listItems_default = null;
						}
						// Exactly one message is sent per parsed response, and it carries the
						// shared list rather than a copy.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = listItems_default;
						mHandler.sendMessage(msg);
					} catch (JSONException e) {			
						e.printStackTrace();
					}
				}  
				}, new Response.ErrorListener() {  
				@Override  
				public void onErrorResponse(VolleyError error) {  
					// On failure only a log line is written, and the list stays as it was.
					Log.e("TAG", "失败StringRequest");  
				}  
		});  
		mRequestQueue.add(stringRequest);
	}
	
	//加好友
	private void inAdd() {		
		System.out.println("--UserImsdkId!!!="+UserImsdkId);
		System.out.println("--Type!!!="+Type);
		// Type, UserID and UserImsdkId must be set before this runs; add_friend's thread sets Type
		// first.
		String strUrl="http://fitness.example/index.php?g=home&m=user&a=nexus&Type="
				+ Type +"&UserId="+UserID +"&UserImsdkId="+UserImsdkId;
		StringRequest stringRequest = new StringRequest(strUrl,  
				new Response.Listener<String>() {  
				@Override  
				public void onResponse(String response) {  
					try {
						JSONArray arr = new JSONArray(response);
						if (arr.length()>0) {				
								JSONObject obj;
								// Only the first object's Result is used; an empty array sends
								// nothing, so handler_add never fires.
								obj = (JSONObject) arr.get(0);
								String Result = obj.getString("Result");
								Message msg = new Message();
								msg.what = 1;
								msg.obj = Result;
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
	
	//全局适配器模式
	public class FriendAdapter extends BaseAdapter {

		private ImageView add_photo;
		private Context mContext;
		private List<Boolean> checked = new ArrayList<Boolean>();
		private List<Map<String, Object>> data;
		public FriendAdapter(Context context, List<Map<String, Object>> data) {			
			mContext = context;		
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list, as set when the server returns an empty array, shows zero rows.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;

			// Row views are inflated once and their children cached in a ViewHolder on the tag, so
			// recycled views skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_friend_add, null);
				holder.photo = (CircularImage) convertView.findViewById(R.id.photo);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.autograph = (TextView) convertView.findViewById(R.id.autograph);
				holder.addfriend = (ImageView) convertView.findViewById(R.id.addfriend);				
				holder.add_text = (TextView) convertView.findViewById(R.id.add_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			final int p = position;
			// add_photo is looked up on every call and kept in one shared field, so it refers to
			// the image of the row bound last.
			add_photo = (ImageView) convertView.findViewById(R.id.add_photo);
			// The listener captures this position and acts only when that row's IS_Friend is "0",
			// so rows already added ignore taps.
			holder.addfriend.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if ("0".equals(data.get(p).get("IS_Friend"))) {
						UserImsdkId = (String) data.get(p).get("IMSDKUserId");
						add_friend();
					}					
				}
			});

				String If_IsFriend = (String) data.get(position).get("IS_Friend");
							
				// IS_Friend "1" gets the added style and "0" the add style; any other value keeps
				// the style the recycled view last had.
				if (If_IsFriend.equals("1")) {			
					System.out.println("--dev@If_IsFriend@position="+position+"@"+(String) data.get(position).get("UserNickName")+"已经是好友了");

					holder.addfriend.setBackgroundResource(R.drawable.u701);
					holder.add_text.setTextColor(Color.parseColor("#FFFFFF"));
					String str = "已加";
					holder.add_text.setText(str);
					add_photo.setImageResource(R.drawable.uadd2);
				}else if (If_IsFriend.equals("0")) {
					System.out.println("--dev@If_IsFriend@position="+position+(String) data.get(position).get("UserNickName")+"不是好友");					
					holder.addfriend.setBackgroundResource(R.drawable.u633);
					holder.add_text.setTextColor(Color.parseColor("#333333"));
					String str = "加好友";
					holder.add_text.setText(str);
					add_photo.setImageResource(R.drawable.uadd);
				}
				
			ImageLoader.getInstance().displayImage((String) data.get(position).get("UserHeadImg"), holder.photo);			
			holder.name.setText((String) data.get(position).get("UserName"));
			// org.json's getString turns a JSON null into the text "null", so that value is shown
			// as a blank synopsis.
			if ("null".equals(data.get(position).get("UserSynopsis"))) {
				holder.autograph.setText("");
			}else {
				holder.autograph.setText((String) data.get(position).get("UserSynopsis"));
			}

			return convertView;
		}
	}
	
	private class ViewHolder {
		private CircularImage photo;
		private TextView name;
		private TextView autograph;
		private ImageView addfriend;
		private TextView add_text;
	}
	
	/**
	 * Asks for confirmation before sending the add request for the row stored in UserImsdkId; the
	 * cancel button does nothing.
	 */
	public void add_friend() {	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("添加为好友");
        builder.setPositiveButton("添加", new DialogInterface. OnClickListener() {	      
	          @SuppressLint("HandlerLeak")
			@Override
	          public void onClick(DialogInterface dialog, int which) {
	            // 点击确定后需执行的代码
	        	  new Thread() {		
							@Override
							public void run() {
								Type = 0;
								inAdd();
							}
						}.start();						
						
				// handler_add is assigned on the main thread within this click, before Volley can
				// deliver the response there, so handler_add is set when inAdd's callback sends to
				// it.
				handler_add = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								System.out.println("--what=" + msg.what);
								// Only Result "8000" triggers the reload; any other result leaves
								// the screen unchanged.
								if (msg.obj.equals("8000")) {
									System.out.println("--what=" + msg.obj);
									if (listItems_default != null) {
										// Clearing the shared list first keeps inData from
										// appending the same rows twice, and notifying empties the
										// view in the meantime.
										listItems_default.clear();
									} else {
										listItems_default = new ArrayList<Map<String, Object>>();
									}
									if (fAdapter != null) {
										fAdapter.notifyDataSetChanged();
									}
									new Thread() {
										@Override
										public void run() {
											PageNo = 1;
											inData();
											Message msg = new Message();
											msg.what = 1;
											try {
												// inData returns as soon as the request is queued,
												// so this 500 ms wait gives the response time to
												// refill listItems_default before Handler_more
												// rebinds; mHandler also rebinds when the response
												// arrives.
												Thread.sleep(500);
												Handler_more.sendMessage(msg);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}.start();		
								}
											
							}
				};				
	          }
	        });
        builder.setNegativeButton("取消", new DialogInterface. OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
          }
        });
        AlertDialog Captchabuilder = builder.create();
        Captchabuilder.show();
    }
	

}
