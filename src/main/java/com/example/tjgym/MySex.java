/*
 * Lets the user pick a sex from a radio group, saves it to the server and closes with the chosen
 * label as the activity result. onCreate reads the stored UserID, and initView preselects man_rb.
 * The keep button runs keep, which maps the checked label to a numeric code, starts a thread that
 * runs inData and installs a Handler. inData sends a Volley GET carrying the id and code, and its
 * response listener posts the parsed Result string to that Handler, which finishes with result
 * code 20 only when Result is "5000".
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

/**
 * 修改性别
 */
public class MySex extends Activity implements View.OnClickListener{
    /**
     * Numeric sex sent to the server: 0 for "男" and 1 for "女". It keeps its previous value if the
     * checked label is neither.
     */
    private int UserSex = 0;
    private RadioGroup group;
    private String UserID,UserNum;
    private Handler handler=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mydata_sex);
        UserService service=new UserDao(this);
        String [] str={"1"};
        // The stored user is looked up with the argument "1", and its "UserID" string becomes the
        // Id of every request from this screen.
        Map<String, Object> user=service.vewUser(str);
        UserID=(String) user.get("UserID");
        initView();
	}
	private void initView() {
	    ImageButton btn_back=(ImageButton) this.findViewById(R.id.go_back);
	        btn_back.setOnClickListener(this);
	    Button btn_ok=(Button) this.findViewById(R.id.keep);	
	         btn_ok.setOnClickListener(this);
	    RadioButton rb=(RadioButton) findViewById(R.id.man_rb);
	         rb.setChecked(true);     
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.keep:
			keep();
			break;
		}
	}
	/**
	 * 获取选中的性别
	 */
	@SuppressLint("HandlerLeak")
	private void keep() {
		// Scans the group's children in order and takes the text of the first checked RadioButton.
		// If none is checked, the default "男" stays, which gives UserSex 0.
		group=(RadioGroup) this.findViewById(R.id.sex);
		int len = group.getChildCount();
		String sexString = "男";
		for(int i=0; i<len; i++){
		RadioButton radiobutton=(RadioButton) group.getChildAt(i);
		    if(radiobutton.isChecked()){
		       sexString = radiobutton.getText().toString();
		          break;
		    }
		}
		if (sexString.equals("男")) {
			UserSex=0;
		} else if (sexString.equals("女")) {
			UserSex=1;
		}
		// inData runs on a worker thread, while the Handler below is created here on the UI
		// thread, so its handleMessage runs on the UI thread.
		new Thread(){
    		public void run() {
    			inData();
    		};
    	}.start();
		// Copied to a final local so the anonymous Handler can capture the label that is returned
		// to MyData.
		final String sex = sexString;
    	handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Any Result other than "5000", or no message at all, leaves the screen open
				// without a result.
				if("5000".equals(msg.obj)){
					Intent data = new Intent(MySex.this, MyData.class);
					data.putExtra("mysex", sex);
					MySex.this.setResult(20, data);
					finish();
				}
			};
		};
	}
	//数据处理
	private void inData() {
	    RequestQueue mRequestQueue = Volley.newRequestQueue(this);			
	    System.out.println("--UserSex!!!="+UserSex);
	    String strUrl = "http://gym-api.example/index.php?g=home&m=user&a=update_user&Id=" + UserID + "&UserSex=" + UserSex;
	    
	    StringRequest stringRequest = new StringRequest(strUrl,
	            new Response.Listener<String>() {
	    		@Override
	            public void onResponse(String response) {
	            try {
					// The reply is read as a JSON array and only the first object's Result is
					// used. An empty array posts nothing, and a parse error is only printed.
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
	              
	              }
	        });
	    mRequestQueue.add(stringRequest);
	}
}
