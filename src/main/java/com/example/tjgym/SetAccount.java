/*
 * Account-binding screen. It shows whether the stored user already has a phone number and a WeChat
 * openid, and lets the user bind either one. Phone binding opens BindingPhone. WeChat binding
 * sends a SendAuth request through the SDK and sets isWXLogin; when the activity resumes, a
 * background thread calls WXToken. WXToken trades the static weixinCode for an openid and passes
 * it to BindPhone, which posts it to the server. A "5000" result disables the button and writes
 * the openid into the local user row. UserInfo separately fetches a profile, logs into the IM
 * service with the returned credentials and opens ShowMain.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import imsdk.data.IMMyself;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetAccount extends Activity implements View.OnClickListener{
	/**
	 * Read by WXToken when it builds the token URL. Nothing in this class assigns it, so it has to
	 * be set before the resume thread runs.
	 */
	public static String weixinCode;
	private IWXAPI api;
	private Button btn_weixin,btn_phone;
	private ImageButton go_back;
	private String nickname,openid,access_token,refresh_token,UserID;
	private Handler hand;
	private Map<String, Object> list;//存放查到的全部信息
	/**
	 * Set by bindWX and checked on every onResume. Nothing here clears it, so each later resume
	 * runs the token exchange again.
	 */
	public static boolean isWXLogin = false;
    private RequestQueue mRequestQueue;//Volley请求队列
	private ProgressDialog dialog;//进度条
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_binding);
		api = WXAPIFactory.createWXAPI(SetAccount.this, "WX_APP_ID");
		mRequestQueue = Volley.newRequestQueue(this);//创建请求队列
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initView();
	}
	@SuppressLint("ResourceAsColor")
	private void initView() {
		btn_phone = (Button)findViewById(R.id.btn_phone);//绑定手机号
		btn_weixin = (Button)findViewById(R.id.btn_weixin);//绑定微信
		go_back = (ImageButton)findViewById(R.id.go_back);//返回按钮
		btn_phone.setOnClickListener(this);
		btn_weixin.setOnClickListener(this);
		go_back.setOnClickListener(this);
		//查询手机号
		UserService service = new UserDao(SetAccount.this);
		String selection = "1";
		String[] selectionArgs = { selection };
		// Loads the local user row; updataUser below writes to the row where ID is "1". Both phone
		// and openid are dereferenced without null checks, so the row must hold strings, which may
		// be empty.
		Map<String, Object> MyDate = service.vewUser(selectionArgs);
		String UserPhone = (String)MyDate.get("UserPhone");
		String UserOpenId = (String)MyDate.get("openid");
		UserID = (String)MyDate.get("UserID");
		System.out.println("--UserPhone="+UserPhone+"--UserOpenId="+UserOpenId);
		// A stored phone hides the bind button and is shown in the label in its place.
		if(!UserPhone.isEmpty()){
			btn_phone.setVisibility(View.GONE);
			TextView cell_phone = (TextView)findViewById(R.id.cell_phone);
			cell_phone.setText("手机（"+UserPhone+"）");
		}
		// The button stays usable only while the stored openid is the empty string.
		if(UserOpenId.equals("")){
			btn_weixin.setText("绑定");
		}else{
			btn_weixin.setText("已绑定");
			btn_weixin.setEnabled(false);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back://返回
			finish();//销毁当前活动
			break;
		case R.id.btn_phone:
			Intent binding_phone = new Intent(SetAccount.this,BindingPhone.class);
			startActivity(binding_phone);
			break;
		case R.id.btn_weixin:
			bindWX();
			break;
		}
	}
	  
	 //绑定微信进行微信登陆
	private void bindWX() {
		// Set before sendReq, so that when this activity comes back from the authorization screen,
		// onResume starts the token exchange.
		isWXLogin=true;
		SendAuth.Req req = new SendAuth.Req();  
        // Asks for the user-info scope. The state string is sent with the request and echoed in
        // the reply.
        req.scope = "snsapi_userinfo";  
        req.state = "wechat_sdk_demo_test";  
        api.sendReq(req); 
	}
    @Override
    protected void onResume(){	 
    	 super.onResume();
    	 if(isWXLogin){
    		 // WXToken only enqueues requests. The thread then sleeps 3 s and posts message 1 to
    		 // hand, whose handler does nothing with it. The sleep also means hand, which is
    		 // assigned just after start, is set before it is used.
    		 new Thread(){
      			public void run() {
     				WXToken();
      				Message msg=new Message();
      				msg.what=1;
      				try {
      					Thread.sleep(3000);
      					hand.sendMessage(msg);
      				} catch (InterruptedException e) {
      					e.printStackTrace();
      				}
      			}
      		}.start();
      		hand=new Handler(){
      			public void handleMessage(Message msg) {	
      			 		
      			}
      		};
  	}
   }
    //获取Token
    public void WXToken(){
    	// OAuth code exchange: the reply carries access_token, refresh_token and openid for the
    	// code in weixinCode.
    	String strUrltoken="https://api.weixin.qq.com/sns/oauth2/access_token?appid=WX_APP_ID&secret=WX_APP_SECRET&code="+weixinCode+"&grant_type=authorization_code";
    	StringRequest tokenRequest = new StringRequest(strUrltoken,
    			new Response.Listener<String>() {
    				@Override
    				public void onResponse(String arg0) {
    					try {
    						JSONObject object = new JSONObject(arg0);
    						// Each field must be present and a string; otherwise JSONException
    						// skips the binding step.
    						access_token = (String) object.get("access_token");
    						refresh_token = (String) object.get("refresh_token");
    						openid = (String) object.get("openid");
    						System.out.println(openid);
    						//openid更新到服务器
    						BindPhone(UserID,openid);
    						
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}

    				}
    			}, 
    			new Response.ErrorListener() {
    				@Override
    				public void onErrorResponse(VolleyError arg0) {
    					System.out.println(arg0);
    				}
    			});
    	mRequestQueue.add(tokenRequest);
    }
    //微信绑定上传到服务器
    private void BindPhone(final String UserId, final String UserPhone) {
    	// Both values go into the query string unencoded.
    	String Strurl = "http://fitness-app.example/index.php?g=home&m=user&a=update_user&Id="+UserId+"&UserOpenId="+UserPhone;
    	System.out.println("--"+Strurl);
    			StringRequest tokenRequest = new StringRequest(Strurl,
    					new Response.Listener<String>() {
    						@Override
    						public void onResponse(String arg0) {
    							System.out.println(arg0);
    							try {
									JSONArray Loginjson = new JSONArray(arg0);
									// The reply is an array whose first object carries the Result
									// code. Codes other than the three handled here show nothing.
									JSONObject resultobj = (JSONObject)Loginjson.get(0);
									String resule = (String)resultobj.getString("Result");
									if(resule.equals("5000")){
										Toast.makeText(SetAccount.this.getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
										btn_weixin.setText("已绑定");
										btn_weixin.setEnabled(false);//设置按钮为不可点击状态
		    							//更新数据库本地openid
		    		  					UserService service = new UserDao(SetAccount.this);		    		  	
		    		  					ContentValues value = new ContentValues();		    		  	
		    		  					value.put("openid", UserPhone);		    		  	
		    		  					// Writes the new openid into the local row with ID "1",
		    		  					// the same row initView read, so the next visit shows the
		    		  					// account as bound.
		    		  					boolean flag = service.updataUser(value, "ID = ?",new String[] { "1" });
		    		  					System.out.println("---flag="+flag);
									}else if(resule.equals("5001")){
										Toast.makeText(SetAccount.this.getApplicationContext(), "绑定失败", Toast.LENGTH_SHORT).show();
									}else if(resule.equals("5002")){
										Toast.makeText(SetAccount.this.getApplicationContext(), "该微信已注册", Toast.LENGTH_SHORT).show();
									} 						   			
								} catch (JSONException e) {
									e.printStackTrace();
								} 
    						}
    					}, 
    					new Response.ErrorListener() {
    						@Override
    						public void onErrorResponse(VolleyError arg0) {
    							System.out.println(arg0);
    						}
    					});
    			mRequestQueue.add(tokenRequest);
    	}
  //---------------登录--------------------------------------------------------------
  	public void UserInfo(String UserNum,String Type){
  		//获取个人信息
  		String UrlUser = "http://fitness-app.example/index.php?g=home&m=user&a=user&UserNum="+UserNum+"&Type="+Type;
  		System.out.println(UrlUser);
  		// Uses MyStringRequest so the profile text is decoded as UTF-8.
  		MyStringRequest UserRequest = new MyStringRequest(UrlUser,
  		          new Response.Listener<String>() {
  		              @Override
  		                  public void onResponse(String arg0) {
  		                	try {
  	  							JSONArray Loginjson = new JSONArray(arg0);
  	  							JSONObject jsonObject = (JSONObject) Loginjson.get(0);
  	  							String result = jsonObject.getString("Result");
  	  							list = new HashMap<String, Object>();
  	  							// Only a "1000" result fills list and goes on to the IM login; any
  	  							// other result leaves list empty.
  	  							if(result.equals("1000")){
  	  								 System.out.println(jsonObject.getString("Result"));//打印返回的状态码
  	  	  							 list.put("Result",jsonObject.getString("Result"));
  	  	  							 list.put("UserId",jsonObject.getString("Id"));
  	  	  							 list.put("UserNickName",jsonObject.getString("UserNickName"));
  	  	  							 list.put("UserHeadImg",jsonObject.getString("UserHeadImg"));
  	  	  							 list.put("UserSex",jsonObject.getString("UserSex"));
  	  	  							 list.put("UserAge",jsonObject.getString("UserAge"));
  	  	  							 list.put("UserFitnessProject",jsonObject.getString("UserFitnessProject"));
  	  	  							 list.put("UserSynopsis",jsonObject.getString("UserSynopsis"));
  	  	  							 list.put("IMSDKUserId",jsonObject.getString("IMSDKUserId"));
  	  	  							 list.put("IMSDKPassWord",jsonObject.getString("IMSDKPassWord"));
  	  	  							 list.put("UserPhone",jsonObject.getString("UserPhone"));
  	  	  							 String IMSDKUserId = jsonObject.getString("IMSDKUserId");
  	  								 String IMSDKPassWord = jsonObject.getString("IMSDKPassWord");
  	  								 //进行IM登录
  	  								 IMMyself.setCustomUserID(IMSDKUserId);//自定义用户ID
  	  								 IMMyself.setPassword(IMSDKPassWord);//自定义用户ID密码
  	  								IMMyself.login(5,new  IMMyself.OnActionListener()
  	  							      {
  	  							          public void onSuccess()
  	  							          {
  	  							        	  Toast.makeText(SetAccount.this, "登录成功", Toast.LENGTH_SHORT).show();
  	  							        	  Intent MainIntent = new Intent(SetAccount.this,ShowMain.class);//登录之后，跳转到主界面
  	  							        	  startActivity(MainIntent);
  	  							        	  System.out.println("成功");
  	  							          }

  	  							          public void onFailure(String error)
  	  							          {
  	  							        	// Two known error strings are replaced with Chinese
  	  							        	// messages, others are kept as they are, and the
  	  							        	// result is only printed.
  	  							        	if(error.equals("Timeout")){
  	  							        		error = "登录超时";
  	  							        	}else if(error.equals("Wrong Password")){
  	  							        		error = "密码错误";
  	  							        	}
  	  							        	System.out.println(error);
  	  							          }
  	  							      });
  	  							}  							   			
  							} catch (JSONException e) {
  								e.printStackTrace();
  							}
  		                  }
  		              },
  		              new Response.ErrorListener() {
  		                  @Override
  		                  public void onErrorResponse(VolleyError arg0) {
  		                     
  		                  }
  		              });
  		      mRequestQueue.add(UserRequest);
  		}
  	//按utf-8解析返回数据的请求
  	public class MyStringRequest extends StringRequest {
  	    public MyStringRequest(String url, Response.Listener<String> listener,
  	            Response.ErrorListener errorListener) {
  	        super(url, listener, errorListener);
  	    }

  	    @Override
  	    protected Response<String> parseNetworkResponse(NetworkResponse response ) {
  	    	String str = null;
  			try {
  				// Decodes the body as UTF-8 no matter what charset the headers give. If decoding
  				// throws, str stays null and a null result is still delivered as a success.
  				str = new String(response.data, "utf-8");
  			} catch (UnsupportedEncodingException e) {
  				e.printStackTrace();
  			}
  	        return Response.success(str,
  	                HttpHeaderParser.parseCacheHeaders(response));
  	    }
  	}
}
