/*
 * Shows a user's combo cards or invitation cards for a club as a single-choice list and returns
 * the chosen card to the calling screen. onCreate reads the user ID from the local database, and
 * initView reads the card kind and club ID from the launching Intent. MyGetData then queues a
 * Volley GET whose JSON array reaches the Handler, which turns each element into a Map row for
 * MyAdapter. Clicking a row's radio button stores its id and name in CardId and CardName, and
 * btn_ok sends them back through setResult with RESULT_CODE.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCard extends Activity{
	private ImageButton go_back;
	private TextView top_title,btn_ok,btn_tiaozhuan;
	private ListView list;
	/**
	 * Passed to setResult when the user confirms, so the caller can tell this result apart.
	 */
	public static final int RESULT_CODE = 1;
	/**
	 * CardId and CardName hold the last checked row and are what btn_ok returns; they stay null if
	 * no radio button was checked.
	 */
	private String CardId,CardName,UserID,urlState,Id,UserUrl; 
	private Map<String, Object> item;
	/**
	 * Rows are only ever appended here, never cleared, and the adapter holds this same list rather
	 * than a copy.
	 */
	private List<Map<String, Object>> listitem=new ArrayList<Map<String, Object>>();
	private MyAdapter mAdapter;
	private int counter=0;
	 private RequestQueue mRequestQueue;
	 private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_card);
		// The user ID comes from the local user record selected with the argument "1" and becomes
		// the UserId query parameter.
		UserService service1 = new UserDao(UserCard.this);
		String[] selectionArgs = new String[] { "1" };
		Map<String, Object> uservo = service1.vewUser(selectionArgs);
		UserID = (String) uservo.get("UserID");
		mRequestQueue = Volley.newRequestQueue(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		btn_tiaozhuan = (TextView) findViewById(R.id.btn_tiaozhuan);
		initView();
	}

	private void initView() {
		// urlState drives three things: the module in the request URL, the title text and which
		// JSON keys the handler and adapter use. Only "combo" selects the combo branch, and any
		// other value is treated as invitations.
		urlState = getIntent().getStringExtra("urlstate");
		Id = getIntent().getStringExtra("Id");
		go_back = (ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		top_title = (TextView) findViewById(R.id.top_title);
		if (urlState.equals("combo")) {
			top_title.setText("套餐卡");
		} else {
			top_title.setText("邀请卡");
		}
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		// Confirming returns whatever CardId and CardName currently hold, even when nothing was
		// picked.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("CardId", CardId);
				intent.putExtra("CardName", CardName);
				setResult(RESULT_CODE, intent);
				finish();
			}
		});
		list = (ListView) findViewById(R.id.list);
		// The thread only builds the request and adds it to mRequestQueue, and Volley performs the
		// network call itself.
		new Thread(new MyGetData()).start();

		
		// Each message carries a JSONArray in msg.obj, and its elements become one Map row each
		// under the keys later read by MyAdapter.getView.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				JSONArray jArr = (JSONArray) msg.obj;
				System.out.println("11"+jArr);
				if (urlState.equals("combo")){
				try {
					System.out.println("22");
					for(int i =0;i<jArr.length();i++){
						JSONObject jObject = (JSONObject) jArr.get(i); 
						item=new HashMap<String, Object>();
						item.put("CardId", jObject.getString("CardId"));
						item.put("CardType",jObject.getString("CardType"));
						item.put("CardTime", jObject.getString("CardTime"));
						item.put("CardUsedNum", jObject.getString("CardUsedNum"));
						item.put("CardMoney", jObject.getString("CardMoney"));
						item.put("CardName", jObject.getString("CardName"));
						listitem.add(item);
						
					}
					
					// With no combo cards, the hidden jump button is shown; tapping it opens
					// BuyPackage and closes this screen.
					if (listitem.size()<1){
						btn_tiaozhuan.setVisibility(View.VISIBLE);
						Toast.makeText(UserCard.this, "您还没有套餐卡，请点击下方的按钮购买套餐卡！", Toast.LENGTH_SHORT).show();
						btn_tiaozhuan.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(UserCard.this,BuyPackage.class);
								startActivity(intent);
								finish();
								
							}
						});
						
					}else{
						System.out.println("22"+listitem.size());
						mAdapter = new MyAdapter(UserCard.this,listitem);
						list.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					
					// The invitation branch has no empty-list case, so an empty array just yields
					// an empty list.
					for(int i =0;i<jArr.length();i++){
						JSONObject jObject = (JSONObject) jArr.get(i); 
						item=new HashMap<String, Object>();
						item.put("InvitationId", jObject.getString("InvitationId"));
						item.put("InvitationName",jObject.getString("InvitationName"));
						item.put("InvitationNum", jObject.getString("InvitationNum"));
						item.put("InvitationType", jObject.getString("InvitationType"));
						listitem.add(item);
					}
					mAdapter = new MyAdapter(UserCard.this,listitem);
					list.setAdapter(mAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			
		}
	}
		};
		
	}
	/**
	 * Keeps single-choice state in states, keyed by the row position as a string, because recycled
	 * row views can't hold it themselves.
	 */
	public class MyAdapter extends BaseAdapter {
		private HashMap<String, Boolean> states = new HashMap<String, Boolean>();
		private Context mContext;
		private List<Boolean> mchecked;
		private List<Map<String, Object>> data;

		public MyAdapter(Context context, List<Map<String, Object>> data) {
			mContext = context;
			mchecked = new ArrayList<Boolean>();
			this.data=data;
			System.out.println(data.size()+"10086");
			for (int i = 0; i < data.size(); i++) {
				mchecked.add(false);
			}
		}
		@Override
		public int getCount() {
			// Evaluates to data.size(), which can't be negative; an empty list gives 0 rows.
			return data.size() > 0 ? data.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			ViewHolder holder;  
	        // A new row view stores its child views in a ViewHolder tag so recycled views skip
	        // repeated findViewById calls.
	        if(convertView==null){  
	            holder=new ViewHolder();    
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_use_combo, null);   
	          //初始化控件   
	            holder.card_type=(TextView)convertView.findViewById(R.id.card_type);
	            holder.card_name=(TextView)convertView.findViewById(R.id.card_name);
	            holder.card_money=(TextView)convertView.findViewById(R.id.card_money);
	            holder.cardtime=(TextView)convertView.findViewById(R.id.cardtime);
	            holder.cardusednum=(TextView)convertView.findViewById(R.id.cardusednum);
	            holder.radio = (RadioButton) convertView.findViewById(R.id.radio);
	            holder.card = (LinearLayout) convertView.findViewById(R.id.card);
	            convertView.setTag(holder);  
	              
	        }else{  
	            holder=(ViewHolder)convertView.getTag();    
	        }  
			
			
			
			// The radio button is looked up from the same convertView as holder.radio, so the
			// listener's isChecked reads the button that was clicked.
			final RadioButton radio = (RadioButton) convertView.findViewById(R.id.radio);
			
			if (urlState.equals("combo")){
				String type = ((String) data.get(position).get("CardType"));
				System.out.println(type+"qqqqqqqqqqqqqqqqqqqqqqqqqqqq");
				String type_name;
				// CardType "0" and "1" pick the first two labels; any other value, including an
				// unexpected one, gets the VIP label.
				if (type.equals("0"))
				{
					type_name = "优选";
				}
				else if (type.equals("1"))
				{
					type_name = "精选";
				}else {
					type_name = "VIP";
				}
				holder.card_type.setText(type_name);
				holder.card_name.setText((String)data.get(position).get("CardName"));
				holder.card_money.setText((String)data.get(position).get("CardMoney")+"金");
				holder.cardtime.setText((String)data.get(position).get("CardTime"));
				String UsedStr="已使用"+(String)data.get(position).get("CardUsedNum")+"次";
				String cardUsedNum=(String)data.get(position).get("CardUsedNum");
				System.out.println("---------------------"+cardUsedNum);
				holder.cardusednum.setText(UsedStr);
			

			// The listener is set again on every bind so that it captures the current position,
			// replacing the one left by a recycled view.
			holder.radio
					.setOnClickListener(new View.OnClickListener() {
						// 每次点击一个RadioButton之后都把所有的RadioButton都设为false，再把第position设为true
						@Override
						public void onClick(View v) {
							RadioButton ra = (RadioButton) v;
							// Every key is reset before the clicked one is set. For example, with
							// rows 0 to 2 and row 1 checked, clicking row 2 leaves
							// {"0":false,"1":false,"2":true}, and notifyDataSetChanged redraws row
							// 1 as unchecked.
							for (String key : states.keySet()) {
								states.put(key, false);
							}
							states.put(String.valueOf(position),
									radio.isChecked());
							if (ra.isChecked()) {
								CardId = (String) data.get(position).get("CardId");
								CardName = (String) data.get(position).get("CardName");

							}
							MyAdapter.this.notifyDataSetChanged();
						}
					});
		} else{
			// Invitation rows hide the card block, and card_money shows InvitationNum instead of a
			// money value.
			holder.card.setVisibility(View.GONE);
			String type = ((String) data.get(position).get("InvitationType"));
			String type_name;
			if (type.equals("0"))
			{
				type_name = "优选";
			}
			else if (type.equals("1"))
			{
				type_name = "精选";
			}else {
				type_name = "VIP";
			}
			holder.card_type.setText(type_name);
			holder.card_name.setText((String)data.get(position).get("InvitationName"));
			holder.card_money.setText((String)data.get(position).get("InvitationNum"));
			
			holder.radio
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RadioButton ra = (RadioButton) v;
							for (String key : states.keySet()) {
								states.put(key, false);
							}
							states.put(String.valueOf(position),
									radio.isChecked());
							
							if (ra.isChecked()) {
								// For invitations the returned CardId and CardName come from
								// InvitationId and InvitationName.
								CardId = (String) data.get(position).get("InvitationId");
								CardName = (String) data.get(position).get("InvitationName");
							}
							MyAdapter.this.notifyDataSetChanged();
						}
					});
		}

			// A missing or false entry shows as unchecked and is stored as false, so every drawn
			// position has a key for the next click's reset loop to clear.
			boolean res = false;
			if (states.get(String.valueOf(position)) == null
					|| states.get(String.valueOf(position)) == false) {
				res = false;
				states.put(String.valueOf(position), false);
			} else {
				res = true;
			}

			// setChecked runs on every bind so that a recycled view does not keep the checked
			// state of its previous row.
			holder.radio.setChecked(res);

			return convertView;
		}

	}
	/**
	 * Caches the child views of one item_use_combo row.
	 */
	private class ViewHolder {
		   private RadioButton radio; 
           private TextView card_type,card_money,card_name,cardusednum,cardtime;
           private LinearLayout card;
   }
	public class MyGetData implements Runnable {
		@Override
		public void run(){
			// The URL puts urlState in the m parameter, the club Id in ClubId and the local UserID
			// in UserId.
			String url="http://fitness-club.example/index.php?g=home&m="+urlState+"&a=user&ClubId="+Id+"&UserId="+UserID;
			System.out.println(url);
			  StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		                Log.e("TAG", "--"+response);
		                Message msg = Message.obtain();
		                try {
		                	// The body must parse as a JSON array; otherwise the error is printed
		                	// and no message is sent, so the list stays empty.
		                	JSONArray jsonarr = new JSONArray(response);
		                	msg.obj = jsonarr;
		                	System.out.println(jsonarr);
		                } catch (JSONException e1) {
		                    e1.printStackTrace();
		                    return;
		                }
		                // The handler never reads what, so it only labels the message.
		                msg.what = 1;
		                handler.sendMessage(msg);
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                // On a network or HTTP failure only a log line is written, and the screen
		                // shows no rows and no toast.
		                Log.e("TAG", "失败StringRequest");
		            }
		        });
			  mRequestQueue.add(stringRequest);
		}
	}
	

}
