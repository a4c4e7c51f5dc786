/*
 * Shows the details of one card chosen on an earlier screen and sends the user on to payment or to
 * exchange. onCreate loads the current user from the local database, then reads the from_act extra
 * to pick a branch: "package" binds the views through initView_package and inData_package, and
 * "tiyan" does the same through initView_tiyan and inData_tiyan. Both branches fill the shared
 * card_ fields. The purchase dialogs, the exchange button and MyThreadPay all read those fields
 * later. MyThreadPay posts a consume request with Volley, and its CardType picks which of the two
 * Handlers receives the server's Result code.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyInfo extends Activity implements OnClickListener {

	private ProgressDialog diaLog;
	private RequestQueue mRequestQueue;
	
	/**
	 * Loaded once in onCreate from the local user record; MyThreadPay sends UserID to the server
	 * and the handlers pass these values on to finish_pay.
	 */
	private String UserID;
	private String User_Phone;
	/**
	 * Filled by whichever inData method onCreate picks; if from_act matches neither branch, these
	 * stay null and are forwarded as null.
	 */
	private String card_Id;
	private String card_Name;
	private String card_Img;
	private String card_Money;
	private String card_Content;
	private String card_UseState;
	private String card_Type;
	
	private TextView act_name;
	private TextView act_money;
	private ImageView act_img;
	private TextView act_time;
	private TextView act_info;
	private Button btn_sub;
	
	private Button Button_huiyuanduihuan;
	
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_info);
		
		// One queue per activity instance; MyThreadPay only enqueues on it, and Volley runs the
		// network work off the main thread.
		mRequestQueue = Volley.newRequestQueue(this);
		
		ImageButton go_back = (ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(this);
		
		UserService service = new UserDao(this);
		String[] selectionArgs ={"1"};
		// The casts assume the returned map holds UserID and UserPhone as Strings; any other value
		// type throws ClassCastException here.
		Map<String, Object> map = service.vewUser(selectionArgs);
		UserID = (String) map.get("UserID");
		User_Phone = (String) map.get("UserPhone");
		
		Intent intent_get = getIntent();
		// getStringExtra returns null when the extra is absent, so the caller must always supply
		// from_act for the equals calls below.
		String from_act = intent_get.getStringExtra("from_act");
		
		TextView top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText(R.string.title_buyInfo);
		
		// Lets the layout draw under the status bar; the lint suppression on onCreate covers this
		// flag's API-level check.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 状态栏颜色
		
		Button_huiyuanduihuan = (Button) findViewById(R.id.Button_huiyuanduihuan);
		Button_huiyuanduihuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				huiyuanduihuan();
			}
		});
		
		if (from_act.equals("package")) {
			initView_package();
		} else if (from_act.equals("tiyan")) {//体验卡
			initView_tiyan();
		}
				
	}

	// 初始化体验卡界面
	private void initView_tiyan() {
		act_name = (TextView) findViewById(R.id.package_class);
		act_money = (TextView) findViewById(R.id.package_money);
		act_img = (ImageView) findViewById(R.id.package_img);
		act_time = (TextView) findViewById(R.id.package_time);
		act_info = (TextView) findViewById(R.id.package_info);
		btn_sub = (Button) findViewById(R.id.but_buy);
		btn_sub.setText("\u8d2d\u4e70\u4f53\u9a8c\u5361");
		btn_sub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buy_sub_tiyan();
			}
		});
		// Must run after the findViewById calls above, because it writes straight into the act_
		// views.
		inData_tiyan();
	}

	// 根据传入的值填充数据信息
	private void inData_tiyan() {
		Intent intent_get = getIntent();
		// The experience-card branch uses a different set of extra keys (Id, CardName, ...) from
		// the package branch's T_ keys.
		card_Id = intent_get.getStringExtra("Id");
		card_Name = intent_get.getStringExtra("CardName");
		card_Img = intent_get.getStringExtra("CardImg");
		card_Money = intent_get.getStringExtra("CardPrice");
		card_Content = intent_get.getStringExtra("CardIntro");
		card_Type = intent_get.getStringExtra("CardType");
		String html_card_Money = "\uffe5" + card_Money;
		String html_state = "\u4f7f\u7528\u6709\u6548\u671f\uff1a\u65e0";
		String type_str = "";
		// card_Type "0", "1" or "2" picks a label prefix; any other value leaves type_str empty,
		// so only the bracket characters precede the name. A null card_Type throws here.
		if (card_Type.equals("0")) {
			type_str = "\u4f18\u9009";
		} else if (card_Type.equals("1")) {
			type_str = "\u7cbe\u9009";
		} else if (card_Type.equals("2")) {
			type_str = "VIP";
		}
		String html_card_Name = "\u3010" + type_str + "\u3011" + card_Name;

		act_name.setText(html_card_Name);
		act_money.setText(html_card_Money);
		// Relies on the global ImageLoader having been configured before this screen opens;
		// getInstance alone does not configure it.
		ImageLoader.getInstance().displayImage(card_Img, act_img);
		act_time.setText(html_state);
		act_info.setText(card_Content);
	}

	// 购买体验卡
	private void buy_sub_tiyan() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\u60a8\u8d2d\u4e70\u4e86" + card_Name);

		builder.setPositiveButton("\u786e\u8ba4\u8d2d\u4e70", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming opens MoneyPayment without finishing this screen, so Back returns
				// here; CardType "1" marks an experience card, matching the "1" route in
				// MyThreadPay.
				Intent intent = new Intent(BuyInfo.this, MoneyPayment.class);
				intent.putExtra("CoinPrice", card_Money);
				intent.putExtra("CardType", "1");
				intent.putExtra("card_Id", card_Id);
				intent.putExtra("card_Name", card_Name);
				intent.putExtra("card_Money", card_Money);
				startActivity(intent);
				return;
			}
		});
		builder.setNegativeButton("\u91cd\u65b0\u9009\u62e9", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Declining always returns to BuyPackage and closes this screen, in both branches.
				Intent intent = new Intent(BuyInfo.this, BuyPackage.class);
				startActivity(intent);
				finish();
				return;
			}
		});

		AlertDialog Captchabuilder = builder.create();
		Captchabuilder.show();
		return;
	}
	
	// 初始化套餐界面
	private void initView_package() {
		// Both branches bind the same view ids, so one layout serves both card kinds and only the
		// filled data differs.
		act_name = (TextView) findViewById(R.id.package_class);
		act_money = (TextView) findViewById(R.id.package_money);
		act_img = (ImageView) findViewById(R.id.package_img);
		act_time = (TextView) findViewById(R.id.package_time);
		act_info = (TextView) findViewById(R.id.package_info);
		btn_sub = (Button) findViewById(R.id.but_buy);
		btn_sub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buy_sub_package();
			}
		});
		inData_package();
	}

	// 会员兑换
	protected void huiyuanduihuan() {
		// Always sends CardType "0", whichever branch filled the card fields.
		Intent intent_huiyuanduihuan = new Intent(BuyInfo.this, HuiYuanDH.class);
		intent_huiyuanduihuan.putExtra("UserId", UserID);
		intent_huiyuanduihuan.putExtra("CoinPrice", card_Money);
		intent_huiyuanduihuan.putExtra("CardType", "0");
		intent_huiyuanduihuan.putExtra("card_Id", card_Id);
		intent_huiyuanduihuan.putExtra("card_Name", card_Name);
		intent_huiyuanduihuan.putExtra("card_Money", card_Money);
		startActivity(intent_huiyuanduihuan);
	}
	
	// 根据传入的值填充数据信息
	private void inData_package() {
		Intent intent_get = getIntent();
		card_Id = intent_get.getStringExtra("T_Id");
		card_Name = intent_get.getStringExtra("T_Name");
		card_Img = intent_get.getStringExtra("T_Img");
		card_Money = intent_get.getStringExtra("T_Money");
		card_Content = intent_get.getStringExtra("T_Content");
		card_UseState = intent_get.getStringExtra("T_UseState");
		String html_card_Money = "\uffe5" + card_Money;
		// card_UseState is shown as a number of days between fixed prefix and suffix text, e.g.
		// "30" becomes prefix + "30" + suffix.
		String html_state = "\u4f7f\u7528\u6709\u6548\u671f\uff1a" + card_UseState + "\u5929";
		act_name.setText(card_Name);
		act_money.setText(html_card_Money);
		ImageLoader.getInstance().displayImage(card_Img, act_img);
		act_time.setText(html_state);
		act_info.setText(card_Content);
	}

	// 购买套餐卡
	private void buy_sub_package() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\u60a8\u8d2d\u4e70\u4e86" + card_Name);
		builder.setPositiveButton("\u786e\u8ba4\u8d2d\u4e70", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(BuyInfo.this, MoneyPayment.class);
				intent.putExtra("CoinPrice", card_Money);
				// CardType "0" marks a package card; it lines up with the hand_pcakage route in
				// MyThreadPay.
				intent.putExtra("CardType", "0");
				intent.putExtra("card_Id", card_Id);
				intent.putExtra("card_Name", card_Name);
				intent.putExtra("card_Money", card_Money);
				startActivity(intent);
				return;
			}
		});
		builder.setNegativeButton("\u91cd\u65b0\u9009\u62e9", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(BuyInfo.this, BuyPackage.class);
				startActivity(intent);
				finish();
				return;
			}
		});
		AlertDialog Captchabuilder = builder.create();
		Captchabuilder.show();
		return;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; the other buttons have their own
		// anonymous listeners.
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there
	 * and can touch views and start activities.
	 */
	@SuppressLint("HandlerLeak")
	private Handler hand_tiyan = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismisses the progress dialog before looking at the result, so it closes on every
			// outcome.
			diaLog.dismiss();
			String result = (String) msg.obj;
			// Result "1000" opens finish_pay and closes this screen; "1002" and any other code
			// only show a toast and leave the user here.
			if (result.equals("1000")) {
				Toast.makeText(getApplicationContext(), "\u8d2d\u4e70\u6210\u529f", Toast.LENGTH_SHORT).show();
				Intent finish_pay = new Intent(BuyInfo.this, finish_pay.class);
				finish_pay.putExtra("UserPhone", User_Phone);
				finish_pay.putExtra("card_Name", card_Name);
				finish_pay.putExtra("card_Money", card_Money);
				// The experience-card success screen gets the phone, name and price, while the
				// package handler below sends UserID and T_Id instead.
				finish_pay.putExtra("from_act", "tiyan");
				startActivity(finish_pay);
				finish();
			} else if (result.equals("1002")) {
				Toast.makeText(getApplicationContext(), "\u4f59\u989d\u4e0d\u8db3", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "\u8d2d\u4e70\u5931\u8d25", Toast.LENGTH_SHORT).show();
			}
		}

	};
	
	@SuppressLint("HandlerLeak")
	private Handler hand_pcakage = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Same flow as hand_tiyan, but for package cards, and its success toast uses
			// LENGTH_LONG.
			diaLog.dismiss();
			String result = (String) msg.obj;
			if (result.equals("1000")) {
				Toast.makeText(getApplicationContext(), "\u8d2d\u4e70\u6210\u529f", Toast.LENGTH_LONG).show();
				Intent finish_pay = new Intent(BuyInfo.this, finish_pay.class);
				finish_pay.putExtra("UserID", UserID);
				finish_pay.putExtra("T_Id", card_Id);
				finish_pay.putExtra("from_act", "package");
				startActivity(finish_pay);
				finish();
			} else if (result.equals("1002")) {
				Toast.makeText(getApplicationContext(), "\u4f59\u989d\u4e0d\u8db3", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "\u8d2d\u4e70\u5931\u8d25", Toast.LENGTH_SHORT).show();
			}
		}

	};
	
	/**
	 * run does no network work itself; it builds a POST request and enqueues it, and Volley
	 * delivers the response on the main thread.
	 */
	public class MyThreadPay implements Runnable {
		private String CardType;
		
		public MyThreadPay(String CardType) {
			// "0" routes the result to hand_pcakage and "1" to hand_tiyan; any other value is
			// still sent as Project_Type, but its reply is dropped.
			this.CardType = CardType;
		}

		@Override
		public void run() {
			String url = "http://api.example/index.php?g=home&m=coin&a=consume";
			StringRequest tokenRequest = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					try {
						// Expects a JSON array whose first element holds a string "Result"; an
						// empty array or a missing key raises JSONException.
						JSONArray arr_get = new JSONArray(arg0);
						JSONObject jsonObj_get = (JSONObject) arr_get.get(0);
						String result;
						result = jsonObj_get.getString("Result");
						Message msg = Message.obtain();
						msg.obj = result;
						msg.what = 1;
						// With CardType "1" and a reply of [{"Result":"1000"}], the message goes
						// to hand_tiyan, which opens finish_pay with from_act "tiyan".
						if (CardType.equals("0")) {
							//套餐卡
							hand_pcakage.sendMessage(msg);
						} else if (CardType.equals("1")) {
							//体验卡
							hand_tiyan.sendMessage(msg);
						}
					} catch (JSONException e) {
						// On a parse failure no message is sent, so neither handler runs and the
						// progress dialog stays open.
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// Network or server errors are only printed; no handler is told, so the user
					// gets no feedback.
					System.out.println(arg0);
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					// Volley calls this while building the request body, so the card fields are
					// read at send time, not when MyThreadPay is constructed.
					Map<String, String> params = new HashMap<String, String>();
					params.put("UserId", UserID);
					params.put("Project_Id", card_Id);
					params.put("Project_Name", card_Name);
					params.put("PayPrice", card_Money);
					params.put("Project_Type", CardType);
					// Exactly one unit is bought per request.
					params.put("Project_Amount", "1");
					return params;
				}
			};
			mRequestQueue.add(tokenRequest);
		}
	}
	
}
