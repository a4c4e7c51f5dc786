/*
 * Redeems a code the user types. The trimmed code's length chooses the request: eight characters
 * call duiHuanhuiyuan, six call duiHuanhuiyuanAnother_6, empty input shows a toast, and any other
 * length does nothing. Both requests send user_id and the code on the shared queue mQueue, read
 * the numeric result field and react on the UI thread. One path opens MyPackage; the other
 * forwards the card extras from this activity's intent to MoneyPayment.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class HuiYuanDH extends Activity implements View.OnClickListener{

	/**
	 * Created in onCreate before any button can be pressed, and reused by both redemption
	 * requests.
	 */
	private RequestQueue mQueue;
	private String user_id;
	private String card_Name;
	private String card_Money;
	private String CoinPrice;
	private String CardType;
	private String card_Id;
	private EditText editText_yhm;
	private String youhuima = null; 
	private Button button_hydh;
	private String back_js;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueue = Volley.newRequestQueue(this);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏 Translucent status bar
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.huiyuanduihuan);
		ImageButton go_back=(ImageButton)this.findViewById(R.id.go_back);
		go_back.setOnClickListener(this);
		// These extras come from the launching activity; the six-character path forwards card_Id,
		// card_Name and card_Money.
		user_id = this.getIntent().getStringExtra("UserId");
		CoinPrice = this.getIntent().getStringExtra("CoinPrice");
		CardType = this.getIntent().getStringExtra("CardType");
		card_Id = this.getIntent().getStringExtra("card_Id");
		card_Name = this.getIntent().getStringExtra("card_Name");
		card_Money = this.getIntent().getStringExtra("card_Money");
		
		TextView top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText(R.string.title_Vipduihuan);
		editText_yhm = (EditText) findViewById(R.id.editText_yhm);
		button_hydh = (Button) findViewById(R.id.button_hydh);
		button_hydh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming first means input made only of spaces counts as empty.
				youhuima = editText_yhm.getText().toString().trim();
				if (youhuima == null || youhuima.length() == 0) {
					Toast.makeText(HuiYuanDH.this, "请输入优惠码", Toast.LENGTH_SHORT)
							.show();
				}

				else if (youhuima.length() == 8) {
					duiHuanhuiyuan();
				}
				else if (youhuima.length() == 6) {
					duiHuanhuiyuanAnother_6();
				}
			}
		});
	}

	/**
	 * Sends the code as the discount parameter. A result of 2000 opens MoneyPayment; 2001 or any
	 * other value shows a toast.
	 */
	protected void duiHuanhuiyuanAnother_6() {
		String url = "http://fitness-app.example/index.php?g=home&m=discount&a=discard&user_id=" + user_id
				+ "&discount=" + youhuima;
		StringRequest request = new StringRequest(url.trim(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jj = new JSONObject(response);
							// getInt throws JSONException when result is missing or not a number;
							// that is only logged, so the user sees no toast.
							final int int1 = jj.getInt("result");

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (int1 == 2000) {
										Intent intent = new Intent(
												HuiYuanDH.this,
												MoneyPayment.class);
										// MoneyPayment receives card_Money as both CoinPrice and
										// card_Money, CardType fixed to "0", and isFromDuiHuan set
										// to true.
										intent.putExtra("isFromDuiHuan", true);
										intent.putExtra("CoinPrice",
												card_Money);
										intent.putExtra("CardType", "0");
										intent.putExtra("card_Id", card_Id);
										intent.putExtra("card_Name", card_Name);
										intent.putExtra("card_Money",
												card_Money);
										// finish removes this screen from the back stack;
										// startActivity still works because the activity is not
										// destroyed until this call returns.
										finish();
										startActivity(intent);
									} else if (int1 == 2001) {
										Toast.makeText(HuiYuanDH.this,
												"兑换失败！", Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(HuiYuanDH.this,
												"未知错误！", Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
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
		mQueue.add(request);
	}

	/**
	 * Sends the code as discount_card. Result 1000 shows a toast and opens MyPackage, 1001 to 1003
	 * each show their own toast, and any other value shows a generic one.
	 */
	protected void duiHuanhuiyuan() {
		String url = "http://fitness-app.example/index.php?g=home&m=discount&a=discount&user_id=" + user_id
				+ "&discount_card=" + youhuima;
		StringRequest request = new StringRequest(url.trim(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("ActivitySuccess", response + "");
						try {
							JSONObject jj = new JSONObject(response);
							// Read as a string and trimmed, so a padded value such as " 1000 "
							// still parses to 1000.
							back_js = jj.getString("result").trim();
							final int i1 = Integer.parseInt(back_js);
							Log.i("CALLBACK", back_js);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (i1 == 1000) {
										Toast.makeText(HuiYuanDH.this,
												"兑换成功！", Toast.LENGTH_SHORT)
												.show();
										Intent intent = new Intent(
												HuiYuanDH.this, MyPackage.class);
										finish();
										startActivity(intent);
									} else if (i1 == 1001) {
										Toast.makeText(HuiYuanDH.this,
												"优惠码不存在，请输入正确的优惠码！",
												Toast.LENGTH_SHORT).show();
									} else if (i1 == 1002) {
										Toast.makeText(HuiYuanDH.this,
												"此优惠码已经被使用！",
												Toast.LENGTH_SHORT).show();
									} else if (i1 == 1003) {
										Toast.makeText(HuiYuanDH.this,
												"优惠码已过期！", Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(HuiYuanDH.this,
												"未知错误！", Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e("TAG", "失败StringRequest");
					}
				});
		mQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered here; the redeem button has its own listener.
		switch (v.getId()) {
		case R.id.go_back:
			this.finish();
			break;
		}
	}

}
