/*
 * Shows another user's profile, looked up by the IMSDKUserId passed in the intent, above a paged
 * list of that user's posts. onCreate reads the viewer's own UserID from the local UserDao and
 * then calls initView. initView starts three background steps. inID resolves the profile's
 * PersonId, and handler_id then loads the first page of posts through inDynamic. A delayed inData
 * fills list2, and handler_header then draws the header in SetHeader. A delayed what=1 message
 * installs DynamicAdapter over listItems_dynamic_default. Volley delivers every response on the
 * main thread, where the callbacks write the shared fields PersonId, IsFriend, list2, PageNo and
 * the post list.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.example.tjgym.widget.XListView.IXListViewListener;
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
 * Implements the XListView refresh and load-more callbacks, the scroll listener that fades the
 * title bar, and the click listener for the header and title controls.
 */
public class FriendCenter extends Activity implements IXListViewListener,
		OnScrollListener, OnClickListener {
	private CircularImage UserHeadImg;
	private TextView UserNickName, UserDynamicNum, FriendNum;
	private XListView mListView;
	private TextView btn_add, btn_quit;
	private View top1;
	private View headerView;
	private LinearLayout mydynamics, myfriend, mymoney, friend_chat;
	private CircularImage src_sex;
	private Handler mHandler;
	private FrameLayout btn_back, frienddata;
	private FrameLayout title;
	/**
	 * Height of the first visible child, measured again on each onScroll call, used as the divisor
	 * for the title fade.
	 */
	private int headerHeight;
	private List<Map<String, Object>> listItems_dynamic_result;
	/**
	 * Backing list handed to every DynamicAdapter; inDynamic appends one map per post, sets the
	 * field to null on an empty page, and refresh paths clear it or create it again.
	 */
	private List<Map<String, Object>> listItems_dynamic_default;
	private DynamicAdapter dAdapter;
	/**
	 * handler_dynamic's what codes are 1 and 3 (install a new adapter) and 2 (notify and stop the
	 * loading indicators); the other handlers each take one response value back onto the main
	 * thread.
	 */
	private Handler handler_dynamic, handler_header, handler_add, handler_id;
	/**
	 * PageNo starts at 1 and is sent with every post query; Type 2 is sent with both user queries;
	 * IsFriend is overwritten by each parsed post and ends with the last post's value.
	 */
	private int PageNo, Type, IsFriend, UserSex;
	private String resultAdd, UserID, UserNum, PersonId, IMSDKUserId,
			userNickName, userHeadImg, UserSynopsis;
	private TextView btn_ss;
	/**
	 * list2 holds the header fields from inData and stays null until a non-empty profile response
	 * arrives, which makes SetHeader return early; list ends up pointing at the last post map
	 * parsed.
	 */
	private Map<String, Object> list, list2;
	/**
	 * "1" shows the coach badge in the header and on every post row, because getView reads this
	 * same field.
	 */
	private String str_UserCoach;
	private ImageView coach_photo;
	/**
	 * Created lazily by getRequestQueue and shared by every request in this class, including those
	 * from the adapter.
	 */
	private RequestQueue requestQueue;

	/**
	 * The empty-string defaults let URL building and UserID.equals run before any response has
	 * filled these fields.
	 */
	public FriendCenter() {
		handler_id = null;
		handler_add = null;
		handler_header = null;
		handler_dynamic = null;
		listItems_dynamic_default = new ArrayList<Map<String, Object>>();
		PageNo = 1;
		Type = 2;
		IsFriend = 0;
		UserSex = 0;
		UserID = "";
		UserNum = "";
		PersonId = "";
		IMSDKUserId = "";
		resultAdd = "";
		userNickName = "";
		userHeadImg = "";
		UserSynopsis = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_center);
		// Reads the locally stored row selected with "1"; its UserID is the viewer's own id, sent
		// with the post, add and praise requests and compared with PersonId.
		UserService service1 = new UserDao(this);
		String select1[] = { "1" };
		UserID = (String) service1.vewUser(select1).get("UserID");
		// Every profile request uses this value as UserNum, and the chat and detail screens
		// receive it.
		IMSDKUserId = getIntent().getStringExtra("IMSDKUserId");
		initView();
	}

	/**
	 * Synchronized because the worker threads in initView, onClick and dianzan call it as well as
	 * the main thread; the queue is built on the application context.
	 */
	private synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	@Override
	protected void onDestroy() {
		// Takes the same lock as getRequestQueue, so stopping cannot overlap the lazy creation of
		// the queue.
		synchronized (this) {
			if (requestQueue != null) {
				requestQueue.stop();
			}
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private void initView() {
		mListView = (XListView) findViewById(R.id.list);
		// The thread only enqueues the request; the answer returns through handler_id, which must
		// be assigned before the response is delivered.
		new Thread() {
			@Override
			public void run() {
				inID();
			}
		}.start();
		// Receives the PersonId from inID, which can still be the "" default if the array was
		// empty, and starts loading the current PageNo of posts.
		handler_id = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				PersonId = (String) msg.obj;
				System.out.println("--handler_id@PersonId@" + PersonId);
				inDynamic();
			}
		};
		// The header request is enqueued about two seconds after the screen opens; SetHeader runs
		// once its response posts to handler_header.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				inData();

			}
		}.start();
		handler_header = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				SetHeader();
			}
		};

		// 获取标题
		System.out.println("--主线程@PersonId@" + PersonId);
		title = (FrameLayout) findViewById(R.id.title);
		// The title bar starts fully transparent; onScroll raises its alpha as the header scrolls
		// away.
		title.getBackground().setAlpha(0);

		// 获取头布局
		top1 = LayoutInflater.from(this).inflate(R.layout.person_center_top1,
				null);
		// Added before any adapter is set and marked not selectable, so it scrolls with the posts
		// and counts among the list positions that onScroll sees.
		mListView.addHeaderView(top1, null, false);

		// 获取动态信息的数据，显示在ListView中
		new Thread() {
			@Override
			public void run() {
				System.out.println("--动态Thread_run()@PersonId@" + PersonId);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message msg = new Message();
				msg.what = 1;
				handler_dynamic.sendMessage(msg);
			}
		}.start();
		// Cases 1 and 3 build a fresh adapter over the current listItems_dynamic_default, so a
		// list that inDynamic replaced with null is picked up and shown as empty.
		handler_dynamic = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					dAdapter = new DynamicAdapter(FriendCenter.this,
							listItems_dynamic_default);
					mListView.setAdapter(dAdapter);
					dAdapter.notifyDataSetChanged();
					break;
				case 2:
					dAdapter.notifyDataSetChanged();
					onLoad();
					break;
				case 3:
					dAdapter = new DynamicAdapter(FriendCenter.this,
							listItems_dynamic_default);
					mListView.setAdapter(dAdapter);
					dAdapter.notifyDataSetChanged();
					break;
				}
			}

		};

		// Enables the footer that triggers onLoadMore; pull-down triggers onRefresh.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);

		inclick();

		// Used only by onRefresh to delay its reload by one second on the main thread.
		mHandler = new Handler();
	}

	/**
	 * Fills the header views from list2 and sets the add button's state; it does nothing until
	 * inData has stored a profile.
	 */
	private void SetHeader() {
		if (list2 == null) {
			return;
		}

		// 获取头部布局的每个组件
		UserNickName = (TextView) top1.findViewById(R.id.UserNickName);
		UserDynamicNum = (TextView) top1.findViewById(R.id.UserDynamicNum);
		FriendNum = (TextView) top1.findViewById(R.id.friendnum);
		UserHeadImg = (CircularImage) top1.findViewById(R.id.UserHeadImg);
		btn_quit = (TextView) top1.findViewById(R.id.btn_quit);
		coach_photo = (ImageView) top1.findViewById(R.id.coach_photo);
		str_UserCoach = (String) list2.get("UserCoach");
		// Any value other than "1" hides the coach badge.
		if (str_UserCoach.equals("1")) {
			coach_photo.setVisibility(View.VISIBLE);
		} else {
			coach_photo.setVisibility(View.GONE);
		}
		// 设置头部布局每个组件的值
		UserNickName.setText((String) list2.get("UserNickName"));

		UserSynopsis = (String) list2.get("UserSynopsis");
		// A synopsis that is the text "null" or empty shows a single space instead.
		if (UserSynopsis.equals("null") || UserSynopsis.equals("")) {
			btn_quit.setText(" ");
		} else {
			btn_quit.setText(UserSynopsis);
		}
		ImageLoader.getInstance().displayImage(
				(String) list2.get("UserHeadImg"), UserHeadImg);
		UserDynamicNum.setText((String) list2.get("UserDynamicNum"));
		FriendNum.setText((String) list2.get("UserFriendNum"));

		// A non-numeric UserSex becomes -1, which matches neither branch, so the sex icon keeps
		// its layout default; 0 shows ur20 and 1 shows u481.
		try {
			UserSex = Integer.parseInt((String) list2.get("UserSex"));
		} catch (NumberFormatException e) {
			UserSex = -1;
		}
		if (UserSex == 0) {
			src_sex = (CircularImage) top1.findViewById(R.id.photo_sex);
			src_sex.setImageResource(R.drawable.ur20);
		} else if (UserSex == 1) {
			src_sex = (CircularImage) top1.findViewById(R.id.photo_sex);
			src_sex.setImageResource(R.drawable.u481);
		}

		// This overwrites the PersonId from inID with the Id of the same profile response.
		PersonId = (String) list2.get("PersonId");
		System.out.println("--UserID.equals(PersonId)@" + PersonId);
		System.out.println("--UserID.equals(PersonId)@" + UserID);
		btn_add = (TextView) top1.findViewById(R.id.btn_add);
		System.out.println("--IsFriend@" + IsFriend);
		// The IsFriend checks run after this one, so with IsFriend 0 or 1 the button ends up
		// VISIBLE even when the profile is the viewer's own.
		if (UserID.equals(PersonId)) {
			btn_add.setVisibility(View.GONE);
		}
		// IsFriend comes only from the posts parsed by inDynamic; if no posts arrived it is still
		// the default 0.
		if (IsFriend == 1) {
			btn_add.setVisibility(View.VISIBLE);
			btn_add.setText("已添加");
		} else if (IsFriend == 0) {
			btn_add.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds the header rows and the title controls to onClick; the chat row is always shown and
	 * the money row is always hidden here.
	 */
	private void inclick() {

		btn_add = (TextView) top1.findViewById(R.id.btn_add);

		frienddata = (FrameLayout) findViewById(R.id.frienddata);
		btn_back = (FrameLayout) findViewById(R.id.btn_back);
		mymoney = (LinearLayout) top1.findViewById(R.id.mymoney);
		mydynamics = (LinearLayout) top1.findViewById(R.id.mydynamics);
		myfriend = (LinearLayout) top1.findViewById(R.id.myfriend);
		friend_chat = (LinearLayout) top1.findViewById(R.id.friend_chat);

		friend_chat.setOnClickListener(this);
		frienddata.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		friend_chat.setVisibility(View.VISIBLE);
		mydynamics.setOnClickListener(this);
		myfriend.setOnClickListener(this);
		mymoney.setVisibility(View.GONE);

		btn_add.setOnClickListener(this);

	}

	/**
	 * Makes the same user query as inData but keeps only the Id; a JSON error sends nothing, so
	 * handler_id never loads posts in that case.
	 */
	private void inID() {
		System.out.println("--inData@进来了");
		System.out.println("--inData@IMSDKUserId@" + IMSDKUserId);
		RequestQueue mRequestQueue = getRequestQueue();
		// The profile is looked up by UserNum, using the IMSDKUserId from the intent together with
		// Type.
		String strUrl = "http://app.example/"
				+ "index.php?g=home&m=user&a=user&UserNum=" + IMSDKUserId
				+ "&Type=" + Type;
		System.out.println(strUrl);
		StringRequest stringRequest = new StringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONArray arr = new JSONArray(response);
							if (arr.length() > 0) {
								JSONObject jsonObject = (JSONObject) arr.get(0);
								PersonId = jsonObject.getString("Id");
								System.out.println("--inID@PersonId@"
										+ PersonId);
							} else {
								System.out.println("--inData@为空@");
							}
							// Sent even when the array is empty, passing whatever PersonId already
							// holds.
							Message msg = new Message();
							msg.obj = PersonId;
							handler_id.sendMessage(msg);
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
		// 将请求添加到请求队列中去
		mRequestQueue.add(stringRequest);
	}

	/**
	 * Copies the first profile object into list2 and the nickname, avatar and Id fields; the empty
	 * message to handler_header is always sent after parsing, and SetHeader copes with a list2
	 * that is still null.
	 */
	private void inData() {
		System.out.println("--inData@进来了");
		System.out.println("--inData@IMSDKUserId@" + IMSDKUserId);
		RequestQueue mRequestQueue = getRequestQueue();
		String strUrl = "http://app.example/"
				+ "index.php?g=home&m=user&a=user&UserNum=" + IMSDKUserId
				+ "&Type=" + Type;
		System.out.println(strUrl);
		StringRequest stringRequest = new StringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONArray arr = new JSONArray(response);
							// An empty array leaves list2 as it was, which is null on the first
							// load.
							if (arr.length() > 0) {
								JSONObject jsonObject = (JSONObject) arr.get(0);
								list2 = new HashMap<String, Object>();
								list2.put("UserNickName",
										jsonObject.getString("UserNickName"));
								list2.put("UserHeadImg",
										jsonObject.getString("UserHeadImg"));
								list2.put("UserSex",
										jsonObject.getString("UserSex"));
								list2.put("UserAge",
										jsonObject.getString("UserAge"));
								list2.put("UserFitnessProject",
										jsonObject
												.getString("UserFitnessProject"));
								list2.put("UserSynopsis",
										jsonObject.getString("UserSynopsis"));
								list2.put("IMSDKUserId",
										jsonObject.getString("IMSDKUserId"));
								list2.put("IMSDKPassWord",
										jsonObject.getString("IMSDKPassWord"));
								list2.put("UserPhone",
										jsonObject.getString("UserPhone"));
								list2.put("UserClassNum", jsonObject
										.getString("UserClassNum"));
								list2.put("UserDynamicNum", jsonObject
										.getString("UserDynamicNum"));
								list2.put("UserFriendNum", jsonObject
										.getString("UserFriendNum"));
								list2.put("PersonId", jsonObject.getString("Id"));
								list2.put("UserCoach",
										jsonObject.getString("UserCoach"));
								PersonId = jsonObject.getString("Id");
								userNickName = jsonObject
										.getString("UserNickName");
								userHeadImg = jsonObject
										.getString("UserHeadImg");
								// 日志中不输出密码
								Map<String, Object> logged = new HashMap<String, Object>(
										list2);
								// The field is removed from the logged copy only; list2 itself
								// still holds it.
								logged.remove("IMSDKPassWord");
								System.out.println("--inData@list2@"
										+ logged.toString());
							} else {
								System.out.println("--inData@为空@");
							}
							Message msg = new Message();
							handler_header.sendMessage(msg);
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
		// 将请求添加到请求队列中去
		mRequestQueue.add(stringRequest);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Fades the title bar with scroll depth: with a header height of 400 and a top of -100,
	 * headerY is 100, alpha is 0.25 and the background alpha becomes 63.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 1) {
			View headerView = (View) view.getChildAt(0);
			if (headerView != null) {
				int headerY = -headerView.getTop();
				headerHeight = headerView.getHeight();
				// Once the header has scrolled past its own height the alpha is left unchanged.
				if (headerY > headerHeight) {
				} else if (headerY >= 0) {
					float alpha = ((float) headerY) / ((float) headerHeight);
					title.getBackground().setAlpha((int) (alpha * 255));
					title.invalidate();
				}
			}
		} else if (firstVisibleItem > 1) {
			title.getBackground().setAlpha(255);
		} else {
			title.getBackground().setAlpha(0);
		}
	}

	/**
	 * Ends both the pull-down and the footer loading indicators and sets the refresh-time label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * After one second this empties the post list, resets PageNo to 1, requests page 1 and
	 * installs a new adapter straight away; the rows appear when inDynamic's response notifies
	 * that adapter.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listItems_dynamic_default != null) {
					listItems_dynamic_default.clear();
				} else {
					listItems_dynamic_default = new ArrayList<Map<String, Object>>();
				}
				PageNo = 1;
				inDynamic();
				dAdapter = new DynamicAdapter(FriendCenter.this,
						listItems_dynamic_default);
				mListView.setAdapter(dAdapter);
				dAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 1000);
	}

	/**
	 * PageNo is incremented on the worker thread before the request is enqueued; three seconds
	 * later what=2 stops the indicators whether or not the page has arrived, and the response also
	 * notifies the adapter itself.
	 */
	@Override
	public void onLoadMore() {
		new Thread() {
			@Override
			public void run() {
				++PageNo;
				inDynamic();
				Message msg = new Message();
				msg.what = 2;
				try {
					Thread.sleep(3000);
					handler_dynamic.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Each case starts another screen with the ids known so far; btn_add enqueues the add request
	 * on a worker thread and then assigns handler_add to receive its Result.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.frienddata:
			Intent DetailedInformation = new Intent(FriendCenter.this,
					DetailedInformation.class);
			DetailedInformation.putExtra("IMSDKUserId", IMSDKUserId);
			startActivity(DetailedInformation);
			break;

		case R.id.myfriend:
			Intent UserFriends = new Intent(FriendCenter.this,
					UserFriendList.class);
			// PersonId is "" if neither inID nor inData has answered yet.
			UserFriends.putExtra("PersonId", PersonId);
			startActivity(UserFriends);
			break;

		case R.id.mydynamics:
			Intent MyDynamic = new Intent(FriendCenter.this, MyDynamic.class);
			MyDynamic.putExtra("PersonId", PersonId);
			MyDynamic.putExtra("UserName", userNickName);
			startActivity(MyDynamic);
			break;
		case R.id.friend_chat:
			// The chat screen gets the viewed user's IMSDKUserId, avatar and nickname.
			Intent friend_chat = new Intent(this, ChatActivity.class);
			friend_chat.putExtra("CustomUserID", IMSDKUserId);
			friend_chat.putExtra("UserHeadImg", userHeadImg);
			friend_chat.putExtra("UserName", userNickName);
			startActivity(friend_chat);
			break;
		case R.id.btn_add:
			new Thread() {
				@Override
				public void run() {
					inAdd();
				}
			}.start();
			handler_add = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					System.out.println("--what=" + msg.what);
					System.out.println("--what=" + msg.obj);
					resultAdd = (String) msg.obj;
					if_succeed();
				}
			};
			break;
		}
	}

	/**
	 * Only the Result codes "8000" and "8001" are handled: "8000" shows a toast and hides the add
	 * button, "8001" only shows a toast, and any other code changes nothing.
	 */
	public void if_succeed() {
		if (resultAdd.equals("8000")) {
			Toast toast = Toast.makeText(this, "已添加好友", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 3);
			toast.show();
			btn_add = (TextView) top1.findViewById(R.id.btn_add);
			btn_add.setVisibility(View.GONE);
		} else if (resultAdd.equals("8001")) {
			Toast toast = Toast.makeText(this, "已经是好友", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 3);
			toast.show();
		}
	}

	// 获取动态里面的数据
	private void inDynamic() {
		// Requests page PageNo of PersonId's posts with the viewer's UserID and a fixed Type 3,
		// then appends one map per element to listItems_dynamic_default. An empty page sets the
		// field to null, and a JSON error midway keeps the rows added before it.
		System.out.println("--inDynamic()@进来了");
		System.out.println("--inDynamic@PersonId@" + PersonId);
		RequestQueue mRequestQueue = getRequestQueue();
		String strUrl = "http://app.example/"
				+ "index.php?g=home&m=show&a=show_list&PageNo=" + PageNo
				+ "&Type=3&PersonId=" + PersonId + "&UserId=" + UserID;
		StringRequest stringRequest = new StringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", "成功StringRequest");
						try {
							JSONArray arr = new JSONArray(response);
							if (arr.length() > 0) {
								JSONObject jsonObject;
								// A new map is made for each element, so no two rows share a map.
								list = new HashMap<String, Object>();
								for (int i = 0; i < arr.length(); i++) {
									jsonObject = (JSONObject) arr.get(i);
									list = new HashMap<String, Object>();
									list.put("Xiu_D_Id",
											jsonObject.getString("Xiu_D_Id"));
									list.put(
											"friend_name",
											jsonObject
													.getString("Xiu_D_UserName"));
									list.put(
											"friend_time",
											jsonObject
													.getString("Xiu_D_SendDate"));
									list.put(
											"cover_user_photo",
											jsonObject
													.getString("Xiu_D_UserHeadImg"));
									list.put(
											"friend_venue",
											jsonObject
													.getString("Xiu_D_ClubName"));
									list.put(
											"Xiu_D_FitLabel",
											jsonObject
													.getString("Xiu_D_FitLabel"));
									list.put(
											"Xiu_D_Content",
											jsonObject
													.getString("Xiu_D_Content"));
									list.put(
											"Xiu_D_PicUrl",
											jsonObject
													.getString("Xiu_D_PicUrl"));
									list.put(
											"Xiu_D_VideoUrl",
											jsonObject
													.getString("Xiu_D_VideoUrl"));
									list.put(
											"Xiu_D_Approving",
											jsonObject
													.getString("Xiu_D_Approving"));
									list.put("Xiu_D_Commentary", jsonObject
											.getString("Xiu_D_Commentary"));
									list.put("Xiu_D_FriendNum", jsonObject
											.getString("Xiu_D_FriendNum"));
									list.put("Xiu_D_Approving_People",
											jsonObject
													.getString("Xiu_D_Approving_People"));
									// Stored as an Integer because getView casts Xiu_D_IsApproving
									// to Integer.
									list.put("Xiu_D_IsApproving",
											jsonObject.getInt("Xiu_D_IsApproving"));
									list.put("Xiu_D_IMSDKUserId",
											jsonObject.getString("Xiu_D_IMSDKUserId"));
									list.put("Xiu_D_IsFriend",
											jsonObject.getString("Xiu_D_IsFriend"));
									// This later put replaces the string value stored just above,
									// so Xiu_D_IsFriend ends up as an Integer.
									list.put("Xiu_D_IsFriend",
											jsonObject.getInt("Xiu_D_IsFriend"));
									IsFriend = jsonObject
											.getInt("Xiu_D_IsFriend");
									listItems_dynamic_default.add(list);
								}
							} else {
								listItems_dynamic_default = null;
							}
							// Before what=1 installs the adapter, parsed rows wait in the list and
							// appear once the adapter is set.
							if (dAdapter != null) {
								dAdapter.notifyDataSetChanged();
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
		// 将请求添加到请求队列中去
		mRequestQueue.add(stringRequest);
	}

	// 添加好友的方法
	private void inAdd() {
		// Sends the viewer's UserID and the viewed IMSDKUserId with Type 0; only the first
		// element's Result reaches handler_add, and an empty array sends nothing.
		RequestQueue mRequestQueue = getRequestQueue();
		String strUrl = "http://app.example/"
				+ "index.php?g=home&m=user&a=nexus&Type=0" + "&UserId="
				+ UserID + "&UserImsdkId=" + IMSDKUserId;
		StringRequest stringRequest = new StringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONArray arr = new JSONArray(response);
							if (arr.length() > 0) {
								JSONObject jsonObject = (JSONObject) arr.get(0);
								String Result = jsonObject.getString("Result");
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
		// 将请求添加到请求队列中去
		mRequestQueue.add(stringRequest);
	}

	/**
	 * Caches the views of one post row; it is stored as the row's tag so recycled rows skip the
	 * findViewById calls.
	 */
	public final class ViewHolder {

		private LinearLayout addfriend;

		private CircularImage cover_user_photo;
		private ImageView coach_photo1;
		private TextView friend_name;
		private TextView friend_time;

		private TextView videourl;
		private TextView content;
		private LinearLayout haoyou;
		private TextView friend_venue;
		private MyGridView item_photo;
		private MyGridView fphoto;
		private TextView praise_list;
		private LinearLayout pinglun;
		private TextView evaluate;
		private LinearLayout dianzan;
		private TextView dzbianhua;
		private TextView praise;
		private LinearLayout fenxiang;
		private LinearLayout chat;
		private LinearLayout del;
		private LinearLayout praise_margin;

		private MyGridView fitLabel;
	}

	/**
	 * Renders each post map into an item_find row; it keeps the list reference it was given, so a
	 * later replacement of listItems_dynamic_default only shows after a new adapter is built.
	 */
	public class DynamicAdapter extends BaseAdapter {

		private LayoutInflater listContainer;
		private List<Map<String, Object>> listItems;
		private Context mContext;
		private String IsApproving;

		public DynamicAdapter(Context context,
				List<Map<String, Object>> data) {
			mContext = context;
			listItems = data;
			listContainer = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, which covers the null that inDynamic sets on an
			// empty page.
			return listItems == null ? 0 : listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return no data, so row contents are read from listItems by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Every visibility is set both ways below, so a recycled row does not keep the previous
		 * post's state.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer
						.inflate(R.layout.item_find, null);
				holder.cover_user_photo = (CircularImage) convertView
						.findViewById(R.id.cover_user_photo);

				holder.friend_name = (TextView) convertView
						.findViewById(R.id.friend_name);

				holder.coach_photo1 = (ImageView) convertView
						.findViewById(R.id.coach_photo);
				holder.friend_time = (TextView) convertView
						.findViewById(R.id.friend_time);
				holder.videourl = (TextView) convertView
						.findViewById(R.id.videourl);

				holder.haoyou = (LinearLayout) convertView
						.findViewById(R.id.haoyou);

				holder.item_photo = (MyGridView) convertView
						.findViewById(R.id.pic_view);

				holder.addfriend = (LinearLayout) convertView
						.findViewById(R.id.addfriend);

				holder.fphoto = (MyGridView) convertView
						.findViewById(R.id.fphoto);

				holder.praise_list = (TextView) convertView
						.findViewById(R.id.praise_list);

				holder.pinglun = (LinearLayout) convertView
						.findViewById(R.id.pinglun);

				holder.evaluate = (TextView) convertView
						.findViewById(R.id.evaluate);

				holder.friend_venue = (TextView) convertView
						.findViewById(R.id.friend_venue);

				holder.fitLabel = (MyGridView) convertView
						.findViewById(R.id.fitLabel);

				holder.content = (TextView) convertView
						.findViewById(R.id.content);

				holder.dianzan = (LinearLayout) convertView
						.findViewById(R.id.dianzan);

				holder.praise = (TextView) convertView
						.findViewById(R.id.praise);

				holder.dzbianhua = (TextView) convertView
						.findViewById(R.id.dzbianhua);

				holder.fenxiang = (LinearLayout) convertView
						.findViewById(R.id.fenxiang);

				holder.chat = (LinearLayout) convertView
						.findViewById(R.id.chat);

				holder.del = (LinearLayout) convertView
						.findViewById(R.id.del);

				holder.praise_margin = (LinearLayout) convertView
						.findViewById(R.id.praise_margin);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The badge follows the header profile's str_UserCoach, not a field of the row.
			if ("1".equals(str_UserCoach)) {
				holder.coach_photo1.setVisibility(View.VISIBLE);
			} else {
				holder.coach_photo1.setVisibility(View.GONE);
			}
			// Share, friend, chat and delete controls are always hidden in this list.
			holder.fenxiang.setVisibility(View.GONE);
			holder.haoyou.setVisibility(View.GONE);
			holder.chat.setVisibility(View.GONE);
			holder.del.setVisibility(View.GONE);

			String s = (String) listItems.get(position).get("Xiu_D_Id");
			String s1 = (String) listItems.get(position).get(
					"Xiu_D_IMSDKUserId");
			ImageLoader.getInstance()
					.displayImage(
							(String) listItems.get(position).get(
									"cover_user_photo"),
							holder.cover_user_photo);

			holder.friend_name.setText((String) listItems.get(position).get(
					"friend_name"));

			holder.friend_time.setText((String) listItems.get(position).get(
					"friend_time"));

			String friend_venue;
			// The text "null" for the club name is shown as a single space.
			if (listItems.get(position).get("friend_venue").equals("null")) {
				friend_venue = " ";
			} else {
				friend_venue = (String) listItems.get(position).get(
						"friend_venue");
			}
			holder.friend_venue.setText(friend_venue);

			holder.content.setText((String) listItems.get(position).get(
					"Xiu_D_Content"));

			String VideoUrl = (String) listItems.get(position).get(
					"Xiu_D_VideoUrl");
			if (VideoUrl.equals("") || VideoUrl == null) {
				holder.videourl.setVisibility(View.GONE);
			} else {
				// A non-empty video address makes the link visible; tapping it opens ACTION_VIEW
				// with the type video/mp4.
				holder.videourl.setVisibility(View.VISIBLE);
				final Uri uri = Uri
						.parse((String) listItems.get(position).get(
								"Xiu_D_VideoUrl"));
				holder.videourl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Log.v("URI:::::::::", uri.toString());
						intent.setDataAndType(uri, "video/mp4");
						FriendCenter.this.startActivity(intent);
					}
				});
			}

			// Opens Comment with the whole post map as the "show" extra; the map is a HashMap, so
			// the Serializable cast holds.
			holder.pinglun.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent_friend = new Intent(
							FriendCenter.this, Comment.class);
					intent_friend.putExtra("show",
							(Serializable) listItems.get(position));
					startActivity(intent_friend);
				}
			});

			holder.evaluate.setText((String) listItems.get(position).get(
					"Xiu_D_Commentary"));

			// With IsApproving 0 the like control is clickable and uses u105; otherwise its
			// listener is cleared, so a recycled row cannot send a second praise, and it uses
			// dianzan.
			int IsApproving = (Integer) listItems.get(position).get(
					"Xiu_D_IsApproving");
			if (IsApproving == 0) {
				holder.praise.setText((String) listItems.get(position).get(
						"Xiu_D_Approving"));
				holder.dzbianhua.setBackgroundResource(R.drawable.u105);
				String id = (String) listItems.get(position).get(
						"Xiu_D_Id");
				holder.dianzan.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dianzan(UserID, id);

					}
				});
			} else {
				holder.dianzan.setOnClickListener(null);
				holder.dzbianhua.setBackgroundResource(R.drawable.dianzan);
				holder.praise.setText((String) listItems.get(position).get(
						"Xiu_D_Approving"));
			}
			// Xiu_D_Approving_People is a JSON array; the left padding is 120 per person, capped
			// at 480: 3 people give 360 and 6 give 480. If parsing fails, the row keeps its
			// previous visibility.
			String StrAppPeo = (String) listItems.get(position).get(
					"Xiu_D_Approving_People");
			try {
				JSONArray StrPeoJson = new JSONArray(StrAppPeo);
				if (StrPeoJson.length() != 0) {
					int left;
					if (StrPeoJson.length() > 4) {
						left = 480;
					} else {
						left = StrPeoJson.length() * 120;
					}
					holder.praise_margin.setPadding(left, 0, 0, 0);
					holder.addfriend.setVisibility(LinearLayout.VISIBLE);
					FphotoAdapter fPhoto = new FphotoAdapter(mContext,
							StrAppPeo);
					holder.fphoto.setAdapter(fPhoto);
					holder.praise_list.setText((String) listItems
							.get(position).get("Xiu_D_Approving"));
				} else {
					holder.addfriend.setVisibility(LinearLayout.GONE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Tapping the likers strip opens ZanAddfriend with the post's Xiu_D_Id.
			holder.addfriend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent UserFriends = new Intent(FriendCenter.this,
							ZanAddfriend.class);
					String Xiu_id = (String) listItems.get(position)
							.get("Xiu_D_Id");
					UserFriends.putExtra("Xiu_id", Xiu_id);
					startActivity(UserFriends);
				}
			});

			// Fit labels arrive as a JSON array string, and the grid is hidden when that array is
			// empty.
			String str = (String) listItems.get(position).get(
					"Xiu_D_FitLabel");
			try {
				if (new JSONArray(str).length() != 0) {
					holder.fitLabel.setVisibility(View.VISIBLE);

					// 得到适配器
					FitLabelAdapter fit = new FitLabelAdapter(mContext, str);
					// 为GridVIew设置适配器
					holder.fitLabel.setAdapter(fit);
				} else {
					holder.fitLabel.setVisibility(View.GONE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			final String pstr = (String) listItems.get(position).get(
					"Xiu_D_PicUrl");
			try {
				// The picture grid gets the raw JSON string; in the click callback, position is
				// the tapped picture's index, not the row's.
				if (new JSONArray(pstr).length() != 0) {
					holder.item_photo.setVisibility(View.VISIBLE);
					PhotoAdapter mygridview = new PhotoAdapter(mContext,
							pstr);
					holder.item_photo.setAdapter(mygridview);
					holder.item_photo
							.setOnItemClickListener(new OnItemClickListener() {
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									System.out.println(position);
									imageBiger(position, pstr);
								}
							});
				} else {
					holder.item_photo.setVisibility(View.GONE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Opens another FriendCenter with the IMSDKUserId of the profile already shown.
			holder.cover_user_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FriendCenter.this,
							FriendCenter.class);
					intent.putExtra("IMSDKUserId", IMSDKUserId);
					startActivity(intent);
				}
			});
			return convertView;
		}

		private ContentResolver getContentResolver() {
			return null;
		}

		/**
		 * Passes the raw JSON address string, the tapped index and an image_value of "0" to the
		 * pager.
		 */
		private void imageBiger(int position, String str) {
			Intent intent = new Intent(FriendCenter.this,
					ImagePagerActivity.class);
			intent.putExtra("image_urls", str);
			intent.putExtra("image_index", position);
			intent.putExtra("image_value", "0");
			startActivity(intent);
		}

		/**
		 * Enqueues a praise for post id by UserId from a worker thread. For each result element
		 * equal to "6000", the response refetches the header, clears the list, resets PageNo to 1,
		 * requests page 1 and sends what=3 to rebuild the adapter. The new rows appear when that
		 * page's response notifies the adapter.
		 */
		public void dianzan(String UserId, String id) {

			new Thread() {
				@Override
				public void run() {
					RequestQueue mRequestQueue = getRequestQueue();
					String strUrl = "http://app.example/"
							+ "index.php?g=home&m=show&a=praise&UserId="
							+ UserId + "&Id=" + id;
					System.out.println(strUrl);
					StringRequest stringRequest = new StringRequest(strUrl,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Log.i("TAG", response);
									JSONArray arr;
									try {
										arr = new JSONArray(response);
										for (int i = 0; i < arr.length(); i++) {
											JSONObject jsonObject = (JSONObject) arr
													.get(i);
											String Result = jsonObject
													.getString("Result");
											if (Result.equals("6000")) {
												inData();
												try {
													Thread.sleep(1000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												if (listItems_dynamic_default != null) {
													listItems_dynamic_default
															.clear();
												} else {
													listItems_dynamic_default = new ArrayList<Map<String, Object>>();
												}
												PageNo = 1;
												inDynamic();
												Message msg = new Message();
												msg.what = 3;
												try {
													Thread.sleep(100);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												handler_dynamic
														.sendMessage(msg);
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
					// 将请求添加到请求队列中去
					mRequestQueue.add(stringRequest);
				}
			}.start();
		}
	}
}
