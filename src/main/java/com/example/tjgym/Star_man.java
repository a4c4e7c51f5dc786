/*
 * Shows a coach's profile page: the coach id, nickname and avatar arrive in the launching intent,
 * and the current user's id comes from the local user store. Counts, club, introduction and like
 * state are fetched from the server with Volley into a shared map. A background thread queues that
 * fetch and then posts a renderer to the UI thread, and the response listener reruns the same
 * renderer, so the screen fills whichever finishes first. Two tabs switch between the dynamic and
 * photo fragments by hiding one and showing the other. The like button flips its icon at once and
 * reports the server's answer through a Handler toast.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.fragment.CoachDynamic;
import com.example.tjgym.fragment.CoachPhoto;
import com.example.tjgym.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 教练首页
 */
public class Star_man extends Activity implements View.OnClickListener{
	private ImageButton go_back;
	private TextView textview_xiangce,textview_dongtai;  //相册与动态
	private ImageView imageView_chat,imageView_love;   //聊天按钮  喜欢按钮
	private Fragment newFragment;	//fragment
	private CoachDynamic coachdynamic;
	private CoachPhoto coachphoto;
	private RequestQueue mRequestQueue; //Request请求队列
	private String coach_id,UserID;  //coach_id  为教练的Id  UserId  是用户的ID
	private CircularImage image_touxiang;   //头像
	/**
	 * Fields of the last coach record parsed by GetData; null until a response arrives, or after
	 * the server returns an empty array, and the renderer does nothing while it is null.
	 */
	private Map<String, Object> item;
	/**
	 * Assigned on the background thread when it posts the renderer and read on the main thread in
	 * the response listener; volatile lets that read see the assignment.
	 */
	private volatile Runnable showData;   //刷新教练信息
	private TextView textView_zanbumber,textView_dynamicnumber,textView_photonumber,vens_address,textView_nicckname,textView_area,textView_introduce;
	private LinearLayout btn_star_dynamic,btn_star_photo;   //动态，相册
	private TextView  photoline,dynamicline;         //相册线     动态线
	/**
	 * Like state that mirrors the icon: -1 means not liked and 1 means liked; it starts at -1 and
	 * is overwritten from coach_IsApproving when data is shown.
	 */
	private int zan = -1;
	private Handler hand;
	private int dianzan,zanshu;
	@SuppressLint("InlinedApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_man);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		UserService  service=new UserDao(this);
		String[] selectionArgs={"1"};
		// Looked up with selection argument "1"; the result may be null, and the like button
		// treats null as not logged in.
		UserID=(String) service.vewUser(selectionArgs).get("UserID");
		// One queue per activity serves both the profile fetch and the like requests; Volley
		// delivers their callbacks on the main thread.
		mRequestQueue =Volley.newRequestQueue(this);
		initview();
		
	
	}
	
	private void initview() {
		  textView_zanbumber=(TextView) findViewById(R.id.textView_zanbumber);
		  textView_dynamicnumber=(TextView) findViewById(R.id.textView_dynamicnumber);
		  textView_photonumber=(TextView) findViewById(R.id.textView_photonumber);
		  vens_address=(TextView) findViewById(R.id.vens_address);
		  textView_nicckname=(TextView) findViewById(R.id.textView_nicckname);
		  textView_area=(TextView) findViewById(R.id.textView_area);
		  textView_introduce=(TextView) findViewById(R.id.textView_introduce);
		  image_touxiang=(CircularImage) findViewById(R.id.image_touxiang);
		  imageView_love=(ImageView) findViewById(R.id.imageView_love);
		  imageView_love.setOnClickListener(this);
		  textview_xiangce=(TextView) findViewById(R.id.textview_xiangce);
		  textview_dongtai=(TextView) findViewById(R.id.textview_dongtai);
		  imageView_chat=(ImageView) findViewById(R.id.imageView_chat);
		  btn_star_dynamic=(LinearLayout) findViewById(R.id.btn_star_dynamic);
		  btn_star_dynamic.setOnClickListener(this);
		  dynamicline=(TextView) findViewById(R.id.dynamicline);
		  btn_star_photo=(LinearLayout) findViewById(R.id.btn_star_photo);
		  btn_star_photo.setOnClickListener(this);
		  photoline=(TextView) findViewById(R.id.photoline);
		    
		  go_back=(ImageButton) findViewById(R.id.go_back);
		  go_back.setOnClickListener(this);
		  
		  // Start with the dynamic tab highlighted, to match the fragment that setDefaultFragment
		  // shows.
		  btn_star_dynamic.setBackgroundColor(Color.parseColor("#00bcd4"));
		  textview_dongtai.setTextColor(Color.parseColor("#ffffff"));
		  btn_star_photo.setBackgroundColor(Color.parseColor("#f3f3f3"));
		  textview_xiangce.setTextColor(Color.parseColor("#464b4c"));
		  // The intent must carry coach_id, because trim() on a missing extra throws; the trimmed
		  // id goes into both request URLs.
		  coach_id=getIntent().getStringExtra("coach_id").trim();
			// Saved under the key coach_id, so later reads of this preference get the coach shown
			// here; commit() writes synchronously.
			SharedPreferences sharedPreferences = getSharedPreferences("coach_id",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("coach_id", coach_id);
			editor.commit();
		// A user viewing their own coach page gets no chat button.
		if(coach_id.equals(UserID)){
			  imageView_chat.setVisibility(View.GONE);
		}
		 final String  msg_name=getIntent().getStringExtra("msg_name");
		 
		 
		 final String  nickname=getIntent().getStringExtra("nickname");
		 final String  coachheadimg=getIntent().getStringExtra("coachheadimg");
		  
		imageView_chat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(Star_man.this,ChatActivity.class);
				intent.putExtra("CustomUserID", msg_name);
				intent.putExtra("UserHeadImg", coachheadimg);
				intent.putExtra("UserName", nickname);
				startActivity(intent);
				
			}
		});
		textView_nicckname.setText(nickname);
		System.out.println("5454545___"+getIntent().getStringExtra("coachheadimg"));
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("coachheadimg"),image_touxiang);
        // Must run before any tab click, because it sets newFragment, which addOrShowFragment
        // hides.
        setDefaultFragment();
        
        
      //接收按钮点赞的接口回调(发消息)
 		hand = new Handler() {
 			public void handleMessage(android.os.Message msg) {
 				super.handleMessage(msg);
 				// Only codes 1000 and 1 produce a toast; any other Result code sent by DianZan is
 				// ignored. A duration of 0 is Toast.LENGTH_SHORT.
 				switch (msg.what) {
 				case 1000:
 					Toast.makeText(Star_man.this, "操作成功",
 							0).show();
 					break;
 				case 1:
 					Toast.makeText(Star_man.this, "操作失败", 0).show();
 					break;
 				}
 			}
 		};
		  
		  
		  // GetData returns as soon as the request is queued. If the response comes back within
		  // the 500 ms sleep, the listener finds showData still null and skips, and the posted
		  // renderer then draws the data. If it comes back later, the listener reruns the
		  // renderer.
		  new Thread(new Runnable() {
				public void run() {
					GetData();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Star_man.this.runOnUiThread(showData = new Runnable() {
						@SuppressWarnings({ "unchecked", "static-access" })
						@Override
						public void run() {
							// 数据尚未返回或为空时不刷新界面
							if(item==null){
								return;
							}
							// parseInt throws NumberFormatException on a non-numeric coach_zan or
							// coach_IsApproving, so the server must send integer strings.
							zanshu=Integer.parseInt(item.get("coach_zan").toString());
							textView_zanbumber.setText(item.get("coach_zan").toString());
							textView_dynamicnumber.setText((String) item.get("coach_show"));
							vens_address.setText((String)item.get("coach_ClubName"));
							textView_introduce.setText((String)item.get("coach_jianjie"));
							textView_photonumber.setText((String)item.get("amount"));
							  String IsApproving=(String) item.get("coach_IsApproving");
							  zan=Integer.parseInt(IsApproving);
							// -1 shows the normal icon; any other value shows the liked icon.
							if(IsApproving.equals("-1")){
								imageView_love.setBackgroundResource(R.drawable.xihuan_nomal);
							}else{
								imageView_love.setBackgroundResource(R.drawable.xihuan_pass);
							}
						}
					});
				}
			}).start();
		
	}
	
	@SuppressWarnings("unchecked")
	private void GetData() {
		// coach_id and UserID are joined without encoding, and a null UserID becomes the text
		// "null".
		String url="http://gym-api.example/index.php?g=home&m=coach&a=coach_list&coach_id="+coach_id+"&user_id="+UserID;
		System.out.print("网址++++++++"+url);
		StringRequest requst = new StringRequest(url,  new Response.Listener<String>() {   //json数组
			@Override
			public void onResponse(final String response) {
				try {
					JSONArray array = new JSONArray(response);
					System.out.print("网址++++++++"+response);
					if (array.length() > 0) {
						// Each pass replaces item, so when there are several elements only the
						// last one's fields are kept.
						for (int i = 0; i < array.length(); i++) {
							JSONObject ve = (JSONObject) array.get(i);
							item = new HashMap<String, Object>();
                            item.put("coach_zan", ve.getString("coach_zan"));
                            item.put("coach_show", ve.getString("coach_show"));
                            item.put("coach_jianjie", ve.getString("coach_jianjie"));
                            item.put("coach_ClubName", ve.getString("coach_ClubName"));
                            item.put("coach_IsApproving", ve.getString("coach_IsApproving"));
                            item.put("amount", ve.getString("amount"));
						}
					} else {
						item = null;
					}
					// This runs on the main thread, where Volley delivers responses; showData is
					// null if the background thread has not posted it yet.
					if (showData != null) {
						showData.run();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// On a network failure item stays as it was and nothing is redrawn.
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", "失败StringRequest");
			}
		});
		mRequestQueue.add(requst);
	}

	@SuppressWarnings("deprecation")
	private void setDefaultFragment() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		coachdynamic = new CoachDynamic();
		newFragment=coachdynamic;
		// replace removes whatever is in main_fragment, so the dynamic fragment is the only one
		// added at start.
		transaction.replace(R.id.main_fragment, coachdynamic);
		transaction.commit();
		
		
	}

	
	@SuppressLint("ResourceAsColor") @Override
	public void onClick(View v) {
		// A transaction is begun on every click, but only the tab branches commit it, through
		// addOrShowFragment.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		switch(v.getId()){
		
		case R.id.go_back:
			finish();
			break;
		case R.id.imageView_love:
			if(UserID!=null){
				 //点赞按钮的网络请求工作
				new Thread(new DianZan()).start();
				 // The icon flips before the server replies: -1 becomes 1 with the liked icon, and
				 // 1 becomes -1 with the normal icon; any other value leaves the icon unchanged.
				 if(zan==-1){
	                	imageView_love.setBackgroundResource(R.drawable.xihuan_pass);
	                	zan=1;
	                }else if(zan==1){
	                	imageView_love.setBackgroundResource(R.drawable.xihuan_nomal);
	                	zan=-1;
	                }
				
			}else{
				go_login();
			}
			break;
		case R.id.btn_star_dynamic:
			// Each fragment is created once and reused, so returning to a tab shows the existing
			// instance.
			if(coachdynamic==null){
				coachdynamic = new CoachDynamic();
			}
			addOrShowFragment(transaction, coachdynamic);
			btn_star_dynamic.setBackgroundColor(Color.parseColor("#00bcd4"));
			textview_dongtai.setTextColor(Color.parseColor("#ffffff"));
			btn_star_photo.setBackgroundColor(Color.parseColor("#f3f3f3"));
			textview_xiangce.setTextColor(Color.parseColor("#464b4c"));
			break;
		case R.id.btn_star_photo:
			if(coachphoto==null){
				coachphoto = new CoachPhoto();
			}
			addOrShowFragment(transaction, coachphoto);
			btn_star_dynamic.setBackgroundColor(Color.parseColor("#f3f3f3"));
			textview_dongtai.setTextColor(Color.parseColor("#464b4c"));
			btn_star_photo.setBackgroundColor(Color.parseColor("#00bcd4"));
			textview_xiangce.setTextColor(Color.parseColor("#ffffff"));
			break;
		}
		
	}
	
	public void go_login(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否登录");
        // Confirming opens MainActivity and closes this page; cancelling only dismisses the
        // dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent_login = new Intent(Star_man.this, MainActivity.class);
                startActivity(intent_login);
                Star_man.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
        AlertDialog Captchabuilder = builder.create();
        Captchabuilder.show();
	}
	
	
	/**
	 * newFragment tracks the fragment on screen. Example: from the start state, tapping the photo
	 * tab finds coachphoto not yet added, so it hides coachdynamic and adds coachphoto. Tapping
	 * dynamic afterwards finds it already added, so it only hides the photo fragment and shows
	 * dynamic. Tapping the current tab returns without committing.
	 */
	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		if (newFragment == fragment)
			return;
		if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
			transaction.hide(newFragment)
					.add(R.id.main_fragment, fragment).commit();
		} else {
			transaction.hide(newFragment).show(fragment)
					.commit();
		}
		newFragment = fragment;
	}
	
	/**
	 * Runs on its own thread but only queues the like request. The response listener, on the main
	 * thread, reads Result from the first array element, stores it in dianzan and sends it as the
	 * message code, or sends 1 if the array is empty. A network error or bad JSON sends nothing.
	 */
	public class DianZan implements Runnable{
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			String URL = "http://gym-api.example/index.php?g=home&m=coach&a=zan&coach_id="+coach_id+"&user_id="+UserID;
			// Taken from the message pool once per run and sent at most once.
			final Message msg=Message.obtain();
			StringRequest requst = new StringRequest(URL,  new Response.Listener<String>() {   //json数组
				@Override
				public void onResponse(final String response) {
					try {
						JSONArray array = new JSONArray(response);
						if (array.length() > 0) {
							JSONObject jsonObject = (JSONObject)array.get(0);
							dianzan = Integer.parseInt(jsonObject.getString("Result"));
							msg.what=dianzan;
						} else {
							msg.what=1;
						}
						hand.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Log.e("TAG", "失败StringRequest");
					}
				});
			mRequestQueue.add(requst);
			}
	}

	
}
