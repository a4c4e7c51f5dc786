/*
 * Hosts the app's main screen: a bottom tab bar that swaps three fragments in one container, a
 * left drawer opened from the header, shortcut buttons that start other activities, and a start-up
 * promotion dialog. onCreate reads the logged-in user from the local user table, shows the coupon
 * dialog, logs in to the IM service when a user ID exists, and then initView wires the listeners
 * and starts the network loads. Each network load is queued on one Volley queue from a short-lived
 * thread. Its response stores values in fields and sends an empty message to a Handler created in
 * the same flow, which updates the views. Most actions need a non-null UserID and otherwise ask
 * the user to log in through go_login.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.MsgDao;
import com.example.tjgym.db.MsgService;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.fragment.Findfragment;
import com.example.tjgym.fragment.FriendFragment;
import com.example.tjgym.fragment.VenueFragment;
import com.example.tjgym.widget.CircularImage;
import com.example.tjgym.widget.CustomDialog;
import com.example.tjgym.widget.CustomDialogGet;
import com.loopj.android.http.Base64;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import imsdk.data.IMMyself;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ShowMain extends Activity implements View.OnClickListener{
	/**
	 * Single Volley queue created in onCreate and shared by every request in this class, including
	 * MyGetMsg.
	 */
	private RequestQueue myRequesrQueue;
	private CircularImage cover_user_photo;
	private TextView user_name;
	/**
	 * Null when the local user row has no ID; every logged-in check in this class tests this
	 * field.
	 */
	private String UserID;
	private String UserUrl;
	private String Username;
	/**
	 * Starts non-null so the comparison in handler has a value before getUserInfo fills it; "1"
	 * shows the coach badge.
	 */
	private String UserCoach="";
	/**
	 * Created in initView; receives the message sent after getUserInfo parses the profile, and
	 * applies avatar, nickname and coach badge on the main thread.
	 */
	private Handler handler;
	private String user_phone;
	private ImageView coach_photo;
	
	/**
	 * Fragment currently visible in the container; addOrShowFragment hides it before showing
	 * another and compares against it to skip re-selecting the same tab.
	 */
	private Fragment newFragment;  //当前Fragment
	private Findfragment findfragment;//发现界面  
	private VenueFragment venuefragment;//场馆界面
	private FriendFragment friemdfragment;//好友界面
	private LinearLayout activi;//活动中心
	
	private LinearLayout lesson;//课程中心
	
	/**
	 * Passed to Search as "what_int"; set to 1 by the find and friend tabs and to 2 by the venue
	 * tab.
	 */
	private int what_int;//用于判断当前身处哪个fragment
	private DrawerLayout mDrawerLayout;
	private LinearLayout l;
	private ImageView fabu;
	private LinearLayout main_ye;
	private LinearLayout venuebook;
	private String IMSDKUserId;
	private String IMSDKPassWord;

	private TextView findline;//点击发现显示的线
	private TextView venueline;//点击场馆显示的线
	private TextView friendline;//点击我的显示的线
	private TextView but_search;//搜索
	private TextView btn_show_w;
	private ImageView btn_show_p;
	private TextView but_sao;//二维码扫描
	private CustomDialog dialog1;
	private CustomDialogGet dialog;
	/**
	 * Result code written by getCoupon's response and read by handler1.
	 */
	private int resultCoupon;
	private Handler handler1;
	// 用于判断是否需要显示item
	public static int if_read = 0;
	/**
	 * Filled by getUserMsg with one map per message, all values as strings, and consumed by
	 * handler_msg; becomes null when the server returns an empty array.
	 */
	private List<Map<String, Object>> listItems_msg = new ArrayList<Map<String, Object>>();;
	private Handler handler_msg;
	/**
	 * Holds only the map built last; each loop iteration replaces it after the previous one was
	 * added to listItems_msg.
	 */
	private HashMap<String, Object> list_msg;
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature because window features must be requested before
		// content is set.
		setContentView(R.layout.activity_find_main);

		myRequesrQueue = Volley.newRequestQueue(ShowMain.this);
		// 设置沉浸式状态栏
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// This flag and the one above make the status and navigation bars translucent so the
		// layout draws behind them.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// 本地读取数据库user
		UserService service1 = new UserDao(ShowMain.this);
		// Reads the user row selected by the key "1" through vewUser; the result map supplies the
		// phone, user ID and IM credentials.
		Integer Index_show_login = 1;
		String[] args = { Index_show_login.toString()};
		Map<String, Object> result = service1.vewUser(args);
		user_phone=(String) result.get("UserPhone");
		// The coupon dialog is shown on every creation, logged in or not; its buttons decide what
		// to do based on UserID.
		showDialog();
		UserID= (String) result.get("UserID");
		//imSDKLogin
		//从user表获取当前用户的imsdk相关字段和值
		if(UserID!=null){
			IMSDKUserId = (String) result.get("IMSDKUserId");
		    IMSDKPassWord = (String) result.get("IMSDKPassWord");
		    // The IM password is stored Base64-encoded in the local table and decoded here before
		    // login; this runs only inside the UserID check.
		    IMSDKPassWord = new String(Base64.decode(IMSDKPassWord.getBytes(), Base64.DEFAULT));
			//登入IMSDK
		    IMMyself.setCustomUserID(IMSDKUserId);  
		    IMMyself.setPassword(IMSDKPassWord);
		    // The login result is only printed; "Timeout" and "Wrong Password" are replaced by
		    // Chinese messages first, and any other reason is printed as received.
		    IMMyself.login(5, new IMMyself.OnActionListener() {
				@Override
				public void onFailure(String reason) {
					if(reason.equals("Timeout")){
						reason="登录超时";
					}else if(reason.equals("Wrong Password")){
						reason="密码错误";
					}
					System.out.println(reason);				
				}
	
				@Override
				public void onSuccess() {
				    System.out.println("----------qqqqqqqqq");
				}
			});

		}
		System.out.println("---ShowMain@UserID@"+UserID);
		main_ye = (LinearLayout) findViewById(R.id.main_ye);

		//主页面头像和名字及初始化加载查找fragment 所有控件监听 
		initView();
	}

	/**
	 * Builds the start-up promotion dialog. Register opens RegisterActivity, get either claims the
	 * coupon for a logged-in user or opens MainActivity, and close dismisses it. The dialog stays
	 * open on the register path and the logged-out get path.
	 */
	private void showDialog() {
		dialog1 = new CustomDialog(this, R.style.CustomDialog,
				new CustomDialog.LeaveMyDialogListener() {

					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ib_register:
							startActivity(new Intent(ShowMain.this,RegisterActivity.class));
							break;
						case R.id.ib_get:
							if(UserID!=null){
								closedialog1();
								netWorkCoupon();
							}else{
							    startActivity(new Intent(ShowMain.this,MainActivity.class));			
							}
							break;
						case R.id.ib_close:
							closedialog1();
							break;
						default:
							break;
						}

					}

				});
		dialog1.show();
	}
	private void closedialog1(){
		dialog1.dismiss();
	}
	/**
	 * Shown only when the coupon request returns 1000; its get button dismisses the dialog and
	 * opens BuyPackage, and the close button only dismisses.
	 */
	private void showDialogGet(){
		dialog = new CustomDialogGet(this, R.style.CustomDialogGet,
				new CustomDialogGet.LeaveMyDialogListener() {

					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ib_get_btn:
							closeDialog();
							startActivity(new Intent(ShowMain.this,BuyPackage.class));
							break;
						case R.id.ib_get_close:
							closeDialog();
							break;
						default:
							break;
						}

					}

				});
		dialog.show();
	}
	private void closeDialog(){
		dialog.dismiss();
	}
	@Override
	protected void onResume() {
		super.onResume();	

	}


	/**
	 * Binds views and listeners, locks the left drawer closed so it opens only through the header
	 * click, shows the default fragment, installs the drawer animation and starts the profile
	 * load.
	 */
	private void initView() {
		what_int = 1;// 默认是发现页面
		//底部标题变色放大
		//发现
	    btn_show_p=(ImageView) findViewById(R.id.btn_show_p);
	    btn_show_p.setImageResource(R.drawable.show);
		btn_show_w=(TextView) findViewById(R.id.btn_show_w);
		// The find tab starts highlighted because it is the default fragment.
		btn_show_w.setTextColor(Color.parseColor("#008293"));
		//场馆约
		venuebook = (LinearLayout) findViewById(R.id.venuebook);
		venuebook.setOnClickListener(this);
		//发布
		fabu = (ImageView) findViewById(R.id.fabu);
		fabu.setOnClickListener(this);
		lesson = (LinearLayout) findViewById(R.id.lesson);
		lesson.setOnClickListener(this);
		activi=(LinearLayout) findViewById(R.id.activi);
		activi.setOnClickListener(this);
		but_search=(TextView) findViewById(R.id.but_search);
		but_search.setOnClickListener(this);
		but_sao=(TextView) findViewById(R.id.but_sao);
		but_sao.setOnClickListener(this);
		findline=(TextView) findViewById(R.id.findline);
		venueline=(TextView) findViewById(R.id.venueline);
		friendline=(TextView) findViewById(R.id.friendline);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
		// Locked closed here and unlocked only after the header click opens it; onDrawerClosed
		// locks it again.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.LEFT);
		coach_photo=(ImageView) findViewById(R.id.coach_photo);
		l = (LinearLayout) this.findViewById(R.id.qwe);
		l.setOnClickListener(this);

		cover_user_photo=(CircularImage) findViewById(R.id.cover_user_photo);
		user_name=(TextView) findViewById(R.id.user_name);
		TextView btn_find=(TextView) findViewById(R.id.btn_find);
                btn_find.setOnClickListener(this);
                TextView btn_venue=(TextView) findViewById(R.id.btn_venue);
                btn_venue.setOnClickListener(this);
		TextView btn_friend=(TextView) findViewById(R.id.btn_friend);
		btn_friend.setOnClickListener(this);
		TextView but_search=(TextView) findViewById(R.id.but_search);
        but_search.setOnClickListener(this);
		// 设置默认的Fragment
		this.setDefaultFragment();

		initEvents();
		// 获取用户的头像和姓名
		new Thread() {
			public void run() {
				super.run();
				// The thread only enqueues a Volley request; the network work and the response
				// delivery go through the queue, not this thread.
				getUserInfo();
			};
		}.start();

		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Appending the current time as a query string gives each load a distinct URL, so
				// the image loader fetches the avatar again instead of reusing an entry cached
				// under the plain URL.
				String times="?"+String.valueOf(System.currentTimeMillis());
				System.out.println("---UserUrl + times="+UserUrl + times);
				ImageLoader.getInstance().displayImage(UserUrl + times, cover_user_photo);
				user_name.setText(Username);
				if(UserCoach.equals("1")){
					coach_photo.setVisibility(View.VISIBLE);
				}else{
					coach_photo.setVisibility(View.GONE);
				}
			};
		};

	}
	
	/**
	 * Called from the get button of the start-up dialog when a user is logged in. Starts the
	 * request and then installs handler1, which the response signals with what 1.
	 */
	private void netWorkCoupon() {
		// 获取用户优惠券
		new Thread() {
			public void run() {
				super.run();
				getCoupon();
			};
		}.start();

		handler1 = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					// 0 does nothing; 1000 opens the package dialog; 1001 and 1002 show toasts;
					// any other code is ignored.
					if (resultCoupon == 0) {

					} else {
						switch (resultCoupon) {
						case 1000:
							showDialogGet();
							break;
						case 1001:
							Toast.makeText(ShowMain.this, "用户不存在",0).show();
							break;
						case 1002:
							Toast.makeText(ShowMain.this, "您已经领取过此优惠券", 0)
									.show();
							break;
						}
					}
				}
			};
		};
	}
	/**
	 * 设置默认的Fragment
	 * */
	private void setDefaultFragment() {
		// Uses replace so the container holds only the find fragment; newFragment is seeded so the
		// first tab switch has something to hide.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		findfragment = new Findfragment();//默认是发现界面
		newFragment = findfragment;
		transaction.replace(R.id.mainfragment, findfragment);
		transaction.commit();
	}


	@Override
	public void onClick(View v) {
		// A transaction is begun for every click but committed only inside addOrShowFragment; in
		// the other cases it is never committed and has no effect.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (v.getId()) {
			case R.id.lesson:// 进入课程中心页面
				Intent intent_test = new Intent(this, LessonCenter.class);
				startActivity(intent_test);
				
				break;
			
			case R.id.qwe:
				 Log.v(null, "12312saadfsdfsdfsd3");
				 // The header turns black while the drawer is open; onDrawerClosed and
				 // onBackPressed restore the teal color.
				 main_ye.setBackgroundColor(Color.BLACK);
				 if (UserID != null) {
				// 获取个人系统消息通知
			  new Thread() {
					public void run() {
						super.run();
						getUserMsg();
					};
				}.start();
	
				// Runs after getUserMsg has refilled listItems_msg and merges it into the local
				// msg table. With an empty table, every fetched message is inserted, going from
				// the last array element to the first, and if_read is set. Otherwise only messages
				// whose Msg_Id exceeds the stored one are inserted. Example: stored 40 and fetched
				// ids 45, 44, 40 inserts 44 then 45, and since the first element 45 is above 40,
				// if_read becomes 1.
				handler_msg = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						try {
							// 本地获取系统消息表信息，用于判断数据库是否有消息
							MsgService	service2 = new MsgDao(ShowMain.this);
							Map<String, String> result_msg = service2.vewMsg(null, null);
							if (result_msg.isEmpty()) {
								System.out.println("---ShowMain@result_msg@进到系统消息为空");
								JSONArray arr = new JSONArray(listItems_msg);
								if (arr.length() > 0) {
									for (int i = arr.length() - 1; i >= 0; i--) {
										JSONObject jsonObject = (JSONObject) arr.get(i);// 用JSONArray的get()方法获得JSONObject
										ContentValues values = new ContentValues();
										// Ids arrive as strings in the map and are parsed to int
										// before storage; a non-numeric id throws
										// NumberFormatException, which the JSONException catch
										// does not handle.
										values.put("Msg_Id",Integer.parseInt(jsonObject.getString("Msg_Id")));
										values.put("Msg_Type",jsonObject.getString("Msg_Type"));
										values.put("Msg_Content", jsonObject.getString("Msg_Content"));
										values.put("Msg_ItemId", Integer.parseInt(jsonObject.getString("Msg_ItemId")));
										values.put("Msg_Time", jsonObject.getString("Msg_Time"));
										// 将获取到的值存储到本地msg表
										boolean flag = service2.addMsg(values);
										System.out.println("---flag@i="+i+"@"+flag);
									}
								}
								System.out.println("---!!!!!ShowMain.if_read@"+if_read);
								if_read = 1;
								System.out.println("---!!!!!ShowMain.if_read@"+if_read);
							} else {
								System.out.println("---ShowMain@result_msg@进到系统消息有值");
								// 从接口获取的最新消息
								JSONArray arr = new JSONArray(listItems_msg);
								// 本地保存最新的消息
								int Old_Msg_Id = Integer.parseInt(result_msg.get("Msg_Id"));
								System.out.println("---ShowMain@Old_Msg_Id@"+Old_Msg_Id);
								if(arr.length() > 0){
									for (int i = arr.length() - 1; i >= 0; i--) {
										JSONObject jsonObject = (JSONObject) arr.get(i);// 用JSONArray的get()方法获得JSONObject
										// 将接口获取的最新消息和本地获取的最新消息比较 判断Msg_Id
										int New_Msg_Id = Integer.parseInt(jsonObject.getString("Msg_Id"));
										if (New_Msg_Id > Old_Msg_Id) {
											ContentValues values = new ContentValues();
											values.put("Msg_Id",Integer.parseInt(jsonObject.getString("Msg_Id")));
											values.put("Msg_Type",jsonObject.getString("Msg_Type"));
											values.put("Msg_Content", jsonObject.getString("Msg_Content"));
											values.put("Msg_ItemId", Integer.parseInt(jsonObject.getString("Msg_ItemId")));
											values.put("Msg_Time", jsonObject.getString("Msg_Time"));
											// 将获取到的值存储到本地msg表
										    boolean flag = service2.addMsg(values);
										    System.out.println("---flag@i="+i+"@"+flag);
										}
									}
								}
								// Treats the first array element as the newest message when
								// deciding whether unread messages exist.
								int New_Msg_Id_Max = Integer.parseInt(((JSONObject) arr.get(0)).getString("Msg_Id"));
								// 如果本地信息不是最新的，标记有未读消息
								if (New_Msg_Id_Max > Old_Msg_Id) {
									if_read = 1;
								}
							}	
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					};
				};
	
				// The drawer opens immediately, without waiting for the message request to finish.
				mDrawerLayout.openDrawer(Gravity.LEFT);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
						Gravity.LEFT);
			
				} else {
					go_login();
				}
				break;
			case R.id.but_sao://二维码扫描
				// Asks whether the check-in scan is for a venue or an activity; the 场馆 entry
				// passes "venue" as classid to the scanner activity and the other entry passes
				// "activity".
				AlertDialog.Builder builder= new AlertDialog.Builder(this);
				builder.setTitle("签到验证");
				builder.setItems(items,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						if(items[which]=="场馆"){
							Intent Mipca =new Intent(ShowMain.this,MipcaActivityCapture.class);
							Mipca.putExtra("classid", "venue");
							startActivity(Mipca);
						}else{
							Intent Mipca =new Intent(ShowMain.this,MipcaActivityCapture.class);
							Mipca.putExtra("classid", "activity");
							startActivity(Mipca);
						}
					}
				});
				AlertDialog Captchabuilder =builder.create();
				Captchabuilder.show();
				break;
			case R.id.but_search://搜索按钮跳转
				Intent Search1 =new Intent(ShowMain.this,Search.class);
				// Tells Search which tab was active when the search was opened.
				Search1.putExtra("what_int", what_int);
				startActivity(Search1);
				break;
	            case R.id.btn_find://底部发现按钮
					if (findfragment == null) {
					findfragment = new Findfragment();//创建新的发现页面
				}
				addOrShowFragment(transaction, findfragment);
				Log.v(null, "1");
				what_int = 1;
				// The selected tab's line turns light and the other two keep the teal color; each
				// tab repeats this pattern.
				findline.setBackgroundColor(Color.parseColor("#fafafa"));
				venueline.setBackgroundColor(Color.parseColor("#00bcd5"));
				friendline.setBackgroundColor(Color.parseColor("#00bcd5"));
				break;
		case R.id.btn_venue://底部场馆按钮
			// The venue and friend tabs need a logged-in user; without one the login prompt
			// appears and the current fragment stays.
			if(UserID!=null){
			if (venuefragment == null) {
				venuefragment = new VenueFragment();//创建新的场馆页面
			}
			addOrShowFragment(transaction, venuefragment);
			Log.v(null, "2");
			what_int = 2;
			findline.setBackgroundColor(Color.parseColor("#00bcd5"));
			venueline.setBackgroundColor(Color.parseColor("#fafafa"));
			friendline.setBackgroundColor(Color.parseColor("#00bcd5"));
			}else{
				go_login();
			}
			break;
			case R.id.btn_friend://底部我的按钮
			if(UserID!=null){
				  if (friemdfragment == null) {
				    friemdfragment = new FriendFragment();//创建新的好友页面
					}
					addOrShowFragment(transaction, friemdfragment);
					Log.v(null, "3");
					what_int = 1;
					findline.setBackgroundColor(Color.parseColor("#00bcd5"));
					venueline.setBackgroundColor(Color.parseColor("#00bcd5"));
					friendline.setBackgroundColor(Color.parseColor("#fafafa"));
			}else{
				go_login();
			}
					break;
			case R.id.venuebook://进入场馆预定
					Intent intentVenueBook = new Intent(this, VenueBooking.class);
					startActivity(intentVenueBook);
				break;
			case R.id.activi://活动中心
				Intent activitycenter = new Intent(this, ActivityCenter.class);
				startActivity(activitycenter);
				break;
			case R.id.fabu://跳到发布页面
				if (UserID != null) {
						// 进入发布界面
						Intent intent_publish_dynamic = new Intent(this, publish_dynamic.class);
						startActivity(intent_publish_dynamic);
				} else {
					go_login();
				}
	
				break;
	
			default:
				break;
		}
	}

	/**
	 * Confirm opens MainActivity and finishes this activity so it leaves the back stack; cancel
	 * only closes the prompt.
	 */
	public void go_login() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否登录");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent_login = new Intent(ShowMain.this,
						MainActivity.class);
				startActivity(intent_login);
			    finish();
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
	 * 添加或者显示碎片
	 * 
	 * @param transaction
	 * @param fragment
	 */
	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		// Reselecting the visible tab does nothing, and the transaction stays uncommitted.
		if (newFragment == fragment)
			return;

		// Fragments are added once and afterwards only hidden and shown, so each keeps its view
		// and state between tab switches.
		if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
			transaction.hide(newFragment)
					.add(R.id.mainfragment, fragment).commit();
		} else {
			transaction.hide(newFragment).show(fragment).commit();
		}

		// Updated after the commit so the next switch hides this fragment.
		newFragment = fragment;
	}

	private void initEvents() {
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Child 0 of the drawer layout is the main content; it shrinks and slides while
				// the menu grows and fades in.
				View mContent = mDrawerLayout.getChildAt(0);
				View mMenu = drawerView;
				// slideOffset runs from 0 when closed to 1 when open. At 0.5 it gives scale 0.5,
				// content scale 0.9, menu scale 0.85, menu alpha 0.8, and a content shift of half
				// the menu width. Fully open gives content 0.8, menu 1.0 and alpha 1.0.
				float scale = 1 - slideOffset;
				float rightScale = 0.8f + scale * 0.2f;

				// The drawer view's tag marks its side. "LEFT" pivots the content on its left
				// edge; any other tag shifts the content left and pivots it on its right edge.
				if (drawerView.getTag().equals("LEFT"))// 左面的
				{
					float leftScale = 1 - 0.3f * scale;

					ViewHelper.setScaleX(mMenu, leftScale);
					ViewHelper.setScaleY(mMenu, leftScale);
					ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
					ViewHelper.setTranslationX(mContent,mMenu.getMeasuredWidth() * (1 - scale));
					ViewHelper.setPivotX(mContent, 0);
					ViewHelper.setPivotY(mContent,mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);
				} else {
					ViewHelper.setTranslationX(mContent,-mMenu.getMeasuredWidth() * slideOffset);
					ViewHelper.setPivotX(mContent,mContent.getMeasuredWidth());
					ViewHelper.setPivotY(mContent,mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {

				// Restores the header color changed by the header click and relocks the drawer so
				// a swipe cannot open it.
				main_ye.setBackgroundColor(Color.parseColor("#00BCD4"));
				mDrawerLayout.setDrawerLockMode(
						DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);

			}
		});

	}
	public void onBackPressed() {
		// Back first closes an open drawer and restores the header color; otherwise the default
		// handling runs.
		if (mDrawerLayout.isDrawerOpen(findViewById(R.id.id_left_menu))) {
			mDrawerLayout.closeDrawers();
			main_ye.setBackgroundColor(Color.parseColor("#00BCD4"));
		} else
			super.onBackPressed();
	}
	/**
	 * Static, so it outlives this instance; true means a first back press was seen in the last two
	 * seconds.
	 */
	private static boolean isExit = false;

	/**
	 * Clears the exit flag when the delayed message from exit arrives.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * 监听Back键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean rs;
		// With the drawer closed, the back key goes to exit() and super is not called; with it
		// open, the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mDrawerLayout.isDrawerOpen(findViewById(R.id.id_left_menu))) {
			exit();
			rs = false;
		} else {

			rs = super.onKeyDown(keyCode, event);
		}

		return rs;
	}

	/**
	 * Quits on a double press. The first press shows a toast, sets the flag and schedules its
	 * reset after 2000 ms. A second press within that window finishes the activity and ends the
	 * process with System.exit.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();

			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}

		
	}
	/**
	 * Labels for the scan-type dialog; the 场馆 entry selects venue scanning.
	 */
	private final CharSequence[] items = { "场馆", "活动" };
	/**
	 * Requests the profile for the stored phone number. The response is a JSON array whose first
	 * object supplies the avatar URL, nickname and coach flag, and then handler redraws the
	 * header. Parse errors and network errors leave the header unchanged.
	 */
	private void getUserInfo() {
		// 根据user_num获取头像和昵称
		String url = "http://api.fitness-app.example/index.php?g=home&m=user&a=user&UserNum="
				+ user_phone + "&Type=0";
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject jobj = (JSONObject) new JSONArray(response).get(0);
							UserUrl = jobj.getString("UserHeadImg");
							Username = jobj.getString("UserNickName");
							UserCoach=jobj.getString("UserCoach");
							handler.sendEmptyMessage(0);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

		myRequesrQueue.add(stringRequest);

	}

	/**
	 * Claims the coupon for the current user; the result code from the JSON object is stored in
	 * resultCoupon and handler1 is signaled. Network failures are ignored, so no message reaches
	 * handler1.
	 */
	private void getCoupon() {
		// 获取优惠券领取结果
		String url = "http://api.fitness-app.example/index.php?g=home&m=index&a=usercourtesy&user_id="
				+ UserID;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject data = new JSONObject(response);
							resultCoupon = data.getInt("result"); 
							handler1.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		myRequesrQueue.add(stringRequest);
	}

	// 请求服务器系统消息 listItems_msg中存储的是所有的消息
		private void getUserMsg() {
			// Requests the first page of up to 30 messages for UserID. The list is cleared or
			// recreated and filled with one string map per message, and then handler_msg is
			// signaled; an empty array sets the list to null before the signal.
			String url = "http://api.fitness-app.example/index.php?g=home&m=message&a=index&PageSize=30&PageNo=1&UserId="
					+ UserID;
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						public void onResponse(String response) {
		
							try {
								if (listItems_msg != null) {
									listItems_msg.clear();
								} else {
									listItems_msg = new ArrayList<Map<String, Object>>();
								}
		
								JSONArray arr = new JSONArray(response);
		
								if (arr.length() > 0) {
									for (int i = 0; i < arr.length(); i++) {
										JSONObject jsonObject = (JSONObject) arr.get(i);// 用JSONArray的get()方法获得JSONObject
										list_msg = new HashMap<String, Object>();
										list_msg.put("Msg_Id",jsonObject.getString("Msg_Id"));
										list_msg.put("Msg_Type",jsonObject.getString("Msg_Type"));
										list_msg.put("Msg_Content",jsonObject.getString("Msg_Content"));
										list_msg.put("Msg_ItemId",jsonObject.getString("Msg_ItemId"));
										list_msg.put("Msg_Time",jsonObject.getString("Msg_Time"));
										listItems_msg.add(list_msg);
		
									}
								} else {
									listItems_msg = null;
								}
								handler_msg.sendEmptyMessage(0);
		
							} catch (JSONException e) {
								e.printStackTrace();
							}
		
						}
					}, new Response.ErrorListener() {
		
						public void onErrorResponse(VolleyError error) {
		
						}
					});
			
			myRequesrQueue.add(stringRequest);
		}
	/**
	 * Queues a request and, on success, copies the avatar URL and nickname into the fields without
	 * signaling handler, so this request does not redraw the header.
	 */
	public class MyGetMsg implements Runnable {

		public void run() {
			String url = "http://api.fitness-app.example/index.php?g=home&m=message&a=index&PageSize="
					+ user_phone + "&Type=0";
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							try {
								JSONObject jobj = (JSONObject) new JSONArray(response).get(0);
								UserUrl = jobj.getString("UserHeadImg"); 
								Username = jobj.getString("UserNickName");

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("---没有获取到昵称和头像");
						}
					});

			myRequesrQueue.add(stringRequest);

		}

	}

}
