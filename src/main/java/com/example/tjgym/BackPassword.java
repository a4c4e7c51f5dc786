/*
 * Verifies a phone number before opening new_password: the user enters a number, requests a code,
 * then types the code back. SendCaptcha queues a Volley request and keeps the Captcha from a
 * "3000" Result in StrCapt. The next button passes only when the typed code equals StrCapt and the
 * number is the one the code was sent to. The "BP" extra, stored in Sclass, decides whether next()
 * starts the "BackP" flow with the phone number or the "SetP" flow. timer locks the request button
 * for 45 seconds after each request.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackPassword extends Activity implements View.OnClickListener {
	private ImageButton go_back;
	private Button btn_get_captcha;	
	private Handler hand = null;
	private RequestQueue mRequestQueue;
	private TextView top_title;
	/**
	 * From the intent extra "BP"; next() calls equals on it, so a missing extra throws there.
	 */
	private String Sclass;
	private EditText busername;
	private EditText bcaptcha;
	private String CaptchaRequest;
	/**
	 * The number the latest code was requested for.
	 */
	private String strUser;
	/**
	 * Null until a "3000" response arrives, and a typed String never equals null, so next cannot
	 * pass before then.
	 */
	private String StrCapt;
	
	/**
	 * Runs 45 s with 1 s ticks; the label truncates, so 44 500 ms left shows 44.
	 */
	private CountDownTimer timer = new CountDownTimer(45000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			btn_get_captcha.setEnabled(false);
			btn_get_captcha.setText(millisUntilFinished / 1000 + "秒后可重发");
		}
		
		@Override
		public void onFinish() {
			btn_get_captcha.setEnabled(true);
			btn_get_captcha.setText("获取验证码");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_password);		
		mRequestQueue = Volley.newRequestQueue(this);
		
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		
		initView();
	}
	
	private void initView(){
		Intent intent = getIntent();
		Sclass = intent.getStringExtra("BP");				
				
		btn_get_captcha = (Button)findViewById(R.id.btn_get_captcha);
		btn_get_captcha.setOnClickListener(this); 

		Button b_button_next = (Button)findViewById(R.id.back_next);
		b_button_next.setOnClickListener(this);		
		
		go_back = (ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(this);
		
		busername = (EditText) findViewById(R.id.back_username);
		// Both fields open the phone keypad.
		busername.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		bcaptcha = (EditText) findViewById(R.id.back_captcha);
		bcaptcha.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		top_title = (TextView)findViewById(R.id.top_title);
		
	}
	
	@Override
	public void onClick(View v) {	
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.btn_get_captcha:	//获取验证码 
			// An empty number neither sends a request nor starts the timer.
			if(busername.getText().toString().isEmpty()){
				Toast.makeText(getApplicationContext(),"手机号不能为空",Toast.LENGTH_SHORT).show();
				break;
			}
			strUser = busername.getText().toString();
			get_captcha();
			break;
		case R.id.back_next:
			String IunputCap  = bcaptcha.getText().toString();
			String curUser = busername.getText().toString();
			// Changing the number after requesting a code fails here, even with the right code.
			if(IunputCap.equals(StrCapt) && curUser.equals(strUser)){
				next();
			}else{
				Toast.makeText(getApplicationContext(),"验证码错误",Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	private void next(){
		Intent intent = new Intent(this, new_password.class);
		// Only the BackP flow passes the phone number on; the title is set just before this
		// activity finishes.
		if(Sclass.equals("BackP")){
			top_title.setText("找回密码");
			intent.putExtra("Toptitle", "找回密码");
			intent.putExtra("from", "BackP");
			intent.putExtra("userPhone1",strUser);
		}else{
			top_title.setText("修改密码");
			intent.putExtra("Toptitle", "修改密码");
			intent.putExtra("from", "SetP");
		}		
		startActivity(intent); 
		this.finish();
	}
	
	private void SendCaptcha(){
		 // The number is added to the URL as typed.
		 String Strurl="http://gym-api.example/index.php?g=home&m=user&a=captcha&UserPhone="+strUser;		 
		 StringRequest tokenRequest = new StringRequest(Strurl, 
				 new Response.Listener<String>(){
		 	      @Override
		 	      public void onResponse(String arg0) {
		 	        System.out.println(arg0);
		 	        try {
		 	        	JSONObject jb = (JSONObject)new JSONArray(arg0).get(0);
		 	        	// Any other Result is silently ignored, and StrCapt keeps its earlier
		 	        	// value.
		 	        	if(jb.getString("Result").equals("3000")){ 	        		
		 	        		StrCapt = jb.getString("Captcha");
		 	        		Toast.makeText(getApplicationContext(),"发送成功",Toast.LENGTH_SHORT).show();
		 	        	}
		 			} catch (JSONException e) {
						e.printStackTrace();
					}
		 	     }		
		 	  }, new Response.ErrorListener() {
		 	      @Override
		 	      public void onErrorResponse(VolleyError arg0) {
		 	        System.out.println(arg0);
		 	      }
		 	  });	
		 	  mRequestQueue.add(tokenRequest);
	}
	
	private void get_captcha(){
		new Thread() {			
			@Override
	    	public void run() {
				SendCaptcha();
				Message hmsg = new Message();
				hmsg.what = 1;
			};
		}.start();
		
		// Starts as soon as the request is queued, so a failed send still locks the button for 45
		// seconds.
		timer.start();
		hand = new Handler(){
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		if(msg.what==1){
	    			btn_get_captcha.setText("请稍后");
	    		}
	    	}
	    };	 
	}
}
