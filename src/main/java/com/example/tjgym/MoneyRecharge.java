/*
 * Lets the user pick one coin recharge package and continue to MoneyPayment. MyThread queues a
 * Volley request for the package list. Its response fills listItems2 and signals hand, which
 * builds MyAdapter over that list. Tapping a row's radio records that package in the mCoin fields
 * and clears the other rows. btn_next forwards those fields as extras, or shows a toast when
 * nothing is chosen.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyRecharge extends Activity{
    private Map<String, Object> item;
    private RequestQueue mRequestQueue;
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();	
	private ListView mListView;
	private MyAdapter mAdapter;
	private Handler hand = null;
	private TextView btn_next;
	private ImageButton go_back;
	/**
	 * mCoinId starts as the empty literal to mark that nothing is picked; the radio listener sets
	 * all four fields together.
	 */
	private String mCoinId = "",
					mCoinName,
					mCoinPrice,
					mCoinAmount;
	private TextView text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_recharge);
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
	}
	
	private void initView(){
		   mListView = (ListView)findViewById(R.id.list);
		   btn_next = (TextView)findViewById(R.id.btn_next);
	       go_back = (ImageButton)findViewById(R.id.go_back);
	       go_back.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View view) {
					finish();
				}
	        	
	        });
	        // The thread only enqueues the request; the response arrives later on the main thread,
	        // after hand below has been assigned.
	        new Thread(new MyThread()).start(); 
	        // Ignores msg.what and rebuilds the adapter from listItems2; only the response handler
	        // sends a message, with what=1.
	        hand = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					mAdapter = new MyAdapter(MoneyRecharge.this , listItems2);
					mListView.setAdapter(mAdapter);
				}	        	
	        };
	        btn_next.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            	Intent intent = new Intent(MoneyRecharge.this,MoneyPayment.class);
	            	// A reference comparison against the literal mCoinId starts with; it passes
	            	// once a radio click has stored a CoinId taken from the response.
	            	if(""!=mCoinId){
	            		intent.putExtra("CoinId",mCoinId);
	            		intent.putExtra("CoinName",mCoinName);
	            		intent.putExtra("CoinPrice",mCoinPrice);
	            		intent.putExtra("CoinAmount",mCoinAmount);
	            		startActivity(intent);
	            	}else{
	            		Toast.makeText(getApplicationContext(), "请选择充值金额", Toast.LENGTH_SHORT).show();	            		
	            	}	               
	            }
	        });
	}
	
    private class ViewHolder {
        private TextView money_name;
        private LinearLayout item_money;
        private TextView moneynum;
        private RadioButton radio;
    }
	
	public class MyAdapter extends BaseAdapter{
		/**
		 * Selection per row, keyed by position as a string; the click handler clears every entry
		 * before setting the tapped one, so at most one is true.
		 */
		private HashMap<String, Boolean> states = new HashMap<String, Boolean>(); 
		private List<Map<String,Object>> data;	
		private Context mContext;
		private List<Boolean> mchecked = new ArrayList<Boolean>();
		
		public MyAdapter(Context mContext,List<Map<String,Object>> data){
			this.mContext = mContext;
			this.data = data;
			for(int i=0;i<data.size();i++){
				mchecked.add(false);
			}
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
	        ViewHolder holder;
	        if(convertView == null){
	            holder = new ViewHolder();
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_money, null);
	            holder.money_name = (TextView)convertView.findViewById(R.id.money_name);
	            holder.radio = (RadioButton)convertView.findViewById(R.id.radio);
	            holder.moneynum = (TextView)convertView.findViewById(R.id.moneynum);
	            convertView.setTag(holder);
	        }else{
	            holder = (ViewHolder)convertView.getTag();
	        }
	        final RadioButton radio = (RadioButton) convertView.findViewById(R.id.radio);
	        System.out.println((String) data.get(position).get("CoinName"));
	        holder.money_name.setText((String) data.get(position).get("CoinName"));
	        holder.moneynum.setText((String) data.get(position).get("CoinPrice"));
	        holder.radio.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
				RadioButton ra = (RadioButton)v;
	            // only one option may stay selected
	            for (String key : states.keySet()) {  
	                states.put(key, false);  
	            }
	            // Stores the radio's state after the click; a tapped RadioButton stays checked, so
	            // this is normally true.
	            states.put(String.valueOf(position),radio.isChecked());
				if(ra.isChecked()){
					mCoinId = (String) data.get(position).get("CoinId");
					mCoinName = (String) data.get(position).get("CoinName");
					mCoinPrice = (String) data.get(position).get("CoinPrice");
					mCoinAmount = (String) data.get(position).get("CoinAmount");
				}
	            // Redraws all rows, so getView sets each radio from states and the previously
	            // chosen one turns off.
	            notifyDataSetChanged();
	            }
	        });
	        boolean res=false;  
	        // A row with no entry or a false entry is drawn unchecked. The missing entry is added
	        // so the click handler's clearing loop reaches it.
	        if(states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false){  
	            res = false;  
	            states.put(String.valueOf(position), false);  
	        }  
	        else  
	            res = true;  
	        holder.radio.setChecked(res); 
			return convertView;
		}

	}
	
	public class MyThread implements Runnable {
		@Override
		public void run() {
			// Fetches every package in one request; the response is read as a JSON array of
			// objects with string fields CoinId, CoinName, CoinAmount, CoinPrice and CoinDis.
			final String strUrl = "http://app-server.example/index.php?g=home&m=coin&a=cate";
			StringRequest stringRequest = new StringRequest(strUrl,  
					new Response.Listener<String>() {  
						@Override  
						public void onResponse(String response) { 
							Log.i("TAG", response);
							final Message msg = new Message();
							JSONArray arr;
							try {
								arr = new JSONArray(response);
								// Any missing key throws inside the loop, jumping to the catch, so
								// no message is sent and no list appears.
								if(arr.length()>0){
									for(int index = 0;index<arr.length();index++){
										JSONObject jsonObject = (JSONObject) arr.get(index);
										item=new HashMap<String,Object>();
										item.put("CoinId",jsonObject.getString("CoinId"));
										Log.i("TAG", jsonObject.getString("CoinId")+"qweqweqweqwe");
										item.put("CoinName",jsonObject.getString("CoinName"));
										item.put("CoinAmount",jsonObject.getString("CoinAmount"));
										item.put("CoinPrice", jsonObject.getString("CoinPrice"));
										item.put("CoinDis", jsonObject.getString("CoinDis"));
										listItems2.add(item);
									}
									msg.what=1;
									hand.sendMessage(msg);
								}else{
									// An empty array sets listItems2 to null and sends nothing, so
									// no adapter is installed.
									listItems2=null;
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}  
					},  
					new Response.ErrorListener() {  
						@Override  
						public void onErrorResponse(VolleyError error) {  
							// Failures are only logged; the list stays without an adapter.
							Log.e("TAG", "失败StringRequest");  
						}  
					});  
			mRequestQueue.add(stringRequest);
		}
		
	}
	


	
}
