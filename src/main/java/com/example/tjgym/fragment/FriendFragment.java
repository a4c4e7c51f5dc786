/*
 * Shows a paged feed of posts from a remote endpoint in a pull-to-refresh list, and lets the
 * signed-in user chat with, comment on, like and open the profile of each poster. onCreateView
 * reads the current user from the local store and creates a Volley queue. initview then starts a
 * background load whose result reaches the handlist Handler as message 1, while refresh, load-more
 * and liking re-run inData and report back through messages 2, 3 and 4. All rows live in
 * listItems2, a list of string-keyed maps filled by inData's response listener and read by
 * MyAdapter, and PageNo holds the last requested page. Network calls only enqueue a request and
 * their listeners run later on the main thread, so each handler message is sent after a fixed
 * sleep whether or not the response has arrived.
 */
package com.example.tjgym.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.ChatActivity;
import com.example.tjgym.Comment;
import com.example.tjgym.FriendCenter;
import com.example.tjgym.MainActivity;
import com.example.tjgym.R;
import com.example.tjgym.ZanAddfriend;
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

public class FriendFragment extends Fragment implements XListView.IXListViewListener  {
	private View view;
	private TextView nodata;

	/**
	 * Shared row store, one map per post, using the keys written in inData. It becomes null only
	 * when page 1 comes back empty, and case 1 of handlist reads that null as "no data".
	 */
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
	private MyAdapter mAdapter;
	private XListView mListView;
	private RequestQueue mRequestQueue;
	private String UserID, UserPhone;

	private Handler mHandler;
	private final String TAG = "XListViewActivity";
	/**
	 * Only written and read inside inData's response loop, as the map being built for the current
	 * post.
	 */
	private Map<String, Object> list;
	private Handler handlist = null;
	private ProgressDialog dialog = null;
	/**
	 * One-based page index sent to the server. onLoadMore raises it before requesting, and an
	 * empty or failed page above 1 lowers it back, so a failed request for page 3 leaves it at 2.
	 */
	private int PageNo = 1;
	/**
	 * Filled by getUserInfo with the signed-in user's IMSDKUserId. It stays null until that
	 * response arrives, or for good if the request fails, and the self-like check is skipped while
	 * it is null.
	 */
	private Map<String, String> UserInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the signed-in user, creates the request queue and starts the first load through
		// initview.
		view = inflater.inflate(R.layout.fragment_find, container, false);
		UserService service1 = new UserDao(getActivity());
		String State = "1";
		String[] state = { State };
		// The local store is queried with state "1". A null UserID is treated by every click
		// handler below as "not signed in".
		Map<String, Object> mapuser = service1.vewUser(state);
		UserID = (String) mapuser.get("UserID");
		UserPhone = (String) mapuser.get("UserPhone");
		// 获取Volley的请求队列
		mRequestQueue = Volley.newRequestQueue(getActivity());
		initview();
		
			return view;
	}
	@SuppressLint("HandlerLeak")
	private void initview() {
		Log.i(TAG, "initview()");
		// 加载数据dialog
		dialog = new ProgressDialog(getActivity());
		// The dialog cannot be cancelled, so the screen stays blocked until handlist receives
		// message 1 and dismisses it.
		dialog.setTitle("提示");
		dialog.setMessage("正在加载,请稍后...");
		dialog.setCancelable(false);
		dialog.show();
		// 加载刷新
		mListView = (XListView) view.findViewById(R.id.list);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		nodata = (TextView) view.findViewById(R.id.nodata);
		// 总体数据逻辑
		new Thread(new MyThread()).start();
		// MyThread, started just above, first reads handlist after a two-second sleep. The Handler
		// is built on the main thread, so messages sent from worker threads are handled here on
		// the UI thread, where views may be touched.
		handlist = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Sent once by MyThread after the first page request. A null listItems2 means page
				// 1 was empty, and tapping the empty view then retries the whole load.
				case 1:
					dialog.dismiss();
					if (listItems2 != null) {
						System.out.println("--listItems2="+String.valueOf(listItems2));
						mListView.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						mAdapter = new MyAdapter(getActivity(), listItems2);
						mListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					} else {
						mListView.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
						nodata.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new Thread(new MyThread()).start();
							}
						});
					}
					break;
				// Sent by onLoadMore when the list exists; it redraws whatever rows inData's
				// listener has appended and stops the indicators.
				case 2:
					mAdapter.notifyDataSetChanged();
					onLoad();
					break;
				// Sent by onLoadMore when listItems2 is null, so only the indicators are stopped.
				case 4:
					onLoad();
					break;
				// Sent by dianzan right after it clears the list. The new adapter wraps the
				// cleared list, and the page-1 response arrives later, appends to that list and
				// notifies this adapter.
				case 3:
					mAdapter = new MyAdapter(getActivity(),
							listItems2);
					mListView.setAdapter(mAdapter);
				default:
					break;
				}
			};
		};
		mHandler = new Handler();
	}
	//请求登录
	public void go_login() {
		// Asks whether to sign in; confirming opens MainActivity and cancelling only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("是否登录");
		   builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent_login = new Intent(getActivity(), MainActivity.class);
				startActivity(intent_login);
		}
			});
		   builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
			});
		 AlertDialog Captchabuilder = builder.create();
			Captchabuilder.show();
	}
	/**
	* 加载朋友圈的内容
	*/
	private void inData() {
		// Requests page PageNo of type 2 posts for UserID and returns at once; Volley delivers the
		// response to the listener on the main thread. Rows are always appended, so callers
		// wanting a fresh list clear listItems2 and reset PageNo first.
		String strUrl = "http://api.fitclub.example/index.php?" + "g=home&m=show&a=show_list" + "&PageNo="
	+ PageNo+"&Type=2"+"&UserId="+UserID;
		System.out.println(strUrl);
		StringRequest stringRequest = new StringRequest(strUrl,
	new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Log.i("TAG", "成功StringRequest");
			try {
				// The response must be a JSON array; anything else lands in the JSONException
				// catch, and so does an object missing one of the keys below, leaving earlier rows
				// of that page already added.
				JSONArray arr = new JSONArray(response);
				if (arr.length() > 0 ) {
					// Recreates the list when an earlier empty first page had set it to null.
					if (listItems2 == null) {
						listItems2 = new ArrayList<Map<String, Object>>();
					}

					list = new HashMap<String, Object>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jsonObject = (JSONObject) arr
								.get(i);
						list = new HashMap<String, Object>();
						list.put("Xiu_D_Id", jsonObject.getString("Xiu_D_Id"));
						list.put("friend_name", jsonObject.getString("Xiu_D_UserName"));
						list.put("friend_time", jsonObject.getString("Xiu_D_SendDate"));
						list.put("cover_user_photo", jsonObject.getString("Xiu_D_UserHeadImg"));
						list.put("friend_venue", jsonObject.getString("Xiu_D_ClubName"));
						list.put("Xiu_D_FitLabel", jsonObject.getString("Xiu_D_FitLabel"));
						list.put("Xiu_D_Content", jsonObject.getString("Xiu_D_Content"));
						list.put("Xiu_D_PicUrl", jsonObject.getString("Xiu_D_PicUrl"));
						list.put("Xiu_D_VideoUrl", jsonObject.getString("Xiu_D_VideoUrl"));
						list.put("Xiu_D_Approving", jsonObject.getString("Xiu_D_Approving"));
						list.put("Xiu_D_Commentary", jsonObject.getString("Xiu_D_Commentary"));
						list.put("Xiu_D_FriendNum", jsonObject.getString("Xiu_D_FriendNum"));
						list.put("Xiu_D_Approving_People", jsonObject.getString("Xiu_D_Approving_People"));
						// Stored as an Integer, unlike most fields, because getView casts this
						// value to Integer.
						list.put("Xiu_D_IsApproving", jsonObject.getInt("Xiu_D_IsApproving"));
						list.put("Xiu_D_IMSDKUserId", jsonObject.getString("Xiu_D_IMSDKUserId"));
						list.put("Xiu_D_IsFriend", jsonObject.getString("Xiu_D_IsFriend"));
						// Replaces the string stored on the line above, so the map keeps the
						// integer form of this field.
						list.put("Xiu_D_IsFriend", jsonObject.getInt("Xiu_D_IsFriend"));
						list.put("Xiu_D_Coach", jsonObject.getString("Xiu_D_Coach"));
						listItems2.add(list);
					}
					// mAdapter is still null during the first load; it is created later in case 1
					// of handlist.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}else if (PageNo > 1) {
					PageNo--;
				}else{
					// An empty first page marks the feed as empty for handlist case 1.
					listItems2 = null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", "失败StringRequest");
			// Rolls back the increment made by onLoadMore so the failed page is asked for again
			// next time.
			if (PageNo > 1) {
				PageNo--;
			}
			Toast.makeText(getActivity(), "网络异常",
					2).show();
		}
	});
		mRequestQueue.add(stringRequest);
	}
	/**
	 * 停止刷新并且设置时间
	 */
	private void onLoad() {
		// Ends both the pull-down and the pull-up indicator and sets the last-refresh label; every
		// refresh and load-more path ends here.
		Log.i(TAG, "onLoad()");
		// 停止刷新
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// 设置最后刷新时间
		mListView.setRefreshTime("刚刚");
	}

	// 下拉刷新
	public void onRefresh() {
		// XListView pull-down callback. The work runs one second later on mHandler, on the main
		// thread: the list is emptied in place or recreated, PageNo returns to 1, page 1 is
		// requested, and a fresh adapter wraps the same list so the response's notify redraws it.
		Log.i(TAG, "刷新最新");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listItems2 != null) {
					listItems2.clear();
				} else {
					listItems2 = new ArrayList<Map<String, Object>>();
				}
				PageNo = 1;
				inData();
				mAdapter = new MyAdapter(
						getActivity(), listItems2);
				mListView.setAdapter(mAdapter);
				// The indicator stops before the page-1 response arrives; the rows appear when the
				// listener notifies the adapter.
				onLoad();
			}
		}, 1000);
	}

	// 上拉加载
	public void onLoadMore() {
		// Runs on a worker thread: bumps PageNo, enqueues the next page, sleeps two seconds, then
		// posts message 2 or 4 depending on whether listItems2 is null at that moment.
		Log.i(TAG, "加载更多");
		new Thread() {
			public void run() {
				try {
					PageNo = PageNo + 1;
					inData();
					Message msg = new Message();
					if (listItems2 != null) {
						msg.what = 2;
						// 上拉后执行
						Thread.sleep(2000);
						handlist.sendMessage(msg);
					} else { // 如果list为空，则加载刷新失败
						msg.what = 4;
						// 上拉后执行
						Thread.sleep(2000);
						handlist.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	/**
	 * Binds each post map to an item_find row. The list is held by reference, so rows appended by
	 * inData show after notifyDataSetChanged without a new adapter.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private List<Map<String, Object>> listItems;
		private Context mContext;

		public MyAdapter(Context context, List<Map<String, Object>> data) {
			
			mContext = context;
			listItems = data;
			listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// A null list gives an empty count instead of an exception.
			return (listItems == null) ? 0 : listItems.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled through ViewHolder, so each branch below sets visibility and listeners
		 * on both paths; otherwise a reused row would keep the state of the post it showed before.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(
						R.layout.item_find, null);
				holder.cover_user_photo = (CircularImage) convertView
						.findViewById(R.id.cover_user_photo);
				holder.friend_name = (TextView) convertView
						.findViewById(R.id.friend_name);
				holder.friend_time = (TextView) convertView
						.findViewById(R.id.friend_time);// 发表时间
				// 视频
				holder.videourl = (TextView) convertView.findViewById(R.id.videourl);
				holder.haoyou = (LinearLayout) convertView
						.findViewById(R.id.haoyou);
				// 内容图片
				holder.item_photo = (MyGridView) convertView
						.findViewById(R.id.pic_view);
				// 点赞好友头像
				holder.addfriend = (LinearLayout) convertView
						.findViewById(R.id.addfriend);// 好友头像
				holder.fphoto = (MyGridView) convertView
						.findViewById(R.id.fphoto);// 点赞好友头像
				// 点赞评论图标
				holder.praise_list = (TextView) convertView
						.findViewById(R.id.praise_list);
				// 评论
				holder.pinglun = (LinearLayout) convertView
						.findViewById(R.id.pinglun);
				// 评论字符串
				holder.evaluate = (TextView) convertView
						.findViewById(R.id.evaluate);
				// 场馆名称
				holder.friend_venue = (TextView) convertView
						.findViewById(R.id.friend_venue);
				// 标签
				holder.fitLabel = (MyGridView) convertView
						.findViewById(R.id.fitLabel);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);// 内容
				// 点赞
				holder.dianzan = (LinearLayout) convertView
						.findViewById(R.id.dianzan);
				holder.praise = (TextView) convertView
						.findViewById(R.id.praise);// 点赞数
				// 点赞小图标
				holder.dzbianhua = (TextView) convertView
						.findViewById(R.id.dzbianhua);
				// 分享
				holder.fenxiang = (LinearLayout) convertView
						.findViewById(R.id.fenxiang);

				holder.chat = (LinearLayout) convertView
						.findViewById(R.id.chat);
				holder.praise_margin = (LinearLayout) convertView
						.findViewById(R.id.praise_margin);
				holder.coach_photo = (ImageView) convertView.findViewById(R.id.coach_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//分享
			holder.fenxiang.setVisibility(View.GONE);
			// 享友
			holder.haoyou.setVisibility(View.GONE);
			// The share and friend blocks are always hidden and chat is always shown.
			holder.chat.setVisibility(View.VISIBLE);
			String str_coach_photo = (String) listItems.get(position).get("Xiu_D_Coach");
			// The coach badge is shown only when the field is the string "1".
			if(str_coach_photo.equals("1")){
				holder.coach_photo.setVisibility(View.VISIBLE);
			}else{
				holder.coach_photo.setVisibility(View.GONE);
			}
			final String UserImsdkId = (String) listItems.get(position).get("Xiu_D_IMSDKUserId");
			holder.chat.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With no signed-in user the login prompt is shown instead of opening the
					// chat.
					if(UserID == null){
					    go_login();
					}else{
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("CustomUserID", UserImsdkId);
						intent.putExtra("UserHeadImg", (String)listItems2.get(position)
								.get("cover_user_photo"));
						intent.putExtra("UserName", (String)listItems2.get(position)
								.get("friend_name"));
						mContext.startActivity(intent);
					}
				}
			});
			
			// The timestamp query makes the avatar URL differ on every bind, so ImageLoader does
			// not reuse an image cached under an earlier URL.
			String times = "?"
					+ String.valueOf(System.currentTimeMillis());
			ImageLoader.getInstance().displayImage((listItems.get(position).get("cover_user_photo")+times), holder.cover_user_photo);
			holder.friend_name.setText((String)listItems.get(position).get("friend_name"));  
			holder.friend_time.setText((String)listItems.get(position).get("friend_time")); 
			//场馆判空
			String friend_venue;
			 // org.json's getString returns the text "null" for a JSON null, so such a venue is
			 // shown as a single space.
			 if(listItems.get(position).get("friend_venue").equals("null")){
				 friend_venue = " ";
			 }else{
				 friend_venue = (String)listItems.get(position).get("friend_venue");
			 }
			holder.friend_venue.setText(friend_venue);
			//检索内容
			holder.content.setText((String)listItems.get(position).get("Xiu_D_Content"));
			// 允许视频
			String VideoUrl = (String) listItems.get(position).get("Xiu_D_VideoUrl");
			// An empty URL hides the link; otherwise a tap asks the system to play the URL as
			// video/mp4.
			if (VideoUrl.equals("") || VideoUrl == null) {
				holder.videourl.setVisibility(View.GONE);
			} else {
				holder.videourl.setVisibility(View.VISIBLE);// 跳转链接
				final Uri uri = Uri.parse((String)listItems.get(position).get("Xiu_D_VideoUrl"));
				holder.videourl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Log.v("URI:::::::::", uri.toString());
						intent.setDataAndType(uri, "video/mp4");
						startActivity(intent);
					}
				});
			}
			//评论
			holder.pinglun.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(UserID != null){
					Intent intent_friend = new Intent(getActivity(),
							Comment.class);
					// The whole row map is passed; it is a HashMap, which is Serializable.
					intent_friend.putExtra("show", (Serializable) listItems.get(position));
					startActivity(intent_friend);
				} else{
					   go_login();
				}
				}
			});
			holder.evaluate.setText(
					(String)listItems.get(position).get("Xiu_D_Commentary"));


			// 点赞状态
			if (((Integer)listItems.get(position).get("Xiu_D_IsApproving")) == 0) {
				// Reached when the flag is 0: the unliked icon is shown and a click sends a like,
				// unless the poster's IMSDK id equals the user's own.
				holder.dzbianhua.setBackgroundResource(R.drawable.u105);
				holder.praise.setText((String)listItems.get(position).get("Xiu_D_Approving"));
				final String id = (String)listItems.get(position).get("Xiu_D_Id");
				holder.dianzan.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if(UserInfo != null && UserImsdkId.equals(UserInfo.get("IMSDKUserId"))){
							Toast.makeText(getActivity(), "不能给自己点赞哟!", Toast.LENGTH_SHORT).show();
					    }else{
							if(UserID != null){
					    dianzan(UserID,id);
						}else{
							go_login();
						}
					
				}
			}
				});
			} else {
				// Cleared so a recycled row of an unliked post does not keep its click handler.
				holder.dianzan.setOnClickListener(null);
				holder.dzbianhua.setBackgroundResource(R.drawable.dianzan);
				holder.praise.setText((String)listItems.get(position).get("Xiu_D_Approving"));
			}
			String StrAppPeo = (String)listItems.get(position).get("Xiu_D_Approving_People");
			JSONArray StrPeoJson;
			try {
				// The likers field is a JSON array. Padding is 120 pixels per liker, capped at
				// four: 2 likers give 240, 7 likers give 480. A parse error leaves the row's
				// previous visibility and padding.
				StrPeoJson = new JSONArray(StrAppPeo);
				if(StrPeoJson.length() != 0){
					int left;
					if(StrPeoJson.length() > 4){
						left = (120*4);
					}else{
						left = (120*StrPeoJson.length());
					}
					holder.praise_margin.setPadding(left, 0, 0, 0);
					holder.addfriend.setVisibility(View.VISIBLE);
					FphotoAdapter fPhoto = new FphotoAdapter(mContext,StrAppPeo);
					holder.fphoto.setAdapter(fPhoto);
					// 点赞图标加载
					holder.praise_list.setText(
							(String)listItems.get(position).get("Xiu_D_Approving"));
					}else{
						holder.addfriend.setVisibility(View.GONE);
					}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// 点赞好友添加
				holder.addfriend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent UserFriends = new Intent(
								getActivity(),
								ZanAddfriend.class);
						String Xiu_id =  (String)listItems.get(position).get("Xiu_D_Id");
						UserFriends.putExtra("Xiu_id", Xiu_id);
						startActivity(UserFriends);
						}
					});
			// 标签加载
			String fitLabelJson = (String)listItems.get(position).get("Xiu_D_FitLabel");
			try {
				JSONArray StrPeoJson2 = new JSONArray(fitLabelJson);
				if(StrPeoJson2.length() != 0){
					holder.fitLabel.setVisibility(View.VISIBLE);
				FitLabelAdapter fit = new FitLabelAdapter(mContext,fitLabelJson);
				holder.fitLabel.setAdapter(fit);
				}else{
					holder.fitLabel.setVisibility(View.GONE);
				}
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
			// 图片加载
			final String pstr = (String)listItems.get(position).get("Xiu_D_PicUrl");
			try {
				JSONArray StrPeoJson3 = new JSONArray(pstr);
				if(StrPeoJson3.length() != 0){
					holder.item_photo.setVisibility(View.VISIBLE);
					PhotoAdapter mygridview = new PhotoAdapter(mContext, pstr);
					holder.item_photo.setAdapter(mygridview);
					// The position here is the picture's index within the grid, shadowing the row
					// position, and becomes the starting page of the pager.
					holder.item_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							System.out.println(position);
							imageBiger(position, pstr);
						}
					});
				}else{
					holder.item_photo.setVisibility(View.GONE);
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			holder.cover_user_photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(
							getActivity(),
							FriendCenter.class);
					String UserImsdkId = (String)listItems.get(position).get("Xiu_D_IMSDKUserId");
					intent.putExtra("IMSDKUserId", UserImsdkId);
					startActivity(intent);
					
				}
			});
	return convertView;
	}
		/**
		 * Opens the pager with the full JSON list of picture URLs and the index of the tapped one.
		 */
		private void imageBiger(int position, String imageUrls) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", imageUrls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_value", "0");
		startActivity(intent);
	}
	
		// 关注
		public void addfriend(final String UserId, final String UserImsdkId) {
			// Enqueues a Type=0 nexus request for the two ids from a new thread; the response is
			// only logged.
			new Thread() {
				public void run() {
					String strUrl = "http://api.fitclub.example/index.php?" + "g=home&m=user&a=nexus"
							+ "&Type=0" + "&UserId=" + UserId+"&UserImsdkId="+UserImsdkId;
					System.out.println(strUrl);
					StringRequest stringRequest = new StringRequest(strUrl,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {

									Log.e("ActivitySuccess", "" + response);

								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Log.e("TAG", "失败StringRequest");
								}
							});
					mRequestQueue.add(stringRequest);
				}

			}.start();

		}
		// 点赞请求
		public void dianzan(final String UserId, final String id) {
			// Sends a like for post id from a worker thread; Volley still runs the listener on the
			// main thread.
			new Thread() {
				public void run() {
					String strUrl = "http://api.fitclub.example/index.php?" + "g=home&m=show&a=praise"
							+ "&UserId="+ UserId + "&Id="+id;
					System.out.println(strUrl);
					StringRequest stringRequest = new StringRequest(strUrl,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Log.i("TAG",response);
									try {
									JSONArray arr = new JSONArray(response);
									for(int i = 0; i <arr.length(); i++){
									JSONObject job = (JSONObject) arr.get(i);
									String errorcode = job.getString("Result");
									// When any element reports Result "6000", the feed is reloaded
									// from page 1 and message 3 rebuilds the adapter over the
									// cleared list; any other code changes nothing.
									if(errorcode.equals("6000")){
									listItems2.clear();
									PageNo = 1;
									inData();
									Message msg = new Message();
									msg.what = 3;
									handlist.sendMessage(msg);
									}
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
			}.start();
		}
	}
	/**
	 * Initial load, used by initview and by the retry tap on the empty view. Both requests are
	 * only enqueued; message 1 follows after two seconds whether or not they have answered, and
	 * rows that arrive later show once inData's listener notifies the adapter.
	 */
	private class MyThread implements Runnable {
		public void run() {
			inData();
			getUserInfo();
			Log.e(TAG, "4");
			Message msg = new Message();
			msg.what = 1;
			try {
				Thread.sleep(2000);
				handlist.sendMessage(msg);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	* 获取用户个人信息
	*/
	private void getUserInfo(){
		
		// Looks the user up by phone number and keeps only the IMSDKUserId of the first array
		// element, used by the self-like check; failures are ignored, leaving UserInfo null.
		String url = "http://api.fitclub.example/index.php?" + "g=home&m=user&a=user" + "&UserNum=" + UserPhone
		+ "&Type=0";
		StringRequest request = new StringRequest(url,
		new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
		try {
		JSONArray array = new JSONArray(response);
		JSONObject job = (JSONObject) array.get(0);
		UserInfo = new HashMap<String, String>();
		UserInfo.put("IMSDKUserId", job.getString("IMSDKUserId"));
		} catch (JSONException e) {
		e.printStackTrace();
		}
		}
		}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		}

		});
		mRequestQueue.add(request);
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public final class ViewHolder {
		private CircularImage cover_user_photo;
		private TextView friend_name, content, friend_time, praise, praise_list,
				dzbianhua, friend_venue, evaluate, videourl;
		private ImageView coach_photo;
		private LinearLayout dianzan, haoyou, fenxiang, pinglun, chat,addfriend,praise_margin;
		private MyGridView fphoto, item_photo, fitLabel;
		
	}
	
}
