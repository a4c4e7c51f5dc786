/*
 * Shows the signed-in user's lesson center: a header with profile figures, a list of the user's
 * own courses and a list of recommended courses, all fetched by HTTP GET. onCreate reads the user
 * id from the local database. initView then shows a blocking progress dialog and starts a thread
 * that enqueues three Volley requests, whose callbacks fill the shared fields myless_listitem,
 * tuijian_listitem and head_item. After a fixed two-second pause the thread messages
 * myless_handlist, which fills the header if it has arrived, closes the dialog and binds both
 * lists. A header reply that arrives later fills the header itself once mlAdapter exists.
 */
package com.example.tjgym;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.util.TjlAdapter;
import com.example.tjgym.util.mLAdapter;
import com.example.tjgym.widget.CircularImage;
import com.example.tjgym.widget.MyListView;
import com.example.tjgym.widget.MyScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLessonCenter extends Activity implements View.OnClickListener {
	private CircularImage head_img;// 用户头像
	private ImageView sex;
	private TextView signature, username, usermoney, userclassnum,
			userCommentNum, btn_xuan;
	private LinearLayout kecheng, jinbi, pingjia;
	private ImageView btn_back;
	private ImageView coach_photo;
	private FrameLayout title;

	private MyListView mylist;
	private MyListView mytujianlist;

	private ImageLoader mImageLoader;

	private String UserID;
	/**
	 * Scratch map for the row being parsed. Each loop pass creates a new one, so the rows added to
	 * myless_listitem stay distinct objects.
	 */
	private Map<String, Object> myless_list;
	private List<Map<String, Object>> myless_listitem = new ArrayList<Map<String, Object>>();// 有我的课堂数据
	private Map<String, Object> tuijian_item;
	private List<Map<String, Object>> tuijian_listitem = new ArrayList<Map<String, Object>>();// 有推荐课程数据
	/**
	 * Holds the last header row parsed. SetHeader reads from it, and null means no header reply
	 * has arrived yet.
	 */
	private Map<String, Object> head_item;
	private List<Map<String, Object>> head_listitem = new ArrayList<Map<String, Object>>();// 有head数据
	/**
	 * Set on the main thread in initView; the loader thread messages it exactly once, after its
	 * pause.
	 */
	private Handler myless_handlist = null;
	private Handler tuijian_handlist = null;
	private ProgressDialog dialog = null;
	private mLAdapter mlAdapter;
	private TjlAdapter tjAdapter;
	private MyScrollView myscroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_less_center);
		
		// 透明状态栏
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 透明导航栏
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		
		// The id comes from the local user record selected with argument "1". Every request below
		// sends it, so it must be set before initView starts the loader thread.
		UserService service = new UserDao(this);
		String[] selectionArgs = { "1" };
		UserID = (String) service.vewUser(selectionArgs).get("UserID");

		initView();
	}

	private void initView() {

		// The user can't cancel this dialog; only myless_handlist dismisses it.
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("正在加载,请稍后...");
		dialog.setCancelable(false);
		dialog.show();

		btn_xuan = (TextView) findViewById(R.id.btn_xuan);
		btn_xuan.setOnClickListener(this);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		title = (FrameLayout) findViewById(R.id.title);

		myscroll = (MyScrollView) findViewById(R.id.myscroll);
		// Starts the page scrolled to the top.
		myscroll.smoothScrollTo(0, 0);
		myscroll.setOnScrollChangedListener(new MyScrollView.OnScrollChangedListener() {

			@Override
			public void onScrollChanged(ScrollView who, int l, int t, int oldl,
					int oldt) {
				// Fades the title background in as the page scrolls. Below 200 pixels, alpha is
				// t/200*200, so t = 150 gives alpha 150. From 200 on, the background is fully
				// opaque at 255.
				if (t < 200) {
					int alpha = (int) (new Float(t) / new Float(200) * 200);
					Log.e("YJL", alpha + "");
					title.getBackground().setAlpha(alpha);
				} else {
					title.getBackground().setAlpha(255);
				}
			}
		});

		mylist = (MyListView) findViewById(R.id.mylist);
		mytujianlist = (MyListView) findViewById(R.id.mytujianlist);

		// The three loaders only enqueue requests, so this thread gets past them at once. The
		// replies come back through Volley's callbacks while it sleeps.
		new Thread() {
			@Override
			public void run() {
				in_mylessData();
				in_tuijianData();
				in_headData();

				Message msg = new Message();

				try {
					// The two-second wait is what lets the callbacks fill the lists before they
					// are bound. A reply later than that misses the adapters, except the header,
					// which in_headData applies itself.
					Thread.sleep(2000);
					myless_handlist.sendMessage(msg);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		// Assigned right after start(). The thread's sleep means this field is set before
		// sendMessage uses it.
		myless_handlist = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The header data may already be here. If not, in_headData calls SetHeader when
				// its reply lands, because mlAdapter is set below.
				if (head_item != null) {
					SetHeader();
				}

				dialog.dismiss();
				System.out.println("--myless_listitem@"
						+ String.valueOf(myless_listitem));
				// The adapters receive the lists as they stand at this moment, which is null if
				// the server sent an empty array.
				mlAdapter = new mLAdapter(MyLessonCenter.this, myless_listitem);
				mylist.setAdapter(mlAdapter);

				tjAdapter = new TjlAdapter(MyLessonCenter.this,
						tuijian_listitem);
				mytujianlist.setAdapter(tjAdapter);
			}
		};
	}

	/**
	 * Looks up the header views and fills them from head_item, so callers must ensure head_item is
	 * non-null. The click listeners of the three stat panels are attached here too, so those
	 * panels respond only after the header is filled.
	 */
	private void SetHeader() {

		username = (TextView) findViewById(R.id.username);
		head_img = (CircularImage) findViewById(R.id.head_img);
		usermoney = (TextView) findViewById(R.id.usermoney);
		userclassnum = (TextView) findViewById(R.id.userclassnum);
		userCommentNum = (TextView) findViewById(R.id.userCommentNum);
		kecheng = (LinearLayout) findViewById(R.id.kecheng);
		jinbi = (LinearLayout) findViewById(R.id.jinbi);
		pingjia = (LinearLayout) findViewById(R.id.pingjia);
		sex = (ImageView) findViewById(R.id.sex);
		signature = (TextView) findViewById(R.id.signature);
		coach_photo = (ImageView) findViewById(R.id.coach_photo);

		kecheng.setOnClickListener(this);
		jinbi.setOnClickListener(this);
		pingjia.setOnClickListener(this);

		username.setText((String) head_item.get("UserName"));

		String UserHeadImg, times;
		// Appending the current time as a query string makes the image URL differ on every call,
		// so ImageLoader fetches the picture again instead of showing a cached copy.
		times = "?" + String.valueOf(System.currentTimeMillis());

		UserHeadImg = (String) head_item.get("UserHeadImg") + times;

		ImageLoader.getInstance().displayImage(UserHeadImg, head_img);
		usermoney.setText((String) head_item.get("UserMoney"));
		userclassnum.setText((String) head_item.get("UserClassNum"));
		userCommentNum.setText((String) head_item.get("UserCommentNum"));

		String signature_str = (String) head_item.get("UserSignature");
		// A JSON null comes back from getString as the text "null", so that case gets a
		// placeholder signature.
		if (signature_str.equals("null")) {
			signature_str = "亲 还没发签名哦 (๑°ㅁ°๑)";
		}
		signature.setText(signature_str);
		// ARGB colour: alpha 0x70 gives a partly transparent light grey.
		signature.setTextColor(0x70f3f3f3);

		// UserSex "0" picks ur20; any other value picks u481.
		if (((String) head_item.get("UserSex")).equals("0")) {
			sex.setImageResource(R.drawable.ur20);
		} else {
			sex.setImageResource(R.drawable.u481);
		}

		// Only a UserCoach value of "1" shows the coach badge; anything else hides it without
		// reserving space.
		if (((String) head_item.get("UserCoach")).equals("1")) {
			coach_photo.setVisibility(View.VISIBLE);
		} else {
			coach_photo.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches page 1 of the user's courses and appends one map per array entry to myless_listitem.
	 * Each map copies seven Class_ fields as strings.
	 */
	private void in_mylessData() {
		// A new queue is made on every call. The request runs off the calling thread, and Volley
		// delivers the listener on the main thread.
		RequestQueue mRequestQueue = Volley.newRequestQueue(this);
		final String strUrl = "http://gym-api.example/index.php?g=home&m=course&a=user&UserId="
				+ UserID + "&PageNo=1";
		StringRequest stringRequest = new StringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", "成功StringRequest");
						try {
							JSONArray arr = new JSONArray(response);

							// An empty array sets the list field to null instead of leaving it
							// empty.
							if (arr.length() > 0) {
								System.out.println("---response@" + arr);
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonObject = (JSONObject) arr
											.get(i);

									myless_list = new HashMap<String, Object>();
									myless_list.put("Class_Id",
											jsonObject.getString("Class_Id"));
									myless_list.put("Class_Name",
											jsonObject.getString("Class_Name"));
									myless_list.put("Class_Content", jsonObject
											.getString("Class_Content"));
									myless_list.put("Class_Cycle",
											jsonObject.getString("Class_Cycle"));
									myless_list
											.put("Class_OtherImg",
													jsonObject
															.getString("Class_OtherImg"));
									myless_list.put("Class_Img",
											jsonObject.getString("Class_Img"));
									myless_list
											.put("Class_VideoPath",
													jsonObject
															.getString("Class_VideoPath"));

									myless_listitem.add(myless_list);
								}
							} else {
								myless_listitem = null;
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
	 * Same flow as in_mylessData, but for recommended courses. It copies seventeen string fields
	 * per entry into tuijian_listitem, and an empty array likewise sets that list to null.
	 */
	private void in_tuijianData() {
		RequestQueue mRequestQueue = Volley.newRequestQueue(this);
		final String strUrl = "http://gym-api.example/index.php?g=home&m=course&a=recommend&UserId="
				+ UserID;
		StringRequest stringRequest = new StringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", "成功StringRequest");
						try {
							JSONArray arr = new JSONArray(response);

							if (arr.length() > 0) {
								System.out.println("---response@" + arr);
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonObject = (JSONObject) arr
											.get(i);

									tuijian_item = new HashMap<String, Object>();

									tuijian_item.put("ID",
											jsonObject.getString("ID"));
									tuijian_item.put("ClassName",
											jsonObject.getString("ClassName"));
									tuijian_item.put("ClassSection",
											jsonObject.getString("ClassSection"));
									tuijian_item.put("ClassLesson",
											jsonObject.getString("ClassLesson"));
									tuijian_item.put("ClassPrice",
											jsonObject.getString("ClassPrice"));
									tuijian_item.put("ClassKcal",
											jsonObject.getString("ClassKcal"));
									tuijian_item.put("Subject_Id",
											jsonObject.getString("Subject_Id"));
									tuijian_item.put("Subject_Name",
											jsonObject.getString("Subject_Name"));
									tuijian_item.put("Subject_Cate",
											jsonObject.getString("Subject_Cate"));
									tuijian_item.put("Subject_Img",
											jsonObject.getString("Subject_Img"));
									tuijian_item.put("Subject_Content",
											jsonObject.getString("Subject_Content"));
									tuijian_item.put("Subject_Money",
											jsonObject.getString("Subject_Money"));
									tuijian_item.put("Subject_VideoPath",
											jsonObject.getString("Subject_VideoPath"));
									tuijian_item.put("Subject_ComNum",
											jsonObject.getString("Subject_ComNum"));
									tuijian_item.put("Subject_Cycle",
											jsonObject.getString("Subject_Cycle"));
									tuijian_item.put("Subject_Intro",
											jsonObject.getString("Subject_Intro"));
									tuijian_item.put("IsBuy",
											jsonObject.getString("IsBuy"));

									tuijian_listitem.add(tuijian_item);
								}
							} else {
								tuijian_listitem = null;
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
	 * Fetches the header profile. Every entry is added to head_listitem, but head_item is
	 * overwritten on each pass, so with two entries the header shows the second one.
	 */
	private void in_headData() {
		RequestQueue mRequestQueue = Volley.newRequestQueue(this);
		final String strUrl = "http://gym-api.example/index.php?g=home&m=user&a=course&UserId="
				+ UserID;
		StringRequest stringRequest = new StringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", "成功StringRequest");
						try {
							JSONArray arr = new JSONArray(response);

							if (arr.length() > 0) {
								System.out.println("---response@" + arr);
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonObject = (JSONObject) arr
											.get(i);

									head_item = new HashMap<String, Object>();
									head_item.put("UserName",
											jsonObject.getString("UserName"));
									head_item.put("UserSex",
											jsonObject.getString("UserSex"));
									head_item.put("UserHeadImg",
											jsonObject.getString("UserHeadImg"));
									head_item.put("UserMoney",
											jsonObject.getString("UserMoney"));
									head_item.put("UserClassNum",
											jsonObject.getString("UserClassNum"));
									head_item.put("UserSignature",
											jsonObject.getString("UserSignature"));
									head_item.put("UserCommentNum",
											jsonObject.getString("UserCommentNum"));
									head_item.put("UserCoach",
											jsonObject.getString("UserCoach"));

									head_listitem.add(head_item);
								}
								// Only myless_handlist sets mlAdapter. A non-null value therefore
								// means the handler already ran and skipped the header, so the
								// header is applied here instead.
								if (mlAdapter != null) {
									SetHeader();
								}
							} else {
								head_listitem = null;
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

	@Override
	public void onClick(View v) {
		// go_back and btn_back both close the screen. pingjia has a listener but no case here, so
		// its clicks reach default and do nothing.
		switch (v.getId()) {
		case R.id.go_back:
		case R.id.btn_back:
			finish();
			break;

		case R.id.kecheng: {// 开始课程(跳转课程列表)
			Intent intent_userclassnum = new Intent(MyLessonCenter.this, MyLessList.class);
			startActivity(intent_userclassnum);
		}
			break;
		case R.id.jinbi: {// 充值(跳转余额充值)
			Intent intent_usermoney = new Intent(MyLessonCenter.this, MoneyRecharge.class);
			startActivity(intent_usermoney);
		}
			break;

		case R.id.btn_xuan: {// 选择更多课程(跳转在线课程列表)
			Intent intent_userCommentNum = new Intent(MyLessonCenter.this, LessonCenter.class);
			startActivity(intent_userCommentNum);
		}
			break;

		default:
			break;
		}
	}
}
