/*
 * Shows a reservation summary taken from the Intent extras and submits it to the server in two
 * taps. The first tap on btn_ok reveals an overlay (zhezhao plus infor) and sets infoShown to 1.
 * The second tap posts the reservation, while close hides the overlay and resets infoShown. For
 * Type "0", a second request fetches how often the user has booked this venue and fills the
 * overlay text. Both Volley callbacks pass their parsed JSON array to one Handler, which tells
 * them apart by msg.what (1 for the booking result, 2 for the counts); only a "1000" booking
 * result opens MyReservation.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 预约信息
 */
public class BookInforOk extends Activity{
	private ImageButton go_back;
	private TextView time,name,photo,card,zhezhao,close;
	private FrameLayout infor;
	private TextView btn_ok;
	/**
	 * 0 means the overlay is hidden, so the next tap shows it; any other value means the next tap
	 * submits. Only close resets it to 0.
	 */
	private int infoShown=0;
	private Handler handler;
	private RequestQueue mRequestQueue;//volley的请求队列
	
	/**
	 * All of these are filled from Intent extras in initData. yycs must hold integer text, because
	 * it is parsed both for logging and for the posted value.
	 */
	private String UserId,RUserName,RPhone,RTime,Type,CardID,ArenaId,RegId,RegCon,yycs,CardName,needs_coach_d;
	/**
	 * needs_coach_d is compared with this: "1" shows 需要, and any other value shows 不需要.
	 */
	private String needs_coach_yes="1";
	private String gphoto,gname,gcard,gtime;
	private TextView tan_text1,tan_text2,tan_text3,tan_text4;
	private LinearLayout show_combo;
	private TextView textView_needcoach;
	int sss=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binformation);
		mRequestQueue = Volley.newRequestQueue(this);
		
		// Both flags make the window draw behind translucent system bars.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 透明状态栏
		initView();
		
	}

	private void initView() {
		System.out.println(infoShown);
		name = (TextView)findViewById(R.id.name);
		photo = (TextView)findViewById(R.id.photo);
		time = (TextView)findViewById(R.id.time);
		card = (TextView)findViewById(R.id.card);
		zhezhao = (TextView)findViewById(R.id.zhezhao);
		infor = (FrameLayout)findViewById(R.id.infor);
		
		tan_text1 = (TextView)findViewById(R.id.tan_text1);
		tan_text2 = (TextView)findViewById(R.id.tan_text2);
		tan_text3 = (TextView)findViewById(R.id.tan_text3);
		tan_text4 = (TextView)findViewById(R.id.tan_text4);
		show_combo = (LinearLayout)findViewById(R.id.show_combo);
		
		
		//从上个页面获得数据
		initData();
		
		// initData has already run at this point. It reads the views looked up above, and
		// needs_coach_d must be present as an extra, because Log.i and equals are called on it
		// below.
		textView_needcoach = (TextView)findViewById(R.id.textView_needcoach);
		
		Log.i("TEST----", needs_coach_d);
		if(needs_coach_d.equals(needs_coach_yes.toString().trim())){
			textView_needcoach.setText("需要");
		}else{
			textView_needcoach.setText("不需要");
		}
		
		btn_ok=(TextView)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping twice without close first shows the overlay and then submits; each later
				// tap posts again, because infoShown is not reset after submitting.
				if(infoShown==0){
					System.out.println(infoShown);
					zhezhao.setVisibility(View.VISIBLE);
					infor.setVisibility(View.VISIBLE);
					btn_ok.setText("完成预约");
					infoShown++;
				}else{
					// PostDataBook runs on a new thread, but it only enqueues the request; the
					// response reaches the handler with what 1.
					System.out.println(infoShown);
					//POST数据
					new Thread(new PostDataBook()).start();
				}
				
			}
		});
		
		close = (TextView)findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hiding the overlay and zeroing infoShown means the next btn_ok tap shows the
				// overlay again instead of submitting.
				zhezhao.setVisibility(View.GONE);
				infor.setVisibility(View.GONE);
				btn_ok.setText("提交预约信息");
				infoShown=0;
				System.out.println(infoShown);
				
				
			}
		});
		
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				case 1:	
					
					
					JSONArray obj=(JSONArray)msg.obj;
					// msg.obj stays null when the response was not a JSON array, so a failed parse
					// stops here without a toast.
					if(obj==null) break;
					JSONObject jb;
					try {
						jb =(JSONObject)obj.get(0);
						String result=jb.getString("Result");
						SetToast(result);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}			
					break;
					
				case 2:	
					
					
					JSONArray com=(JSONArray)msg.obj;
					if(com==null) break;
					JSONObject getJs;
					try {
						getJs =(JSONObject)com.get(0);
						
						// The remaining count is re_day minus YuYueNum: YuYueNum 3 and re_day 10
						// give "已预约了3次" and "还有7次预约".
						int ss=getJs.getInt("YuYueNum");
						int count=getJs.getInt("re_day");
						
						tan_text2.setText("本场馆您已预约了"+ss+"次");
						// The text is fixed; the deduction is always shown as one booking.
						tan_text3.setText("本次预约扣除预约场馆次数"+"1次");
						tan_text4.setText("您在本场馆还有"+(count-ss)+"次预约");
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
									
					break;	

				default:
					break;
				}
			}

		};
		go_back = (ImageButton)findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
	
			}
		});
		
	 }

// 成功失败提示
	public void SetToast(String result){
	// Codes "1000" to "1005" each map to a toast; only "1000" also opens MyReservation and closes
	// this screen. Other codes show nothing.
	if(result.equals("1000"))
	{
		Toast toast=Toast.makeText(this, "预约成功", 2);
		toast.show();
		Intent inten =new Intent(BookInforOk.this,MyReservation.class);
  		startActivity(inten);	
		finish();
		
	}
	else if(result.equals("1001"))
	{
		Toast toast=Toast.makeText(this, "预约失败", 2);
		toast.show();
	}
	else if(result.equals("1002"))
	{
		Toast toast=Toast.makeText(this, "预约已满", 2);
		toast.show();
	}
	else if(result.equals("1003"))
	{
		Toast toast=Toast.makeText(this, "预约日期有误", 2);
		toast.show();
	}
	else if(result.equals("1004"))
	{
		Toast toast=Toast.makeText(this, "卡不可用", 2);
		toast.show();
	}
	else if(result.equals("1005"))
	{
		Toast toast=Toast.makeText(this, "不可重复预约", 2);
		toast.show();
	}
}

	
	//获取数据
	private void initData()
	{
		UserId = getIntent().getStringExtra("UserId");
		RUserName = getIntent().getStringExtra("RUserName");
		RPhone = getIntent().getStringExtra("RPhone");
		CardName = getIntent().getStringExtra("CardName");
		RTime = getIntent().getStringExtra("RTime");
		Type = getIntent().getStringExtra("Type");
		CardID = getIntent().getStringExtra("CardID");
		ArenaId = getIntent().getStringExtra("ArenaId");
		RegId = getIntent().getStringExtra("RegId");
		RegCon = getIntent().getStringExtra("RegCon");
		needs_coach_d=getIntent().getStringExtra("needs_coach_d");	
		// The extra "yycs" is required here; its trimmed text is logged and posted plus one.
		yycs =getIntent().getStringExtra("yycs").toString().trim();
		Log.e("YYYYYYYY____________", String.valueOf(Integer.parseInt(yycs)+1));
		System.out.println("--"+CardName);
		name.setText(RUserName);
		photo.setText(RPhone);
		time.setText(RTime);
		card.setText(CardName);		
		tan_text1.setText("您于"+RTime+"预约本场馆");
		//发起网络请求获取预约的次数
		if(Type.equals("0")){
			show_combo.setVisibility(View.VISIBLE);
			new Thread(new GetComboData()).start();
		}else{
			show_combo.setVisibility(View.GONE);
		}
	}
	
	//发起 预约请求
	public class PostDataBook implements Runnable {  
		  
		@Override  
		public void run() {  
			
			String strUrl="http://gym-booking.example/index.php?g=home&m=reservation&a=reservation";
			System.out.println(strUrl);
		    // A POST request whose form fields come from the getParams override below.
		    StringRequest stringRequest1 = new StringRequest(Request.Method.POST, strUrl , new Response.Listener<String>() {
			
		    	
		        public void onResponse(String response) {
		           
		        	Log.e("TAG", "--"+response);
		        	Message msg = Message.obtain();
		        	
		        	try {
						JSONArray jsonarr=new JSONArray(response);
						msg.obj=jsonarr;
						System.out.println(jsonarr);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
		        	// what is 1 even when parsing failed; obj is then null and the handler skips
		        	// it.
		        	msg.what = 1;
					handler.sendMessage(msg);
		            
		        }
		    }, new Response.ErrorListener() {
		 
		        public void onErrorResponse(VolleyError error) {
		          
		        	   Log.e("TAG", error.toString());
		        }
		    }) {
		          //重写该方法,改方法中的集合就是我们提交给服务的参数
		          @Override
		          protected Map<String, String> getParams() throws AuthFailureError {
		           Map<String, String> params = new HashMap<String, String>();
		           params.put("UserId", UserId);
		           params.put("RUserName", RUserName);
		           params.put("RPhone", RPhone);
		           params.put("RTime", RTime);
		           params.put("Type", Type);
		           params.put("CardId", CardID);
		           params.put("ArenaId", ArenaId);
		           params.put("RegId", RegId);
		           params.put("RegCon", RegCon);
		           // The same coach flag shown as 需要/不需要 is sent under the name RPrivate.
		           params.put("RPrivate", needs_coach_d);
		           // Sends the booking count plus one: "4" is posted as "5".
		           params.put("yycs", String.valueOf(Integer.parseInt(yycs)+1));
		          
		           Log.e("TEST---", ""+params);
		          return params;
		          
		            
		          }
		         };
		         
		    //	添加到队列中
			    mRequestQueue.add(stringRequest1);
		 }	

	}
	
	//获取组合数据
	public class GetComboData implements Runnable {  
		  
		@Override  
		public void run() {  
			
			// A GET request; the venue, user and card ids are concatenated into the query string.
			String strUrl = "http://gym-booking.example/index.php?g=home&m=combo&a=times&ClubId="+ ArenaId + "&UserId=" + UserId+ "&CardId=" + CardID;
			System.out.println(strUrl);
		  
			 //新建StringRequest对象，第一个参数是请求url，第二个参数是请求成功的回调，第三个参数是错误响应的回调
		    StringRequest stringRequest1 = new StringRequest(strUrl , new Response.Listener<String>() {
		    	
		    	
		        public void onResponse(String response) {
		           
		        	Log.e("TAG", "--"+response);
		        	Message msg = Message.obtain();
		        	
		        	try {
						JSONArray jsonarr=new JSONArray(response);
						msg.obj=jsonarr;
						System.out.println(jsonarr);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
		        	// what 2 routes the array to the handler branch that fills tan_text2 to
		        	// tan_text4.
		        	msg.what = 2;
					handler.sendMessage(msg);
		            
		        }
		    }, new Response.ErrorListener() {
		    	
		        public void onErrorResponse(VolleyError error) {
		          
		        	 Log.e("TAG", error.toString());
		        }
		    });
		         
		    //	添加到队列中
		    mRequestQueue.add(stringRequest1);
		        
		        
		 }	
	 }
}
