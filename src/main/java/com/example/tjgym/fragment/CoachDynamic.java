/*
 * Shows a paged feed of one coach's posts in a pull-to-refresh list, and lets the viewer like a
 * post, comment on it, open its media and, on their own page, delete it. The local user id comes
 * from the local database and the coach id from shared preferences. inData fetches one page with
 * Volley, turns each JSON object into a map appended to listItems2, and signals handlist with 1
 * for the first page or 2 for later pages. Handler case 1 binds a new MyAdapter over listItems2,
 * and case 2 refreshes that adapter and stops the list's spinners. PageNo is shared state: refresh
 * and a successful like or delete clear the list and set it to 1, load-more increments it, and a
 * failed later page steps it back.
 */
package com.example.tjgym.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.Comment;
import com.example.tjgym.FriendCenter;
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

/**
 * Implements the XListView listener, so pulling down calls onRefresh and pulling up calls
 * onLoadMore; both end in inData.
 */
public class CoachDynamic extends Fragment implements XListView.IXListViewListener{ 
	private static int refreshCnt = 0;
	private ArrayList<String> items = new ArrayList<String>(); 
	private XListView mydynamic;  
	private Handler mHandler;	
	/**
	 * Feed rows, one map per post keyed as in inData. The adapter holds this same list object, so
	 * clear() also empties the rows on screen. It is set to null when the first page comes back
	 * empty, which handler case 1 treats as "no posts".
	 */
	private List<Map<String,Object>> listItems2 = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> listItems_grid = new ArrayList<Map<String,Object>>();
	
	private Map<String, Object> list;
	private Map<String, Object> list_photo;
	private String friend_name = "诶嘿嘿";
	private String friend_time = "5分钟前";
	private String IMSDKUserId;
	private String UserUrl;
	private String UserName = "";
	private int cover_user_photo = R.drawable.face;
	private int photo[] = new int[]{R.drawable.face, R.drawable.u98};
	private int start = 0;
	private final String TAG = "XListViewActivity";
	private MyAdapter myadapter;
	/**
	 * Id of the local user from the database; compared with PersonId to decide whether delete
	 * buttons show.
	 */
	private String UserID;
	/**
	 * Id of the coach whose posts are listed, read from the "coach_id" preference, with the
	 * literal default used when it is absent.
	 */
	private String PersonId;
	/**
	 * Receives what 1 (first page loaded) or 2 (later page loaded) from inData's callbacks.
	 */
	private Handler handlist = null;
	private ProgressDialog dialog = null;
	/**
	 * 1-based page number that inData requests next.
	 */
	private int PageNo =1;
	private TextView nodata;
	private View view;
	private ImageView go_back;
	/**
	 * One Volley queue per fragment instance, created in onCreateView and shared by every request,
	 * including the adapter's.
	 */
	private RequestQueue mRequestQueue;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_dynamic,container,false);
		// Looks up the stored user record with the literal argument "1"; the returned map supplies
		// UserID and IMSDKUserId.
		UserService service1 = new UserDao(getActivity());
		String lg = "1";
		String[] usname = { lg };
		Map<String, Object> map = service1.vewUser(usname);
		UserID = (String) map.get("UserID");
		IMSDKUserId = (String) map.get("IMSDKUserId");
		SharedPreferences shared = getActivity().getSharedPreferences("coach_id",android.content.Context.MODE_PRIVATE);
		PersonId = shared.getString("coach_id", "77");
		// The guard keeps an existing queue if onCreateView runs again on the same fragment
		// instance.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		// initView must run after UserID and PersonId are set, because it starts the first load
		// and both go into that URL.
		initView();
		return view;
	}
	private  void inData( ){
		// page captures the page number at request time. PageNo can change before the reply
		// arrives, so the callbacks pick message 1 or 2 from this copy. Example: the first load
		// has page=1 and builds the adapter; a load-more has page=2 and only notifies it.
		final int page = PageNo;
		String strUrl = "http://fitness-app.example/index.php?g=home&m=show&a=show_list&PageNo=" + PageNo +"&Type=3&PersonId="+PersonId+"&UserId="+ UserID;
		
		System.out.println("---inData@strUrl@"+strUrl);
		StringRequest stringRequest = new StringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", "成功StringRequest");
						try {
							// The response is parsed as a JSON array of post objects. A malformed
							// body lands in the catch, leaves listItems2 as it was, and the
							// handler is still signalled below.
							JSONArray arr = new JSONArray(response);
							System.out.println("---inData@arr@"+arr);
							if(arr.length()>0){
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonObject = (JSONObject) arr.get(i);
									// Each post gets a new HashMap. Because every row is a
									// HashMap, getView can later pass a row as a Serializable
									// extra.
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
									// Xiu_D_IsApproving is stored as an Integer, which getView
									// casts and compares with 0. The nested arrays for labels,
									// pictures and likers are kept as JSON text for the grid
									// adapters to parse.
									list.put("Xiu_D_IsApproving", jsonObject.getInt("Xiu_D_IsApproving"));
									list.put("Xiu_D_IMSDKUserId", jsonObject.getString("Xiu_D_IMSDKUserId"));
									list.put("Xiu_D_IsFriend", jsonObject.getString("Xiu_D_IsFriend"));
									// This second put replaces the string from the line above, so
									// the map ends up holding Xiu_D_IsFriend as an Integer.
									list.put("Xiu_D_IsFriend", jsonObject.getInt("Xiu_D_IsFriend"));
									list.put("Xiu_D_Coach", jsonObject.getString("Xiu_D_Coach"));
									System.out.println("---list@"+i+"="+list);
									listItems2.add(list);
								}
							}else{
								// An empty array nulls the field, so for page 1 handler case 1
								// shows the "no posts" dialog instead of binding an adapter. An
								// adapter that is already bound keeps its own reference to the old
								// list.
								listItems2 = null;
							}
					
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// dispatchMessage calls handleMessage synchronously. Volley delivers
						// responses on the main thread, so the handler's view updates run there.
						handlist.dispatchMessage(handlist.obtainMessage(page == 1 ? 1 : 2));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", "失败StringRequest");
						// Stepping back after a failed later page makes the next pull-up ask for
						// the same page again. Example: page 3 fails, PageNo becomes 2, and the
						// next load-more makes it 3 again. Page 1 stays at 1.
						if (PageNo > 1) {
							PageNo--;
						}
						handlist.dispatchMessage(handlist.obtainMessage(page == 1 ? 1 : 2));
					}
				});
		mRequestQueue.add(stringRequest);
	}
	private void initView(){
		mydynamic = (XListView) view.findViewById(R.id.mydynamic);
		// Enables the pull-up footer; this fragment's onRefresh and onLoadMore are the listener
		// callbacks.
		mydynamic.setPullLoadEnable(true);
		mydynamic.setXListViewListener(this);
		// mHandler is created on the main thread, so the runnables that onRefresh and dianzan post
		// to it run there and may touch views.
		mHandler = new Handler();
		// The first load starts before handlist is assigned. This works because Volley delivers
		// the reply through the main thread, which is still busy finishing view creation, so
		// handlist is set by the time the callback runs.
		new Thread(new MyThread()).start();
		handlist = new Handler() {
			public void handleMessage(android.os.Message msg){
				super.handleMessage(msg);
				switch (msg.what) {
				// First page: a new adapter is built over listItems2 every time this case runs.
				case 1:
					if(listItems2!=null){
						myadapter = new MyAdapter(getActivity(),listItems2);
						mydynamic.setAdapter(myadapter);
						myadapter.notifyDataSetChanged();
					}else{
						Tishi("暂无动态");
					}
					
					break;
				// Later page: rows were appended in place to the list the adapter already holds,
				// so notifying is enough, and onLoad ends the footer spinner.
				case 2:
					if (myadapter != null) {
						myadapter.notifyDataSetChanged();
					}
					onLoad();
					break;
				}
			};
		};
	};
	/**
	 * Shows a message dialog with one button; the empty click listener is enough because
	 * AlertDialog dismisses itself when a button is pressed.
	 */
	public void Tishi(String Tishi_str) {
		AlertDialog.Builder Captchabuilder = new AlertDialog.Builder(getActivity());
		Captchabuilder.setMessage(Tishi_str);
		Captchabuilder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog = Captchabuilder.create();
		alertDialog.show();

	}

	/**
	 * Ends both the pull-down and pull-up indicators and sets the header's last-refresh label to
	 * "just now".
	 */
	private void onLoad() {
		Log.i(TAG, "onLoad()");
		mydynamic.stopRefresh();
		mydynamic.stopLoadMore();
		mydynamic.setRefreshTime("刚刚");

	}

	@Override
	public void onRefresh() {
		// The reload waits 2000 ms on the main thread before it starts.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
					// The list is cleared in place when it exists, so any adapter still holding it
					// shows no stale rows. It is recreated when an earlier empty page set it to
					// null.
					if (listItems2 != null) {
						listItems2.clear();
					} else {
						listItems2= new ArrayList<Map<String, Object>>();
					}
					PageNo = 1;
					// inData only enqueues the request. The adapter bound next shows the empty
					// list until the reply arrives, and then case 1 binds another adapter over the
					// filled list.
					inData();
					myadapter = new MyAdapter(getActivity(),listItems2);
					mydynamic.setAdapter(myadapter);
					// onLoad ends the pull-down indicator now, not when the data arrives.
					onLoad();
			}

		}, 2000);

	}

	@Override
	public void onLoadMore() {
		Log.i(TAG, "加载更多");
		// The thread only increments PageNo and enqueues the request. The network call runs on
		// Volley's threads, and since the page is above 1 the reply comes back as message 2.
		new Thread() {
			public void run() {
				PageNo++;
				inData();
			}
		}.start();
	}

	/**
	 * Runnable that initView uses once to start the first load; inData only enqueues a request, so
	 * the effect is the same as calling it directly.
	 */
	private class MyThread implements Runnable {
		@Override
		public void run() {
					inData();
					Log.e("XListViewActivity", "4");

		}

	}
	/**
	 * Binds post maps to item_find rows and sends the per-post like and delete requests. It keeps
	 * the list object it was given, not a copy, so clearing or appending to listItems2 changes
	 * what it shows after notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> listItems;
		private LayoutInflater listContainer; // 视图容器
		private String IsApproving;

		public MyAdapter(Context context,
				List<Map<String, Object>> listItem_list) {
			mContext = context;
			listItems = listItem_list;
			listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 创建视图容器并设置上下文
		}

		public int getCount() {
			// A null list counts as zero rows.
			return listItems == null ? 0 : listItems.size();
		}

		/**
		 * getItem and getItemId return fixed values; getView reads rows from listItems by position
		 * instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * convertView is reused through ViewHolder, so each branch below must set visibility and
		 * listeners in both cases, or a recycled row keeps the previous post's state.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			// convertview为空的时候初始化convertview。
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_find, null);

				holder.cover_user_photo = (CircularImage) convertView.findViewById(R.id.cover_user_photo); // 动态头像
				holder.friend_name = (TextView) convertView.findViewById(R.id.friend_name); // 动态用户名
				holder.friend_time = (TextView) convertView.findViewById(R.id.friend_time); // 时间
				holder.videourl = (TextView) convertView.findViewById(R.id.videourl); // 视频
				holder.haoyou = (LinearLayout) convertView.findViewById(R.id.haoyou); // 添加好友按钮
				holder.item_photo = (MyGridView) convertView.findViewById(R.id.pic_view); // 照片
				holder.addfriend = (LinearLayout) convertView.findViewById(R.id.addfriend); // 添加到好友布局按钮
				holder.fphoto = (MyGridView) convertView.findViewById(R.id.fphoto); // 好友头像
				holder.praise_list = (TextView) convertView.findViewById(R.id.praise_list); // 赞
				 holder.pinglun = (LinearLayout) convertView.findViewById(R.id.pinglun);// 评论
				holder.evaluate = (TextView) convertView.findViewById(R.id.evaluate); // 评价内容
				holder.friend_venue = (TextView) convertView.findViewById(R.id.friend_venue); // 场馆名称
				holder.fitLabel = (MyGridView) convertView.findViewById(R.id.fitLabel); // 标签
				holder.content = (TextView) convertView.findViewById(R.id.content); // 动态内容
				holder.dianzan = (LinearLayout) convertView.findViewById(R.id.dianzan); // 点赞
				holder.praise = (TextView) convertView.findViewById(R.id.praise); // 赞数量
				holder.dzbianhua = (TextView) convertView.findViewById(R.id.dzbianhua); // 赞变化
				holder.fenxiang = (LinearLayout) convertView.findViewById(R.id.fenxiang); // 分享
				holder.chat = (LinearLayout) convertView.findViewById(R.id.chat); // 聊聊
				holder.del = (LinearLayout) convertView.findViewById(R.id.del); // 删除动态
				holder.praise_margin = (LinearLayout) convertView.findViewById(R.id.praise_margin); // 赞的马增
				holder.coach_photo = (ImageView) convertView.findViewById(R.id.coach_photo); // 标识
				// The badge is hidden once, when the row is inflated, and nothing in this adapter
				// shows it again.
				holder.coach_photo.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Share, add-friend and chat controls are hidden on every bind.
			holder.fenxiang.setVisibility(View.GONE);
			holder.haoyou.setVisibility(View.GONE);
			holder.chat.setVisibility(View.GONE);
			// Delete appears only when the viewer's id equals PersonId, that is, when the user is
			// looking at their own posts.
			if(UserID.equals(PersonId)){
				holder.del.setVisibility(View.VISIBLE);
			}else{
				holder.del.setVisibility(View.GONE);
			}
			final String ID = (String) listItems.get(position).get("Xiu_D_Id");
			holder.del.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					del_xiu(ID);
				}
			});
			// android 缓存处理
			String times = "?"
					+ String.valueOf(System.currentTimeMillis());
			// The current time in milliseconds is appended as a query string, so each bind asks
			// for a different URL and the image loader does not reuse an image cached under an
			// earlier one.
			ImageLoader.getInstance().displayImage(
					(String) listItems.get(position).get("cover_user_photo")
					+ times, holder.cover_user_photo); // 图片地址
			holder.friend_name.setText((String) listItems.get(position)
					.get("friend_name")); // 用户姓名
			holder.friend_time.setText((String) listItems.get(position)
					.get("friend_time")); // 发送时间

			String friend_venue;
			// org.json's getString turns a JSON null into the text "null", and that text is shown
			// as a blank venue.
			if (listItems.get(position).get("friend_venue").equals("null")) {
				friend_venue = " ";
			} else {
				friend_venue = (String) listItems.get(position).get(
						"friend_venue");
			}
			holder.friend_venue.setText(friend_venue); // 场馆名字
			holder.content.setText((String) listItems.get(position).get(
					"Xiu_D_Content")); // 动态内容
			String VideoUrl = (String) listItems.get(position).get(
					"Xiu_D_VideoUrl"); // 视频链接地址
			// An empty URL hides the video link. Otherwise a tap sends an ACTION_VIEW intent typed
			// video/mp4 so an external player can open it.
			if (VideoUrl.equals("") || VideoUrl==null) {
				holder.videourl.setVisibility(View.GONE);
			} else {
				holder.videourl.setVisibility(View.VISIBLE);
				final Uri uri = Uri.parse((String) listItems.get(position)
						.get("Xiu_D_VideoUrl"));
				holder.videourl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Log.v("URI:::::::::", uri.toString());
						intent.setDataAndType(uri, "video/mp4");
						startActivity(intent);
					}
				});

			}

			// The whole row map goes to Comment as a Serializable extra; this works because inData
			// builds every row as a HashMap.
			holder.pinglun.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent_friend = new Intent(getActivity(),
							Comment.class);
					Map<String, Object> list = (Map<String, Object>) listItems.get(position);
					intent_friend.putExtra("show", (Serializable) list);
					startActivity(intent_friend);
				}
			});
			holder.evaluate.setText((String) listItems.get(position).get(
					"Xiu_D_Commentary")); // 点评
			// 0 means the viewer has not liked the post: the u105 icon shows and the like area
			// becomes clickable. Otherwise the listener is removed, so a recycled row cannot send
			// a like for this post, and the dianzan icon shows.
			if(((Integer) listItems.get(position).get("Xiu_D_IsApproving")) ==0){
				holder.praise.setText((String) listItems.get(position).get(
						"Xiu_D_Approving")); // 赞数量
				holder.dzbianhua.setBackgroundResource(R.drawable.u105);
				 final String id = (String) listItems.get(position).get("Xiu_D_Id");
				holder.dianzan.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dianzan(UserID, id);
						}
					});
			}else{
				holder.dianzan.setOnClickListener(null);
				holder.dzbianhua.setBackgroundResource(R.drawable.dianzan);
				holder.praise.setText((String) listItems.get(position).get(
						"Xiu_D_Approving")); // 赞数量
			}
			
			String StrAppPeo = (String) listItems.get(position).get(
					"Xiu_D_Approving_People");//赞列表
			try {
				JSONArray StrPeoJson = new JSONArray(StrAppPeo);
				if(StrPeoJson.length()!=0){
					// Left padding grows by 120 per liker and is capped at 480. Example: 3 likers
					// give 360, and 4 or 7 likers give 480.
					int left = StrPeoJson.length() > 4 ? 480
                            : StrPeoJson.length() * 120;
					holder.praise_margin.setPadding(left, 0, 0, 0);
					holder.addfriend.setVisibility(View.VISIBLE);
					// The adapter receives the likers' raw JSON text, not the parsed array.
					FphotoAdapter fPhoto = new FphotoAdapter(mContext,StrAppPeo);
					holder.fphoto.setAdapter(fPhoto); // 赞列表头像
					holder.praise_list.setText((String) listItems.get(position).get("Xiu_D_Approving"));
				}else{
					holder.addfriend.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Opens ZanAddfriend with this post's id.
			holder.addfriend.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent UserFriends = new Intent(getActivity(),ZanAddfriend.class);
					String Xiu_id = (String) listItems.get(position).get("Xiu_D_Id");
					UserFriends.putExtra("Xiu_id", Xiu_id);
					startActivity(UserFriends);

				}
			});

			String fitLabelJson = (String) listItems.get(position).get(
					"Xiu_D_FitLabel");//标签
			try {
				// The label grid shows only when the label array is non-empty.
				JSONArray fitLabel = new JSONArray(fitLabelJson);
				if(fitLabel.length()!=0){
					holder.fitLabel.setVisibility(View.VISIBLE);
					FitLabelAdapter fit = new FitLabelAdapter(mContext,fitLabelJson);
					holder.fitLabel.setAdapter(fit); // 标签
				}else{
					holder.fitLabel.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			// pstr is final because the click listener below captures it to pass to the image
			// viewer.
			final String pstr =(String) listItems.get(position).get("Xiu_D_PicUrl");
			try {
				JSONArray pstrjon = new JSONArray(pstr);
				if(pstrjon.length()!=0){
					holder.item_photo.setVisibility(View.VISIBLE);
					PhotoAdapter mygridview = new PhotoAdapter(mContext,pstr);
					holder.item_photo.setAdapter(mygridview); // 图片
					holder.item_photo.setOnItemClickListener(new OnItemClickListener() {
						// This position is the tapped picture's index inside the grid and shadows
						// the row position; imageBiger uses it as the image to show first.
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
										System.out.println(position);
										imageBiger(position, pstr);
						}
					});		
				}else{
					holder.item_photo.setVisibility(View.GONE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Tapping the avatar opens FriendCenter with the poster's IM id.
			holder.cover_user_photo.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),FriendCenter.class);
							intent.putExtra("IMSDKUserId", (String) listItems.get(position).get("Xiu_D_IMSDKUserId"));
							startActivity(intent);
						}
					});

			return convertView;
		}

		private ContentResolver getContentResolver() {
			return null;
		}
		/**
		 * Starts ImagePagerActivity with the raw JSON URL text, the index to show first, and
		 * image_value "0".
		 */
		private void imageBiger(int position, String urls) {
			// 启动图片浏览器
			Intent intent = new Intent(getActivity(),ImagePagerActivity.class);
			intent.putExtra("image_urls",urls);
			intent.putExtra("image_index", position);
			intent.putExtra("image_value", "0");
			startActivity(intent);
		}
		public void addfriend(final String UserId, final String UserImsdkId){
			new Thread(){
				public void run() {
					String strUrl = "http://fitness-app.example/index.php?g=home&m=user&a=nexus" + "&Type=" + 0+ "&UserId="+ UserId +"&UserImsdkId="+UserImsdkId;
					System.out.println(strUrl);
					StringRequest stringRequest = new StringRequest(strUrl,
		                    new Response.Listener<String>() {
		                        @Override
		                        public void onResponse(String response) {
		                        	Log.e("ActivitySuccess", response + "");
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
		/**
		 * Asks for confirmation, and only the positive button sends the remove request. A reply
		 * holding an object whose Result is "1000" calls onRefresh, which reloads page 1 after 2
		 * s.
		 */
		public void del_xiu(final String ID){
			AlertDialog.Builder Captchabuilder = new AlertDialog.Builder(getActivity());
			Captchabuilder.setMessage("确定删除动态？");
			Captchabuilder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The thread only enqueues the request. Volley runs it on its own threads and
					// returns the reply on the main thread, where onRefresh posts to mHandler.
					new Thread(){
						public void run() {
							String strUrl = "http://fitness-app.example/index.php?g=home&m=show&a=remove" + "&MyXiu_id=" + ID;
							System.out.println(strUrl);
							StringRequest stringRequest = new StringRequest(strUrl,new Response.Listener<String>() {
		                        @Override
		                        public void onResponse(String response) {
		                        	Log.e("ActivitySuccess", response + "");
		                        	Log.i("TAG", "成功StringRequest");
									try {
										JSONArray arr;
										arr = new JSONArray(response);
										if (arr.length() > 0) {
											list = new HashMap<String, Object >();
											for (int i = 0; i < arr.length(); i++) {
												JSONObject jsonObject = (JSONObject) arr.get(i);
												list = new HashMap<String, Object >();
												list.put("Result", jsonObject.getString("Result"));
												// Only the code "1000" triggers a reload; any other
												// value leaves the feed as it is.
												if(jsonObject.getString("Result").equals("1000")){
													onRefresh();
													System.out.println("---@1000删除成功");
												}
											}
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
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
			});
			Captchabuilder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog alertDialog = Captchabuilder.create();
			alertDialog.show();
		}
		/**
		 * Sends a like on post id for UserId. A reply holding Result "6000" reloads from page 1
		 * after 500 ms, in the same steps as onRefresh but with a shorter delay, so counts and
		 * like state are read again from the server.
		 */
		public void dianzan(final String UserId,final String id){
			new Thread(){
				public void run() {
			String strUrl = "http://fitness-app.example/index.php?g=home&m=show&a=praise&UserId="+UserId+"&Id="+id;
			System.out.println("---dianzan@strUrl@"+strUrl);
			StringRequest stringRequest = new StringRequest(strUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i("TAG",response);
							try {
								JSONArray arr = new JSONArray(response);
								System.out.println("---dianzan@arr@"+arr);
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonObject = (JSONObject) arr.get(i);
									if(jsonObject.getString("Result").equals("6000")){
										// mHandler belongs to the main thread, so the reload and
										// the adapter swap run there.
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

													myadapter = new MyAdapter(getActivity(),listItems2);
													mydynamic.setAdapter(myadapter);
													onLoad();
											}
										},500);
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
 * Holds the views of one inflated item_find row and is stored as that row's tag. MyAdapter reads
 * its private fields directly because both classes are nested in the fragment.
 */
public final class ViewHolder {
		private TextView videourl;
		private CircularImage cover_user_photo;
		private TextView friend_name;
		private TextView friend_time;
		private TextView evaluate;
		private TextView friend_venue;
		private TextView content;
		private TextView praise;
		private TextView praise_list;
		private TextView dzbianhua;
		private MyGridView item_photo;
		private MyGridView fitLabel;
		private MyGridView fphoto;
		private LinearLayout dianzan;
		private LinearLayout addfriend;
		private LinearLayout pinglun;
		private LinearLayout fenxiang;
		private LinearLayout haoyou;
		private LinearLayout chat;
		private LinearLayout praise_margin;
		private LinearLayout del;
		private ImageView coach_photo;
	}

}
