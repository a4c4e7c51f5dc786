/*
 * Shows another user's profile. A worker thread queues a Volley request for the user named by the
 * IMSDKUserId extra. The response listener copies the returned JSON array into maps and posts them
 * to handler_data. The handler then fills the header (nickname, age, sex icon, synopsis, avatar),
 * a list of clubs and a grid of fitness projects. initGym and initPro turn the UserClub JSON text
 * and the comma-separated project text into the map lists that MyAdapter and ProAdapter read.
 * Tapping a club row opens VenueDynamic, and the back button finishes the activity.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailedInformation extends Activity implements View.OnClickListener{
	private int user_sex;
	private TextView UserNickName,UserAge,UserSynopsis;
	private ListView list;
	GridView gridview;
	private CircularImage cover_user_photo;
	private ProAdapter proAdapter;
	private MyAdapter mAdapter;
	private View v;
	/**
	 * Filled by initPro and initGym, then handed by reference to ProAdapter and MyAdapter, so the
	 * adapters read whatever these lists hold.
	 */
	private List<Map<String, Object>> listItems_pro = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listItems_gym = new ArrayList<Map<String, Object>>();
	private Map<String, Object> list_item_pro;
	private Map<String, Object> list_item_gym;
	private String user_name;  
	private ImageView src_sex;
	private String user_age;
	private String user_program;
	private String user_synopsis;//详细资料
	private Handler handler_data = null;
	private List<Map<String, Object>> listItems_result;//json解析成的list
	private String UserUrl;
	private String User_Club;
	private HashMap<String, Object> list_default;//存储每一项的键值对
	/**
	 * One map per element of the server's array; set to null when that array is empty, which the
	 * handler reads as "no data".
	 */
	private List<Map<String, Object>> listItems_default = new ArrayList<Map<String, Object>>();
	private String IMSDKUserId="";
	/**
	 * Sent unchanged as the Type query parameter of the profile request.
	 */
	private String Type="2";
	 
	/**
	 * Shared by both adapters: MyAdapter fills the TextView and LinearLayout fields, while
	 * ProAdapter uses only the CheckBox.
	 */
	private class ViewHolder { 
        //复选框
    	public CheckBox progrom_text;//健身项目
        private TextView gym_names,gym_id,top;//健身房
        private LinearLayout btn_gym;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_detailed_information);
		//本地数据库
		UserService service = new UserDao(this);
		String [] selectionArgs = {"1"};
		service.vewUser(selectionArgs);
		// Identifies whose profile is requested; inMyData appends it to the request URL as it
		// stands.
		IMSDKUserId = this.getIntent().getStringExtra("IMSDKUserId");
		TextView top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText("详细资料");
		
		// 透明状态栏和导航栏
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initView();
	}
	@SuppressLint("HandlerLeak")
	private void initView() {
		ImageButton btn_back=(ImageButton)this.findViewById(R.id.go_back);
		btn_back.setOnClickListener(this);
		
		
		list = (ListView) this.findViewById(R.id.list); 
		
		//添加头部视图
        v = LayoutInflater.from(this).inflate(R.layout.information_top, null);
        // Passing false for isSelectable keeps the header from reacting to taps. It is added
        // before the handler calls setAdapter, which older ListView versions require.
        list.addHeaderView(v, null, false);  
        
		// The thread only builds and enqueues the request; Volley delivers onResponse on the main
		// thread.
		new Thread() {

			@Override
			public void run() {
				inMyData();
			}
		}.start();
		// Created on the UI thread, so handleMessage runs there and may update views directly.
		handler_data = new Handler() {
		    @SuppressWarnings("unchecked")
			@Override
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        listItems_result = new ArrayList<Map<String, Object>>();
		        // msg.obj is listItems_default, or null when the server returned an empty array;
		        // in that case the null check below skips all view updates.
		        listItems_result = (List<Map<String, Object>>) msg.obj;
		        List<Map<String, Object>> listItems_result1 = listItems_result;
		        try {
					if (listItems_result1 != null) {
						// JSONArray(Collection) wraps each map as a JSONObject, so the fields can
						// be read back by key. Only element 0 is used.
						JSONArray arr = new JSONArray(listItems_result);
						JSONObject jsonObject = (JSONObject) arr.get(0);
						user_name = jsonObject.getString("UserNickName");
						user_age = jsonObject.getString("UserAge");
						try {
							// A non-numeric value such as "" gives -1. That matches neither icon
							// branch, so the layout's own sex image stays.
							user_sex = Integer.parseInt(jsonObject.getString("UserSex"));
						} catch (NumberFormatException e) {
							user_sex = -1;
						}
						user_program =jsonObject.getString("UserFitnessProject");
						user_synopsis=jsonObject.getString("UserSynopsis");
						// A JSON null was turned into the text "null" when the map was built, so
						// it is shown as a blank synopsis instead.
						if("null".equals(user_synopsis)){
							user_synopsis = "";
						}
						UserUrl=jsonObject.getString("UserHeadImg");
						User_Club=jsonObject.getString("UserClub");
						if(user_sex==0){
							src_sex = (ImageView)findViewById(R.id.src_sex);
							src_sex.setImageResource(R.drawable.ur20);
						}else if(user_sex==1){
							((ImageView)findViewById(R.id.src_sex)).setImageResource(R.drawable.u481);
						}
						// Must run before MyAdapter is built, because the adapter keeps the
						// listItems_gym reference. If initGym set that reference to null, getCount
						// returns 0 and no club rows appear.
						initGym();//显示注册的所有健身房
						mAdapter = new MyAdapter(DetailedInformation.this,listItems_gym);
	                    list.setAdapter(mAdapter); 
	                    mAdapter.notifyDataSetChanged();
	                    // Runs before ProAdapter is built, because the ProAdapter constructor
	                    // sizes mchecked from data.size() and needs the finished list.
	                    initPro();//显示项目的自己的list
	                    proAdapter = new ProAdapter(DetailedInformation.this,listItems_pro);
	                    gridview = (GridView) findViewById(R.id.grid);
	                    gridview.setAdapter(proAdapter);
	                    proAdapter.notifyDataSetChanged();
	                    //网络图片
	                    cover_user_photo = (CircularImage)findViewById(R.id.cover_user_photo);
						// ImageLoader fetches the avatar asynchronously and sets it on the
						// circular view when loaded.
						ImageLoader.getInstance().displayImage(UserUrl, cover_user_photo);
	                  //初始化姓名/年龄/简介
	    			    UserNickName = (TextView)findViewById(R.id.UserNickName);
	    			    UserNickName.setText(user_name);
	    			    UserAge = (TextView)findViewById(R.id.UserAge);
	    			    UserAge.setText(user_age);
	    			    UserSynopsis = (TextView)findViewById(R.id.UserSynopsis);
	    			    UserSynopsis.setText(user_synopsis);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}  
		    }
		};
	}

	/**
	 * Parses User_Club as a JSON array of objects and maps ClubName and ClubId to gym_name and
	 * gym_id. It appends to listItems_gym, so a second call would duplicate rows. Malformed text
	 * is only logged and leaves the list as it was.
	 */
	private void initGym() {
		try {
			JSONArray UserClub_arr = new JSONArray(User_Club);
			if (UserClub_arr.length() > 0) {
					for (int i = 0; i < UserClub_arr.length(); i++) {
		    			JSONObject UserClub_jsonObject = (JSONObject) UserClub_arr.get(i);
		    			list_item_gym = new HashMap<String, Object>();
		    			list_item_gym.put("gym_name", UserClub_jsonObject.getString("ClubName"));
		    			list_item_gym.put("gym_id", UserClub_jsonObject.getString("ClubId"));
		    			listItems_gym.add(list_item_gym);
		    		}
			}else {
				listItems_gym = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//按逗号拆分健身项目
	private void initPro() {
		// For example, "Yoga,Swim" gives two entries. A value with no comma gives one entry, and
		// "" gives a single empty entry because split returns [""].
		String[] stringArr = user_program.split(",");
		for (int i = 0; i < stringArr.length; i++) {
			list_item_pro = new HashMap<String, Object>();
			list_item_pro.put("progrom_text", stringArr[i]);
			listItems_pro.add(list_item_pro);
		}
	}

	/**
	 * Builds one row per club. getItem and getItemId return placeholders, so each row's own click
	 * listener carries the data it needs.
	 */
	private class MyAdapter extends BaseAdapter {  
        private Context mContext;  
        private List<Map<String, Object>> item; 

        public MyAdapter(Context context,List<Map<String, Object>> items) {  
            mContext = context;  
            item = items; 
        }   
          
        @Override  
        public int getCount() {  
            return item == null ? 0 : item.size();   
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

            final ViewHolder holder;

                // Reuses the recycled row's cached views and inflates a new row only when none is
                // passed in.
                if (convertView == null) {  
                     
                holder = new ViewHolder();  
                  
                convertView = LayoutInflater.from(mContext).inflate(  
                        R.layout.detailed_information_item, null);  
                  
                  
                holder.gym_names = (TextView)convertView.findViewById(R.id.name);
                holder.gym_id = (TextView)convertView.findViewById(R.id.gym_id);
                holder.top = (TextView) convertView.findViewById(R.id.top);
               
                convertView.setTag(holder);  
                  
                  
            } else {  
                  
                holder = (ViewHolder) convertView.getTag();  
            }    
            
            holder.btn_gym = (LinearLayout) convertView.findViewById(R.id.btn_gym);
            
            holder.gym_names.setText((String)item.get(position).get("gym_name"));
            holder.gym_id.setText((String)item.get(position).get("gym_id"));
            // The id is written into the row but hidden; the click handler reads the id from the
            // list, not from this view.
            holder.gym_id.setVisibility(View.GONE);
            
            // Adapter positions exclude the ListView header, so only the first club row shows the
            // top view.
            if (position == 0) {  
                holder.top.setVisibility(View.VISIBLE);
            }else{
            	holder.top.setVisibility(View.GONE);
            }
  
            
            // A fresh listener is bound on every call and captures the final position. A recycled
            // row therefore opens the club it currently shows.
            holder.btn_gym.setOnClickListener(new View.OnClickListener() { 
                @Override  
                public void onClick(View v) {  
                    String venueid = (String) item.get(position).get("gym_id");
        			System.out.println("--venueid@"+venueid);
        			String venuename = (String) item.get(position).get("gym_name");
        			
                	// VenueDynamic receives the club's id and name as the venueid and venuename
                	// extras.
                	Intent intent = new Intent(DetailedInformation.this,
                			VenueDynamic.class);
                	intent.putExtra("venueid", venueid);
                	intent.putExtra("venuename", venuename);
					startActivity(intent);
                }
            }); 
              
            return convertView;       
        }   
          
    }  
	
	/**
	 * Shows the projects as checkboxes in the grid. mchecked gets one false per item at
	 * construction, so data must be non-null when the adapter is built.
	 */
	public class ProAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater listContainer;
		private List<Map<String, Object>> listItems;
		private List<Boolean> mchecked;

		public ProAdapter(Context context, List<Map<String, Object>> data) {
			mchecked = new ArrayList<Boolean>();
			mContext = context;
			listItems = data;
			listContainer = LayoutInflater.from(context);
			for (int i = 0; i < data.size(); i++) {
				mchecked.add(false);
			}
		}

		/**
		 * 控件项数
		 */
		public int getCount() {
			return listItems == null ? 0 : listItems.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		} 
		public View getView(int position,View convertView,ViewGroup parent){
			ViewHolder holder;
			if (convertView == null) {
           	holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.item3, null);// 获得项目的布局文件
           	holder.progrom_text = (CheckBox)convertView.findViewById(R.id.progrom_text);

			convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			} 

			// Makes the checkbox act as a label that taps do not toggle.
			holder.progrom_text.setClickable(false);
			holder.progrom_text.setText((String) listItems.get(position).get("progrom_text"));
			return convertView;
		}
	}
	
	@Override
	public void onClick(View v) {
		// go_back is the only view registered with this listener.
		switch (v.getId()) {
		case R.id.go_back:
			System.out.println("--maye@返回");
			this.finish();
			break;
		}
	}

	/**
	 * Builds the query from IMSDKUserId and Type and enqueues it on a new request queue. If any of
	 * the ten keys is missing, getString throws, the exception is logged and no message is posted,
	 * so the screen stays unfilled. Network errors are only logged.
	 */
	private void inMyData() {
	    RequestQueue mRequestQueue = Volley.newRequestQueue(this);
	    String strUrl = "http://fitness-app.example/index.php?g=home&m=user&a=user"+ "&UserNum="+IMSDKUserId +"&Type="+Type;
	    StringRequest stringRequest = new StringRequest(strUrl,
	        new Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
                    JSONArray arr;
					try {
						arr = new JSONArray(response);
	            		if (arr.length() > 0) {
	            			for (int i = 0; i < arr.length(); i++) {
	            				JSONObject jsonObject = (JSONObject) arr.get(i);
	            				list_default = new HashMap<String, Object>();
	            				list_default.put("Result", jsonObject.getString("Result"));
	            				list_default.put("Id", jsonObject.getString("Id"));
	            				list_default.put("UserPhone",jsonObject.getString("UserPhone"));
	            				list_default.put("UserHeadImg",jsonObject.getString("UserHeadImg"));
	            				list_default.put("UserNickName", jsonObject.getString("UserNickName"));
	            				list_default.put("UserAge", jsonObject.getString("UserAge"));
	            				list_default.put("UserSex", jsonObject.getString("UserSex"));
	            				list_default.put("UserClub", jsonObject.getString("UserClub"));
	            				list_default.put("UserFitnessProject", jsonObject.getString("UserFitnessProject"));
	            				list_default.put("UserSynopsis", jsonObject.getString("UserSynopsis"));
	            				listItems_default.add(list_default);
	            			}
	            			
	            		}else {
	            			// An empty array becomes null; the handler then skips its updates.
	            			listItems_default = null;
	            		}
	            		// Posted only after every element parsed; msg.what is set to 1 but
	            		// handleMessage reads only obj.
	            		Message msg = new Message();
	                    msg.what = 1;
	                    msg.obj = listItems_default;
	                    handler_data.sendMessage(msg);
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
