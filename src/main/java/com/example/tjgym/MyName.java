/*
 * Edits the user's nickname in two steps. The new name is first sent to the server, and only if
 * the server accepts it is it committed through IMSDKNickname; the name is then handed back to the
 * caller as a result. keep validates the input, starts a thread that enqueues the server request,
 * and creates handler. inData's response callback forwards the server's Result code to that
 * handler. MyName_2 is shared state: inData URL-encodes it in place, and the commit's success
 * callback decodes it again before returning it.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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

import imsdk.data.IMMyself;
import imsdk.data.nickname.IMSDKNickname;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyName extends Activity implements View.OnClickListener {

	private EditText mydata_name;

	private String UserID;
	/**
	 * Holds the name being saved. inData URL-encodes it, and the success callback decodes it back.
	 */
	private String MyName_2;
	private String UserNum;
	
	/**
	 * Created by keep on the main thread; it receives the server's Result string from inData's
	 * callback.
	 */
	private Handler handler = null;
	private Handler handler_name = null;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydata_name);
		UserService service = new UserDao(this);
		String[] selectionArgs = { "1" };
		UserID = (String) service.vewUser(selectionArgs).get("UserID");
		mRequestQueue = Volley.newRequestQueue(this);

		// 透明状态栏
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 透明导航栏
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		
		initView();
	}

	private void initView() {
		mydata_name = (EditText) findViewById(R.id.mydata_name);
		// Pre-fills the field with the current name, which the caller passes under "Extra_key".
		String Extra_key = getIntent().getStringExtra("Extra_key");
		mydata_name.setText(Extra_key);

		ImageButton btn_back = (ImageButton) findViewById(R.id.go_back);
		btn_back.setOnClickListener(this);
		
		Button btn_ok = (Button) findViewById(R.id.keep);
		btn_ok.setOnClickListener(this);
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

		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private void keep() {
		MyName_2 = mydata_name.getText().toString();
		System.out.println("--MyName=" + MyName_2);
		// TextUtils.isEmpty is true for an empty field, so nothing is sent. A name made of spaces
		// still passes.
		if (TextUtils.isEmpty(MyName_2)) {
			Toast toast = Toast.makeText(MyName.this, "请填写昵称",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 3);
			toast.show();
		} else {
		// The thread only enqueues the Volley request. The reply is delivered later on the main
		// thread, and by then handler below has been set.
		new Thread() {
			@Override
			public void run() {
					inData();	
			}
		}.start();
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println("--what=" + msg.what);
				String result = (String) msg.obj;
				// Result "5000" goes on to the nickname commit and "5002" shows the name-taken
				// message. Any other code is ignored, and the screen stays open.
				if (result.equals("5000")) {
					System.out.println("--result=" + result);
					inIMSDKNickname();
				} else if (result.equals("5002")){
					String error = "昵称已存在";
					toast_show(error);
				}
				
			}
		};
		
		}
	}
	/**
	 * Shows a long toast pinned to the top of the screen, 3 pixels down.
	 */
	private void toast_show(String error) {
		Toast toast = Toast.makeText(MyName.this, error,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 3);
		toast.show();	
	}

	/**
	 * Commits the name still in the text field, not the encoded MyName_2. The field is disabled
	 * while the commit runs and re-enabled in both callbacks.
	 */
	private void inIMSDKNickname() {
		mydata_name = (EditText) findViewById(R.id.mydata_name);
		final String nickname = mydata_name.getText().toString();//nickname==修改的姓名
		System.out.println("--nickname="+nickname);
		mydata_name.setEnabled(false);
		IMSDKNickname.commit(nickname, 10L, new IMMyself.OnActionListener() {
					@Override
					public void onSuccess() {
						System.out.println("--IMSDKNickname=进来啦");
						Toast.makeText(MyName.this, "修改昵称成功",
								Toast.LENGTH_SHORT).show();
						mydata_name.setEnabled(true);

		               Intent intent = new Intent(MyName.this,MyData.class);
					try {
						// Reverses inData's encoding so the caller gets the typed text: "a b" was
						// sent as "a+b" and decodes back to "a b".
						MyName_2 = URLDecoder.decode(MyName_2,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					intent.putExtra("myname", MyName_2);
					// The caller reads the new name from the "myname" extra, returned with result
					// code 0.
					setResult(0, intent);
					finish();
					}

					@Override
					public void onFailure(String error) {
						System.out.println("--IMSDKNickname=失败啦");
						Toast.makeText(MyName.this,
								"修改昵称失败：" + error,
								Toast.LENGTH_SHORT).show();
						mydata_name.setEnabled(true);
					}
			
		});
	}

	/**
	 * Encodes MyName_2 in place so spaces and non-ASCII text survive in the query string, then
	 * sends the update with the user id. Only the first entry's Result is read. An empty array or
	 * a bad reply sends no message, so the screen just waits.
	 */
	private void inData() {
		System.out.println("--MyName!!!="+MyName_2);
		try {
			MyName_2 = URLEncoder.encode(MyName_2, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String strUrl = "http://gym-api.example/index.php?g=home&m=user&a=update_user&Id="+ UserID + "&UserNickName="+MyName_2;
		StringRequest stringRequest = new StringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONArray arr = new JSONArray(response);
							if (arr.length() > 0) {
									JSONObject jsonObject = (JSONObject) arr.get(0);
									String Result = jsonObject.getString("Result");
									
									Message msg = new Message();
									msg.what = 1;
									msg.obj = Result;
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
