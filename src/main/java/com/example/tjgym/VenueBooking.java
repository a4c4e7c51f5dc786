/*
 * Shows a paged list of bookable venues for today, tomorrow or the day after, fetched over HTTP
 * with Volley and drawn by the inner BookingAdapter. A day tab, a pull-to-refresh or a load-more
 * sets the shared Type and PageNo fields, and MyThreadGetData builds the request URL from them and
 * from the last known coordinates. The Volley callbacks append rows to the shared listItems2 and
 * report to the hand Handler with a code: 1 for a first page with rows, 2 for an empty first page,
 * 3 for a later page and 10 for a network error. The adapter holds the same listItems2 reference,
 * so appended rows appear once it is notified or rebuilt.
 */
package com.example.tjgym;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场馆预约
 */
public class VenueBooking extends Activity implements XListView.IXListViewListener, View.OnClickListener{

	//返回
	private ImageButton go_back;
	//主页按钮
	private LinearLayout showmain;
	//课程
	private LinearLayout lesson;
	//活动
	private LinearLayout activi;
	//发布
	private ImageView fabu;
	//ListView控件
	private XListView myXlist;
	//预约按钮
	private ImageView btn_bespeak_p;
	private TextView btn_bespeak_w;
	
	/**
	 * Shown in place of the list when the first page comes back empty; tapping it starts another
	 * fetch with the current Type and PageNo.
	 */
	private TextView nodata;
	//title按钮
	//今天
	private FrameLayout btn_nowbook;
	private TextView today;
	private TextView line1;
	//明天
	private FrameLayout btn_twobook;
	private TextView tomorrow;
	private TextView line2;
	//后天
	private FrameLayout btn_threebook;
	private TextView after_tomorrow;
	private TextView line3;
	//查找
	private ImageView venuesearch;
	//数据源
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
		//用户ID
		private String UserID;
		//地址
		private String UserUrl;
		//用户
		private String Username;
		//类型
		private String Type;
		//页码
		private int PageNo;
		private String str;
		//当前经度，纬度,改为string
		private String self_jindu;
		/**
		 * Both coordinates stay null when no location is found, and string concatenation then puts
		 * the text null into the request URL.
		 */
		private String self_weidu;
	/**
	 * Reassigned to a new map for each parsed row, and each of those maps is appended to
	 * listItems2, so the field only points at the latest row.
	 */
	private Map<String, Object> list;
	private RequestQueue mRequestQueue;
	private ProgressDialog dialog = null;
	private LocationManager locationm;
	/**
	 * Adapter over listItems2. It is replaced on each day tab and on code 1, and stays null until
	 * the first response or tab click.
	 */
	private BookingAdapter nowbook;
	/**
	 * Turns result codes from the Volley callbacks into list updates on the main thread.
	 */
	private Handler hand;
	/**
	 * Used only to delay refresh and load-more work by two seconds.
	 */
	private Handler mHandler;
	
	private DisplayImageOptions options;
	//地球半径（米）
	private final double EARTH_RADIUS = 6378137;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_booking);
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		//透明导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// The user record is looked up with the single argument "1". A null UserID later makes the
		// publish button offer a login dialog instead.
		UserService service1 = new UserDao(this);
		String[] selectionArgs = { "1" };
		UserID = (String) service1.vewUser(selectionArgs).get("UserID");
		
		
		//使用DisplayImageOptions.Builder()创建DisplayImagerOptions
		options=new DisplayImageOptions.Builder()
			//设置图片下载期间显示的图片
			.showStubImage(R.drawable.u88)
			//设置图片Uri为空或是错误的时候显示的图片
			.showImageForEmptyUri(R.drawable.u88)
			//设置图片加载或解码过程中发生错误显示的图片         
			.showImageOnFail(R.drawable.u88)
			//设置下载的图片是否缓存在内存中
			.cacheInMemory(true)
			//设置下载的图片是否缓存在SD卡中
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)//设置图片以如何的编码方式显示
			.build();//创建配置过得DisplayImagerOption对象
		
		initView();
	}
	private void initView() {
		dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("正在加载,请稍后...");
        // The dialog is closed by hand on any result message, so it stays up until the first
        // response or error arrives.
        dialog.show();
        //获取经纬度
        getlocation();
		// The queue must exist before the fetch thread below runs, because MyThreadGetData adds
		// its request to this queue.
		mRequestQueue = Volley.newRequestQueue(this);
		//预约按钮
		btn_bespeak_p = (ImageView) findViewById(R.id.btn_bespeak_p);
		btn_bespeak_p.setImageResource(R.drawable.bespeak2);
		btn_bespeak_w = (TextView) findViewById(R.id.btn_bespeak_w);
		btn_bespeak_w.setTextColor(Color.parseColor("#008293"));
		//跳转
		showmain = (LinearLayout) findViewById(R.id.showmain);
		showmain.setOnClickListener(this);
		//发布
		fabu = (ImageView) findViewById(R.id.fabu);
		fabu.setOnClickListener(this);
		//课程
		lesson = (LinearLayout) findViewById(R.id.lesson);
		lesson.setOnClickListener(this);
		//活动
		activi = (LinearLayout) findViewById(R.id.activi);
		activi.setOnClickListener(this);
		//无数据提示
		nodata = (TextView)findViewById(R.id.nodata);
		//返回界面
		go_back = (ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(this);
		//类型
		Type = "0";
		//页码
		PageNo = 1;
		str = "one";
		//title按钮
		//今天
		btn_nowbook = (FrameLayout) findViewById(R.id.btn_nowbook);
		btn_nowbook.setOnClickListener(this);
		today = (TextView) findViewById(R.id.today);
		//明天
		btn_twobook = (FrameLayout) findViewById(R.id.btn_twobook);
		btn_twobook.setOnClickListener(this);
		tomorrow = (TextView) findViewById(R.id.tomorrow);
		//后天
		btn_threebook = (FrameLayout) findViewById(R.id.btn_threebook);
		btn_threebook.setOnClickListener(this);
		after_tomorrow = (TextView) findViewById(R.id.after_tomorrow);
		//获取当前后两天的时间
		SetDateData();
		//查找
		venuesearch = (ImageView) findViewById(R.id.venuesearch);
		venuesearch.setOnClickListener(this);
		//上拉刷新
		mHandler = new Handler();
		myXlist = (XListView) findViewById(R.id.list);
        myXlist.setPullLoadEnable(true);
        myXlist.setXListViewListener(this);
        line1 = (TextView) findViewById(R.id.line1);
        line2 = (TextView) findViewById(R.id.line2);
        line3 = (TextView) findViewById(R.id.line3);
        // The thread only builds and queues a request. Volley delivers callbacks on the main
        // thread, which is busy until initView returns, so hand is assigned before any callback
        // reaches it.
        new Thread(new MyThreadGetData()).start();
        hand = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every code, including the error code 10, closes the progress dialog first.
				dialog.dismiss();
				switch (msg.what) {
				case 1:
					nodata.setVisibility(View.GONE);
					myXlist.setVisibility(View.VISIBLE);
					// Code 1 arrives only for page 1 with at least one row; a fresh adapter over
					// the same listItems2 is attached.
					nowbook = new BookingAdapter(VenueBooking.this, listItems2);
					myXlist.setAdapter(nowbook);
					break;
				case 2:
					nodata.setVisibility(View.VISIBLE);
					// The retry tap reuses whatever Type and PageNo are current at the moment of
					// the tap.
					nodata.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							 new Thread(new MyThreadGetData()).start();
						}
					});
					myXlist.setVisibility(View.GONE);
					break;
				case 3:
					// nowbook is set in case 1, by a tab click, or here when no adapter exists yet.
					if (nowbook == null) {
						nowbook = new BookingAdapter(VenueBooking.this, listItems2);
						myXlist.setAdapter(nowbook);
					}
					nowbook.notifyDataSetChanged();
					break;
				case 10:
					// Code 10 comes only from the Volley error listener.
					Toast.makeText(VenueBooking.this, "网络异常", 2).show();
					break;
				default:
					break;
				}
			}
        };
	}
	 /**
     * 获取当前日期的后两天日期
     */
	private void SetDateData() {
		//当前时间
		long currentTime = System.currentTimeMillis();
		Date da = new Date(currentTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
		String today_time = dateFormat.format(da);
		today.setText(today_time);
		//第二天
		long tom = currentTime + 24 * 60 * 60 * 1000;
		Date da2 = new Date(tom);
		String tomorrow_time = dateFormat.format(da2);
		tomorrow.setText(tomorrow_time);
		//第三天
		long after_tom = currentTime + 24 * 60 * 60 * 1000 * 2;
		Date da3 = new Date(after_tom);
		String after_tomorrow_time = dateFormat.format(da3);
		after_tomorrow.setText(after_tomorrow_time);
	}
	 /**
     * 获取定位信息
     */
	private void getlocation() {
		//获取GPS信息
        locationm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  
        Criteria criteria = new Criteria();  
          
        //设置定位精确度  
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);  
           
        //设置是否要求海拔  
        criteria.setAltitudeRequired(false);  
           
        //设置是否要求方位  
        criteria.setBearingRequired(false);  
          
        //设置是否允许产生费用  
        criteria.setCostAllowed(true);  
           
        //设置对电源的需求  
        criteria.setPowerRequirement(Criteria.POWER_LOW);  
        // With enabledOnly set to true, getBestProvider returns null when no enabled provider is
        // available, and the next line maps that to a null location.
        String provider = locationm.getBestProvider(criteria, true);  
        //没有可用的定位服务时按无定位处理
        Location location = provider != null ? locationm.getLastKnownLocation(provider) : null;  
        gps_loc(location);
	}
	 /**
     * 获取定位信息
     */
	private void gps_loc(Location location) {
		 // Coordinates are kept as decimal strings because they are only concatenated into the
		 // request URL.
		 if (location != null) {  
             //获取纬度  
             self_weidu = String.valueOf(location.getLatitude()).trim();
             //获取经度  
             self_jindu = String.valueOf(location.getLongitude()).trim();
          } else {  
        	  Toast.makeText(this, "请检查网络或定位服务是否开启", Toast.LENGTH_SHORT).show();  
          }  
	}
	/**
     * 停止
     */
	private void onLoad() {
		// onLoad runs right after a fetch thread starts, so the refresh header and load-more
		// footer stop before the data arrives.
		myXlist.stopRefresh();
        myXlist.stopLoadMore();
		myXlist.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// Refresh starts over at page 1, so the response takes code 1 or 2 and builds a
            	// new adapter. Clearing the list and notifying the current adapter first makes the
            	// old rows disappear at once.
            	PageNo = 1;
            	Log.i("1111", "刷新最新111");
            	listItems2.clear();
            	if (nowbook != null) {
            		nowbook.notifyDataSetChanged();
            	}
            	new Thread(new MyThreadGetData()).start();
                onLoad();
            }
        }, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // PageNo is raised before the request, so the response sees PageNo > 1 and appends
                // through what 3. A failed load steps PageNo back, so the next load-more retries
                // that page.
                PageNo += 1;
                new Thread(new MyThreadGetData()).start();
                onLoad();
            }
        }, 2000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.lesson:
			//跳转课程
			Intent lesson = new Intent(this,LessonCenter.class);
			startActivity(lesson);
			break;
		case R.id.venuesearch:
			Intent intent = new Intent(VenueBooking.this, VenueSearch.class);
			startActivity(intent);
			break;
		case R.id.btn_nowbook:
			// Each day tab follows the same steps: set Type and PageNo 1, clear the rows, fetch,
			// and attach an empty adapter that shows nothing until the response fills listItems2.
			dialog.show();
			Type = "0";
			PageNo = 1;
			str = "one";
			// A response still in flight for the previous tab is dropped by the reqType check in
			// MyThreadGetData, so its rows do not mix into this tab.
			listItems2.clear();
			new Thread(new MyThreadGetData()).start();
			nowbook = new BookingAdapter(VenueBooking.this, listItems2);
			myXlist.setAdapter(nowbook);
			// The selected tab's underline turns white and the other two take #00BCD4.
			line1.setBackgroundColor(Color.parseColor("#FFFFFF"));
			line2.setBackgroundColor(Color.parseColor("#00BCD4"));
			line3.setBackgroundColor(Color.parseColor("#00BCD4"));
			break;
		case R.id.btn_twobook:
			dialog.show();
			Type = "1";
			PageNo = 1;
			str = "two";
			listItems2.clear();
			new Thread(new MyThreadGetData()).start();
			nowbook = new BookingAdapter(this, listItems2);
			myXlist.setAdapter(nowbook);
			line2.setBackgroundColor(Color.parseColor("#FFFFFF"));
			line1.setBackgroundColor(Color.parseColor("#00BCD4"));
			line3.setBackgroundColor(Color.parseColor("#00BCD4"));
			break;
		case R.id.btn_threebook:
			dialog.show();
			Type = "2";
			PageNo = 1;
			str = "three";
			listItems2.clear();
			new Thread(new MyThreadGetData()).start();
			nowbook = new BookingAdapter(this, listItems2);
			myXlist.setAdapter(nowbook);
			line3.setBackgroundColor(Color.parseColor("#FFFFFF"));
			line1.setBackgroundColor(Color.parseColor("#00BCD4"));
			line2.setBackgroundColor(Color.parseColor("#00BCD4"));
			break;
		case R.id.showmain:
			Intent intentVenueBook = new Intent(VenueBooking.this, ShowMain.class);
			intentVenueBook.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentVenueBook.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentVenueBook);
			finish();
			break;
			
			//活动
			case R.id.activi:
				Intent activi = new Intent(this,ActivityCenter.class);
				startActivity(activi);
				break;
	
			case R.id.fabu:
				// Publishing needs a user ID from the local record; without one the user is asked
				// to log in.
				if (UserID!= null) {// 验证是否登录
					Intent intent_publish_dynamic = new Intent(this, publish_dynamic.class);
					startActivity(intent_publish_dynamic);
				} else {
					go_login();
				}
				break;
		default:
			break;
		}
	}
	/**
	 * 是否跳转到登录界面
	 */
	public void go_login() {
		AlertDialog.Builder builder = new AlertDialog.Builder(VenueBooking.this);
		builder.setMessage("是否登录");
		// Only the positive button opens the login screen; the negative button adds nothing beyond
		// the dialog's own dismissal.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent_login = new Intent(VenueBooking.this, MainActivity.class);
				startActivity(intent_login);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		AlertDialog Captchabuilder = builder.create();
		Captchabuilder.show();
	}
	// 场馆列表适配器
	public class BookingAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private List<Map<String, Object>> listItems;
		private Context mContext;
 
		/**
		 * Keeps the caller's list reference rather than copying it, so rows appended to listItems2
		 * appear after notifyDataSetChanged.
		 */
		public BookingAdapter(Context context, List<Map<String, Object>> data) {
			mContext = context;
			listItems = data;
			listContainer = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0 for every position; getView reads each
			// row straight from listItems by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_booking, null);
				holder.book_state = (TextView) convertView
						.findViewById(R.id.book_state);
				holder.venue_name = (TextView) convertView
						.findViewById(R.id.venue_name);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holder.btn_book = (Button) convertView
						.findViewById(R.id.btn_book);
				holder.facility_Img = (ImageView) convertView
						.findViewById(R.id.facility_Img);
				holder.fbooking = (FrameLayout) convertView.findViewById(R.id.fbooking);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			System.out.println(listItems.get(position).get(
					"Facility_Name"));
			holder.venue_name.setText((String) listItems.get(position).get(
					"Facility_Name"));
			// The parser stored Facility_Type through getInt. A value of 0 shows 优选, 1 shows 精选,
			// and any other value, such as 2 or -1, shows VIP.
			int Facility_Type = (Integer) listItems.get(position).get(
					"Facility_Type");
			String Facility_Type_str;
			if (Facility_Type == 0) {
				Facility_Type_str = "优选";
			} else if (Facility_Type == 1) {
				Facility_Type_str = "精选";
			} else {
				Facility_Type_str = "VIP";
			}
			holder.book_state.setText(Facility_Type_str);
			// Facility_distant is the server's double shown as it comes; for example 1.5 becomes
			// 1.5Km.
			holder.distance.setText(String.valueOf(listItems.get(position).get("Facility_distant"))+"Km");
			ImageLoader.getInstance().displayImage((String)listItems.get(position).get("Facility_Img"), holder.facility_Img, options);
			// The listener is set again on every bind because recycled views would otherwise keep
			// the listener of the row they showed before.
			holder.fbooking.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(VenueBooking.this, VenueInformation.class);
						intent.putExtra("RegId", (String) listItems.get(position).get(
								"Id"));
						intent.putExtra("Facility_Id", (String) listItems.get(position).get(
								"Facility_Id"));
						// Type is read when the row is clicked, not when it was bound, so the
						// extra always carries the currently selected day tab.
						intent.putExtra("Id", Type);
						startActivity(intent);
					}
			});
		
			return convertView;
		}

		public final class ViewHolder {
			private TextView book_state;
			private TextView venue_name;
			private TextView distance;
			private Button btn_book;
			private ImageView facility_Img;
			private FrameLayout fbooking;
		}
	}
	/**
     * 获取场馆列表信息
     */
	public class MyThreadGetData implements Runnable {
		@Override
		public void run() {
			// 获取json数据
			final String reqType = Type;
			// Type and PageNo are read when run starts. For example, tomorrow's second page sends
			// Type=1&PageNo=2, followed by the longitude and latitude strings.
			final String strUrl = "http://gym-api.example/index.php?g=home&m=reservation&a=reg_list&Type="
					+ Type
					+ "&PageNo="
					+ PageNo
					+ "&User_long="
					+ self_jindu
					+ "&User_lat="
					+ self_weidu;
			System.out.println(strUrl);
			// One Message is shared by the success and error paths and is sent at most once. A
			// JSONException sends nothing, which leaves the progress dialog open. A response for a
			// day tab that is no longer selected is dropped.
			final Message msg = Message.obtain();
			StringRequest stringRequest = new StringRequest(strUrl,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								if (!reqType.equals(Type)) {
									return;
								}
								JSONArray arr = new JSONArray(response);
								if (arr.length() > 0) {
									// Rows are appended to listItems2, never replacing it, because
									// load-more pages build on earlier ones.
									for (int i = 0; i < arr.length(); i++) {
										JSONObject jsonObject = (JSONObject) arr
												.get(i);
										list = new HashMap<String, Object>();
										list.put("Id",jsonObject.getString("Id"));
										list.put("Facility_Id",jsonObject.getString("Facility_Id"));
										// getInt and getDouble throw JSONException on a missing or
										// non-numeric field. Rows parsed before the bad one stay
										// in listItems2.
										list.put("Facility_Type",jsonObject.getInt("Facility_Type"));
										list.put("Facility_Name",jsonObject.getString("Facility_Name"));
										list.put("Facility_Longitude",jsonObject.getDouble("Facility_Longitude"));
										list.put("Facility_Latitude",jsonObject.getDouble("Facility_Latitude"));
										list.put("Facility_Img",jsonObject.getString("Facility_Img"));
										list.put("Facility_distant",jsonObject.getDouble("Facility_distant"));
										listItems2.add(list);
										// Code 1 is set again for each row, so one row is enough
										// to choose it over the empty case.
										msg.what = 1;
									}
								} else {
									msg.what = 2;// 什么数据也没有
								}
									// Any page past the first overrides the code with 3. For
									// example, an empty page 2 first gets 2 and then 3, so nodata
									// stays hidden and the current adapter is just notified.
									if (PageNo > 1) {
										msg.what = 3;
									}
								msg.obj = listItems2;
								hand.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", "失败StringRequest");
							// PageNo is stepped back only while the same tab is selected and only
							// above 1, so it never drops below 1 and never undoes a tab switch's
							// reset.
							if (reqType.equals(Type) && PageNo > 1) {
								PageNo--;
							}
							// 网络异常，请检测网络
							msg.what = 10;
							hand.sendMessage(msg);

						}
					});
			mRequestQueue.add(stringRequest);
		}

	}
}
