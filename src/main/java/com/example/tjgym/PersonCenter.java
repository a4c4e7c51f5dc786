/*
 * Shows the signed-in user's profile page: a pull-to-refresh list whose two header views hold a
 * profile summary and shortcut tiles, followed by the user's own posts, loaded page by page.
 * onCreate reads the locally stored user, then initView starts a thread that calls inData, which
 * queues two Volley requests, one for the profile and one for a page of posts. After a fixed
 * sleep, message 1 reaches handler, which fills the header and binds an adapter over listItems2.
 * Refresh, load-more, like and delete all call inData again, using PageNo and listItems2 as shared
 * state. The Volley callbacks then fill list and listItems2 on the main thread, and a title bar
 * fades in as the first header scrolls away.
 */
package com.example.tjgym;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
 * Acts as its own XListView refresh/load listener, scroll listener and click listener, so every
 * tile and the list report back to the methods below.
 */
public class PersonCenter extends Activity implements XListView.IXListViewListener, AbsListView.OnScrollListener,
		View.OnClickListener {
	private LinearLayout mymoney, mydynamics, myfriend;
	private CircularImage photo_sex;
	private FrameLayout mypackage, recharge_record, consumption,messagecenter,activitycenter,myreservation,myexperience;
	private ImageView mydata,coach_photo;
	private TextView lessoncenter;

	/**
	 * Plain main-thread handler used by dianzan to schedule the reload that runs after a like.
	 */
	private Handler mHandler;

	/** 用于添加头部和尾部视图的XListView. */
	private XListView mListView;

	/** ListView数据Adapter */
	private MyAdapter mAdapter;
	private View top1, top2;
	private CircularImage go_back;

	private FrameLayout title;
	/**
	 * Height of the first visible child, measured again on every onScroll call and used as the
	 * denominator for the title's alpha.
	 */
	private int headerHeight;

	/**
	 * handler understands three what codes: 1 fills the header and binds a new adapter, 2
	 * refreshes the rows and stops the loading indicators, and 4 only stops the indicators.
	 */
	private Handler handler,handlist;
	private int start = 0;
	/**
	 * Page number sent with the posts request. It starts at 1, onLoadMore raises it by one, and
	 * refresh or a successful like resets it to 1.
	 */
	private int PageNo = 1;

	/**
	 * Rows shown by the adapter. inData appends one map per post, refresh clears it, and del_xiu
	 * replaces it with a new list.
	 */
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();;

	private TextView UserNickName, UserGoldNum, UserDynamicNum, friendnum, btn_quit;
	private CircularImage UserHeadImg;

	private Map<String, Object> list_photo;
	/**
	 * Profile fields taken from the first element of the profile response. The field stays null
	 * until that response arrives, which is why SetHeader and message 1 check it.
	 */
	private Map<String, Object> list;
	private Map<String, Object> list1;

	private String recordclass;
	private List<Map<String, Object>> listItems_grid = new ArrayList<Map<String, Object>>();
	private int[] photo = { R.drawable.face, R.drawable.u98 };
	/**
	 * Copied from the stored user record in onCreate and concatenated into the request URLs.
	 */
	private String UserID = "", UserNum = "", PersonId = "",IMSDKUserId="";
	private static int refreshCnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center);
		UserService service = new UserDao(this);
		String[] Selection = { "1" };
		// Reads the locally stored user. PersonId and UserID are both taken from the same UserID
		// column, so the posts request sends one value in both parameters.
		Map<String, Object> user = service.vewUser(Selection);
		UserID = (String) user.get("UserID");
		UserNum = (String) user.get("UserPhone");
		PersonId = (String) user.get("UserID");
		IMSDKUserId=(String)user.get("IMSDKUserId");
		// Lets the layout draw behind the translucent status and navigation bars.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initView();

	}

	/**
	 * inclick is called at the end, because it looks up views inside top1 and top2, which must be
	 * inflated first.
	 */
	private void initView() {
		mListView = (XListView) findViewById(R.id.list);
		// inData only queues requests and returns at once. The one-second sleep is a fixed wait
		// for the responses, not a signal that they arrived. The sleep also gives the main thread
		// time to assign handler, which happens after this thread starts.
		new Thread() {
			@Override
			public void run() {
				inData();
				Message msg = new Message();
								msg.what=1;
							
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendMessage(msg);
			
			}
		}.start();
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);


				switch (msg.what) {
				case 1:
					// The profile response may already have called SetHeader. Calling it again
					// here is harmless, because it only sets the same texts and images.
					if (list != null) {
						SetHeader();
					}
					// A new adapter is built over the current listItems2 object. Rows that arrive
					// later appear through the notifyDataSetChanged call in inData.
					mAdapter = new MyAdapter(PersonCenter.this, listItems2);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					break;
				// Sent by onLoadMore once its wait ends, after the next page has had time to be
				// appended.
				case 2:


					mAdapter.notifyDataSetChanged();
					onLoad();
					break;
				case 4:
					onLoad();
					break;
				default:
					break;
				}
			}


		};
		title = (FrameLayout) findViewById(R.id.title);
		// The title background starts fully transparent, and onScroll raises its alpha as the list
		// moves.
		title.getBackground().setAlpha(0);
		LayoutInflater flater = LayoutInflater.from(this);
		top1 = flater.inflate(R.layout.person_center_top1, null);

		top2 = flater.inflate(R.layout.person_center_top2, null);

		// top1 is added as a non-selectable header. top2 is added with the default selectable
		// behaviour. Both sit above the post rows.
		mListView.addHeaderView(top1, null, false);// 参数一 headerView

		mListView.addHeaderView(top2);

		// Enables the pull-up footer. Together with the listener this routes pull-down to
		// onRefresh and pull-up to onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		mListView.setOnScrollListener(this);

		go_back = (CircularImage) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PersonCenter.this.finish();
			}

		});

		mHandler = new Handler();
		inclick();
	}

	/**
	 * 设置头部信息
	 */
	private void SetHeader() {
		// The views are looked up on every call, because SetHeader can run from the profile
		// response and again from message 1.
		UserNickName = (TextView) top1.findViewById(R.id.UserNickName);
		UserGoldNum = (TextView) top1.findViewById(R.id.UserGoldNum);
		UserDynamicNum = (TextView) top1.findViewById(R.id.UserDynamicNum);
		friendnum = (TextView) top1.findViewById(R.id.friendnum);
		btn_quit = (TextView) top1.findViewById(R.id.btn_quit);
		UserHeadImg = (CircularImage) top1.findViewById(R.id.UserHeadImg);
		photo_sex = (CircularImage) top1.findViewById(R.id.photo_sex);
		coach_photo = (ImageView)top1.findViewById(R.id.coach_photo);

		if (list != null) {
			UserNickName.setText((String) list.get("UserNickName"));
			String UserSynopsis = (String) list.get("UserSynopsis");
			// The server sends the literal text "null" for an empty signature, so it is replaced
			// by a placeholder line before display.
			if (UserSynopsis.equals("null")) {
				UserSynopsis = "亲 还没发签名哦 (๑°ㅁ°๑)";
				System.out.println(UserSynopsis);
			} else {
				System.out.println("---" + UserSynopsis);
			}
			btn_quit.setText(UserSynopsis);
			String UserCoach = (String) list.get("UserCoach");
			// A UserCoach value of "1" shows the coach badge. Any other value hides it.
			if(UserCoach.equals("1")){
				coach_photo.setVisibility(View.VISIBLE);
			}else{
				coach_photo.setVisibility(View.GONE);
			}
			// Appending "?" plus the current millis makes the image URL different on every call,
			// so the image loader fetches the avatar again instead of reusing an earlier cached
			// copy.
			String times = "?" + String.valueOf(System.currentTimeMillis());
			ImageLoader.getInstance().displayImage((String) list.get("UserHeadImg")+times, UserHeadImg);

			System.out.println("性别" + list.get("UserSex"));
			// A UserSex value of "0" picks drawable ur20. Every other value picks u481.
			if (list.get("UserSex").equals("0")) {
				photo_sex.setImageResource(R.drawable.ur20);
			} else {
				photo_sex.setImageResource(R.drawable.u481);
			}
			UserGoldNum.setText((String) list.get("UserGoldNum"));
			UserDynamicNum.setText((String) list.get("UserDynamicNum"));
			friendnum.setText((String) list.get("UserFriendNum"));

		} else {
			Toast.makeText(this, "数据异常", 3).show();
		}

	}

	private void inclick() {
		// The first three tiles live in top1 and the next seven in top2, while mydata and
		// lessoncenter come from the activity layout itself. All of them dispatch to onClick.
		mymoney = (LinearLayout) top1.findViewById(R.id.mymoney);
		mydynamics = (LinearLayout) top1.findViewById(R.id.mydynamics);
		myfriend = (LinearLayout) top1.findViewById(R.id.myfriend);

		mypackage = (FrameLayout) top2.findViewById(R.id.mypackage);
		recharge_record = (FrameLayout) top2.findViewById(R.id.recharge_record);
		consumption = (FrameLayout) top2.findViewById(R.id.consumption);
		messagecenter =(FrameLayout) top2.findViewById(R.id.messagecenter);
		activitycenter = (FrameLayout)top2.findViewById(R.id.activitycenter);
		myreservation = (FrameLayout)top2.findViewById(R.id.myreservation);
		myexperience = (FrameLayout)top2.findViewById(R.id.myexperience);

		mydata = (ImageView) findViewById(R.id.mydata);
		lessoncenter = (TextView) findViewById(R.id.lessoncenter);

		mymoney.setOnClickListener(this);
		mydynamics.setOnClickListener(this);
		myfriend.setOnClickListener(this);
		mypackage.setOnClickListener(this);
		recharge_record.setOnClickListener(this);
		consumption.setOnClickListener(this);
		messagecenter.setOnClickListener(this);
		activitycenter.setOnClickListener(this);
		myreservation.setOnClickListener(this);
		myexperience.setOnClickListener(this);
		mydata.setOnClickListener(this);
		lessoncenter.setOnClickListener(this);

	}

	/**
	 * 获取用户信息，动态数据
	 */
	private void inData() {

		// Both requests go on the shared queue and are independent, so their responses can arrive
		// in either order and always after this method has returned.
		RequestQueue mRequestQueue = getRequestQueue();
		String strUrl = "http://fitness-app.example/index.php?g=home&m=user&a=user&UserNum=" + UserNum + "&Type=0";
		StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i("TAG", "成功StringRequest");
				try {
					// Only the first array element is used. Every field is read with getString, so
					// a missing key throws JSONException and skips the SetHeader call.
					JSONArray arr = new JSONArray(response);
					if (arr.length() > 0) {
						JSONObject jsonObject = (JSONObject) arr.get(0);
						list = new HashMap<String, Object>();
						list.put("UserNickName", jsonObject.getString("UserNickName"));
						list.put("UserHeadImg", jsonObject.getString("UserHeadImg"));
						list.put("UserSex", jsonObject.getString("UserSex"));
						list.put("UserAge", jsonObject.getString("UserAge"));
						list.put("UserFitnessProject", jsonObject.getString("UserFitnessProject"));
						list.put("UserSynopsis", jsonObject.getString("UserSynopsis"));
						list.put("IMSDKUserId", jsonObject.getString("IMSDKUserId"));
						list.put("IMSDKPassWord", jsonObject.getString("IMSDKPassWord"));
						list.put("UserPhone", jsonObject.getString("UserPhone"));
						list.put("UserGoldNum", jsonObject.getString("UserGoldNum"));
						list.put("UserClassNum", jsonObject.getString("UserClassNum"));
						list.put("UserDynamicNum", jsonObject.getString("UserDynamicNum"));
						list.put("UserFriendNum", jsonObject.getString("UserFriendNum"));
						list.put("UserCoach", jsonObject.getString("UserCoach"));
						SetHeader();
					} else {
						System.out.println(";dubfouhnsdofbodshbfuahubifhdisu嘛都没有！！");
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
		
		
		
		// 动态列表地址
		String strUrlu = "http://fitness-app.example/index.php?g=home&m=show&a=show_list&PageNo="+ PageNo + "&Type=3&PersonId="+PersonId+"&UserId="+UserID;
		System.out.println(strUrlu);

		StringRequest stringRequest1 = new StringRequest(strUrlu, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i("TAG", "成功StringRequest");
				try {
					JSONArray arr = new JSONArray(response);
					if (arr.length() > 0) {
						list1 = new HashMap<String, Object>();

						// Each element becomes a new map appended to listItems2. Server keys are
						// renamed, for example Xiu_D_UserName becomes friend_name, to match the
						// keys getView reads.
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = (JSONObject) arr.get(i);

							list1 = new HashMap<String, Object>();
							list1.put("Xiu_D_Id", jsonObject.getString("Xiu_D_Id"));
							list1.put("friend_name", jsonObject.getString("Xiu_D_UserName"));
							list1.put("friend_time", jsonObject.getString("Xiu_D_SendDate"));
							list1.put("cover_user_photo", jsonObject.getString("Xiu_D_UserHeadImg"));// 发布人头像
							list1.put("friend_venue", jsonObject.getString("Xiu_D_ClubName"));
							list1.put("Xiu_D_FitLabel", jsonObject.getString("Xiu_D_FitLabel"));
							list1.put("Xiu_D_Content", jsonObject.getString("Xiu_D_Content"));
							list1.put("Xiu_D_PicUrl", jsonObject.getString("Xiu_D_PicUrl"));//发布图片
							list1.put("Xiu_D_VideoUrl", jsonObject.getString("Xiu_D_VideoUrl"));//发布视频
							list1.put("Xiu_D_Approving", jsonObject.getString("Xiu_D_Approving"));
							list1.put("Xiu_D_Commentary", jsonObject.getString("Xiu_D_Commentary"));
							list1.put("Xiu_D_FriendNum", jsonObject.getString("Xiu_D_FriendNum"));
							list1.put("Xiu_D_Approving_People", jsonObject.getString("Xiu_D_Approving_People"));
							// Stored as an Integer, because getView casts this value to Integer
							// when choosing the like state.
							list1.put("Xiu_D_IsApproving", jsonObject.getInt("Xiu_D_IsApproving"));
							list1.put("Xiu_D_IMSDKUserId", jsonObject.getString("Xiu_D_IMSDKUserId"));
							list1.put("Xiu_D_IsFriend", jsonObject.getString("Xiu_D_IsFriend"));
							list1.put("Xiu_D_IsFriend", jsonObject.getInt("Xiu_D_IsFriend"));
							listItems2.add(list1);
						}
						// Before message 1 has built an adapter, the rows only build up in the
						// list and are shown once it is bound.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					} else {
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
			}
		});
		mRequestQueue.add(stringRequest1);

	}

	// *********************************************************向上拉或向下拉
	/**
	 * 当ListView开始刷新的时候被调用.
	 */
	@Override
	public void onRefresh() {
		// The reload runs on the main thread after two seconds. It empties or recreates the list,
		// resets PageNo to 1, queues new requests, and binds a new adapter straight away. The new
		// rows appear when the posts response calls notifyDataSetChanged on that adapter.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(listItems2 != null){
					listItems2.clear();
				}else{
				listItems2 = new ArrayList<Map<String,Object>>();
				}
					PageNo = 1;//为从第一页重新加载
					inData();
				mAdapter = new MyAdapter(PersonCenter.this,listItems2);
				mListView.setAdapter(mAdapter);
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 通知调用加载和刷新调用.
	 */
	private void onLoad() {
		// Called after every refresh or load-more path, so the header and footer indicators stop
		// spinning and the refresh label is reset.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		// PageNo is raised before inData builds the URL, so the next page is requested. After a
		// fixed two-second wait, message 2 is sent, or message 4 if listItems2 is null at that
		// moment.
		new Thread() {
			@SuppressWarnings("static-access")
			public void run() {
				try {
					PageNo += 1;
					inData();
					Message msg = new Message();

					if( listItems2 !=null){
						msg.what = 2;
						Thread.sleep(2000);// 获取数据需要一些时间，因此可以用延时程序代替
						handler.sendMessage(msg);
					}else{
						msg.what = 4;
						Thread.sleep(2000);// 获取数据需要一些时间，因此可以用延时程序代替
						handler.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int arg1) {

	}

	/**
	 * Drives the title fade from the list position. Both the first visible index and the scroll
	 * offset of child 0 are used.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int arg2, int arg3) {
		// 判断第一个可视的条目的Y坐标是否在屏幕中
		if (firstVisibleItem == 1) {
			// While index 1 is the first visible item, its top edge gives how far it has scrolled.
			// For example, a height of 400 and a scroll of 100 give f = 0.25 and an alpha of 63.
			View view1 = view.getChildAt(0);// 第一个可视的条目
			if (view1 != null) {
				int top = -view1.getTop();

				headerHeight = view1.getHeight();

				// 逐渐改变透明度,改变的范围要小于条目高
				if (top <= headerHeight && top >= 0) {
					float f = (float) top / headerHeight;
					title.getBackground().setAlpha((int) (255 * f));
					title.invalidate();

				}

			}
		} else if (firstVisibleItem > 1) {// 第二个可视条目完全显示,就不透明
			title.getBackground().setAlpha(255);
		} else if (firstVisibleItem < 1) {// 完全显示第一个条目时,就透明
			title.getBackground().setAlpha(0);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.messagecenter:
			Intent MessageCenter = new Intent(PersonCenter.this, MessageCenter.class);
			startActivity(MessageCenter);

			break;
		case R.id.mypackage:
			Intent mypackage = new Intent(this, MyPackage.class);
			startActivity(mypackage);
			break;
		// Both record tiles open the same Record screen. They pass the extra "record" as
		// "recharge" or "consumption" to choose which list it shows.
		case R.id.recharge_record:
			Intent record_recharge = new Intent(this, Record.class);
			recordclass = "recharge";
			record_recharge.putExtra("record", recordclass);
			startActivity(record_recharge);

			break;
		case R.id.consumption:
			Intent record_consumption = new Intent(this, Record.class);
			recordclass = "consumption";
			record_consumption.putExtra("record", recordclass);
			startActivity(record_consumption);

			break;
		case R.id.activitycenter:
			Intent activitycenter = new Intent(this, ActivityCenter.class);
			startActivity(activitycenter);

			break;
		case R.id.lessoncenter:
			Intent lessoncenter = new Intent(this, LessonCenter.class);
			startActivity(lessoncenter);

			break;
		case R.id.mydata:
			// Passes the IMSDKUserId read from the stored user in onCreate, not the one in the
			// profile response.
			Intent DetailedInformation = new Intent(this, DetailedInformation.class);
			DetailedInformation.putExtra("IMSDKUserId", IMSDKUserId);
			startActivity(DetailedInformation);
			break;
		case R.id.myfriend:
			Intent MyFriends = new Intent(PersonCenter.this, MyFriends.class);
			startActivity(MyFriends);
			break;
		case R.id.mydynamics:
			Intent MyDynamic = new Intent(PersonCenter.this, MyDynamic.class);
			// Passes PersonId so the dynamics screen knows whose posts to show.
			MyDynamic.putExtra("PersonId", PersonId);
			startActivity(MyDynamic);
			break;
		case R.id.myreservation:
			Intent MyReservation = new Intent(PersonCenter.this, MyReservation.class);
			startActivity(MyReservation);
			break;
		case R.id.myexperience:
			Intent MyTiYan = new Intent(PersonCenter.this, MyTiYan.class);
			startActivity(MyTiYan);
			break;
		default:
			break;
		}
	}

	/**
	 * Binds one post map from listItems to an item_find row. getView reads rows by position
	 * directly, so getItem and getItemId carry no row data.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater listContainer; // 视图容器
		private Context mContext;
		private List<Map<String, Object>> listItems;
		private String IsApproving;

		public MyAdapter(Context context, List<Map<String, Object>> data) {
			mContext = context;
			listItems = data;
			listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return listItems == null ? 0 : listItems.size();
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
			// 自定义视图
			ViewHolder holder = null;
			// The holder pattern: a new row inflates item_find once and caches its child views in
			// the tag. Recycled rows reuse those views, so every branch below must reset
			// visibility and listeners for the current post.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_find, null);
				holder.cover_user_photo = (CircularImage) convertView.findViewById(R.id.cover_user_photo);
				holder.friend_name = (TextView) convertView.findViewById(R.id.friend_name);
				holder.friend_time = (TextView) convertView.findViewById(R.id.friend_time);
				holder.videourl = (TextView) convertView.findViewById(R.id.videourl);
				holder.haoyou = (LinearLayout) convertView.findViewById(R.id.haoyou);
				holder.item_photo = (MyGridView) convertView.findViewById(R.id.pic_view);
				holder.addfriend = (LinearLayout) convertView.findViewById(R.id.addfriend);
				holder.fphoto = (MyGridView) convertView.findViewById(R.id.fphoto);
				holder.praise_list = (TextView) convertView.findViewById(R.id.praise_list);

				holder.pinglun = (LinearLayout) convertView.findViewById(R.id.pinglun);
				holder.evaluate = (TextView) convertView.findViewById(R.id.evaluate);
				holder.friend_venue = (TextView) convertView.findViewById(R.id.friend_venue);
				holder.fitLabel = (MyGridView) convertView.findViewById(R.id.fitLabel);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				
				holder.dianzan = (LinearLayout) convertView.findViewById(R.id.dianzan);
				holder.praise = (TextView) convertView.findViewById(R.id.praise);
				holder.dzbianhua = (TextView) convertView.findViewById(R.id.dzbianhua);
				
				holder.fenxiang = (LinearLayout) convertView.findViewById(R.id.fenxiang);
				holder.chat = (LinearLayout) convertView.findViewById(R.id.chat);
				holder.del = (LinearLayout) convertView.findViewById(R.id.del);
				holder.praise_margin = (LinearLayout) convertView.findViewById(R.id.praise_margin);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 个人中心界面
			holder.fenxiang.setVisibility(View.GONE);
			holder.haoyou.setVisibility(View.GONE);
			holder.chat.setVisibility(View.GONE);
			holder.del.setVisibility(View.VISIBLE);
			// These values are captured as finals so the click listeners made for this row keep
			// this post's id, even after the row view is recycled.
			final String ID = (String) listItems.get(position).get("Xiu_D_Id");
			final String UserImsdkId = (String) listItems.get(position).get("Xiu_D_IMSDKUserId");// 朋友圈发布的用户环信ID
			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					del_xiu(ID);
				}
			});
			//私信
			holder.chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,ChatActivity.class);
					intent.putExtra("CustomUserID", UserImsdkId);
					intent.putExtra("UserHeadImg", (String)(listItems.get(position).get("cover_user_photo")));
					intent.putExtra("UserName", (String)(listItems.get(position).get("friend_name")));
					mContext.startActivity(intent);
				}
			});
			// 朋友圈头像地址
			String times = "?" + String.valueOf(System.currentTimeMillis());
			ImageLoader.getInstance().displayImage((String)(listItems.get(position).get("cover_user_photo"))+times, holder.cover_user_photo);
			// 发布人名字显示
			holder.friend_name.setText((String) listItems.get(position).get("friend_name"));

			// 发布时间
			holder.friend_time.setText((String) listItems.get(position).get("friend_time"));
			// 发布动态时所选择的场馆

			String friend_venue;
			// The server's literal "null" venue is shown as a single space.
			if (listItems.get(position).get("friend_venue").equals("null")) {
				friend_venue = " ";
			} else {
				friend_venue = (String) listItems.get(position).get("friend_venue");
				;
			}
			holder.friend_venue.setText(friend_venue);

			// 动态内容文字
			holder.content.setText((String) listItems.get(position).get("Xiu_D_Content"));

			final String VideoUrl = (String) listItems.get(position).get("Xiu_D_VideoUrl");
			// A non-empty video URL shows the link. Tapping it sends an ACTION_VIEW intent typed
			// video/mp4, so any installed player can open it.
			if (!VideoUrl.equals("") && VideoUrl != null) {
				holder.videourl.setVisibility(View.VISIBLE);
				final Uri uri = Uri.parse((String) listItems.get(position).get("Xiu_D_VideoUrl"));
				holder.videourl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Log.v("URI:::::::::", uri.toString());
						intent.setDataAndType(uri, "video/mp4");
						startActivity(intent);
					}
				});

			} else {
				holder.videourl.setVisibility(View.GONE);
			}
			holder.pinglun.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The whole row map is passed to Comment as a Serializable extra under "show".
					Intent intent_friend = new Intent(PersonCenter.this, Comment.class);
					intent_friend.putExtra("show", (Serializable) listItems.get(position));
					startActivity(intent_friend);
				}
			});

			// 评论
			holder.evaluate.setText((String) listItems.get(position).get("Xiu_D_Commentary"));
			// 点赞
			if ((Integer) listItems.get(position).get("Xiu_D_IsApproving") == 0) {
				holder.praise.setText((String) listItems.get(position).get("Xiu_D_Approving"));
				holder.dzbianhua.setBackgroundResource(R.drawable.u105);
				final String id = (String) listItems.get(position).get("Xiu_D_Id");
				holder.dianzan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianzan(UserID, id);
					}

				});
			} else {
				holder.dianzan.setOnClickListener(null);
				holder.dzbianhua.setBackgroundResource(R.drawable.dianzan);
				holder.praise.setText((String) listItems.get(position).get("Xiu_D_Approving"));
			}
			/*
			 * 点赞的用户头像路径
			 */
			String StrAppPeo = (String) listItems.get(position).get("Xiu_D_Approving_People");
			// Xiu_D_Approving_People is a JSON array string. The left padding is 120 per liker,
			// capped at four: 2 likers give 240 and 6 give 480. An empty array hides the liker
			// strip.
			try {
				JSONArray StrPeoJson = new JSONArray(StrAppPeo);
				if (StrPeoJson.length() != 0) {
					int left = 1;
					if (StrPeoJson.length() > 4) {
						left = 4 * 120;
					} else {
						left = StrPeoJson.length() * 120;
					}
					holder.praise_margin.setPadding(left, 0, 0, 0);
					holder.addfriend.setVisibility(View.VISIBLE);
					FphotoAdapter fPhoto = new FphotoAdapter(mContext, StrAppPeo);
					holder.fphoto.setAdapter(fPhoto);
					holder.praise_list.setText((String) listItems.get(position).get("Xiu_D_Approving"));
				} else {
					holder.addfriend.setVisibility(View.GONE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// 标签
			String str = (String) listItems.get(position).get("Xiu_D_FitLabel");
			// The label JSON string is passed whole to FitLabelAdapter. An empty array hides the
			// label grid.
			try {
				JSONArray streay = new JSONArray(str);
				if (streay.length() != 0) {
					holder.fitLabel.setVisibility(View.VISIBLE);
					FitLabelAdapter fit = new FitLabelAdapter(mContext, str);
					holder.fitLabel.setAdapter(fit);
				} else {
					holder.fitLabel.setVisibility(View.GONE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// 发布图片
			final String pstr = (String) listItems.get(position).get("Xiu_D_PicUrl");
			// The picture JSON string feeds the photo grid. Tapping a photo opens the pager at
			// that photo's index, which is the inner position parameter and not the row position.
			try {
				JSONArray strJson = new JSONArray(pstr);
				if (strJson.length() != 0) {
					holder.item_photo.setVisibility(View.VISIBLE);

					PhotoAdapter mygridview = new PhotoAdapter(mContext, pstr);
					holder.item_photo.setAdapter(mygridview);
					holder.item_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							System.out.println(position);
							imageBiger(position, pstr);
						}
					});
				} else {

					holder.item_photo.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private ContentResolver getContentResolver() {
			return null;
		}

		/**
		 * Sends the raw picture JSON string together with the tapped index, so the pager can show
		 * every photo of the post starting from that one.
		 */
		private void imageBiger(int position, String str) {
			Intent intent = new Intent(PersonCenter.this, ImagePagerActivity.class);
			intent.putExtra("image_urls", str);
			intent.putExtra("image_index", position);
			startActivity(intent);
		}

		/*
		 * 添加好友
		 */

		public void addfriend(final String UserId, final String UserImsdkId) {
			new Thread() {
				@Override
				public void run() {
					RequestQueue mRequestQueue = getRequestQueue();
					String strUrl = "http://fitness-app.example/index.php?g=home&m=user&a=nexus&Type=0&UserId=" + UserId
							+ "&UserImsdkId=" + UserImsdkId;
					System.out.println(strUrl);
					StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
						@SuppressWarnings("static-access")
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

		// 删除动态函数定义
		public void del_xiu(final String ID) {
			// Asks for confirmation first. Only the positive button queues the remove request, and
			// the negative button just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(PersonCenter.this);
			builder.setMessage("确定删除动态？");
			builder.setPositiveButton("删除", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new Thread() {
						@Override
						public void run() {
							RequestQueue mRequestQueue = getRequestQueue();
							String strUrl = "http://fitness-app.example/index.php?g=home&m=show&a=remove&MyXiu_id=" + ID;
							System.out.println(strUrl);
							StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
								@SuppressWarnings("static-access")
								@Override
								public void onResponse(String response) {
									Log.e("ActivitySuccess", response + "");
									Log.i("TAG", "成功StringRequest");
									try {
										// On any successful response, listItems2 is replaced with
										// a new empty list and MyThread reloads the data. Until
										// message 1 binds a new adapter, the current adapter keeps
										// showing the old list. The Result of "1000" is only
										// logged.
										listItems2 = new ArrayList<Map<String, Object>>();
										Thread myThread = new Thread(new MyThread());// 创建子线程
										myThread.start();
										JSONArray arr = new JSONArray(response);
										if (arr.length() > 0) {
											Map<String, Object> resultMap = new HashMap<String, Object>();
											for (int i = 0; i < arr.length(); i++) {
												JSONObject jsonObject = (JSONObject) arr.get(i);

												resultMap = new HashMap<String, Object>();
												resultMap.put("Result", jsonObject.getString("Result"));
												if(jsonObject.getString("Result").equals("1000")){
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
								public void onErrorResponse(VolleyError error) {
									Log.e("TAG", "失败StringRequest");
								}
							});

							mRequestQueue.add(stringRequest);
						}
					}.start();
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog Captchabuilder = builder.create();
			Captchabuilder.show();
		}

		/**
		 * 点赞
		 */
		public void dianzan(final String UserId, final String id) {
			new Thread() {
				@Override
				public void run() {
					RequestQueue mRequestQueue = getRequestQueue();
					String strUrl = "http://fitness-app.example/index.php?g=home&m=show&a=praise&UserId=" + UserId
							+ "&Id=" + id;
					System.out.println(strUrl);
					StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i("TAG", response);
							try {
								JSONArray arr = new JSONArray(response);
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonObject = (JSONObject) arr.get(i);
									String result = jsonObject.getString("Result");
									if (result.equals("6000")) {
										// Runs on the main thread after half a second. It clears
										// the list, resets PageNo to 1, queues new requests, and
										// rebinds a new adapter, following the same steps as
										// onRefresh. The 100 ms sleep blocks the main thread.
										mHandler.postDelayed(new Runnable() {// 半秒之后刷新页面
											@Override
											public void run() {
												if(listItems2 != null){
													listItems2.clear();
												}else{
													listItems2 = new ArrayList<Map<String,Object>>();
												}
													PageNo = 1;//为从第一页重新加载
												try {
													inData();
													Thread.sleep(100);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}

												mAdapter = new MyAdapter(PersonCenter.this,listItems2);
												mListView.setAdapter(mAdapter);
												onLoad();
											}
										}, 500);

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
 * Reloads data after a delete. It queues inData at the current PageNo and getUserInfo, then after
 * two seconds sends message 1 to refill the header and bind an adapter over the new listItems2.
 */
private class MyThread implements Runnable {

		@Override
		public void run() {
			inData();
			getUserInfo();
			Message msg = new Message();
			msg.what=1;
			try {
				Thread.sleep(2000);
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

/**
 * Caches one row's child views so getView can skip findViewById on recycled rows. It is stored as
 * the row view's tag.
 */
public final class ViewHolder {
	private LinearLayout fenxiang, chat, del, dianzan, pinglun, haoyou,addfriend,praise_margin;
	private CircularImage cover_user_photo;
	private TextView friend_name, evaluate;
	private TextView content;
	private TextView videourl;
	private TextView friend_time;
	private TextView friend_venue;
	private TextView praise, dzbianhua;
	private MyGridView fphoto;
	private TextView praise_list;
	private MyGridView item_photo;
	private MyGridView fitLabel;// 动态标签
}
	/**
	 * Filled by getUserInfo with the IMSDKUserId from the profile response.
	 */
	private Map<String, String> UserInfo;

	private RequestQueue mQueue;

	/**
	 * Creates one Volley queue on first use and shares it with every request in this activity. It
	 * is synchronized because both background threads and the main thread call it, so only one
	 * queue is ever created.
	 */
	private synchronized RequestQueue getRequestQueue() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		return mQueue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers when the activity is destroyed. mQueue keeps its value, so
		// getRequestQueue never builds a new queue afterwards.
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	
		/*
		 * 个人用户信息
		 */
		private void getUserInfo(){
		    // Requests the same profile URL as inData but keeps only IMSDKUserId. An empty array
		    // makes get(0) throw a JSONException, which is caught, and errors are ignored.
		    RequestQueue mRequestQueue = getRequestQueue();
		    String url = "http://fitness-app.example/index.php?g=home&m=user&a=user&UserNum="+ UserNum+ "&Type=0";
		    StringRequest request = new StringRequest(url,new Response.Listener<String>() {

		        @Override
		        public void onResponse(String arg0) {
		            try {
		                JSONArray jar=new JSONArray(arg0);
		                JSONObject job=(JSONObject) jar.get(0);
		                UserInfo=new HashMap<String, String>();
		                UserInfo.put("IMSDKUserId", job.getString("IMSDKUserId"));
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
		        }
		    }, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError arg0) {
		        }
		    });
		    mRequestQueue.add(request);
		}

}
