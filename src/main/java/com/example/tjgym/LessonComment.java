/*
 * Submits a text comment for a course and reports the server's result code. onCreate takes UserID
 * from the local user record via UserDao and the course id from the Subject_Id extra. A submit tap
 * trims the editor text, rejects empty input with a toast, and otherwise starts a thread that
 * calls volley_post and creates handler_submit. volley_post queues a POST whose getParams rereads
 * the editor and sends Class_Id, UserId and Content. The Result string of the first object in the
 * reply goes through handler_submit into resultComment, and if_succeed maps it to a toast and
 * decides whether to close.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交课程评论功能
 */
@SuppressWarnings("unused")
public class LessonComment extends Activity implements View.OnClickListener{
	private String UserID = "";
	private String Class_Id = "";
	/*课程评论内容*/
	private String Comment_Content;
	/*文本编辑框控件*/
	private EditText editText;

	private Handler handler_submit = null;
	private String resultComment = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_comment);
		/*获取传递过来的值*/
		//用户UserID
		UserService service = new UserDao(this);
		String args[] = { "1" };
		// The record is looked up with the single argument "1"; if the returned map has no UserID
		// entry, UserID becomes null and is sent as such.
		Map<String, Object> map = service.vewUser(args);
		UserID = (String) map.get("UserID");
		// The id arrives under the Subject_Id key but is sent to the server as the Class_Id
		// parameter.
		Class_Id = getIntent().getStringExtra("Subject_Id");
		System.out.println("--//课程ID@"+Class_Id);
		System.out.println("--//课程UserID@"+UserID);

		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView()
	{
		ImageButton btn_back = (ImageButton) findViewById(R.id.go_back);
		btn_back.setOnClickListener(this);
		Button btn_ok = (Button) findViewById(R.id.submit);
		btn_ok.setOnClickListener(this);
	}
	/*按钮控件事件*/
	@Override
	@SuppressLint("HandlerLeak")
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.go_back:
			/*返回*/
			System.out.println("--maye@返回");
			finish();
			break;
		case R.id.submit:
			/*提交*/
			System.out.println("--maye@提交");
			editText = (EditText)findViewById(R.id.editText);
			Comment_Content=editText.getText().toString();
			Comment_Content=Comment_Content.trim();
			System.out.println("--Comment_Content@"+Comment_Content);

			// Trimming first means whitespace-only input is rejected: "  " becomes "" and only the
			// toast appears.
			if (TextUtils.isEmpty(Comment_Content)) {
				/*提示信息为空*/
				Toast toast = Toast.makeText(LessonComment.this,"评论内容不能为空",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 3);
				toast.show();
			}else{
				/*发送请求*/
				new Thread(){
					public void run() {
						System.out.println("--maye@开始");
						volley_post();			
						System.out.println("--maye@提交结束");
					};				
				}.start();
				/*handler网络线程*/
				handler_submit=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						System.out.println("--what="+msg.what);
						System.out.println("--what="+msg.obj);
						resultComment=(String)msg.obj;
						if_succeed();
					}				
				};

			}

			break;
		}

	}
	/*逻辑*/
	public void if_succeed(){
		// 1000 and 1002 show a toast and close the screen; 1001 keeps it open so the text can be
		// resent; any other code does nothing.
		if (resultComment.equals("1000")) {
			/*提交成功*/
			Toast toast = Toast.makeText(LessonComment.this,"评论成功",Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 3);
			toast.show();	
			finish();//结束
		}else if (resultComment.equals("1001")) {
			/*提交失败*/
			Toast toast = Toast.makeText(LessonComment.this,"评论失败",Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 3);
			toast.show();
		}else if (resultComment.equals("1002")) {
			/*提交失败*/
			Toast toast = Toast.makeText(LessonComment.this,"未购买无法评论",Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 3);
			toast.show();
			finish();	//结束		
		}
	}

	/**
	 * 请求数据
	 */
	private void volley_post()
	{
		String url = "http://gym-api.example/index.php?g=home&m=course&a=tocomment";
		//1.创建一个RequestQueue对象
		RequestQueue mRequestQueue = Volley.newRequestQueue(this);
		//2.创建一个StringRequest对象
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Only the first element is read. An empty array makes get(0) throw
					// JSONException, which is caught, so no message is sent and no toast appears.
					JSONArray arr = new JSONArray(response);
					JSONObject jsonObject = (JSONObject) arr.get(0);
					/* 获取结果jsonObject  */
					String Result = jsonObject.getString("Result");
					System.out.println("--请求结果Result:"+Result);
					Message msg=new Message();
					msg.what=1;
					msg.obj=Result;
					handler_submit.sendMessage(msg);					
				} catch (JSONException e) {					
					e.printStackTrace();
				}	
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Request failures are only printed; the user sees no feedback.
				System.out.println("--请求错误:"+error.toString());
			}
		}) {
			@Override
			protected HashMap<String, String> getParams() throws AuthFailureError {
				/*获取输入内容*/
				editText = (EditText)LessonComment.this.findViewById(R.id.editText);
				Comment_Content=editText.getText().toString();
				Comment_Content=Comment_Content.trim();
				/*添加请求参数*/
				HashMap<String, String> hashMap=new HashMap<String, String>();
				System.out.println("--Class_Id@Class_Id@"+Class_Id);
				System.out.println("--UserID@UserID@"+UserID);
				hashMap.put("Class_Id", Class_Id);
				hashMap.put("UserId", UserID);
				hashMap.put("Content", Comment_Content);
				return hashMap;
			}
		};
		//3.将StringRequest添加到RequestQueue中
		mRequestQueue.add(mStringRequest);
	}

}
