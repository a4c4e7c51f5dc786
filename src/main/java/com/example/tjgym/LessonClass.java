/*
 * Shows the course categories as a grid and opens the course list for a tapped category. initView
 * starts a thread that only calls inData, which queues a Volley GET for the category feed. The
 * response listener turns each JSON object into a map of Class_Id, Class_Name and Class_Img,
 * appends it to listItems_default and posts that list to handler, which wraps it in MyGridAdapter
 * and binds it to the grid. Tapping a cell starts LessonList with that cell's Class_Id and
 * Class_Name as extras.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonClass extends Activity {
	private GridView mygridview;
	private MyGridAdapter myGridAdapter;
	private ImageButton go_back;//返回
	/**
	 * Scratch slot for the row being parsed; each loop pass assigns a fresh HashMap, so rows in
	 * the list never share a map.
	 */
	private HashMap<String, Object> list;
	private List<Map<String, Object>> listItems_result;//最终结果
	/**
	 * Collects parsed rows; the same list object travels through msg.obj, so the adapter holds
	 * this list itself.
	 */
	private List<Map<String, Object>> listItems_default = new ArrayList<Map<String, Object>>();


	private Handler handler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_class);
		/*修改标题名*/
		TextView mtext = (TextView) findViewById(R.id.top_title);
		mtext.setText("课程分类");
		//透明状态栏和导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initView();
	}

	private void initView()
	{
		mygridview = (GridView) findViewById(R.id.lesson);
		// The thread only adds the request to the queue. Volley delivers the response on the main
		// thread after initView has returned, so handler is assigned by the time the listener uses
		// it.
		new Thread(){
			public void run() {
				inData();
			};				
		}.start();

		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				listItems_result = new ArrayList<Map<String, Object>>();
				// msg.obj is either the filled row list (what 1) or null when the server sent an
				// empty array (what 2). The handler does not check what, and a null list makes
				// getCount return 0, so the grid shows nothing.
				listItems_result = (List<Map<String, Object>>) msg.obj;
				System.out.println("--handler@"+String.valueOf(listItems_result));
				myGridAdapter = new MyGridAdapter(LessonClass.this, listItems_result);
				mygridview.setAdapter(myGridAdapter);
			}				
		};
		/*返回按钮*/
		go_back = (ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 请求网络数据刷新
	 */
	private void inData()
	{
		//1.RequestQueue对象
		RequestQueue mRequestQueue = Volley.newRequestQueue(this);
		// Fixed query: Type=0 and PageNo=1, so only the first page of categories is ever
		// requested.
		String strUrl = "http://gym-api.example/index.php?g=home&m=course&a=cate&Type=0&PageNo=1";
		//利用StringRequest对象获取返回的单纯字符串——JobJson格式
		StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {  
			@Override  
			public void onResponse(String response) {  
				JSONArray arr;
				try {
					arr = new JSONArray(response);
					// A non-empty array posts rows with what 1; an empty one nulls the list and
					// posts what 2.
					if(arr.length()>0){
						/* 解析jsonArray */
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = (JSONObject) arr.get(i);
							list = new HashMap<String, Object>();
							list.put("Class_Id", jsonObject.getString("Class_Id"));
							list.put("Class_Name", jsonObject.getString("Class_Name"));
							list.put("Class_Img",jsonObject.getString("Class_Img"));
							listItems_default.add(list);
						}
						Message msg=new Message();
						msg.what=1;
						msg.obj=listItems_default;
						handler.sendMessage(msg);
					}
					else{
						listItems_default = null;
						Message msg=new Message();
						msg.what=2;
						msg.obj=listItems_default;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {					
					e.printStackTrace();
				}	                
			}  
		}, new Response.ErrorListener() {  
			@Override  
			public void onErrorResponse(VolleyError error) {  
				// A network failure is only logged; the grid stays without an adapter.
				Log.e("TAG", "失败StringRequest"); 

			}  
		});  
		mRequestQueue.add(stringRequest); 	

	}

	/**
	 * 课程分类适配器
	 */

	public class MyGridAdapter extends BaseAdapter{
		private Context mContext;
		private List<Map<String, Object>> list = null;
		/**
		 * Keeps the caller's list reference; a null list is allowed and counts as zero cells.
		 */
		public MyGridAdapter(Context mContext, List<Map<String, Object>> list) {
			this.mContext = mContext;	
			this.list = list;	
		}
		@Override
		public int getCount() {
			return list ==null? 0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when there is no recycled view, and caches its child views in a
			// ViewHolder stored as the tag so recycled cells skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_lesson_class, null);
				holder.lbuju =(LinearLayout)convertView.findViewById(R.id.lbuju);
				holder.lessonclass = (ImageView) convertView.findViewById(R.id.lessonclass);
				holder.lessonclassname = (TextView) convertView.findViewById(R.id.lessonclassname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Text is set on every bind because a recycled cell may still show another category's
			// name.
			holder.lessonclassname.setText((String) list.get(position).get("Class_Name"));
			final int p=position;
			// The listener is replaced on each bind and captures this position, so a recycled cell
			// opens the category it currently shows.
			holder.lbuju.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LessonClass.this, LessonList.class);
					// LessonList reads these two extras by the same keys in its onCreate.
					intent.putExtra("Class_Id", (String)list.get(p).get("Class_Id"));
					intent.putExtra("Class_Name", (String)list.get(p).get("Class_Name"));
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	/**
	 * Holds the three child views found once per inflated cell.
	 */
	private class ViewHolder
	{
		private ImageView lessonclass;
		private TextView lessonclassname;
		private LinearLayout lbuju;
	}
}
