/*
 * Registers a new account from a phone number, a password typed twice and an SMS captcha, then
 * registers and logs the same user in with IMMyself before opening MainActivity. The captcha
 * button first enqueues a captcha request and starts a 45-second button countdown. A "3000" reply
 * stores the returned code in StrCapt. The register button checks the fields locally, then
 * compares the typed captcha with StrCapt and the phone number with strCaptUser, so a captcha must
 * be fetched first. The register reply goes through handregister into resultRegister and
 * if_succeed, which only continues on "2000".
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.Base64;

import imsdk.data.IMMyself;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private EditText Username,Password,AgainPassword,Captcha;
	private Button btCaptcha,btregister;
	private RequestQueue mRequestQueue;
	/**
	 * Captcha code from the last "3000" captcha reply; it stays empty until one arrives, so
	 * registration is refused until then.
	 */
	private  String StrCapt="";
	private String strUser="";
	/**
	 * Phone number the stored captcha was requested for; registration is refused if the number was
	 * changed after requesting.
	 */
	private String strCaptUser="";
	private String strPass="";
	
	private Handler hand=null;
	private Handler handregister=null;
	/**
	 * Written by handregister just before if_succeed reads it, so if_succeed sees the result of
	 * the latest register reply.
	 */
	private String resultRegister="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_layout);
		 mRequestQueue = Volley.newRequestQueue(RegisterActivity.this);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	     getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		 initView();
	}
	
	private void initView(){
		Username=(EditText) findViewById(R.id.login_username);
		Password=(EditText) findViewById(R.id.login_password);
		AgainPassword=(EditText) findViewById(R.id.login_again_password);
		Captcha=(EditText) findViewById(R.id.login_captcha);
		btCaptcha = (Button) findViewById(R.id.btn_get_captcha);
		btCaptcha.setOnClickListener(this);
		btregister=(Button) findViewById(R.id.btn_register);
		btregister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_captcha:
			if(Username.getText().toString().isEmpty()){
				Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
			}else{
				strUser=Username.getText().toString();
				// Spaces are removed before use, so "138 0013 8000" is sent as "13800138000";
				// get_register strips them the same way, so both numbers compare equal.
				strUser=strUser.replaceAll(" ", "");
				get_captcha();
			}
			break;
		case R.id.btn_register:
			get_register();
			break;
		default:
			break;
		}
	}
	/**
	 *注册 
	 */
	@SuppressLint("HandlerLeak")
	private void get_register() {
		strUser=Username.getText().toString();
		strUser=strUser.replaceAll(" ", "");
		strPass=Password.getText().toString();
		String strApass=AgainPassword.getText().toString();
		String strCaptcha=Captcha.getText().toString();	
		// Matches exactly 11 digits: a prefix such as 13x, 14x, 15x, 17x, 18x or 19x, then 8
		// digits. For 15 the class [^4,\D] rejects '4', so "15512345678" passes and "15412345678"
		// fails.
		Pattern p =Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(14[0-9])|(19[0-9]))\\d{8}$");
		Matcher m =p.matcher(strUser);
		// Checks run in order and only the first failing one shows a toast; nothing is sent unless
		// all of them pass.
		if (TextUtils.isEmpty(strUser)) {
			Toast toast=Toast.makeText(RegisterActivity.this, R.string.error_username_empty, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 3);
			toast.show();
		}else if (TextUtils.isEmpty(strPass)) {
			Toast toast=Toast.makeText(RegisterActivity.this, R.string.error_password_empty, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 3);
			toast.show();
		}else if (!strPass.equals(strApass)) {
			Toast toast=Toast.makeText(RegisterActivity.this, R.string.error_again_password, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 3);
			toast.show();
		}else if(!m.matches()){
			Toast toast=Toast.makeText(RegisterActivity.this, R.string.error_username_length_invalid, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 3);
			toast.show();
		}else if (TextUtils.isEmpty(StrCapt) || !strCaptcha.equals(StrCapt) || !strUser.equals(strCaptUser)) {
			Toast toast=Toast.makeText(RegisterActivity.this, R.string.error_captcha, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 3);
			toast.show();
		}else{
			// The thread only enqueues the request; Volley runs the network call itself and
			// delivers the listener callbacks on the main thread.
			new Thread(){
				@Override
				public void run() {
					String Strurl = "http://gym-api.example/index.php?g=home&m=user&a=register&UserNum="
							+ strUser
							+"&UserPassword="
							+Uri.encode(strPass)
							+"&Type=0";
					StringRequest tokenRequest = new StringRequest(Strurl,new Response.Listener<String>() {
								@Override
								public void onResponse(String arg0) {
									try {
										// The reply is expected to be a JSON array whose first
										// object carries Result and the IMSDK credentials; a parse
										// error is only printed and no message is sent.
										JSONArray array = new JSONArray(arg0);
										JSONObject jb=(JSONObject) array.get(0);
										Message msg=Message.obtain();
										msg.obj=jb;
										msg.what=2;
										handregister.sendMessage(msg);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							},new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError arg0) {
									System.out.println(arg0);
								}
							});
					mRequestQueue.add(tokenRequest);
				}}.start();
			// Created on the UI thread from onClick, so handleMessage can show toasts and start
			// activities directly.
			handregister = new Handler() {
				public void handleMessage(Message msg) {
					try {
						JSONObject result=(JSONObject) msg.obj;
						resultRegister=result.getString("Result");
						// "2001" and "2002" show a toast, but execution still reads the IMSDK
						// fields; if_succeed then does nothing because resultRegister is not
						// "2000". Missing keys throw a JSONException, which is caught here.
						if (resultRegister.equals("2001")) {
							Toast toast=Toast.makeText(RegisterActivity.this, "手机号已存在", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP,0 ,3);
							toast.show();
						}else if (resultRegister.equals("2002")) {
							Toast toast=Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP,0 ,3);
							toast.show();
						}
						String IMSDKUserId=result.getString("IMSDKUserId");
						String IMSDKPassWord=result.getString("IMSDKPassWord");
						if_succeed(IMSDKUserId, IMSDKPassWord);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			};
		};
	}}
	/**
	 * 进行注册聊天服务器
	 * @param IMSDKUserId
	 * @param IMSDKPassWord
	 */
	public void if_succeed(String IMSDKUserId,String IMSDKPassWord)
	  {
		// Only a "2000" result goes on to the chat server; any other code returns without effect.
		if (resultRegister.equals("2000")) {
			//解码
			String IMSDKPassWord1=new String(Base64.decode(IMSDKPassWord.getBytes(),0));
			System.out.println("--IMSDKUserId@"+IMSDKUserId);
			IMMyself.setCustomUserID(IMSDKUserId);//设置用户ID
			IMMyself.setPassword(IMSDKPassWord1);//设置密码
			// Login is nested inside the register success callback, so it only runs once chat
			// registration has succeeded.
			IMMyself.register(5, new IMMyself.OnActionListener() {//注册聊天服务器
				@Override
				public void onSuccess() {
					IMMyself.login(5, new IMMyself.OnActionListener() {
						@Override
						public void onSuccess() {	
							TiShi("注册成功");
							// Only after both register and login succeed is MainActivity opened,
							// and finish() removes this screen from the back stack.
							Intent intent=new Intent(RegisterActivity.this,MainActivity.class);
							startActivity(intent);
							finish();
						}
						@Override
						public void onFailure(String failString) {
							if (failString.equals("Timeout")) {
							} else if (failString.equals("Wrong Password")) {
							}
						}
					});
				}
				@Override
				public void onFailure(String failString) {
					System.out.println("---消息服务器注册失败");
					TiShi("消息服务器注册失败");
				}
			});
		}
	  }
	/**
	 * 获取验证码
	 */
	 @SuppressLint("HandlerLeak")
	private void get_captcha() {
		 // SendCaptcha only enqueues a Volley request, so this thread ends almost at once.
		 new Thread(){
				public void run() {
				SendCaptcha();
			}
		 }.start();
		// The countdown starts whether or not the request succeeds, disabling the button for 45 s
		// to block repeated sends.
		timer.start();
		// Handles what==1 from SendCaptcha's listener; it stores the code again and shows a
		// success toast on the UI thread.
		hand=new Handler(){//1：成功
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what==1) {
					System.out.println("--StrCapt@msg.obj@"+msg.obj);
					StrCapt=(String) msg.obj;
					System.out.println("--StrCapt@hand@"+StrCapt);
					Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private void SendCaptcha() {
		// Records which number the captcha belongs to at request time, for the comparison in
		// get_register.
		strCaptUser=strUser;
		String Strurl="http://gym-api.example/index.php?g=home&m=user&a=captcha&UserPhone="+strUser;
		StringRequest tokenRequest = new StringRequest(Strurl,new Response.Listener<String>() {
		@Override
		public void onResponse(String arg0) {
			System.out.println(arg0);
			try {
				JSONArray array = new JSONArray(arg0);
				JSONObject jb=(JSONObject) array.get(0);
				String Result=jb.getString("Result");
				// Only "3000" stores a captcha; any other result leaves StrCapt unchanged and
				// shows nothing.
				if (Result.equals("3000")) {//发送验证码成功
					StrCapt=jb.getString("Captcha");
					Message msg=new Message();
					msg.what=1;
					msg.obj=StrCapt;
					hand.sendMessage(msg);
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				System.out.println(arg0);
			}
		});
			mRequestQueue.add(tokenRequest);
	}
	

	// 验证码设置时间
	private CountDownTimer timer = new CountDownTimer(45  * 1000,  1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btCaptcha.setEnabled(false);
			btCaptcha.setText(millisUntilFinished / 1000 + "秒后可重发");
		}
		@Override
		public void onFinish() {
			btCaptcha.setEnabled(true);
			btCaptcha.setText("获取验证码");
		}
	};
	/**
	 * Shows a long toast near the top of the screen, the same style used by the validation
	 * messages.
	 */
	public void TiShi(String Str){
		Toast toast=Toast.makeText(RegisterActivity.this, Str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP,0 ,3);
		toast.show();
	}
}
