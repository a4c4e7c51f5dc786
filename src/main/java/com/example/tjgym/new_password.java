/*
 * Lets the user enter a new password twice, checks it on the device, then sends it with a phone
 * number to the server's password endpoint. The phone number comes from the locally stored user,
 * unless the "from" extra is "BackP", in which case the "userPhone1" extra is used. The server's
 * "Result" code decides the outcome: on success the screen opens SystemSet when "from" is "SetP"
 * and otherwise MainActivity, then closes itself.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class new_password extends Activity implements View.OnClickListener{
	private String UserPhone;
	private TextView top_title ;
	private String toptitle;
	private ImageButton go_back;
	private EditText new_pass, new_again_pass;
	private RequestQueue mRequestQueue;
	private Intent intentlogin;
	/**
	 * Read from the intent in initView; it must be present, since onClick and the reply handler
	 * call equals on it.
	 */
	private String from;
	/**
	 * Phone number passed in by the caller, used instead of the stored one when "from" is "BackP".
	 */
	private String userPhone1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_password);
		mRequestQueue =Volley.newRequestQueue(this); 
		//透明状态栏  
		getWindow().addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS);  
		        //透明导航栏  
		getWindow().addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_NAVIGATION);  
	    initView();
	}

	
	/**
	 * Sets the title from the "Toptitle" extra and reads both phone sources before any click can
	 * happen.
	 */
	private void initView() {
		toptitle=getIntent().getStringExtra("Toptitle");
		from=getIntent().getStringExtra("from");
		new_pass = (EditText)findViewById(R.id.back_pass);
		new_again_pass = (EditText)findViewById(R.id.back_again_pass);
		Button b_back_ok = (Button)findViewById(R.id.back_ok);
		go_back=(ImageButton)findViewById(R.id.go_back);
		b_back_ok.setOnClickListener(this);
		go_back.setOnClickListener(this);
		top_title=(TextView)findViewById(R.id.top_title);
		top_title.setText(toptitle);
		UserService service = new UserDao(this);
	    String[] selectionArgs={"1"};
	    // Reads the locally stored user row selected by "1"; its "UserPhone" becomes the default
	    // target account.
	    Map<String,Object> map=service.vewUser(selectionArgs);
	    userPhone1=getIntent().getStringExtra("userPhone1");
		UserPhone=(String)map.get("UserPhone");
	}

	/**
	 * Only the back button and back_ok have this listener, so every click other than back goes to
	 * validation.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {//获取当前按键的ID
			case R.id.go_back:
				finish();
				// Returns rather than breaks, so the back button never reaches the password
				// checks.
				return;
			default:
		}
		String strPass = new_pass.getText().toString();
		int pass_length=strPass.length();
		String strAgainpass = new_again_pass.getText().toString();
		// The checks run in order and stop at the first failure: first field empty, second empty
		// (same message), length out of range, mismatch.
		if (TextUtils.isEmpty(strPass))// 判断密码是否为空
		{
			Toast toast = Toast.makeText(this,R.string.error_password_empty,Toast.LENGTH_LONG);
   		   toast.setGravity(Gravity.TOP, 0, 3);
   		   toast.show();
			return;
		}
		else if (TextUtils.isEmpty(strAgainpass))// 判断再次密码是否为空
		{
			Toast toast = Toast.makeText(this,R.string.error_password_empty,Toast.LENGTH_LONG);
   		   toast.setGravity(Gravity.TOP, 0, 3);
   		   toast.show();
			return;
		}
		else if (pass_length<6||pass_length>16)//密码长度判断
		{
			Toast toast =Toast.makeText(this,R.string.error_password_length_invalid,Toast.LENGTH_LONG);
   		   toast.setGravity(Gravity.TOP, 0, 3);
   		   toast.show();
			return;
		}
		else if (!strPass.equals(strAgainpass))// 判断密码和再次确认密码是否相同
		{
			Toast toast=Toast.makeText(this,R.string.error_again_password,Toast.LENGTH_LONG);
 		   toast.setGravity(Gravity.TOP, 0, 3);
 		   toast.show();
			return;
		}
		else {
			// Overwrites the UserPhone field with the intent's number, so later calls also use
			// that number.
			if(from.equals("BackP")){
				UserPhone=userPhone1;
				UpdatePassword(UserPhone,strPass);
			}else{
				UpdatePassword(UserPhone,strPass);
			}
		}
		}

	/**
	 * Builds a GET URL with the phone and password as query parameters and queues it; the reply is
	 * handled on the main thread.
	 */
	private void UpdatePassword(String UserPhone, String strPass) {
		String Strurl="http://app-server.example/index.php?g=home&m=user&a=password";
		// Uri.encode escapes reserved characters, so a password containing "&" or "=" cannot split
		// the query.
		Strurl+="&"+"UserPhone="+Uri.encode(UserPhone);
		Strurl+="&"+"UserPassword="+Uri.encode(strPass);
		
		    StringRequest tokenRequest = new StringRequest(Strurl,
		            new Response.Listener<String>() {
		                @Override
		                public void onResponse(String arg0) {
		                    System.out.println(arg0);
		                    try {
		                    	String resule;
								JSONArray arr = new JSONArray(arg0);      
								// An empty array makes get(0) throw JSONException, which is only
								// printed, so the user sees no message.
								JSONObject  obj =(JSONObject) arr.get(0);
								resule =obj.getString("Result");
								//获取返回结果解析
								if(resule.equals("4000")){
				                	Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				                	// "SetP" returns to SystemSet; every other source, including
				                	// "BackP", goes to MainActivity.
				                	if(from.equals("SetP")){
				                		intentlogin = new Intent(new_password.this, SystemSet.class);
				                	}else {
				                		intentlogin = new Intent(new_password.this, MainActivity.class);
									}
				                	startActivity(intentlogin);
				                	finish();
								}else if(resule.equals("4001")){
				                	Toast.makeText(getApplicationContext(), "新密码和原密码相同，请重新填写", Toast.LENGTH_SHORT).show();
								}
			                	else if(resule.equals("4002")){
			                		Toast.makeText(getApplicationContext(), "修改失败 ", Toast.LENGTH_SHORT).show();
				                }
							} catch (JSONException e) {
								e.printStackTrace();
							}
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError arg0) {
		                    // Network errors are only printed; the user gets no toast and stays on
		                    // this screen.
		                    System.out.println(arg0);
		                }
		            });
		    mRequestQueue.add(tokenRequest);
	}
}
