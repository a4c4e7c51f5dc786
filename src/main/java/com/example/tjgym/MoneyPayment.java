/*
 * Pays through Billing and then records the purchase on the server. A null CardType selects the
 * recharge path for everything that follows: the shown name, the server action, the parameters and
 * what happens on success. Pressing pay calls Billing.pay, and only a true result goes on to
 * consume. A card purchase whose reply has Result "1000" goes on to finishPay, which opens
 * finish_pay with from_act "package" or "tiyan"; a recharge with "1000" just closes.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import billing.Billing;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付。CardType "0" 套餐卡、"1" 体验卡（BuyInfo、HuiYuanDH 传入 card_*）；没有 CardType 时为金币充值（MoneyRecharge 传入 Coin*）
 * 付款成功后购卡记入 coin/consume，再进入支付完成页；充值记入 coin/recharge
 */
public class MoneyPayment extends Activity implements View.OnClickListener {
	private String CoinPrice, CardType, card_Id, card_Name, card_Money, CoinId, CoinName, CoinAmount;
	private String UserID, User_Phone;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		mRequestQueue = Volley.newRequestQueue(this);
		UserService service = new UserDao(this);
		String[] selectionArgs = { "1" };
		// The user row for argument "1" gives UserID, which is sent to the server, and UserPhone,
		// which goes to finish_pay when CardType is not "0".
		Map<String, Object> map = service.vewUser(selectionArgs);
		UserID = (String) map.get("UserID");
		User_Phone = (String) map.get("UserPhone");

		Intent intent = getIntent();
		CoinPrice = intent.getStringExtra("CoinPrice");
		CardType = intent.getStringExtra("CardType");
		card_Id = intent.getStringExtra("card_Id");
		card_Name = intent.getStringExtra("card_Name");
		card_Money = intent.getStringExtra("card_Money");
		CoinId = intent.getStringExtra("CoinId");
		CoinName = intent.getStringExtra("CoinName");
		CoinAmount = intent.getStringExtra("CoinAmount");

		((TextView) findViewById(R.id.top_title)).setText("支付");
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		// For a recharge with CoinName "Pack" and CoinAmount "100" this shows "Pack（100金币）"; a
		// card shows only card_Name. Both price fields show CoinPrice after the ￥ sign.
		String goods = CardType == null ? CoinName + "（" + CoinAmount + "金币）" : card_Name;
		((TextView) findViewById(R.id.payment)).setText(goods);
		((TextView) findViewById(R.id.total)).setText("\uffe5" + CoinPrice);
		((TextView) findViewById(R.id.paymoney)).setText("\uffe5" + CoinPrice);
		// 优惠码兑换过来的显示优惠码一栏
		findViewById(R.id.lcode).setVisibility(intent.getBooleanExtra("isFromDuiHuan", false) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.btn_pay:
			String goods = CardType == null ? CoinName : card_Name;
			// A recharge pays under CoinName and a card under card_Name, both at CoinPrice; a
			// false result shows a toast and nothing is recorded.
			if (!Billing.pay(this, goods, CoinPrice)) {
				Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
			} else {
				consume();
			}
			break;
		}
	}

	// 购卡记录：CardType "0" 套餐卡，"1" 体验卡；没有 CardType 时为金币充值，记入 coin/recharge
	private void consume() {
		String url = "http://api.example/index.php?g=home&m=coin&a=" + (CardType == null ? "recharge" : "consume");
		StringRequest tokenRequest = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					// Only the first object of the reply array is read; a reply that is not a JSON
					// array or lacks "Result" ends in the catch with no message shown.
					JSONObject jsonObj_get = new JSONArray(arg0).getJSONObject(0);
					String result = jsonObj_get.getString("Result");
					// "1000" closes a recharge and sends a card on to finishPay; "1002" and every
					// other code only show a toast and leave the page open, so pay can be pressed
					// again.
					if (result.equals("1000") && CardType == null) {
						Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
						finish();
					} else if (result.equals("1000")) {
						Toast.makeText(getApplicationContext(), "\u8d2d\u4e70\u6210\u529f", Toast.LENGTH_SHORT).show();
						finishPay();
					} else if (result.equals("1002")) {
						Toast.makeText(getApplicationContext(), "\u4f59\u989d\u4e0d\u8db3", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "\u8d2d\u4e70\u5931\u8d25", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley calls this when it builds the request body, so it sends the field values
				// as they are at that moment.
				Map<String, String> params = new HashMap<String, String>();
				params.put("UserId", UserID);
				if (CardType == null) {
					params.put("CoinId", CoinId);
					params.put("CoinAmount", CoinAmount);
					params.put("PayPrice", CoinPrice);
					return params;
				}
				params.put("Project_Id", card_Id);
				params.put("Project_Name", card_Name);
				// For a card, PayPrice is card_Money; for a recharge it is CoinPrice.
				params.put("PayPrice", card_Money);
				params.put("Project_Type", CardType);
				params.put("Project_Amount", "1");
				return params;
			}
		};
		mRequestQueue.add(tokenRequest);
	}

	private void finishPay() {
		Intent finish_pay = new Intent(this, finish_pay.class);
		int paid = 0;
		try {
			// The price is cut to a whole number, so "99.9" gives 99, and a text that is not a
			// number leaves 0; the result is sent as an int under "CoinAmount".
			paid = (int) Double.parseDouble(CoinPrice);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		finish_pay.putExtra("CoinAmount", paid);
		// CardType is not null here, because only the card branch of consume calls finishPay. "0"
		// sends the user id and card id; every other value sends the phone, card name and card
		// money.
		if (CardType.equals("0")) {
			finish_pay.putExtra("from_act", "package");
			finish_pay.putExtra("UserID", UserID);
			finish_pay.putExtra("T_Id", card_Id);
		} else {
			finish_pay.putExtra("from_act", "tiyan");
			finish_pay.putExtra("UserPhone", User_Phone);
			finish_pay.putExtra("card_Name", card_Name);
			finish_pay.putExtra("card_Money", card_Money);
		}
		startActivity(finish_pay);
		finish();
	}
}
