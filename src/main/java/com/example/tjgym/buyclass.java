/*
 * Shows one course passed in the intent's "data" map and buys it with coins on request. The commit
 * button starts MyThreadPay, which POSTs the purchase form to the coin consume endpoint. The first
 * element's Result code travels through handlist to Tishi, which shows a toast for each known
 * code; "1000" also opens MyLessonCenter after 3 seconds.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class buyclass  extends Activity{
	private String Project_Name;
	private String PayPrice;
	private TextView classname;
	private TextView classboody;
	private TextView classgold;
	private ImageView imageView1;
	private ImageButton go_back;
	private Button commit;
	private Handler handlist;
	private Map<String, String>  mylist;
	private String UserID; 
	private String Project_Id;
	private String Subject_Content;
	private String Subject_Img;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be a HashMap of strings; any missing key leaves its field null, and that
		// null is shown or sent as is.
		mylist=(HashMap<String, String>)this.getIntent().getSerializableExtra("data");
		Project_Id = mylist.get("Subject_Id");
		Project_Name = mylist.get("Subject_Name");
		PayPrice = mylist.get("Subject_Money");
		Subject_Img=mylist.get("Subject_Img");
		Subject_Content = mylist.get("Subject_Content");
		System.out.println("--Project_Name="+Project_Name
						   +"--PayPrice="+PayPrice
						   +"--Subject_Content="+Subject_Content);
		// UserID comes from the local user record selected with argument "1" and is sent as UserId
		// in the purchase.
		UserService db1 = new UserDao(buyclass.this);
		String[] args1 = {"1"};
		Map<String, Object> list = db1.vewUser(args1);
		UserID=(String)list.get("UserID");
		// The layout is set before initView, which looks up its views.
		setContentView(R.layout.buy_class);
		TextView top_title =(TextView)this.findViewById(R.id.top_title);
		top_title.setText("购买课程");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initView();
	}

	protected void initView() {
		classname=(TextView)findViewById(R.id.classname);
		classboody=(TextView)findViewById(R.id.classboody);
		classgold=(TextView)findViewById(R.id.classgold);
		imageView1=(ImageView)findViewById(R.id.imageView1);
		classname.setText(Project_Name);
		classboody.setText(Subject_Content);
		// Price is shown with a coin suffix appended.
		classgold.setText(PayPrice+"金币");
		ImageLoader.getInstance().displayImage(Subject_Img, imageView1);
		go_back=(ImageButton)findViewById(R.id.go_back);
		
		go_back.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commit=(Button)findViewById(R.id.commit);
		
		commit.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap builds a new MyThreadPay with its own queue, so repeated taps send
					// repeated purchase requests.
					new Thread(new MyThreadPay()).start();
					
				}	
		});
		// Created on the main thread, so Tishi can show toasts and start activities.
		handlist = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String result=(String) msg.obj;
					Tishi(result);
					break;
				}
			}

		};
		
	}
	/**
	 * Codes "1000" to "1004" each show a toast, and "1000" also opens the lesson center; any other
	 * code shows nothing.
	 */
	public void Tishi(String result){
		 if (result.equals("1000")) {
			 Toast toast = Toast.makeText(buyclass.this,"购买成功", 2);  
             toast.show();  
         	// Waits 3000 ms so the success toast is visible before MyLessonCenter opens.
         	handlist.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(buyclass.this,MyLessonCenter.class);
					startActivity(intent);
				}
			}, 3000);
         } else if (result.equals("1001")) {
        	 Toast toast = Toast.makeText(buyclass.this,"购买失败", 2);  
             toast.show();  
         } else if (result.equals("1002")) {
        	 Toast toast = Toast.makeText(buyclass.this,"余额不足", 2);  
             toast.show(); 
         } else if (result.equals("1003")) {
        	 Toast toast = Toast.makeText(buyclass.this,"数据有误", 2);  
             toast.show(); 
         } else if (result.equals("1004")) {
        	 Toast toast = Toast.makeText(buyclass.this,"您已购买", 2);  
             toast.show(); 
         }
	}
	public class MyThreadPay implements Runnable {
	    /**
	     * Built when the runnable is constructed in the click handler on the main thread; run only
	     * adds the request.
	     */
	    RequestQueue mRequestQueue = Volley.newRequestQueue(buyclass.this);
		@Override
		public void run() {
			String strUrltoken="http://gym-api.example/index.php?g=home&m=coin&a=consume";
			StringRequest tokenRequest=new StringRequest(Request.Method.POST,strUrltoken,
					new Response.Listener<String>()
					{ 	@Override
						public void onResponse(String response) {
							try {
								JSONArray arr=new JSONArray(response);
								// An empty array throws here and is caught, so no message is sent
								// and the user sees nothing.
								JSONObject jsonObject = (JSONObject)arr.get(0);
								String result=jsonObject.getString("Result");
								System.out.println("---result="+result);
								 Message msg =Message.obtain();
			                     msg.obj =result;
			                     msg.what = 1;
			                     handlist.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							};
					    }
					},
					new Response.ErrorListener(){
					 
					 @Override
					 public void onErrorResponse(VolleyError error) {
						 // Network errors are only printed; no toast is shown.
						 System.out.println(error);
							
					}
					 
				 }){
				 
				 
					@Override
					protected Map<String, String> getParams(){
						Map<String, String> params=new HashMap<String, String>();
						params.put("UserId", UserID);
						params.put("Project_Id", Project_Id);
						params.put("Project_Name", Project_Name);
						params.put("PayPrice", PayPrice);
						params.put("Project_Type", "2");
						params.put("Project_Amount", "1");
						return params;
					}
			 };
			 mRequestQueue.add(tokenRequest);
		}
	}
	
}
