/*
 * Signs a user in to the gym server either with a phone number and password or through WeChat
 * OAuth. It then logs the same account into the IMMyself messaging service, stores the profile
 * locally through UserDao, and opens either the profile-completion screen or ShowMain. For phone
 * login, login validates the input and inData sends the request; a Handler reads the shared list
 * map after a fixed delay. For WeChat login, openWX requests authorisation and onResume exchanges
 * weixinCode through WXToken. UserInfo then looks up the openid and falls back to WXZhuce, which
 * registers the user and calls UserInfo again. Every HTTP call goes through the single Volley
 * queue created in onCreate.
 */
package com.example.tjgym;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.loopj.android.http.Base64;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import imsdk.data.IMMyself;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener,
View.OnFocusChangeListener{
    private EditText etUsername;
    private EditText etPassword;
    /**
     * Phone and password read from the form by login and later put into the request URL by inData.
     */
    private String UserPhone;
    private String UserPassword;
    /**
     * Created once in initView; shown by login and dismissed by the Handler that reads the login
     * result.
     */
    private ProgressDialog dialog=null;
    /**
     * Result of the latest server lookup, filled by the Volley listeners in inData, UserInfo and
     * WXZhuce and read by the login callbacks; keys are the server field names such as Result,
     * UserId, UserPhone and IMSDKPassWord.
     */
    private Map<String,Object> list;
    /**
     * Receives message 1 from the login worker thread once its wait is over.
     */
    private Handler  handlist=null;
    private Handler  hand=null;
    
    /**
     * Static, so it keeps its value across activity instances; set by openWX and read by onResume
     * to decide whether to continue the WeChat flow.
     */
    public static boolean isWXLogin=false;
    private IWXAPI api;
    /**
     * Filled from the WeChat token response in WXToken; WXUser puts access_token and openid into
     * its request URL.
     */
    private String access_token=null;
    private String refresh_token = null;
    private String openid = null;
    private String Iserrcode=null;
    private String Iserrmsg =null;
    private String nickname = null;
    private int sex;
    private String headimgurl = null;
    
    private static String get_access_token="";
    
    private RequestQueue mRequestQueue;
    public  static String GetUserInfo;    //用户信息
    /**
     * Static authorisation code that onResume and WXToken read; this class never assigns it.
     */
    public  static String weixinCode;	//传出微信Code（登录随机码）
    
	public static String GetCodeRequest;
	    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    
    	// Registers this activity with the WeChat SDK; the same app id also appears in the token
    	// URL built by WXToken.
    	api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        // One request queue for the whole screen, so all token, lookup, register and login
        // requests share it.
        mRequestQueue= Volley.newRequestQueue(this);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
        initView();  
          
    }
	/**
	 * Builds the non-cancelable progress dialog before any click can show it, then wires the four
	 * clickable views to onClick.
	 */
	private void initView() {		
		dialog=new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("正在登录,请稍后...");
        dialog.setCancelable(false);
		etUsername = (EditText) findViewById(R.id.username);
        etPassword = (EditText) findViewById(R.id.password);
        
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        
        TextView btnWX= (TextView) findViewById(R.id.btn_WX);
        btnWX.setOnClickListener(this);

        LinearLayout  btnback = (LinearLayout) findViewById(R.id.btn_back);
        btnback.setOnClickListener(this);
        
        LinearLayout  btnregister = (LinearLayout) findViewById(R.id.btn_register);
        btnregister.setOnClickListener(this);
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
   
        int id = item.getItemId();
        // The settings item is consumed here without doing anything; every other item goes to the
        // default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	@Override
	public void onClick(View v) {
		// Routes each wired view to its action; ids that are not listed fall through and are
		// ignored.
		switch (v.getId()) {
		case R.id.btn_back:
			password_back();	
			break;
		case R.id.btn_login:
			login();
			
			break;
		case R.id.btn_WX:
			openWX();
			break;
		case R.id.btn_register:
			onClickRegister();
			break;
		default:
			break;
		}
		
	}
    private void openWX() {
    	// The flag has to be set before sendReq, because onResume relies on it when the user comes
    	// back from WeChat.
    	isWXLogin=true;
     	 SendAuth.Req req = new SendAuth.Req();
         // snsapi_userinfo asks for a scope that also allows reading the profile, which WXUser
         // needs.
         req.scope = "snsapi_userinfo";
         req.state = "wechat_sdk_demo_test";
         api.sendReq(req);	
     }
	@Override
     protected void onResume() {
         super.onResume();   
         // Once openWX has set isWXLogin, this class never clears it, so every later onResume
         // starts another token exchange with the current weixinCode.
         if(isWXLogin){
             System.out.println("---weixinCode@"+weixinCode);
         	// WXToken only builds and enqueues a Volley request, so the thread returns at once and
         	// the response arrives through the listener.
         	new Thread(){
     	    public void run()
     	    {
     	    	 	WXToken();
     	    }
     	}.start();
         	hand=new Handler(){
     	    public void handleMessage(Message msg) {
     	    dialog.dismiss();
     	    }
    		};
         }        
     }
	/**
	 * Exchanges weixinCode for an OAuth token and openid, then hands the openid to UserInfo with
	 * Type "1".
	 */
	public void WXToken()
	{
		String strUrltoken="https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="+weixinCode+"&grant_type=authorization_code";
	   	 StringRequest tokenRequest = new StringRequest(strUrltoken, new Response.Listener<String>() {  
	            @Override  
	            public void onResponse(String response) {   
	            	 System.out.println("---WXToken@"+response);
	            	try {
						JSONObject object= new JSONObject(response);
						// JSONObject.get throws JSONException when a key is absent, so an error
						// reply without access_token ends in the catch and UserInfo is not
						// reached.
						access_token = (String)	object.get("access_token");
						refresh_token=(String) object.get("refresh_token");;
						openid= (String) object.get("openid");;
						// The openid is the account key on the gym server for WeChat users; Type
						// "1" marks the lookup as a WeChat one, and WXZhuce sends the same value.
						UserInfo(openid,"1");
					} catch (JSONException e) {
						e.printStackTrace();
					}	
	            }  
	        }, new Response.ErrorListener() {  
	            @Override  
	            public void onErrorResponse(VolleyError error) {  
	            
	                        }  
	        });  
	    mRequestQueue.add(tokenRequest);  
	} 
	/**
	 * Reads the WeChat profile for the stored access_token and openid into nickname, sex and
	 * headimgurl.
	 */
	public void WXUser()
	{
		String WXUrlUser="https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
		MyStringRequest UserRequest = new MyStringRequest(WXUrlUser, new Response.Listener<String>() {  
	            @Override  
	            public void onResponse(String response) {  
	           
	            	try {
	            			JSONObject arr= new JSONObject(response);
	            			nickname =	(String) arr.get("nickname");;
		                   // The cast expects sex to be a JSON number; any other type throws
		                   // ClassCastException, which the JSONException handler does not catch.
		                   sex	    =(Integer) arr.get("sex");;
		  				   headimgurl	    =(String) arr.get("headimgurl");
						} catch (JSONException e) {
						e.printStackTrace();
					}
	            }  
	        }, new Response.ErrorListener() {  
	            @Override  
	            public void onErrorResponse(VolleyError error) {  
	
	                        }  
	        });  
		mRequestQueue.add(UserRequest);  
	}
    /**
     * Looks up a user on the gym server and, on Result 1000, copies the profile into list and logs
     * into IMMyself with the returned credentials. Any other result starts WXZhuce for the same
     * UserNum.
     */
    public void UserInfo(final String UserNum,final String Type)
    {
	        String UrlUser="http://gym-server.example/index.php?g=home&m=user&a=user&UserNum="+UserNum+"&Type="+Type;
	        System.out.println("---UserInfo@"+UrlUser);
	        MyStringRequest UserRequest = new MyStringRequest(UrlUser, new Response.Listener<String>() {  
	            @Override  
	            public void onResponse(String response) {  
	           
	            	try {
		                JSONArray     arr = new JSONArray(response);  
		                JSONObject jsonObject = (JSONObject) arr.get(0);  
		                String result = jsonObject.getString("Result");  
		                // A fresh map replaces the shared list on every response, so values from
		                // an earlier lookup do not carry over.
		                list = new HashMap<String, Object>(); 
		                if(result.equals("1000"))
		                {
		                	  	 System.out.println(jsonObject.getString("Result"));
								   list.put("Result", jsonObject.getString("Result"));
								   list.put("UserId", jsonObject.getString("Id"));
								   list.put("UserNickName", jsonObject.getString("UserNickName"));
								   list.put("UserHeadImg", jsonObject.getString("UserHeadImg"));
								   list.put("UserSex", jsonObject.getString("UserSex"));
								   
								   list.put("UserAge", jsonObject.getString("UserAge"));
								  
									list.put("UserFitnessProject", jsonObject.getString("UserFitnessProject"));
									   list.put("UserSynopsis", jsonObject.getString("UserSynopsis"));
							           
									   list.put("IMSDKUserId", jsonObject.getString("IMSDKUserId"));
							           list.put("IMSDKPassWord", jsonObject.getString("IMSDKPassWord"));
							           list.put("UserPhone", jsonObject.getString("UserPhone"));
							           
									   String IMSDKUserId=jsonObject.getString("IMSDKUserId");
									   String IMSDKPassWord=jsonObject.getString("IMSDKPassWord");
									    // The server sends the messaging password Base64-encoded;
									    // only the decoded form goes to IMMyself, while list and
									    // the local database keep the encoded text.
									    String IMSDKPassWord1=new String(Base64.decode(IMSDKPassWord.getBytes(), Base64.DEFAULT));
									    System.out.println("--IMSDKUserId@"+IMSDKUserId);
									    IMMyself.setCustomUserID(IMSDKUserId);
									    IMMyself.setPassword(IMSDKPassWord1);
									    IMMyself.login(5L, new IMMyself.OnActionListener() {
									    @Override
									    public void onSuccess() {									    					    						
									    // The saved row is a fixed-order array: 1, server id,
									    // nickname, head image, IMSDK user id, encoded IMSDK
									    // password, phone, then an empty string; UserDao must
									    // expect this order.
									    UserService service = new UserDao(MainActivity.this);
									    Object user[]={1,list.get("UserId"),list.get("UserNickName"),list.get("UserHeadImg"),
									    		list.get("IMSDKUserId"),list.get("IMSDKPassWord"),list.get("UserPhone"),""};
										boolean flag=service.addUser(user);
										System.out.println("----"+flag);
										
										String UserNickName=(String) list.get("UserNickName");
										String UserPhone=(String) list.get("UserPhone");
										System.out.println("----！！！！！！！！！UserNickName@"+UserNickName);
										System.out.println("----！！！！！！！！！UserPhone@"+UserPhone);
										// getString turns a JSON null into the text "null", so
										// both that text and an empty string count as missing. A
										// user with no nickname or phone is sent to frist_login to
										// finish the profile, and this activity stays open.
										if (UserNickName.equals("null")||UserNickName.equals("")||UserPhone.equals("null")||UserPhone.equals("")) {
											  System.out.println("----！！！！！！！！！frist_login();进来啦");
											  frist_login();
											}else{
												System.out.println("----！！！！！！！！！ShowMain.class进来啦");
												Toast.makeText(MainActivity.this,
					                                    "登录成功", Toast.LENGTH_SHORT).show();
												// Complete profiles go to ShowMain, and finish
												// removes the login screen from the back stack.
												Intent intent = new Intent(MainActivity.this,ShowMain.class);
					 							startActivity(intent);
												finish();
											 }													    							   					 			    																			
									    }
										@Override
										public void onFailure(String error) {
											if (error.equals("Timeout")) {
		
											    }else if(error.equals("Wrong Password")){
			
												}
												// Whatever the failure reason, the same
												// account-not-found toast is shown, because the
												// Timeout and Wrong Password branches are empty.
												TiShi("账号不存在");
											}
										});
							             }else{
							          	 System.out.println("---微信注册@");
							            WXZhuce(UserNum);   	
					                  }
	  				}catch (JSONException e) {
				                e.printStackTrace();
		                     }				
	            }  
	        }, new Response.ErrorListener() {  
	            @Override  
	            public void onErrorResponse(VolleyError error) {  
	
	                        }  
	        });  
		mRequestQueue.add(UserRequest);
    }
    /**
     * Registers a new gym-server account for a WeChat user with a random password and Type 1.
     * After that it registers and logs in to IMMyself with the returned credentials, and finally
     * repeats UserInfo so the now-existing account is loaded through the normal path.
     */
    private void WXZhuce(final String UserNum) {
    	
    	
    	new Thread(){
    		public void run() {
    			// The random password is sent only to the server and never stored here, so this
    			// account is reached later through its openid.
    			String UrlUser="http://gym-server.example/index.php?g=home&m=user&a=register&UserNum="+UserNum+"&UserPassword="+randomPassword()+"&Type=1";
    			System.out.println("---WXZhuce@"+UrlUser);
    			MyStringRequest UserRequest = new MyStringRequest(UrlUser, new Response.Listener<String>() {  
    				 @Override  
    				 public void onResponse(String response) { 
    				 try {
    					 	  JSONArray     arr = new JSONArray(response);  
    			 			  JSONObject jsonObject = (JSONObject) arr.get(0);  
    						 String result = jsonObject.getString("Result");  
    						list = new HashMap<String, Object>();  
    						 // Only result 2000 continues the flow; 2001 and any other code leave
    						 // the user on this screen with no message.
    						 if(result.equals("2000"))			//返回的数据
    						 {          						 
    							 	//注册成功，解码IMSDK密码后登录
    							 	  System.out.println("---result.equals2000@"+jsonObject.getString("IMSDKUserId"));
    							 	String IMSDKUserId=jsonObject.getString("IMSDKUserId");
								    String IMSDKPassWord=jsonObject.getString("IMSDKPassWord");
								    String IMSDKPassWord1=new String(Base64.decode(IMSDKPassWord.getBytes(), Base64.DEFAULT));
								    System.out.println("--微信注册IMSDKUserId@"+IMSDKUserId);
								    IMMyself.setCustomUserID(IMSDKUserId);
								    IMMyself.setPassword(IMSDKPassWord1);

								 //注册消息服务器
							IMMyself.register(5L, new IMMyself.OnActionListener() {
							    @Override
							    public void onSuccess() {
							    IMMyself.login(5L, new IMMyself.OnActionListener() {
							    @Override
							    public void onSuccess() {
							    System.out.println("--微信注册登录openid@"+openid);
							    // This uses the openid field rather than UserNum; they are the
							    // same value because UserInfo is only called with openid.
							    UserInfo(openid,"1");
									    }
										@Override
										public void onFailure(String error) {
											if (error.equals("Timeout")) {
	
											} else if(error.equals("Wrong Password")){
	
											}
											}
										});
									    }
										@Override
										public void onFailure(String error) {
										System.out.println("---消息服务器注册失败");
										TiShi("消息服务器注册失败");
										}
										});
							
						}
						else if(result.equals("2001"))
						{
							                        
	                     }
					  
					} catch (JSONException e) {
						e.printStackTrace();
					}		
				 }  
				}, new Response.ErrorListener() {  
				@Override  
				public void onErrorResponse(VolleyError error) {  
				
				}  
				});  
				mRequestQueue.add(UserRequest);
    	}
    }.start();
}


	/**
	 * Checks the form in a fixed order, showing one toast for the first problem: empty phone,
	 * phone failing the pattern, then empty password. Only valid input starts the server request.
	 */
	private void login() {
        this.UserPhone = etUsername.getText().toString();
        this.UserPassword= etPassword.getText().toString();
        // Accepts 11 digits starting with 1 followed by 3, 4, 5, 7, 8 or 9; after 15 the third
        // digit may be any digit except 4. For example, 13812345678 matches, while 15412345678 and
        // 1381234567 do not.
        String regExp = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(14[0-9])|(19[0-9]))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(UserPhone);
        if (TextUtils.isEmpty(UserPhone)) {
            Toast toast = Toast.makeText(this, R.string.error_username_empty,Toast.LENGTH_LONG);
            // Shows the toast near the top of the screen, 3 pixels down, as TiShi does.
            toast.setGravity(Gravity.TOP, 0, 3);
            toast.show();
        }else if(!m.matches()){
        	  Toast toast = Toast.makeText(this, R.string.error_username_length_invalid,Toast.LENGTH_LONG);
              toast.setGravity(Gravity.TOP, 0, 3);
              toast.show();
        }else if (TextUtils.isEmpty(UserPassword)) {
            Toast toast = Toast.makeText(this, R.string.error_password_empty,Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 3);
            toast.show();
        } else {
            // Clearing list first means a failed or missing reply is read as an error by the
            // handler, rather than as an earlier success.
            list=null;
            dialog.show();
        	new Thread(){
        	    public void run()
        	    {
        					 // inData only enqueues the request; the thread then waits 4000 ms and
        					 // posts message 1, and the handler reads whatever list holds at that
        					 // moment.
        					 inData();   
	           					 Message msg=new Message();
		     					msg.what=1;
		     					try {
		       					  Thread.sleep(4000);	       							     					
		       						 handlist.sendMessage(msg);	 
		       					}
		       					catch(InterruptedException e)
		       					{
		       						e.printStackTrace();
		       					}				    
        	    }
        	}.start();
        	
        	handlist=new Handler(){
        	    public void handleMessage(Message msg) {
        	    dialog.dismiss();
        	    switch(msg.what)
        					{
        						case 1:
        						   String	Str;		           
        				           // The success branch needs both a filled list and Result 1000;
        				           // a null list, for example after a network error, shows the
        				           // phone-or-password toast.
        				           if(list!=null&&"1000".equals(list.get("Result")))
        				           {
        				        	   String IMSDKUserId1=(String) list.get("IMSDKUserId");
        				        	   String IMSDKPassWord=(String) list.get("IMSDKPassWord");
        				        	   // Decodes the stored Base64 messaging password in the same
        				        	   // way as UserInfo before logging in to IMMyself.
        				        	   String IMSDKPassWord1=new String(Base64.decode(IMSDKPassWord.getBytes(), Base64.DEFAULT));
        				        	   System.out.println("--IMSDKUserId="+IMSDKUserId1);
        				        	   IMMyself.setCustomUserID(IMSDKUserId1);
        				        	   IMMyself.setPassword(IMSDKPassWord1);
        				        	 IMMyself.login(5L, new IMMyself.OnActionListener() {
        				        		    @Override
        				        		    public void onSuccess() {
        				        		    System.out.println("成功");
        				        		    UserService service = new UserDao(MainActivity.this);
								    Object user[]={1,list.get("UserId"),list.get("UserNickName"),list.get("UserHeadImg"),
								    		list.get("IMSDKUserId"),list.get("IMSDKPassWord"),list.get("UserPhone"),""};
									service.addUser(user);									
									String UserNickName=(String) list.get("UserNickName");
									String UserPhone=(String) list.get("UserPhone");
									// Unlike the WeChat path, this check also accepts a real null
									// for nickname or phone, so either form sends the user to
									// frist_login.
									if (UserNickName==null||UserNickName.equals("")||UserNickName.equals("null")||UserPhone==null||UserPhone.equals("")||UserPhone.equals("null")) {
										frist_login();
									} else {
										Intent intent = new Intent(
												MainActivity.this,
												ShowMain.class);
										startActivity(intent);
										finish();
									}
        				        		 }
										@Override
										public void onFailure(String error) {
											 if (error.equals("Timeout")) {
													
				    						    }else if(error.equals("Wrong Password")){
													
				    									}
											 		String Str="账号不存在";
												    TiShi(Str);
										}
		        				        	  });        				        	   
        				           }
        				           else{
        				        	   
        				        	   Str="手机号或密码错误";
        				        	   TiShi(Str);
        				           }
        						
        						break;
        					}		
        	 }
        	};
        				
        }
    }
	/**
	 * Shows a long toast at the top of the screen; callers pass the message text.
	 */
	public void TiShi(String Str)
	{
		   Toast toast = Toast.makeText(this, Str,Toast.LENGTH_LONG);
           toast.setGravity(Gravity.TOP, 0, 3);
           toast.show();  
	}
	  
    /**
     * Makes a one-time password from 16 SecureRandom bytes, each written as two lowercase hex
     * digits, so the result is always 32 characters. For example, byte -1 becomes ff and byte 10
     * becomes 0a.
     */
    private static String randomPassword()
    {
    	byte[] bytes = new byte[16];
    	new SecureRandom().nextBytes(bytes);
    	StringBuilder sb = new StringBuilder();
    	for (byte b : bytes) {
    		sb.append(String.format("%02x", b));
    	}
    	return sb.toString();
    }

    /**
     * Sends the phone login request and stores the reply in list; Volley calls the listener on the
     * main thread.
     */
    private void inData() 
    {
	    // The phone is sent as typed because login has already limited it to digits, while the
	    // password is URL-encoded so symbols survive in the query.
	    String strUrl = "http://gym-server.example/index.php?g=home&m=user&a=login&UserPhone="+UserPhone+"&UserPassword="+Uri.encode(UserPassword);
	    StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {  
	            @Override  
	            public void onResponse(String response) {  
	                Log.i("TAG", "成功StringRequest");  
	                try {  
	                	JSONArray     arr = new JSONArray(response);  
		                JSONObject jsonObject = (JSONObject) arr.get(0);  
		                 String result = jsonObject.getString("Result");  
		                // Every reply that parses replaces list; non-1000 replies keep only
		                // Result, so the handler's Result check fails and shows the error toast.
		                list = new HashMap<String, Object>();  
		                 if(result.equals("1000"))
				            {
				        	   
				        	   System.out.println(jsonObject.getString("Result"));
				        	   list.put("Result", jsonObject.getString("Result"));
				        	   list.put("UserId", jsonObject.getString("Id"));
				        	   list.put("UserNickName", jsonObject.getString("UserNickName"));
				        	   list.put("UserHeadImg", jsonObject.getString("UserHeadImg"));
				        	   list.put("UserSex", jsonObject.getString("UserSex"));
				        	   
							   list.put("UserAge", jsonObject.getString("UserAge"));
							   list.put("UserFitnessProject", jsonObject.getString("UserFitnessProject"));
							   list.put("UserSynopsis", jsonObject.getString("UserSynopsis"));
		        	           
							   list.put("IMSDKUserId", jsonObject.getString("IMSDKUserId"));
				        	   list.put("IMSDKPassWord", jsonObject.getString("IMSDKPassWord"));
				        	   list.put("UserPhone", jsonObject.getString("UserPhone"));
				        	   
				              }
				        else{ 		        	   	 	   
				        	   list.put("Result", jsonObject.getString("Result"));                                                          
				          }
                 	} catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }  
	        }, new Response.ErrorListener() {  
	            @Override  
	            public void onErrorResponse(VolleyError error) {  
	                // On a network error list stays null, which the login handler reports as a
	                // phone-or-password error.
	                Log.e("TAG", "失败StringRequest");  
	            }  
	        });  
	    mRequestQueue.add(stringRequest); 
    }
	/**
	 * Opens MyData with the extra MyData set to "first" so it can finish a new user's profile;
	 * this activity is not finished.
	 */
	private void frist_login()
    {
    	//首次登录没完善信息回去的路线
		Intent intent_frist = new Intent(this,MyData.class);
		String mydata_class="first";
		intent_frist.putExtra("MyData", mydata_class);
		startActivity(intent_frist);

    }
    /**
     * Opens registration without finishing this screen, so back returns here.
     */
    private void onClickRegister() {
    	Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}
    /**
     * Opens BackPassword with the extra BP set to "BackP".
     */
    private void password_back()
    {
    	Intent  intent=new Intent(this,BackPassword.class);
    	String BP="BackP";
    	intent.putExtra("BP", BP);
		            startActivity(intent);
    }
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.username:
			if (!hasFocus) {
				checkUserName();
			}

			break;
		case R.id.password:

			if (!hasFocus) {
				checkPassword(etPassword);
			}
			break;
		default:
			break;
		}	
	}
	/**
	 * Returns false and sets an error on the field when the username is empty or not 3 to 16
	 * characters long; otherwise it clears any error. For example, "ab" fails and "abc" passes.
	 */
	private boolean checkUserName() {
		boolean flag = true;
		String username = etUsername.getText().toString();
		etUsername.setError(null);
		if (TextUtils.isEmpty(username)) {
			flag = false;
			etUsername.setError(getString(R.string.error_username_empty));
		} else {
			etUsername.setError(null);
			int len_username = username.length();
			if (len_username < 3 || len_username > 16) {
				flag = false;
				etUsername.setError(
						getString(R.string.error_username_length_invalid));
			}
		}

		if (flag) {
			etUsername.setError(null);
		}
		return flag;
	}

	/**
	 * Returns false and sets an error when the password is empty or longer than 32 characters; a
	 * 32-character password passes.
	 */
	private boolean checkPassword(EditText et_pwd) {
		boolean flag = true;
		String password = et_pwd.getText().toString();
		et_pwd.setError(null);
		if (TextUtils.isEmpty(password)) {
			flag = false;									
			et_pwd.setError(getString(R.string.error_password_empty));
		} else {
			et_pwd.setError(null);
			if (password.length() > 32 ) {
				flag = false;
				et_pwd.setError(
						getString(R.string.error_password_length_invalid));
			}
		}

		if (flag) {
			et_pwd.setError(null);
		}
		return flag;
	}
	/**
	 * A StringRequest whose body is always decoded as UTF-8, whatever charset the response headers
	 * declare, so Chinese text from the servers comes through intact.
	 */
	public class MyStringRequest  extends StringRequest {

        public MyStringRequest(String url, Response.Listener<String> listener,Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
        }        
        @Override 
        protected Response<String> parseNetworkResponse(NetworkResponse response) { 
            String str = null; 
            try { 
                // Java always supports UTF-8, so the exception branch below is not expected to
                // run; if it did, a null string would be delivered as the result.
                str = new String(response.data, "utf-8"); 
            } catch (UnsupportedEncodingException e) { 
                e.printStackTrace(); 
            } 
            // Keeps the normal Volley cache handling by building the cache entry from the response
            // headers.
            return Response.success(str,HttpHeaderParser.parseCacheHeaders(response));
        }
	}
}
