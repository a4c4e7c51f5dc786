/*
 * Shows the courses of one category in a pull-to-refresh list that loads further pages. onCreate
 * takes Class_Id and Class_Name from the intent. initView enables load-more and starts a thread
 * that calls inData and, after a 3 s sleep, tells handlist to build a LessonAdapter over
 * listItems2. inData queues a GET for the current PageNo and appends each course's Subject_ fields
 * to listItems2, notifying the adapter once it exists. onRefresh clears the list and reloads page
 * 1. onLoadMore increments PageNo and, 2 s later, makes handlist notify the adapter and stop the
 * indicators. All these paths share listItems2 and PageNo.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.util.LessonAdapter;
import com.example.tjgym.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取相关分类下所有课程数据
 * 
 */
public class LessonList extends Activity implements XListView.IXListViewListener{

	private XListView mListView;
	private Handler mHandler;
	private LessonAdapter lAdapter;
	/**
	 * Passed unchanged to every LessonAdapter built here.
	 */
	private String tag = "LessonList"; 
	private ImageButton go_back;//返回
	private TextView top_title;//标题
	private String Class_Id = "";//课程分类ID
	private String Class_Name = "";//分类名称
	/*存储数据*/
	private List<Map<String, Object>> listItems2=new ArrayList<Map<String,Object>>();
	private Handler handlist = null;
	private Map<String, Object> list;
	/*请求页数*/
	private int PageNo = 1;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_list);
		// One queue per screen, reused by every inData call.
		mRequestQueue = Volley.newRequestQueue(this);


		//		点击第一栏获取对应的id赋值给Class_Id
		Class_Id  = getIntent().getStringExtra("Class_Id");
		Class_Name = getIntent().getStringExtra("Class_Name");


		//透明状态栏和导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		/*初始化xlistview*/
		initView();
	}




	@SuppressLint("InlinedApi")
	private void initView()
	{
		/*退出按钮*/
		go_back = (ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(Class_Name);

		mListView = (XListView) findViewById(R.id.list);
		// Turns on the footer load-more, which calls onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this); 

		//请求网络数据
		new Thread(){
			public void run() {
				inData();

				Message msg=new Message();
				msg.what = 1;
				try {/*线程睡眠阻塞3s获得数据更新*/
					// A fixed wait rather than waiting for the reply. If the reply comes sooner,
					// the adapter is built over an already filled list. If it comes later, the
					// rows are appended afterwards and shown by the listener's
					// notifyDataSetChanged.
					sleep(3000);
					handlist.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
			}
				;				
			}
		}.start();

		handlist=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					System.out.println("---listItems2@"+String.valueOf(listItems2));
					lAdapter = new LessonAdapter(LessonList.this, listItems2, tag);
					mListView.setAdapter(lAdapter);
					lAdapter.notifyDataSetChanged();
					break;

				case 2:
					// what 2 only comes from onLoadMore and assumes lAdapter was already built by
					// case 1.
					lAdapter.notifyDataSetChanged();
					onLoad();			

					break;
				}
			}				
		};
		// Plain main-thread handler used only to delay onRefresh's work.
		mHandler = new Handler();
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Besides setting the refresh label, this ends both the pull-down and the footer loading
		// states.
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * 实现了IXListViewListener接口
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override 
			public void run() {
				// 列表为null时需重新创建
				if (listItems2 == null) {
					listItems2 = new ArrayList<Map<String,Object>>();
				} else {
					// Clearing first drops rows from later pages, so a refresh shows page 1 alone.
					listItems2.clear();
				}
				//设置页数为第一页
				PageNo = 1;
				inData();		        	  
				lAdapter = new LessonAdapter(LessonList.this, listItems2, tag);
				mListView.setAdapter(lAdapter);
				// The indicators stop immediately, while rows appear later when the response
				// listener notifies this new adapter.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		new Thread(){
			public void run() {
				//递增相关分页工作
				PageNo++;
				inData();
				
				Message msg=new Message();
				msg.what = 2;
				try {/*线程睡眠阻塞2s获得数据更新*/
					sleep(2000);
					handlist.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			};				
		}.start();	
	}
	/**
	 * 请求网络数据刷新    | Class_Id 
	 */
	private void inData()
	{
		// The page number and category id are baked in here; a null Class_Id extra would be
		// concatenated as the text "null".
		String strUrl = "http://gym-api.example/index.php?g=home&m=course&a=course&Type=0&PageNo="+PageNo+"&ClassId="+Class_Id;

		//利用StringRequest对象获取返回的单纯字符串——JobJson格式
		StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {  
			@Override  
			public void onResponse(String response) {  
				Log.i("TAG", "成功StringRequest");
				JSONArray arr;
				try {
					arr = new JSONArray(response);
					if(arr.length()>0){
						System.out.println("---response@"+arr);
						/* 解析jsonArray */
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = (JSONObject) arr.get(i);
							list = new HashMap<String, Object>();

							list.put("Subject_Id", jsonObject.getString("Subject_Id"));
							list.put("Subject_Name", jsonObject.getString("Subject_Name"));
							list.put("Subject_Img", jsonObject.getString("Subject_Img"));

							list.put("Subject_Money", jsonObject.getString("Subject_Money"));
							list.put("Subject_Content", jsonObject.getString("Subject_Content"));
							list.put("Subject_ComNum", jsonObject.getString("Subject_ComNum"));

							// Appending rather than replacing is what makes load-more extend the
							// list.
							listItems2.add(list);


						}
					}
					else{
						Log.i("TAG", "无更多数据");
					}
					// lAdapter is still null during the first load until handlist case 1 runs;
					// rows added before then appear when that adapter is created.
					if (lAdapter != null) {
						lAdapter.notifyDataSetChanged();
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
