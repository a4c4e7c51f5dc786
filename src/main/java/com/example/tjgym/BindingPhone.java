/*
 * Lets the user bind a new phone number: it requests a verification code from the server, compares
 * the code the user types with the one the server sent back, and then asks the server to update
 * the user's phone. The get-code button checks that the phone field is not empty, asks for
 * confirmation in a dialog, then sends the captcha request and starts a 45-second countdown that
 * keeps the button disabled. Binding only works after a successful captcha request, because
 * setdate compares the input with StrCapt and sends strUser, and the captcha flow sets both. After
 * the server answers "5000", the local user row is updated and SetAccount opens.
 */
package com.example.tjgym;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 修改手机号，进行绑定
 */
public class BindingPhone extends Activity implements View.OnClickListener{
	private EditText petext;
	private EditText captcha;
	private ImageButton go_back;
	private Button btn_bind;
	/**
	 * One Volley queue, created in onCreate and shared by both requests; Volley delivers responses
	 * on the main thread, so the listeners can update views and show toasts directly.
	 */
	private RequestQueue mRequestQueue;//volley的请求队列
	/**
	 * Set only when a code is requested, so the number bound is the one the code was sent to, even
	 * if the field is edited afterwards.
	 */
	private String strUser;//输入的手机号
	/**
	 * Stays null until a response with Result "3000" arrives; until then the equals check in
	 * setdate is false and every bind attempt shows the wrong-code toast.
	 */
	private String StrCapt;//服务器返回的验证码
	private String captchanumber;
	private String phonenumber;
	private Button btn_get_captcha;
	private Handler hand;
	
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.binding_phone);
			mRequestQueue = Volley.newRequestQueue(this);

			initView();
		}
	
	 private void initView() {
		    petext = (EditText)findViewById(R.id.petext);
		    captcha =(EditText)findViewById(R.id.captcha);
		    btn_bind = (Button)findViewById(R.id.btn_bind);
		    go_back =(ImageButton)findViewById(R.id.go_back);
		    btn_get_captcha = (Button)findViewById(R.id.btn_get_captcha);
		    
		    btn_bind.setOnClickListener(this);
		    btn_get_captcha.setOnClickListener(this);
		    go_back.setOnClickListener(this);
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.btn_get_captcha:
			if(petext.getText().toString().isEmpty()){  
				Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();  }
			else{
				// Captured here rather than at bind time; see strUser.
				strUser=petext.getText().toString();
				get_captcha();
			}
			
			break;
		case R.id.btn_bind:
			captchanumber=captcha.getText().toString();
			//判断验证码是否相等，相等则绑定手机并修改数据库
			setdate();
			
			break;

		default:
			break;
		}
	}
	
	
	
	//设置数据
	private void  setdate(){
		
		String IunputCap=captcha.getText().toString();
		
		// The input is never null, so equals on it is safe; it returns false when StrCapt is still
		// null.
		if(IunputCap.equals(StrCapt)){
			UserService service = new UserDao(BindingPhone.this);
			// The single argument "1" selects the local user record whose UserID is sent to the
			// server; the same "1" selects the row updated after a successful bind.
			String[] selectionArgs = new String[]{"1"};// 声明 selectionArgs 对应的数据
		
			String UserId=(String)service.vewUser(selectionArgs).get("UserID");
			
			BindPhone(UserId,strUser);
			
		}else{
			Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
			
		}
		
	}

	//绑定手机
	private void  BindPhone(final String UserId,final String UserPhone){
		
		
		// The user id and phone are concatenated straight into the query string of a GET request.
		String Strurl="http://gym-booking.example/index.php?g=home&m=user&a=update_user&Id="+UserId+"&UserPhone="+UserPhone;
		StringRequest tokenRequest = new StringRequest(Strurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						System.out.println(arg0);
						
						try {
							JSONArray json = new JSONArray(arg0);
							JSONObject jb;
							jb =(JSONObject)json.get(0);
							String resule= jb.getString("Result");
							// Only "5000", "5001" and "5002" produce a toast. Any other Result, or
							// a body that is not a JSON array whose first element is an object,
							// ends silently; JSON errors are only printed.
							if(resule.equals("5000"))
							{
								Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
								UserService service = new UserDao(BindingPhone.this);
								ContentValues value = new ContentValues();
								value.put("UserPhone", UserPhone);
								// The local copy changes only after the server confirms, so the
								// local database and the server stay in step.
								service.updataUser(value, "ID = ?", new String[]{"1"});
								
								Intent intentlogin =new Intent(BindingPhone.this,SetAccount.class);
					        	startActivity(intentlogin);
					        	finish();
								
							}
							else if(resule.equals("5001"))
							{
								
								Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_SHORT).show();
							}
							else if(resule.equals("5002"))
							{
								
								Toast.makeText(getApplicationContext(), "手机号已注册", Toast.LENGTH_SHORT).show();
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
	
	//发送验证码
		private void  SendCaptcha(){
			// Only a first object with Result "3000" stores its Captcha value; any other result
			// leaves StrCapt unchanged and shows no toast.
			String Strurl="http://gym-booking.example/index.php?g=home&m=user&a=captcha&UserPhone="+strUser;
			StringRequest tokenRequest = new StringRequest(Strurl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							System.out.println(arg0);
							
							try {
								JSONArray json = new JSONArray(arg0);
								JSONObject jb;
								jb =(JSONObject)json.get(0);
								if(jb.getString("Result").equals("3000"))
								{
									StrCapt=jb.getString("Captcha");
									Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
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
		
		private void get_captcha() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("验证码");
			builder.setMessage("确认发送验证码吗?");
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// The thread only enqueues the Volley request; the network work and the
					// callbacks still run through mRequestQueue.
					new Thread(){
						
						public void run() {
							
							SendCaptcha();
							Message msg = new Message();
				            msg.what = 1;
						};
					}.start();
					
					
					// Starts as soon as the user confirms, whatever the request's outcome. Since
					// timer is one shared instance, calling start again restarts the countdown.
					timer.start();// 开始计时
					
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {// 设置取消按钮,什么都不做
				}
			});
			AlertDialog Captchabuilder = builder.create();
			Captchabuilder.show();
			hand = new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	                super.handleMessage(msg);
	               if (msg.what == 1){
	            	   btn_get_captcha.setText("请稍后");
	               }
	                
	            }
	        };
		}

		/* 定义一个倒计时的内部类 */
		private CountDownTimer timer = new CountDownTimer(45000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// Disabling on every tick keeps the button locked for the whole countdown; only
				// onFinish enables it again.
				btn_get_captcha.setEnabled(false);
				btn_get_captcha.setText(millisUntilFinished / 1000 + "秒后可重发");
			}

			@Override
			public void onFinish() {
				btn_get_captcha.setEnabled(true);
				btn_get_captcha.setText("获取验证码");
			}
		};
}
