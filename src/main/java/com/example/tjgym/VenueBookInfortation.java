/*
 * Collects the details of a venue booking and passes them to BookInforOk. It reads the venue
 * fields sent by the previous screen and the local UserID. A worker thread queues a Volley
 * request, and its JSON array reaches handler as message 1, which fills the quota, rule and HTML
 * detail views and stores the count and limit that the submit check reads. The card and package
 * buttons open UserCard for a result that sets CardID and CardName. The submit click needs those,
 * a name and an 11-digit phone, then forwards everything, including the date from Type plus the
 * picked time.
 */
package com.example.tjgym;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.widget.MyScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场馆预订信息
 */
public class VenueBookInfortation extends Activity implements View.OnClickListener {

	private ImageView go_back;

	private RadioButton used_combo;
	private RadioButton used_card;

	private CheckBox need_coach; /* 选择教练 */
	/**
	 * Forwarded as needs_coach_d; the checkbox listener sets it to "1" while checked and back to
	 * "0" when cleared.
	 */
	private String needs_coach_d = "0";/* 默认不需要 */

	private TextView booktime;
	private TextView btn_next; /* 预约下一步 */

	private EditText bookname; /* 姓名 */
	private EditText bookphone; /* 手机号码 */

	private EditText RegCon; /* 留言 */

	private String UserUrl;
	private String CardID;
	private String CardName;
	private TextView book_rule;
	private TextView lesson_details;
	private RadioGroup group;
	private TextView yuenum;
	private TextView vname;
	private TextView venueclass;
	private TextView vaddress;
	private String RegId;
	private String Type;
	private String RTime;
	private String vType;
	private String vName;
	private String vAdd;
	private String vPerson;
	private String Id;

	private String RUserName;
	private String RPhone;
	private String RegCon_str;
	/**
	 * Start values for the picker dialog, read from the clock in initView; onTimeSet's parameters
	 * shadow these fields and never update them.
	 */
	private int hourOfDay;
	private int minute;
	/**
	 * Booking date as yyyy-MM-dd, fixed once in initView and prefixed to every time chosen in the
	 * picker.
	 */
	private String time;
	private RequestQueue mRequestQueue;
	private boolean isTel = true;

	private Handler handler;
	private TextView YueCount;
	/**
	 * Both come from the first object of the server reply and stay 0 until it arrives or if it
	 * fails, which leaves submission open.
	 */
	private int Facility_YueCount;
	private int Facility_YueLimit;
	private static final int REQUEST_CODE = 1;
	/**
	 * "0" after the package button, "1" after the card button, null before either is clicked;
	 * forwarded to BookInforOk as Type.
	 */
	private String Card_Type;
	private String Cs;
	private String UserID;
	
	private MyScrollView myscroll;
	private FrameLayout tou;
	private FrameLayout title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_book_infomation);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		
		//获取本地数据库User表中的数据
		UserService service = new UserDao(this);
		// The map that vewUser returns for argument "1" supplies the UserID later sent to
		// BookInforOk as UserId.
		String[] selectionArgs = {"1"};
		this.UserID = (String) service.vewUser(selectionArgs).get("UserID");
		
		// One queue for this Activity; MyGetData adds its request here.
		mRequestQueue = Volley.newRequestQueue(this);

		initView();

	}

	/**
	 * 获取控件
	 */
	private void initView() {

		final Calendar c = Calendar.getInstance();
		hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		// 接前一或传递过来的数据集合
		RegId = getIntent().getStringExtra("RegId");
		Type = getIntent().getStringExtra("Type");
		vType = getIntent().getStringExtra("vType");
		vName = getIntent().getStringExtra("vName");
		vAdd = getIntent().getStringExtra("vAdd");
		vPerson = getIntent().getStringExtra("vPerson");
		Id = getIntent().getStringExtra("Facility_ID");
		Cs = getIntent().getStringExtra("yycs");

		long curTime = System.currentTimeMillis();// 获取系统时间戳

		Date date1 = new Date(curTime);// 今天

		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");// 设置时间显示格式
		/* Type为0显示今天的日期，1显示明天的日期，2显示后天的日期 */
		if (Type.equals("0")) {
			time = ft.format(date1);
		} else if (Type.equals("1")) {
			Date date2 = new Date(curTime + 24 * 60 * 60 * 1000);// 明天
			time = ft.format(date2);
		    
		} else {
			Date date3 = new Date(curTime + 24 * 60 * 60 * 1000 * 2);// 后天
			time = ft.format(date3);
			  
		}

		vname = (TextView) findViewById(R.id.vname);
		vname.setText(vName);
		venueclass = (TextView) findViewById(R.id.venueclass);
		venueclass.setText(vType);
		vaddress = (TextView) findViewById(R.id.vaddress);
		vaddress.setText(vAdd);
		yuenum = (TextView) findViewById(R.id.yuenum);
		yuenum.setText("已有" + vPerson + "人预约");
		YueCount = (TextView) findViewById(R.id.YueCount);
		book_rule = (TextView) findViewById(R.id.book_rule);
		lesson_details = (TextView) findViewById(R.id.lesson_details);

		bookname = (EditText) findViewById(R.id.bookname);
		bookphone = (EditText) findViewById(R.id.bookphone);
		RegCon = (EditText) findViewById(R.id.RegCon); /*
														 * 预约备注
														 */

		booktime = (TextView) findViewById(R.id.booktime);
		booktime.setOnClickListener(this);

		// Only wires the card and package buttons to onClick; their choice is completed in
		// onActivityResult.
		UseCard();

		need_coach = (CheckBox) findViewById(R.id.need_coach);
		need_coach.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					needs_coach_d = "1";
				} else {
					needs_coach_d = "0";
				}
			}
		});

		btn_next = (TextView) findViewById(R.id.btn_next); /* 预约下一步 */
		btn_next.setOnClickListener(this);
		
		/** 滑动监听 */
		myscroll = (MyScrollView) findViewById(R.id.myscroll);
		tou = (FrameLayout) findViewById(R.id.tou);
		title = (FrameLayout) findViewById(R.id.title);
		myscroll.setOnScrollChangedListener(new MyScrollView.OnScrollChangedListener() {
			
			@Override
			public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
				
					// Before layout the header height is 0, and dividing by it would give no
					// usable alpha, so the callback returns early.
					if (tou == null || tou.getHeight() <= 0)
						return;
					int mHeight = tou.getHeight();
					if (t < mHeight) {
						// Scales the scroll offset to alpha 0–200 across the header height. For
						// example, a height of 400 and t of 100 gives 50. Once scrolled past the
						// header, alpha jumps to 255.
						int i = (int) ((new Float(t) / new Float(mHeight)) * 200);
						Log.e("YJL", i+"");
						title.getBackground().setAlpha(i);
			        }else{
			        	title.getBackground().setAlpha(255);
			        }
			}
		});
		// MyGetData only queues the request; the parsed reply comes back through handler as
		// message 1.
		new Thread(new MyGetData()).start(); /* 加载数据 */

		// 更新布局
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					JSONArray array = (JSONArray) msg.obj;
					/* 取json数组中指定索引下的json对象 */
					JSONObject js;
					try {
						// Only the first element is read. An empty array or a missing key throws
						// JSONException, which is caught, leaving the quota at 0 and the views
						// unchanged.
						js = (JSONObject) array.get(0);
						Facility_YueCount = js.getInt("Facility_YueCount");
						Facility_YueLimit = js.getInt("Facility_YueLimit");
						String yuenumber;
						// A limit of 0 means unlimited; otherwise the count is shown as the number
						// of places that can be booked.
						if (Facility_YueLimit==0) {
							yuenumber = "本场馆不限制预约人数";
						} else {
							yuenumber = "本场馆可预约" + Facility_YueCount + "人";
						}

						/* 更新布局 */
						YueCount.setText(yuenumber);
						book_rule.setText(js.getString("Facility_YueRule"));
						lesson_details.setText(Html.fromHtml(js
								.getString("Facility_YueContent")));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};

		/** 回退事件 */
		go_back = (ImageView) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 使用不使用卡 套餐
	 */
	private void UseCard() {
		/* 获取参数 */
		used_combo = (RadioButton) findViewById(R.id.used_combo);
		used_card = (RadioButton) findViewById(R.id.used_card);

		/* 监听 */
		used_combo.setOnClickListener(this);
		used_card.setOnClickListener(this);

	}

	/**
	 * 回调数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is against the result code, so UserCard must finish with code 1 and CardId and
		// CardName extras for a selection to be kept.
		if (resultCode == REQUEST_CODE) { /* 判断返回码是否正确 */
			CardID = data.getExtras().getString("CardId");
			CardName = data.getExtras().getString("CardName");
		}
	}

	/**
	 * 相关事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;

		String use_card;

		switch (v.getId()) {
		case R.id.btn_next: /* 预约下一步 */
			RUserName = bookname.getText().toString();
			RPhone = bookphone.getText().toString().trim();

			RTime = booktime.getText().toString();

			RegCon_str = RegCon.getText().toString();

			// Needs a non-empty name, a trimmed phone of exactly 11 characters and a chosen card
			// or package. The time is not checked, so untouched booktime text is forwarded as
			// RTime.
			if (RUserName.equals("") || RPhone.equals("")
					|| RPhone.length() != 11 || CardName == null) {
				TiShi("请检查是否选择套餐和姓名和手机号码输入是否正确！");
			} else {
				// Booking counts as full only when a limit exists and the count is 0. With a count
				// of 0 and a limit of 0 the venue is unlimited, so the booking proceeds.
				if (Facility_YueCount == 0 && Facility_YueLimit != 0) {
					TiShi("预约已满");
				} else {
					intent = new Intent(this, BookInforOk.class);
					intent.putExtra("UserId", UserID);
					intent.putExtra("RUserName", RUserName);
					intent.putExtra("RPhone", RPhone);
					intent.putExtra("CardName", CardName);
					intent.putExtra("RTime", RTime);
					/* 如果是套餐为0如果使用卡为1 */
					intent.putExtra("Type", Card_Type);
					intent.putExtra("CardID", CardID);
					intent.putExtra("ArenaId", Id);
					intent.putExtra("RegId", RegId);
					intent.putExtra("RegCon", RegCon_str);
					intent.putExtra("needs_coach_d", needs_coach_d);
					intent.putExtra("yycs", Cs);
					startActivity(intent);
				}
			}
			break;
		
		/* 时间选择器 */
		case R.id.booktime:
			TimePickerDialog TimeDialog = new TimePickerDialog(this,
					new MyTimePickerDialog(), hourOfDay, minute, true);
			TimeDialog.show();
			break;

		/* 跳转到用户套餐页面 */
		case R.id.used_combo:
			// Card_Type is set before UserCard returns, so it stays "0" even if the user backs out
			// without picking.
			Card_Type = "0";
			use_card = "combo";
			intent = new Intent(VenueBookInfortation.this, UserCard.class);
			intent.putExtra("urlstate", use_card);
			intent.putExtra("Id", Id);
			startActivityForResult(intent, 1);
			break;

		/* 跳转到用户卡页面 */
		case R.id.used_card:
			// Same flow as the package button, but with Type "1" and urlstate "card".
			Card_Type = "1";
			use_card = "card";
			intent = new Intent(VenueBookInfortation.this, UserCard.class);
			intent.putExtra("urlstate", use_card);
			intent.putExtra("Id", Id);
			startActivityForResult(intent, 1);
			break;
		}
	}

	/* 时间选择器 */
	public class MyTimePickerDialog implements
			TimePickerDialog.OnTimeSetListener {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The values are not zero-padded, so hour 9 and minute 5 give the date followed by "
			// 9:5".
			String str = time + " " + hourOfDay + ":" + minute;
			booktime.setText(str);
		}
	}

	public void TiShi(String TiShi) {
		Toast toast = Toast.makeText(this, TiShi, 2);
		toast.show();
	}

	/**
	 * 加载场馆预约信息
	 */
	public class MyGetData implements Runnable {
		@Override
		public void run() {
			// 实例化一个StringRequest.
			// 发一个Http请求，并获取服务器返回的数据。
			String strUrl = "http://gym-booking.example/index.php?g=home&m=gym&a=reg&Id="
					+ Id
					+ "&Type="
					+ Type;
			System.out.println(strUrl);
			StringRequest stringRequest = new StringRequest(strUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.e("TAG", "--" + response);
							Message msg = Message.obtain();
							JSONArray jsonarr;
							try {
								jsonarr = new JSONArray(response);
								msg.obj = jsonarr;
								System.out.println(jsonarr);
							} catch (JSONException e) {
								e.printStackTrace();
								// A reply that is not a JSON array sends no message, so the layout
								// keeps its default texts.
								return;
							}
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failure is only logged; the count and limit stay 0, so the full
							// check never blocks booking.
							Log.e("TAG", "失败StringRequest");
						}
					});
			mRequestQueue.add(stringRequest);
		}
	}

}
