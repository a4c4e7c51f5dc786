/*
 * Edits the user's phone number and sends it to the server. Editing is allowed only when
 * MainActivity.isWXLogin is true; otherwise the field is read-only and the save button is hidden.
 * A valid number is submitted on a worker thread with an HTTP GET. The JSON result code is passed
 * through handler to the UI thread. Code 5000 returns the number to MyData with result code 50;
 * code 5002 shows an "already registered" toast.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import org.apache.http.client.methods.HttpGet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyPhone extends Activity{
	private String UserID,UserNum;
	private void toast_show(String error) {
		Toast toast = Toast.makeText(this, error, Toast.LENGTH_LONG);  
	    // Shows the message at the top of the screen, 3 pixels down.
	    toast.setGravity(Gravity.TOP, 0, 3);
	   	toast.show();
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_mydata_phone);
        
        UserService service = new UserDao(this);
        String[] selectionArgs = { "1" };
        // The user ID comes from the local UserDao row looked up with argument "1" and is sent
        // with the update request.
        UserID = (String) (service.vewUser(selectionArgs).get("UserID"));
		
        Window win = MyPhone.this.getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initView();
		
	}
	private void initView() {		
	
		Button btn_ok = (Button)findViewById(R.id.keep);
		EditText mydata_phone = (EditText) findViewById(R.id.mydata_phone);
		
		Intent intent = getIntent();
		String Extra_key = intent.getStringExtra("Extra_key");
		mydata_phone.setText(Extra_key);
		
		System.out.println("--MainActivity.isWXLogin@"+MainActivity.isWXLogin);
		// When isWXLogin is false the number is display-only: the note and save button are hidden
		// and the field cannot take focus.
		if(!MainActivity.isWXLogin){
			TextView phone_note = (TextView) findViewById(R.id.phone_note);
			phone_note.setVisibility(View.GONE);
			btn_ok.setVisibility(View.GONE);
			mydata_phone.setFocusable(false);
			mydata_phone.setEnabled(false);
		}
		
		ImageButton btn_back = (ImageButton) findViewById(R.id.go_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if_submit();				
			}
		});
	}
	private void if_submit() {
		EditText mydata_phone = (EditText) findViewById(R.id.mydata_phone);
		// Spaces are stripped first, so "138 1234 5678" is checked as "13812345678".
		String submit_phone = mydata_phone.getText().toString().replaceAll(" ", "");
		// Accepts 11 digits starting with 13, 14, 17, 18, 19, or 15 followed by any digit except
		// 4. For example "15412345678" is rejected.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
	    Matcher m = p.matcher(submit_phone);
	    if (!m.matches()) {
	    	String error = "请填写正确的手机号码";
	    	toast_show(error);
		}else {
			new Thread(new MyTHread()).start();
		}
		
	}
	public class MyTHread implements Runnable {
		@Override
		public void run() {
			EditText mydata_phone = (EditText) findViewById(R.id.mydata_phone);
			String submit_phone = mydata_phone.getText().toString().replaceAll(" ", "");
			
			HttpClient httpClient = new DefaultHttpClient();
			
			// The number is read again here, stripped of spaces, and sent with the user ID as
			// query parameters.
			String strUrl = "http://gym-api.example/index.php?g=home&m=user&a=update_user&Id=" + UserID + "&UserPhone=" + submit_phone ;
			HttpGet httpGet = new HttpGet(strUrl);
			HttpResponse httpResponse;
			try {
				httpResponse = httpClient.execute(httpGet);			
				// Only a 200 reply is parsed. Other statuses and any exception send no message, so
				// the screen shows nothing.
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{  
					Message message = Message.obtain();
					String data = EntityUtils.toString(httpResponse.getEntity());						
					JSONArray arr = new JSONArray(data);
					// The reply is expected to be a JSON array whose first object holds a "Result"
					// code string.
					JSONObject jsonObject = (JSONObject) arr.get(0);
					String Result = jsonObject.getString("Result");
					message.obj = Result;					
					handler.sendMessage(message);			
				}				
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}		
	}
	/**
	 * msg.obj is always the Result string set by MyTHread, the only sender. Codes other than 5000
	 * and 5002 are ignored.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
			public void handleMessage(Message msg) {  
				String msg_result = (String) msg.obj;  
				if(msg_result.equals("5000")){
					EditText mydata_phone = (EditText) findViewById(R.id.mydata_phone);
					String back_phone = mydata_phone.getText().toString();
					Intent intent = new Intent(MyPhone.this,MyData.class);
					intent.putExtra("myphone", back_phone);
			        // Returns the saved number under key "myphone" with result code 50, for the
			        // activity that started this one.
			        setResult(50, intent);
					finish();
				}
				else if(msg_result.equals("5002")){
					String error = "当前手机号码已注册";
					toast_show(error);
					
				}
			}		
	};
}
