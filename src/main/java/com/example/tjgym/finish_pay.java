/*
 * Shows the confirmation screen after a purchase, in one of two modes chosen by the "from_act"
 * intent extra: "package" or "tiyan". In either mode a progress dialog is shown, a background
 * thread queues a Volley GET request and then, after a fixed one-second pause, posts a message to
 * a Handler that closes the dialog and fills the text views. The package mode builds its text from
 * the server's reply in `item`; the tiyan mode builds it from intent extras. The "next" button
 * opens ShowMain and closes the purchase activities left behind it.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class finish_pay extends Activity implements View.OnClickListener{
	/**
	 * Created in the chosen init method and dismissed by that mode's Handler, so it must exist
	 * before the delayed message arrives.
	 */
	private ProgressDialog dialog=null;
	/**
	 * Holds the first record of the package reply; it stays null until a non-empty reply is
	 * parsed, and an empty reply resets it to null.
	 */
	private Map<String,Object> item;
	private String from_act;
	private TextView payment_goods;
	private TextView payment_gold;
	private TextView youxiaoqi;
	private TextView end_time;
	private TextView card_note;
	private TextView balance_gold;
	private String User_Phone;
	private String User_gold;
	private String card_Name;
	private String card_Money;
	/**
	 * Read from an int extra, so it always holds a whole number and is shown with a trailing ".0":
	 * an extra of 30 is displayed as "￥30.0".
	 */
	private double CoinAmount;
	private String UserId;
	private String TId;
	private RequestQueue mRequestQueue;
	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.finish_pay);
	    mRequestQueue =Volley.newRequestQueue(this);  
	    Button btn_next =(Button) findViewById(R.id.btn_next);
	    btn_next.setOnClickListener(this);
	    payment_goods=(TextView) findViewById(R.id.payment_goods);
	    payment_gold=(TextView) findViewById(R.id.payment_gold);
	    balance_gold=(TextView) findViewById(R.id.balance_gold);
	    youxiaoqi=(TextView) findViewById(R.id.youxiaoqi);
	    end_time=(TextView) findViewById(R.id.end_time);
	    card_note=(TextView) findViewById(R.id.card_note);
	    ImageButton go_back =(ImageButton)findViewById(R.id.go_back);
	    go_back.setVisibility(View.GONE);
	    TextView top_title =(TextView)findViewById(R.id.top_title);
	    top_title.setText(R.string.title_finishiPay);
	    //透明状态栏  
	    getWindow().addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS);  
	  
	    //透明导航栏  
	  
	    getWindow().addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_NAVIGATION);
	    // The intent must carry "from_act", because equals is called on it directly; any value
	    // other than the two handled ones leaves every view unfilled.
	    from_act=getIntent().getStringExtra("from_act");
	    CoinAmount=getIntent().getIntExtra("CoinAmount", 0);
	    System.out.println("-----"+CoinAmount);
	    if(from_act.equals("package")){
	    	   initView_package();
	    }else if(from_act.equals("tiyan")){
	 	    initView_tiyan();
	    }
	 
	}
	/**
	 * Reads the phone number of the locally stored user, then shows the dialog until the
	 * background thread's message arrives.
	 */
	@SuppressLint("HandlerLeak")
	private void initView_tiyan() {
	    UserService service = new UserDao(this);
	    // Looks up the locally stored user row selected by the argument "1"; the returned map must
	    // contain "UserPhone".
	    String[] selectionArgs={"1"};
	    Map<String,Object> map=service.vewUser(selectionArgs);
	    User_Phone=(String)map.get("UserPhone");//获取电话号码
	    card_Name=getIntent().getStringExtra("card_Name");
	    card_Money=getIntent().getStringExtra("card_Money"); 
	    dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("正在加载,请稍后...");
        dialog.setCancelable(false);
        dialog.show();
	    //在新线程里面加载网络
	    new Thread(){
	    	public void run(){
	    		// inData_tiyan only queues the request and returns at once; the reply is handled
	    		// later on the main thread by Volley, independent of this thread.
	    		inData_tiyan();//在线程里面联网 
	    		Message msg = new Message(); 
	    		 try {
	    			// The fixed pause is the only link between the request and the dialog closing;
	    			// the message is sent after one second whether or not the reply has arrived.
	    			Thread.sleep(1000);//休息个1000ms
	    			// The handler field is assigned on the UI thread right after start(), and this
	    			// thread reads it only after its one-second sleep.
	    			handlist_tiyan.sendMessage(msg); //发送消息
	    		} catch (InterruptedException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    }.start();
	    //接受消息
		     handlist_tiyan = new Handler(){
				// Created on the UI thread with no Looper argument, so handleMessage runs there
				// and may touch views.
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					dialog.dismiss();
					setData_tiyan();
				}
		     };
	     }
	/**
	 * Fills the views only from intent extras and CoinAmount, so it does not wait on the network
	 * reply; it hides end_time and the l_last row.
	 */
	private void setData_tiyan() {
		String pay_goods = "您购买了 " ;
		pay_goods=pay_goods+card_Name;
		payment_goods.setText(pay_goods);
		payment_gold.setText("数量 :1");
		String Balance_gold="原价： ￥";
		Balance_gold=Balance_gold+card_Money;
		balance_gold.setText(Balance_gold);
		String youxiaoqi_str = "支付金额：￥";
		// For example, card_Money "50" and a CoinAmount of 30 show "原价： ￥50" and "支付金额：￥30.0".
		youxiaoqi_str=youxiaoqi_str+CoinAmount;
		youxiaoqi.setText(youxiaoqi_str);
		end_time.setVisibility(View.GONE);
		String Directions="温馨提示：体验卡无使用期限"
				+ "\r\n体验卡可自己使用，也可赠送好友"
						+ "\r\n一张体验卡预约一次场馆";
		card_note.setText(Html.fromHtml(Directions));
		LinearLayout ll=(LinearLayout)findViewById(R.id.l_last);
		ll.setVisibility(View.GONE);
	}
	/**
	 * Can run twice: once from the Volley reply and once from the delayed Handler message, so
	 * whichever call finds `item` filled shows the data.
	 */
	private void setData_package() {
		// Returns early when the reply has not arrived yet or was empty, so the views keep their
		// layout text.
		if (item == null) {
			return;
		}
		String pay_goods = "您购买了 " ;
		// These keys are always put together in inData_package, so none is missing once `item` is
		// non-null.
		pay_goods=pay_goods+item.get("T_Name").toString();
		payment_goods.setText(pay_goods);
		// In this mode payment_gold shows the original price and balance_gold the amount paid, the
		// reverse of the tiyan labels.
		String pay_gold ="原价：￥";
		pay_gold=pay_gold+item.get("T_Money").toString();
		payment_gold.setText(pay_gold);
		String Balance_gold="支付金额：￥";
		Balance_gold=Balance_gold+CoinAmount;
		balance_gold.setText(Balance_gold);
		String youxiaoqi_str = "套餐卡有效期30天";
		youxiaoqi.setText(youxiaoqi_str);
		String end_time_str = "到期时间为";
		end_time_str=end_time_str+item.get("T_EndState").toString();
		end_time.setText(end_time_str);
		card_note.setText(item.get("Directions").toString());
	}
	@SuppressLint("HandlerLeak")
	private void initView_package() {
	    // Both values are sent unchanged as query parameters in inData_package.
	    UserId=getIntent().getStringExtra("UserID");
	    TId=getIntent().getStringExtra("T_Id");
	    dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("正在加载,请稍后...");
        dialog.setCancelable(false);
        dialog.show();
	    //在新线程里面加载网络
	    new Thread(){
	    	public void run(){
	    		inData_package();//在线程里面联网 
	    		Message msg = new Message(); 
	    		 try {
	    			Thread.sleep(1000);//休息个1000ms
	    			handlist_package.sendMessage(msg); //发送消息
	    		} catch (InterruptedException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    }.start();
	    //接受消息
		     handlist_package = new Handler(){
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					dialog.dismiss();
					setData_package();
				}
		     };
	     }
	/**
	 * Each is assigned in its init method and read by the worker thread after its sleep.
	 */
	private Handler handlist_tiyan,handlist_package;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {//获取当前按键的ID
		case R.id.go_back:
			finish();
			break;
		// Opens ShowMain, then finishes this activity and the purchase screens reached through
		// their static instance fields, so Back does not return to them.
		case R.id.btn_next:
			if(from_act.equals("package")) {
				Intent intent = new Intent(this,ShowMain.class);
		 	     startActivity(intent);
		 	     finish();
		 	    BuyPackage.instance.finish();
		 	    // MyPackage.instance is checked for null first; the screen may not exist in this
		 	    // flow.
		 	    if (MyPackage.instance != null) {
		 	    	MyPackage.instance.finish();
		 	    }
			}else if(from_act.equals("tiyan")){
				 Intent intent = new Intent(this,ShowMain.class);
		 	     startActivity(intent);
		 	     finish();
		 	    BuyTiyan.instance.finish();
	 	        MyTiYan.instance.finish();
			}
			break;
		default:
			
	}
      
	
	}
	 /**
	  * Sends a GET with the user and package ids and, on a non-empty JSON array reply, copies five
	  * string fields from its first object into `item`.
	  */
	 private void inData_package(){
	    	String strUrl = "http://app-server.example/index.php?g=home&m=combo&a=buy";
	    	// The ids are appended without URL encoding.
	    	strUrl +="&"+"UserId="+UserId;
	    	strUrl +="&"+"TId="+TId;
	    	StringRequest stringRequest = new StringRequest(strUrl,  
	    	        new Response.Listener<String>() {  
	    	            @Override  
	    	            public void onResponse(String response) {  
	    	            	try {
	    	            		// The reply must be a JSON array; a non-array reply or a missing
	    	            		// field raises JSONException, which is printed and leaves `item`
	    	            		// as it was.
	    	            		JSONArray arr = new JSONArray(response);
	    	            		if(arr.length()>0){
	    	            			JSONObject jsonObject = (JSONObject) arr.get(0); 
	    	            			
	    	            			item = new HashMap<String, Object>();  
	    	            			item.put("T_Name", jsonObject.getString("T_Name"));  
	    	            			item.put("T_Money", jsonObject.getString("T_Money"));  
	    	            			item.put("UserMoney", jsonObject.getString("UserMoney")); 
	    	            			item.put("T_EndState", jsonObject.getString("T_EndState")); 
	    	            			item.put("Directions", jsonObject.getString("Directions")); 
	    	            			// Runs on the main thread, so the views update as soon as the
	    	            			// reply arrives, even before the delayed message.
	    	            			setData_package();
	    	            		}else {
	    	            			item = null;  
								}
	    					} catch (JSONException e) {
	    						e.printStackTrace();
	    					}	
	    	            }  
	    	        }, new Response.ErrorListener() {  
	    	            @Override  
	    	            public void onErrorResponse(VolleyError error) {  
	    	                // Failures are only logged; the Handler still closes the dialog, and
	    	                // the screen keeps its layout text.
	    	                Log.e("TAG", "失败StringRequest");  
	    	            }  
	    	        });  
	    	mRequestQueue.add(stringRequest);
	    }
	    
	    /**
	     * Queries the user record by phone number with Type=0 and keeps the first record's gold
	     * count in User_gold, or an empty string if the array is empty.
	     */
	    private void inData_tiyan(){
	    	String strUrl = "http://app-server.example/index.php?g=home&m=user&a=user";
	    	strUrl +="&"+"UserNum="+User_Phone;
	    	strUrl +="&"+"Type=0";
	    	StringRequest stringRequest = new StringRequest(strUrl,  
	    	        new Response.Listener<String>() {  
	    	            @Override  
	    	            public void onResponse(String response) {  
	    	            	try {
	    	            		JSONArray arr = new JSONArray(response);
	    	            		if(arr.length()>0){
	    	            			JSONObject jsonObject = (JSONObject) arr.get(0); 
	    	            			// Only the first element is read; any further records are
	    	            			// ignored.
	    	            			User_gold=jsonObject.getString("UserGoldNum");
	    	            		}else {
	    	            			User_gold=""; 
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


}
