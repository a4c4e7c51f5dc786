/*
 * Shows one person's posts as a paged list that can be pulled to refresh, and each row offers
 * delete, chat, like, comment, photo and video actions. inData fetches a page with Volley and
 * appends the parsed rows to the shared listItems2 list. Background threads call it, wait a fixed
 * time, then post a message to handlist, whose handler on the main thread binds or refreshes
 * MyAdapter. MyAdapter reads listItems2 by position to fill recycled rows. It also sends like and
 * delete requests, and their success codes start a reload from page one. PageNo holds the paging
 * state: refresh resets it to 1 and load-more increases it.
 */
package com.example.tjgym;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.util.FitLabelAdapter;
import com.example.tjgym.util.FphotoAdapter;
import com.example.tjgym.util.ImagePagerActivity;
import com.example.tjgym.util.PhotoAdapter;
import com.example.tjgym.widget.CircularImage;
import com.example.tjgym.widget.MyGridView;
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

public class MyDynamic extends Activity implements XListView.IXListViewListener {
	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * Rows shared by inData (appends), MyAdapter (reads by position), and refresh and like
	 * handling (clear). It is set to null when a page comes back as an empty array, so every user
	 * checks for null or recreates it.
	 */
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listItems_grid = new ArrayList<Map<String, Object>>();
	/**
	 * Replaced with a new adapter on every refresh or reload; inData's listener notifies whichever
	 * instance is current when a response arrives.
	 */
	private MyAdapter myadapter;
	private XListView mydynamic,mListView ;
	private TextView nodata;
	private Handler mHandler;
	/**
	 * Scratch map that inData and del_xiu reuse for each parsed row or result; each row gets a
	 * fresh HashMap, so entries already added are not overwritten.
	 */
	private Map<String,Object> list,list_photo;
	private String friend_name = "诶嘿嘿", friend_time = "5分钟前", 
			UserName="",IMSDKUserId;
	/**
	 * PersonId is whose posts are listed and UserID is the local user; when they match, rows show
	 * delete instead of chat.
	 */
	private String UserUrl,PersonId,UserID;
	private int cover_user_photo = R.drawable.face;
	private int[] photo = {R.drawable.face, R.drawable.u98};
	private static int refreshCnt = 0;
	private int start = 0;
	private final String TAG = "XListViewActivity";
	private ImageView go_back;
	private Handler handlist = null;
	private ProgressDialog dialog = null;
	private int PageNo = 1 ; //列表当前页数
	private RequestQueue mRequestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dynamic);
		// The local user comes from the stored record selected by index "1"; its UserID goes into
		// every feed, like and delete request.
		UserService mUserService = new UserDao(MyDynamic.this);
		String [] strIndex = new String[]{"1"};
		Map<String, Object> mapUser = mUserService.vewUser(strIndex);
		UserID=(String)mapUser.get("UserID");
		IMSDKUserId=(String)mapUser.get("IMSDKUserId");
		PersonId=getIntent().getStringExtra("PersonId");
		// A missing extra becomes "", and the literal text "null" is treated the same way below,
		// so either case shows the default title.
		if(getIntent().getStringExtra("UserName")!=null){
			UserName=getIntent().getStringExtra("UserName");
		}else{
			UserName="";
		}
		TextView top_title=(TextView)findViewById(R.id.top_title);
		if(UserName.equals("")||UserName.equals("null")){
			top_title.setText("我的动态");
		}else{
			top_title.setText(UserName+"的动态");
		}
		//透明状态栏 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明导航栏 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
		// Created before initView because the MyThread started there calls inData, which adds to
		// this queue.
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
	}

	private void initView() {
		mydynamic = (XListView) findViewById(R.id.mydynamic);
		// Enables the load-more footer; pull and footer gestures reach onRefresh and onLoadMore
		// through the listener set next.
		mydynamic.setPullLoadEnable(true);
		mydynamic.setXListViewListener(this);// 监听是刷新还是加载请求
		go_back = (ImageView) findViewById(R.id.go_back);
		mHandler = new Handler();

		go_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});// 后退键监听结束

		// The first page is loaded on a worker thread. handlist is assigned just after the thread
		// starts, but the thread reads it only after its one-second sleep.
		new Thread(new MyThread()).start();
		// 动态获取数据
		handlist = new Handler(){
            @Override  
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 1 means the first page is in: bind a new adapter, or show a no-records dialog
                // when listItems2 was set to null. 2 means load-more finished. 3 rebinds a
                // separate list view.
                switch (msg.what) {  
                case 1:  
                    if(listItems2!=null){
                    	myadapter = new MyAdapter(MyDynamic.this, listItems2);
                    	mydynamic.setAdapter(myadapter);
                        myadapter.notifyDataSetChanged();
                    }else{
                    	Tishi("无记录");
                    }
                    break;  
                case 2: 
                	// An adapter exists only after a bind, so a load-more message can arrive with
                	// nothing to notify.
                	if(myadapter!=null){
                		myadapter.notifyDataSetChanged();
                	}
                    // Stops the header and footer spinners, so the list leaves its loading state
                    // even when the page request failed.
                    onLoad();
                	break;
            	case 3: 
            		System.out.println("---dianzan@listItems2@"+String.valueOf(listItems2));
                	myadapter = new MyAdapter(MyDynamic.this, listItems2);
                	mListView.setAdapter(myadapter);
                	break;
                }  
            }
        };
		
	}//controller end

	/**
	 * Shows a one-button dialog with the given text; the button only closes it.
	 */
	public void Tishi(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog Captchabuilder = builder.create();
		Captchabuilder.show();
	}// Tishi end

	/**
	 * Only queues the request and returns at once; the rows arrive later, when Volley calls the
	 * listener on the main thread. Callers that bind right after this call see the list as it was.
	 */
	private void inData() {
		// PageNo picks the page; for example, after two load-more calls it is 3. PersonId and
		// UserId are added as raw strings with no encoding.
		String strUrl = "http://app-server.example/index.php?g=home&m=show&a=show_list&PageNo="+PageNo+"&Type=3&PersonId="+PersonId+"&UserId="+UserID;
		System.out.println("---inData@strUrl@"+strUrl);
		StringRequest stringRequest = new StringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", "成功StringRequest");
						try {
							JSONArray arr = new JSONArray(response);
							System.out.println("---inData@arr@"+arr);
							if (arr.length() > 0) {
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonObject = (JSONObject) arr
											.get(i);
									// Several server fields are stored under renamed keys such as
									// friend_name and cover_user_photo, because the adapter, the
									// chat intent and the serialized map sent to Comment all read
									// these names.
									list = new HashMap<String, Object>();
									list.put("Xiu_D_Id",
											jsonObject.getString("Xiu_D_Id"));
									list.put("friend_name", jsonObject
											.getString("Xiu_D_UserName"));
									list.put("friend_time", jsonObject
											.getString("Xiu_D_SendDate"));
									list.put("cover_user_photo", jsonObject
											.getString("Xiu_D_UserHeadImg"));
									list.put("friend_venue", jsonObject
											.getString("Xiu_D_ClubName"));
									list.put("Xiu_D_FitLabel", jsonObject
											.getString("Xiu_D_FitLabel"));
									list.put("Xiu_D_Content", jsonObject
											.getString("Xiu_D_Content"));
									list.put("Xiu_D_PicUrl", jsonObject
											.getString("Xiu_D_PicUrl"));
									list.put("Xiu_D_VideoUrl", jsonObject
											.getString("Xiu_D_VideoUrl"));
									list.put("Xiu_D_Approving", jsonObject
											.getString("Xiu_D_Approving"));
									list.put("Xiu_D_Commentary", jsonObject
											.getString("Xiu_D_Commentary"));
									list.put("Xiu_D_FriendNum", jsonObject
											.getString("Xiu_D_FriendNum"));
									list.put("Xiu_D_Approving_People", jsonObject
											.getString("Xiu_D_Approving_People"));
									// Stored as an Integer, not a String; getView casts it with
									// (Integer) to pick the like state.
									list.put("Xiu_D_IsApproving", jsonObject
											.getInt("Xiu_D_IsApproving"));
									list.put("Xiu_D_IMSDKUserId", jsonObject
											.getString("Xiu_D_IMSDKUserId"));
									list.put("Xiu_D_IsFriend", jsonObject
											.getString("Xiu_D_IsFriend"));
									// The map keeps the integer form, because this later put
									// replaces the string value stored under the same key.
									list.put("Xiu_D_IsFriend", jsonObject
											.getInt("Xiu_D_IsFriend"));
									list.put("Xiu_D_Coach", jsonObject
											.getString("Xiu_D_Coach"));
									
									System.out.println("---list@"+i+"="+String.valueOf(list));
									listItems2.add(list);
								}
								// Rows added after the adapter was bound become visible only
								// through this notify; before any bind, the handler of message 1
								// shows them.
								if(myadapter!=null){
									myadapter.notifyDataSetChanged();
								}
							} else {
								// An empty page removes the whole list. The next first-page bind
								// then shows the no-records dialog, and onRefresh or a like reload
								// recreates the list.
								listItems2 = null;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e("TAG", "失败StringRequest");
					}
				});
		mRequestQueue.add(stringRequest);
	}// inData end

	/**
	 * Ends both refresh and load-more states together, because either gesture may have started
	 * them.
	 */
	private void onLoad() {
		Log.i(TAG, "onLoad()");
		mydynamic.stopRefresh();
		mydynamic.stopLoadMore();
		mydynamic.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The two-second delay runs on the main thread through mHandler, so clearing the list and
		// rebinding do not race with the adapter reading it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The list is cleared in place, not replaced, so the new adapter holds the same
				// object that the pending inData response appends to.
				if(listItems2!=null){
					listItems2.clear();
				}else{
					listItems2 = new ArrayList<Map<String, Object>>();
				}
				PageNo=1;
				inData();
				// Bound right after the request is queued and before it returns; the response
				// later calls notifyDataSetChanged on this adapter.
				myadapter = new MyAdapter(MyDynamic.this, listItems2);
				mydynamic.setAdapter(myadapter);			
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		Log.i(TAG, "加载更多");
		// PageNo increases before the request, so page 1 followed by a load-more asks for page 2
		// and appends it after the rows already shown.
		new Thread() {
		public void run() {
			PageNo++;
			inData();
			// 运行结束发送消息提醒列表部分更新数据成功
			Message msg = new Message();
			msg.what = 2;
			try {
				// Waits a fixed two seconds for the queued request instead of waiting for its
				// response; message 2 then notifies the adapter and stops the footer spinner.
				Thread.sleep(2000);
				handlist.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		};
		}.start();
		
	}// onLoadMore end

	
	/**
	 * Inner class, so it uses the activity's UserID, PersonId, request queue and startActivity
	 * directly.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		/**
		 * The same list object the activity holds in listItems2 at construction time, so later
		 * appends and clears show up here.
		 */
		private List<Map<String, Object>> listItems;
		private Context mContext;
		private String IsApproving;

		public MyAdapter(Context context, List<Map<String, Object>> data) {
			this.mContext = context;
			listItems = data;
			listContainer = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 创建视图容器并设置上下文
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, which lets the list be bound before any data or
			// after an empty page.
			if(listItems==null){
				return 0;
			}else{
				return listItems.size();// 返回数组的长度
			}
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are read from listItems by position in getView, so this lookup is not used
			// there.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// Views are inflated and looked up once per recycled row; later calls fetch them from
			// the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_find, null);// 创建每条的视图ID
				holder.cover_user_photo = (CircularImage) convertView
						.findViewById(R.id.cover_user_photo);
				holder.friend_name = (TextView) convertView
						.findViewById(R.id.friend_name);
				holder.friend_time = (TextView) convertView
						.findViewById(R.id.friend_time);
				holder.videourl = (TextView) convertView
						.findViewById(R.id.videourl);
				holder.haoyou = (LinearLayout) convertView.findViewById(R.id.haoyou);
				holder.item_photo = (MyGridView) convertView
						.findViewById(R.id.pic_view);
				holder.addfriend = (LinearLayout)convertView.findViewById(R.id.addfriend);
				holder.fphoto = (MyGridView)convertView.findViewById(R.id.fphoto);
				holder.praise_list=(TextView)convertView.findViewById(R.id.praise_list);
				holder.pinglun=(LinearLayout)convertView.findViewById(R.id.pinglun);
				holder.evaluate=(TextView)convertView.findViewById(R.id.evaluate);
				holder.friend_venue = (TextView) convertView
						.findViewById(R.id.friend_venue);
				holder.fitLabel = (MyGridView) convertView
						.findViewById(R.id.fitLabel);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.dianzan=(LinearLayout)convertView.findViewById(R.id.dianzan);
				holder.praise = (TextView) convertView
						.findViewById(R.id.praise);
				holder.dzbianhua = (TextView) convertView
						.findViewById(R.id.dzbianhua);
				holder.fenxiang=(LinearLayout)convertView.findViewById(R.id.fenxiang);
				holder.chat=(LinearLayout)convertView.findViewById(R.id.chat);
				holder.del=(LinearLayout)convertView.findViewById(R.id.del);
				holder.praise_margin=(LinearLayout)convertView.findViewById(R.id.praise_margin);
				holder.coach_photo=(ImageView)convertView.findViewById(R.id.coach_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();// 重置视图
			}
			// The coach badge shows only when the field is exactly "1"; any other value hides it.
			String str_coach_photo=(String)listItems.get(position).get("Xiu_D_Coach");
			if(str_coach_photo.equals("1")){
				holder.coach_photo.setVisibility(View.VISIBLE);
			}else{
				holder.coach_photo.setVisibility(View.GONE);
			}
			// Share and friend rows are always hidden; chat is set again below depending on
			// ownership.
			holder.fenxiang.setVisibility(View.GONE);
			holder.haoyou.setVisibility(View.GONE);
			holder.chat.setVisibility(View.GONE);
			//删除
			if(UserID.equals(PersonId)){
				holder.chat.setVisibility(View.GONE);
				holder.del.setVisibility(View.VISIBLE);
			}else{
				holder.chat.setVisibility(View.VISIBLE);
				holder.del.setVisibility(View.GONE);
			}
			// Captured as final so the click listeners keep this row's id even after the view is
			// recycled for another row.
			final String ID=(String)listItems.get(position).get("Xiu_D_Id");
			final String UserImsdkId=(String)listItems.get(position).get("Xiu_D_IMSDKUserId");
			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					del_xiu(ID);
				}
			});
			holder.chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,ChatActivity.class);
					intent.putExtra("CustomUserID",UserImsdkId);
					intent.putExtra("UserHeadImg",(String)listItems.get(position).get("cover_user_photo"));
					intent.putExtra("UserName",(String)listItems.get(position).get("friend_name"));
					mContext.startActivity(intent);
				}
			});
			//防止刷新以后图片不更新
			String times = "?" + String.valueOf(System.currentTimeMillis()); 
			ImageLoader.getInstance().displayImage((String)listItems.get(position).get("cover_user_photo")+times,holder.cover_user_photo);
			
			
			holder.friend_name.setText((String)listItems.get(position).get("friend_name"));
			holder.friend_time.setText((String)listItems.get(position).get("friend_time"));
			String friend_venue;
			// A JSON null read with getString comes back as the text "null"; it is shown as a
			// single space so a recycled row drops its old venue.
			if(listItems.get(position).get("friend_venue").equals("null")){
				friend_venue=" ";
			}else{
				friend_venue=(String)listItems.get(position).get("friend_venue");
			}
			holder.friend_venue.setText(friend_venue);
			holder.content.setText((String)listItems.get(position).get("Xiu_D_Content"));
			String VideoUrl=(String)listItems.get(position).get("Xiu_D_VideoUrl");
			if(VideoUrl.equals("")||VideoUrl==null){
				holder.videourl.setVisibility(View.GONE);
			}else{
				holder.videourl.setVisibility(View.VISIBLE);
				// The link opens in any app that handles video/mp4 through an ACTION_VIEW intent.
				final Uri uri = Uri.parse((String)listItems.get(position).get("Xiu_D_VideoUrl")); 
				holder.videourl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Intent.ACTION_VIEW);  
						Log.v("URI:::::::::", uri.toString());
						intent.setDataAndType(uri, "video/mp4");
						startActivity(intent);
					}
				});
			}
			holder.pinglun.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent_friend = new Intent(MyDynamic.this, Comment.class);//跳转到评论
					// Sends the whole row map, which must be Serializable; the HashMap built in
					// inData is.
					intent_friend.putExtra("show", (Serializable)listItems.get(position));
					startActivity(intent_friend);
				}
			});
			holder.evaluate.setText((String)listItems.get(position).get("Xiu_D_Commentary"));
			//点赞
			if((Integer)listItems.get(position).get("Xiu_D_IsApproving")==0){
				holder.praise.setText((String)listItems.get(position).get("Xiu_D_Approving"));
				holder.dzbianhua.setBackgroundResource(R.drawable.u105);
				final String id = (String)listItems.get(position).get("Xiu_D_Id");
				holder.dianzan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dianzan(UserID , id);//点赞操作
					}
				});
			}else{
				holder.dzbianhua.setBackgroundResource(R.drawable.dianzan);
				// Clears the listener a recycled view may still carry, so an already liked row
				// cannot send a second like.
				holder.dianzan.setOnClickListener(null);
				holder.praise.setText((String)listItems.get(position).get("Xiu_D_Approving"));
			}
			String StrAppPeo = (String)listItems.get(position).get("Xiu_D_Approving_People");
			try {
				JSONArray StrPeoJson = new JSONArray(StrAppPeo);
				// The gap grows with the number of likers, 120 each, and stops at 480 after four.
				// For example, 3 likers give 360 and 6 give 480.
				if( StrPeoJson.length()!=0){
					int left;
					if (StrPeoJson.length()>4) {
						left = 480;
					}else{
						left = 120 * StrPeoJson.length();
					}
					holder.praise_margin.setPadding(left, 0, 0, 0);
					
					holder.addfriend.setVisibility(View.VISIBLE);
				    FphotoAdapter fPhoto = new FphotoAdapter(mContext,StrAppPeo);
					holder.fphoto.setAdapter(fPhoto);
					holder.praise_list.setText((String)listItems.get(position).get("Xiu_D_Approving"));
				}else{
					holder.addfriend.setVisibility(View.GONE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			holder.addfriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent UserFriends = new Intent(MyDynamic.this, ZanAddfriend.class);
					String Xiu_id = (String)listItems.get(position).get("Xiu_D_Id");
					UserFriends.putExtra("Xiu_id", Xiu_id);
					startActivity(UserFriends);
				}
			});
			//显示健身标签
			String str = (String) listItems.get(position).get("Xiu_D_FitLabel");
			try {
				JSONArray jsonArray = new JSONArray(str);
				// The label grid shows only when the label JSON array has entries; the raw string
				// goes to FitLabelAdapter.
				if ( jsonArray.length()!=0){
					holder.fitLabel.setVisibility(View.VISIBLE);
					FitLabelAdapter fit = new FitLabelAdapter(mContext,str);
					holder.fitLabel.setAdapter(fit);
				}else{
					holder.fitLabel.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//显示图片
			final String pstr = (String)listItems.get(position).get("Xiu_D_PicUrl");
			try {
				JSONArray pjson = new JSONArray(pstr);
				if (pjson.length()!=0) {
					holder.item_photo.setVisibility(View.VISIBLE);
					PhotoAdapter mygridview = new PhotoAdapter(mContext, pstr);
					holder.item_photo.setAdapter(mygridview);
					// The inner position is the tapped photo's index in the grid, not the row's
					// position; it chooses which image the pager opens on.
					holder.item_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							System.out.println(position);
							imageBiger(position,pstr);
						}
					});
				}else{
					holder.item_photo.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder.cover_user_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MyDynamic.this,
							FriendCenter.class);
					intent.putExtra("IMSDKUserId", UserImsdkId);
					startActivity(intent);
				}
			});
			return convertView;
		}
		private ContentResolver getContentResolver() {
			return null;
		}

		//图片放大
		private void imageBiger(int position,String pstr) {
			Intent intent = new Intent(MyDynamic.this, ImagePagerActivity.class);
			intent.putExtra("image_urls", pstr);
			intent.putExtra("image_index", position);
			intent.putExtra("image_value", "0");
			startActivity(intent);
		}
		/**
		 * Sends a relation request with Type=0 for the given user and IM id and only logs the
		 * reply; no call appears in this class.
		 */
		public void addfriend(
				final String UserId, final String UserImsdkId) {
			new Thread() {
				public void run() {
					String strUrl = "http://app-server.example/index.php?g=home&m=user&a=nexus"+"&Type=0&UserId="+UserId+"&UserImsdkId="
									+ UserImsdkId;
					System.out.println(strUrl);
					StringRequest stringRequest = new StringRequest(strUrl,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Log.e("ActivitySuccess",	String.valueOf(response));
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError arg0) {
									Log.e("TAG", "失败StringRequest");
								}
							});
					mRequestQueue.add(stringRequest);
				};// run end
			}.start();// Thread end new Thread(){...}
		}
		
		
		
		
		public void del_xiu(final String ID) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MyDynamic.this);
			builder.setMessage("确定删除动态？");
			builder.setPositiveButton("删除",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The request is only queued from this thread; Volley delivers the
							// response on the main thread.
							new Thread() {
								public void run() {
									String strUrl = "http://app-server.example/index.php?g=home&m=show&a=remove"+"&MyXiu_id="+ID;
									
									System.out.println(strUrl);
									StringRequest stringRequest = new StringRequest(
											strUrl, new Response.Listener<String>() {

												@Override
												public void onResponse(String response) {
													Log.e("ActivitySuccess",String.valueOf(response));
													Log.i("TAG", "成功StringRequest");
													try {
														// Starts another load-and-bind cycle at the current
														// PageNo, which appends to the current list, before
														// the result is checked.
														new Thread(new MyThread()).start();
														JSONArray arr = new JSONArray(response);
														if(arr.length()>0){
															list = new HashMap<String, Object>();
															for(int i=0;i<arr.length();i++){
																JSONObject jsonObject = (JSONObject) arr.get(i);
																list = new HashMap<String, Object>();
																list.put("Result", jsonObject.getString("Result"));
																// Only a result of "1000" calls onRefresh, which
																// reloads from page one after its two-second delay;
																// other results only restart the load above.
																if(jsonObject.getString("Result").equals("1000")){
																	onRefresh();
																	System.out.println("---@1000删除成功");
																}
															}
														}
														
													} catch (JSONException e) {
														e.printStackTrace();
													}
													
												}
											}, new Response.ErrorListener() {
												@Override
												public void onErrorResponse(VolleyError arg0) {
													Log.e("TAG", "失败StringRequest");
												}
											});
									mRequestQueue.add(stringRequest);
								}
							}.start();// Thread end new Thread(){...}
						}
					});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
			});
			AlertDialog Captchabuilder = builder.create();
			Captchabuilder.show();
		}
		
		/*
		 * 点赞接口:
		 * @arg UserId /用户ID
		 * @arg Id /健身圈Id
		 * */
		public void dianzan(final String UserId , final String id) {
			new Thread() {
				public void run() {
					String strUrl = "http://app-server.example/index.php?g=home&m=show&a=praise"+"&UserId="
							+ UserId+ "&Id=" + id;
					System.out.println("---dianzan@strUrl@"+strUrl);
					StringRequest stringRequest = new StringRequest(strUrl,
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									Log.i("TAG", response);
									try {
										JSONArray arr = new JSONArray(response);
										System.out.println("---dianzan@arr@"+arr);
										for (int i = 0; i < arr.length(); i++) {
											JSONObject jsonObject = (JSONObject)arr.get(i);
											// A matching result schedules a reload of page one
											// after 500 ms on the main thread; other results leave
											// the list unchanged.
											if(jsonObject.getString("Result").equals("6000")){// 点赞成功
												mHandler.postDelayed(new Runnable() {
													@Override
													public void run() {
														if(listItems2!=null){
															listItems2.clear();
														}else{
															listItems2 = new ArrayList<Map<String, Object>>();
														}
														PageNo=1;
														inData();
														// Pauses the main thread for 100 ms before
														// rebinding; rows still arrive later through
														// inData's notify.
														try {
															Thread.sleep(100);
														} catch (InterruptedException e) {
															e.printStackTrace();
														}
														myadapter = new MyAdapter(MyDynamic.this, listItems2);
														mydynamic.setAdapter(myadapter);			
														onLoad();
													}
												}, 500);

											}//if end
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError arg0) {
									Log.e("TAG", "失败StringRequest");
								}
							});
					mRequestQueue.add(stringRequest);
				};
			}.start();
		}

	}// MyAdapter end
	
	/**
	 * Loads a page and then, after one second, sends message 1 so the handler binds a new adapter
	 * to listItems2.
	 */
	private class MyThread implements Runnable {
		@Override
		public void run() {
			inData();
			// 运行结束发送消息提醒UI线程数据下载完毕
			Log.e("XListViewActivity", "4");
			Message msg = new Message();
			msg.what = 1;
			try {
				Thread.sleep(1000);
				// handlist is read only here, after the sleep; initView assigns it right after
				// starting this thread.
				handlist.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}// Thread end

	//------------view控件解析------------
	public final class ViewHolder {
		private	CircularImage cover_user_photo;
		private TextView friend_name,evaluate,praise,praise_list,dzbianhua,videourl;
		private	TextView friend_time;
		private TextView friend_venue;
		private TextView content;
		private LinearLayout dianzan,addfriend,pinglun,haoyou,del,chat,fenxiang,praise_margin;
		private MyGridView item_photo;
		private MyGridView fitLabel;
		private MyGridView fphoto;
		private ImageView coach_photo;
	}

}// MyDynamic end
