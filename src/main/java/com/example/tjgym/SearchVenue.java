/*
 * Shows a paged list of venues that match a keyword passed in the launching intent, fetched over
 * HTTP with Volley. onCreate reads the stored user row and the device position from Constants,
 * then initView starts a MyGetData thread that queues a request for page PageNo. The response
 * appends rows to the shared listItems2 and posts a message to handlist, which creates or
 * refreshes the VenueAdpater on the main thread. Pulling up on the XListView calls onLoadMore,
 * which waits two seconds, bumps PageNo and fetches again, so rows from every page build up in the
 * one list. Each row shows the venue and opens VenueDynamic when tapped.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tigym.ui.Constants;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchVenue extends Activity implements XListView.IXListViewListener{
	private XListView mListView;
	private ImageButton go_back;
	/**
	 * One-based page number sent to the server. onLoadMore is the only place that raises it, and
	 * nothing resets it during the activity's life.
	 */
	private int PageNo;//设置当前的页码
	private FrameLayout seach_edit;
	private Handler mHandler;
	private String search_keyword,UserID,IMSDKUserId,Username,UserUrl;
	/**
	 * Shared by the fetch callback, which appends to it, and the adapter, which holds this same
	 * list object. Calling notifyDataSetChanged is enough to show rows added by a later page.
	 */
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
	private RequestQueue mRequestQueue;
	/**
	 * Scratch field for the row being parsed. A fresh HashMap is created for every array element,
	 * so rows already in listItems2 never share a map.
	 */
	private Map<String, Object> list;
	private VenueAdpater MyVenadpater;//场馆适配器
	private double self_weidu,self_jindu;
	/**
	 * Earth radius in metres; gps2m multiplies the central angle by it, so distances come out in
	 * metres.
	 */
	private final double EARTH_RADIUS = 6378137.0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_venue);
		this.getWindow().setSoftInputMode(  
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	    mRequestQueue = Volley.newRequestQueue(this);//创建请求队列
        //查询个人信息
  	 	UserService service1 = new UserDao(SearchVenue.this);
		String selection = "1";
		String[] selectionArgs = { selection };
		// Reads the local user row selected by "1". The result is used without a null check, so
		// that row must exist.
		Map<String, Object> MyDate = service1.vewUser(selectionArgs);
		UserID = (String)MyDate.get("UserID");
		Constants con = new Constants();
		self_weidu = con.getself_weidu();
		self_jindu = con.getself_jindu();
	    initView();		//初始化
	}
	private void initView() {
		PageNo= 1;//设置当前的页码
		Intent intent = getIntent();
		search_keyword = intent.getStringExtra("search_keyword");
		go_back = (ImageButton)findViewById(R.id.go_back);//返回按钮
		go_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		seach_edit = (FrameLayout)findViewById(R.id.seach_edit);//搜索按钮
		seach_edit.setVisibility(View.GONE);
		mListView = (XListView) findViewById(R.id.list);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// Only pull-up paging is enabled, which is why onRefresh is left empty.
		mListView.setPullRefreshEnable(false);//设置不允许下拉刷新
		mHandler = new Handler();
		// Fetches the first page. The handlist assignment below still happens before any response
		// arrives, because Volley delivers responses on the main thread and that thread is still
		// running initView.
		new Thread(new MyGetData()).start();
		//显示搜索到的场馆列表
		handlist = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Sent for a non-empty first page: builds the adapter over listItems2.
				case 1:
					System.out.println("--listItems2=" + String.valueOf(listItems2));
					MyVenadpater = new VenueAdpater(SearchVenue.this,listItems2);
				    mListView.setAdapter(MyVenadpater);
					MyVenadpater.notifyDataSetChanged();
					break;
				// Sent for any later page, even an empty one. The adapter is created if the first
				// page never produced one, and onLoad stops the loading footer.
				case 2:
					if (MyVenadpater == null) {
						MyVenadpater = new VenueAdpater(SearchVenue.this,listItems2);
						mListView.setAdapter(MyVenadpater);
					}
					MyVenadpater.notifyDataSetChanged();
				    onLoad();
					break;
				case 4:
					onLoad();
					break;
				default:
					break;
				}
			}

		};
	}
	
	/**
	 * Stops both the refresh and load-more indicators and stamps the header time as "刚刚" (just
	 * now).
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// After a 2000 ms delay, advances the page and starts the fetch. onLoad runs at once,
		// before the response, and case 2 of handlist runs it again once the page arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PageNo += 1;
				new Thread(new MyGetData()).start();
				onLoad();
			}
		}, 2000);
	}
	private Handler handlist = null;
	public class MyGetData implements Runnable{
		@Override
		public void run() {
			String keyword = search_keyword;
			try {
				// Percent-encodes the keyword for the query string; for example "yoga room"
				// becomes "yoga+room". If encoding throws, the raw keyword is kept.
				keyword = URLEncoder.encode(search_keyword, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// PageNo is read here, when the URL is built, so a later increment does not affect a
			// request already queued.
			String Strurl  = "http://fitness-app.example/index.php?g=home&m=gym&a=search&KeyWord="+keyword+"&PageNo="+PageNo;
			System.out.println("---Strurl="+Strurl);
			StringRequest stringrequest = new StringRequest(Strurl,
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String arg0) 
	                    {
	                    	try {
								 Message msg = Message.obtain();
								 // Expects a JSON array of venue objects. A missing field or wrong
								 // type throws JSONException, so no message is sent, but rows
								 // parsed before the error stay in listItems2.
								 JSONArray arr = new JSONArray(arg0);
								 if(arr.length()>0){
									 for (int i = 0; i < arr.length(); i++) 
		                        	 {
		            					JSONObject jsonObject = (JSONObject) arr.get(i);
		            					list = new HashMap<String, Object>();
		            					list.put("Xiu_F_Id", jsonObject.getString("Xiu_F_Id"));
		            					list.put("Xiu_F_Name", jsonObject.getString("Xiu_F_Name"));
		            					list.put("Xiu_F_Content", jsonObject.getString("Xiu_F_Content"));
		            					list.put("Xiu_F_Address", jsonObject.getString("Xiu_F_Address"));
		            					list.put("Xiu_F_Img", jsonObject.getString("Xiu_F_Img"));
		            					list.put("Xiu_F_Longitude", jsonObject.getDouble("Xiu_F_Longitude"));
		            					list.put("Xiu_F_Latitude", jsonObject.getDouble("Xiu_F_Latitude"));
		            					listItems2.add(list);
		            					// what is left at 0 for an empty first page, and the
		            					// handler's default branch ignores that.
		            					msg.what=1;
									}
								 }
								 // Any page after the first uses 2, whether it added rows or not,
								 // so the footer always gets stopped.
								 if(PageNo>1){
		    							msg.what=2;
		    						}
								 handlist.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError arg0) 
	                    {
	                    
	                    }
	                });
			// Only enqueues; Volley does the network work on its own threads. The MyGetData thread
			// ends right after this call.
			mRequestQueue.add(stringrequest);	//添加请求
		}
	}
	/**
	 * Caches a row's child views in the row's tag, so findViewById runs once per inflated row and
	 * not on every bind.
	 */
	public final class ViewHolder {
		private TextView f_weizhi;//设施位置
		private TextView venue_name;//场馆名字
		private ImageView venue_pic;//场馆图片
		private TextView venue_introduces;//场馆简介
		private TextView venue_add;
		private LinearLayout btn_venue;
	}
	//场馆适配器
	public class VenueAdpater extends BaseAdapter{
		/**
		 * Same list object as listItems2, passed in by handlist.
		 */
		private List<Map<String, Object>> listItems;// 存放文本
		private LayoutInflater listContainer; // 视图容器
		//实例化Adpater
		public VenueAdpater(Context context,List<Map<String, Object>> data) {
			this.listItems=data;
			this.listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return listItems.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_venue, null);
				holder.venue_name = (TextView)convertView.findViewById(R.id.venue_name);
				holder.venue_pic = (ImageView)convertView.findViewById(R.id.venue_pic);
				holder.venue_introduces = (TextView)convertView.findViewById(R.id.venue_introduces);
				holder.venue_add = (TextView)convertView.findViewById(R.id.venue_add);
				holder.btn_venue = (LinearLayout)convertView.findViewById(R.id.btn_venue);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			System.out.println(listItems.get(position).get("Xiu_F_Name"));
	    	//进入场馆
			holder.btn_venue.setOnClickListener(new View.OnClickListener() {//进入场馆
				
				public void onClick(View v) {
					//进入场馆详情
					//获取场馆ID
					String venueid = (String) listItems2.get(position).get("Xiu_F_Id");
					System.out.println(venueid);
					String venuename = (String) listItems2.get(position).get("Xiu_F_Name");
					String venueImg = (String) listItems2.get(position).get("Xiu_F_Img");
					String venueadd = (String) listItems2.get(position).get("Xiu_F_Address");
					Intent intent = new Intent(SearchVenue.this,VenueDynamic.class);
					intent.putExtra("venueid", venueid);
					intent.putExtra("venuename", venuename);
					intent.putExtra("venueImg", venueImg);
					intent.putExtra("venueadd", venueadd);
					startActivity(intent);
				}
			});
	    	//计算距离
	    	double Facility_Latitude = (Double)listItems2.get(position).get("Xiu_F_Latitude");
			double Facility_Longitude = (Double)listItems2.get(position).get("Xiu_F_Longitude");
			//计算与设施的距离
			double juli = gps2m(self_weidu, self_jindu, Facility_Latitude, Facility_Longitude);
			// Metres converted to kilometres with the unit appended; for example 1234.0 becomes
			// "1.234KM".
			String filesize = juli/1000+"KM";
			holder.venue_name.setText((String) listItems.get(position).get("Xiu_F_Name"));
			//图片
			ImageLoader imageLoader = ImageLoader.getInstance();//图片加载类
			imageLoader.displayImage((String) listItems.get(position).get("Xiu_F_Img"), holder.venue_pic);
			//场馆介绍
			holder.venue_introduces.setText(Html.fromHtml((String) listItems.get(position).get("Xiu_F_Content")));
			//场馆地址
			holder.venue_add.setText((String)listItems.get(position).get("Xiu_F_Address"));
			return convertView;
		}
		
		//----------------------计算两点间的距离----------------------------------------------------------------------------------------
	    //弧度
		private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
			// Haversine formula. Example: two points on one meridian, one degree of latitude
			// apart, give a = 0.017453 rad and b = 0, so s = 2·asin(sin(a/2)) = 0.017453.
			// Multiplied by 6378137 this is about 111319.49 m.
			double radLat1 = (lat_a * Math.PI / 180.0);
			double radLat2 = (lat_b * Math.PI / 180.0);
			double a = radLat1 - radLat2;
			double b = (lng_a - lng_b) * Math.PI / 180.0;
			double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)+ Math.cos(radLat1) * Math.cos(radLat2)* Math.pow(Math.sin(b / 2), 2)));
			s = s * EARTH_RADIUS;
			// Math.round returns a long, so dividing by 10000 is integer division and the result
			// is whole metres; 111319.49 becomes 111319.0.
			s = (Math.round(s * 10000) / 10000);
			return s;      //返回的是m
		}
	}
}
