/*
 * Edits the user's signature text, saves it to the server and returns it to the caller on success.
 * initView fills the EditText from the "Extra_key" intent extra. The keep button copies the text
 * into UserSynopsis, starts a thread that runs inData and installs the Handler. inData URL-encodes
 * the text and sends a Volley GET keyed by UserID. The response listener hands the first Result
 * string to the Handler, which finishes with result code 40 when it is "5000", while a network
 * error shows a toast and keeps the screen open.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个性签名
 */
public class MySignature extends Activity implements View.OnClickListener{
    /**
     * UserSynopsis is shared between the steps: keep writes it, inData encodes it for the request,
     * and the Handler returns the same unencoded text to the caller.
     */
    private String UserID,UserNum,UserSynopsis,strUrl;
    private EditText mydata_signature;
    private Handler handler=null;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mydata_signature);
        UserService service=new UserDao(this);
        String [] str={"1"};
        Map<String, Object> user=service.vewUser(str);
        UserID=(String) user.get("UserID");
        // Both flags let the layout draw under translucent status and navigation bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
        initView();
	}
	private void initView() {
		mydata_signature=(EditText) this.findViewById(R.id.mydata_signature);
		// The caller passes the current signature here, so the field starts with the existing
		// text.
		String Extra_key = getIntent().getStringExtra("Extra_key");
		mydata_signature.setText(Extra_key);
		ImageButton btn_back=(ImageButton) this.findViewById(R.id.go_back);
		    btn_back.setOnClickListener(this);
		Button btn_ok=(Button) this.findViewById(R.id.keep);	
		    btn_ok.setOnClickListener(this);	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back://返回
			MySignature.this.finish();
			break;
		case R.id.keep://保存
			keep();//获取EditText的文本
			break;
		}
	}
	@SuppressLint("HandlerLeak")
	private void keep() {
		// Read before the thread starts, so the request and the returned extra both use the text
		// shown when keep was pressed.
		UserSynopsis=mydata_signature.getText().toString();
		System.out.println("--UserSynopsis="+UserSynopsis);		
		new Thread(){
    		public void run() {
    			inData();
    		};
    	}.start();
    	handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
            	System.out.println("--what="+msg.what);	
				System.out.println("--what="+msg.obj);	
				if("5000".equals(msg.obj)){
					System.out.println("--what="+msg.obj);		
					Intent data = new Intent(MySignature.this, MyData.class);
					data.putExtra("mysignature", UserSynopsis);
					MySignature.this.setResult(40, data);
					MySignature.this.finish();
				}
			};
    	};	
	}

	private void inData() {
	    RequestQueue mRequestQueue = Volley.newRequestQueue(this);			
	    /* 对个性签名进行URL转码 */
	    String synopsis = UserSynopsis;
	    try {
			// Encodes the text as UTF-8 form data, so "a b&c" becomes "a+b%26c" and cannot split
			// the query string. If the charset were rejected, the raw text would be sent
			// unchanged.
			synopsis= URLEncoder.encode(UserSynopsis, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String strUrl = "http://gym-api.example/index.php?g=home&m=user&a=update_user&Id=" + UserID + "&UserSynopsis=" + synopsis;
	    StringRequest stringRequest = new StringRequest(strUrl,
	            new Response.Listener<String>() {
	    		@Override
	            public void onResponse(String response) {
	            try {
					// Only the first object's Result is used. An empty array posts nothing, and a
					// parse error is printed while the screen stays open.
					JSONArray arr = new JSONArray(response);
	            	if(arr.length()>0){
	            		JSONObject jsonBjec=(JSONObject) arr.get(0);
	            		String Result=(String) jsonBjec.getString("Result");
	            		Message msg=new Message();
	            		msg.what=1;
	            		msg.obj=Result;
			    		handler.sendMessage(msg);	
	            	}
				 } catch (JSONException e) {
					e.printStackTrace();
				}
	          }
	        }, new Response.ErrorListener() {
	              @Override
	              public void onErrorResponse(VolleyError error) {
	                  Log.e("TAG", "失败StringRequest");
	                  // Volley delivers errors on the main thread, so the toast can be shown
	                  // directly from this listener.
	                  Toast.makeText(MySignature.this, "保存失败", Toast.LENGTH_SHORT).show();
	              
	              }
	        });
	    mRequestQueue.add(stringRequest);
	}
	/**
	 * Returns the characters of oldString as a new array. A null argument throws
	 * NullPointerException.
	 */
	public char[] getString(String oldString) {
		char[] strChar=oldString.toCharArray();
		return strChar;
	}
}
