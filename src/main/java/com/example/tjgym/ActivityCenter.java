/*
 * Shows a paged list of activities fetched as JSON from a web endpoint, plus bottom tabs that open
 * other screens. onCreate sets up the translucent bars and the Volley queue, then initView reads
 * the user ID from the local database, shows a blocking progress dialog and starts a thread that
 * queues page 1 and, three seconds later, posts message 1 so the handler attaches ActivityAdapter.
 * Pull-to-refresh and load-more reuse initData with PageNo reset or incremented. listitem is
 * shared by the response callback, which appends rows, and the adapter, which reads them.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动中心
 * 
 * */
public class ActivityCenter extends Activity implements XListView.IXListViewListener,
		View.OnClickListener {
	private static int refreshCnt = 0;
	private XListView mXlist;
	private Handler mHandler;
	private LinearLayout lesson, showmain, venuebook;
	private ImageView btn_ac_p, go_back,fabu;
	private TextView btn_ac_w;
	private int start = 0;
	/**
	 * Each map is one activity row; the adapter is built over this same list, so rows appended
	 * here show up after notifyDataSetChanged without rebuilding it.
	 */
	private List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	private ActivityAdapter aAdapter;
	private Handler handler;
	/**
	 * One-based page sent as PageNo in the request; onRefresh sets it back to 1 and onLoadMore
	 * adds 1 before fetching.
	 */
	private int PageNo=1;
	private Map<String, Object> list;
	private Handler handlist=null;
	private ProgressDialog dialog;
	/**
	 * Read from the local user record in initView; null makes the publish button ask for login
	 * instead.
	 */
	private String UserID;
	private RequestQueue mRequestQueue;
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_center);
		TextView topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(R.string.title_myActivityCenter);
		// 透明状态栏
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 透明导航栏
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// Must exist before initView, whose startup thread calls initData and adds the first
		// request to it.
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
	}

	private void initView() {

		// The user cannot dismiss this dialog; only message 1 in the handler closes it.
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("正在加载,请稍后...");
		dialog.setCancelable(false);// 不能取消
		dialog.show();
		// 设置点击
		btn_ac_p = (ImageView)findViewById(R.id.btn_ac_p);
		btn_ac_p.setImageResource(R.drawable.activity2);
		btn_ac_w=(TextView) findViewById(R.id.btn_ac_w);
		btn_ac_w.setTextColor(Color.parseColor("#008293"));
		venuebook = (LinearLayout) findViewById(R.id.venuebook);
		venuebook.setOnClickListener(this);
		fabu=(ImageView) findViewById(R.id.fabu);
		fabu.setOnClickListener(this);
		lesson = (LinearLayout) findViewById(R.id.lesson);
		lesson.setOnClickListener(this);
		showmain = (LinearLayout) findViewById(R.id.showmain);
		showmain.setOnClickListener(this);
		// 初始化listview
		mXlist = (XListView) findViewById(R.id.list);

		
		// 获取用户ID
		UserService us = new UserDao(this);
		// vewUser is queried with the argument "1", and the UserID entry of the returned map is
		// kept for requests and the login check.
		String[] args = { "1" };
		Map<String, String> usermap = us.vewUser(args);
		UserID = usermap.get("UserID");
		// initData only queues the request and returns, so the three-second sleep is what gives
		// the response time to fill listitem before message 1 builds the adapter.
		new Thread(){
			public void run() {
				initData();				
				Message msg=new Message();
				msg.what=1;
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();

		// 处理子线程延迟
		handler = new Handler() {
			// Message 1 comes from the startup thread and message 2 from onLoadMore; both are
			// handled here on the main thread, where the views may be touched.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				case 1:
					System.out.println(listitem.size());
					dialog.dismiss();
					 aAdapter = new ActivityAdapter(ActivityCenter.this, listitem);
					mXlist.setAdapter(aAdapter);
					aAdapter.notifyDataSetChanged();
					break;
				case 2:
					
					// Case 2 only refreshes the existing adapter and stops the footer, then falls
					// through to default, which just breaks.
					aAdapter.notifyDataSetChanged();
					onLoad();
				default:
					break;
				}
			}
		};
		mXlist.setPullLoadEnable(true);
		mXlist.setXListViewListener(this);
		
		go_back = (ImageView) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mXlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ActivityCenter.this,
						ActivityWebview.class);
				// The click position is shifted by one before indexing listitem, e.g. position 3
				// opens the activity stored at index 2.
				int post = position - 1;
				String Act_Id= (String) listitem.get(post).get("Activity_Id");
				System.out.println("---Activity_Id="+Act_Id+"---position="+position);
				intent.putExtra("Activity_Id", Act_Id);
				startActivity(intent);
			}
		});
	}

	// 准备分页加载数据
	private void initData() {
		// UserID and PageNo are concatenated in as they are, so a null UserID is sent as the text
		// null.
		String strUrl = " http://gym.example/index.php?g=home&m=activity&a=activity&UserId="+UserID+"&PageNo="+PageNo+"&Type=0";

		StringRequest stringRequest = new StringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", "1111成功StringRequest");
						JSONArray arr=null;
						JSONObject jsonObject;
						try {
							
							// The body must be a JSON array of objects each holding all nine keys;
							// a missing key throws JSONException, caught below, after the rows
							// before it were already appended.
							arr=new JSONArray(response);
							if (arr.length() > 0) {
								list=new HashMap<String, Object>();
								for (int i = 0; i < arr.length(); i++) {
									jsonObject=(JSONObject) arr.get(i);
									// A new map per row is needed because listitem stores
									// references; reusing one map would make every row show the
									// last activity.
									list=new HashMap<String, Object>();
									list.put("Activity_Id", jsonObject.getString("Activity_Id"));
									list.put("Activity_Name", jsonObject.getString("Activity_Name"));
									list.put("Activity_Img", jsonObject.getString("Activity_Img"));
									list.put("Activity_PNum", jsonObject.getString("Activity_PNum"));
									list.put("Activity_RegStartTime", jsonObject.getString("Activity_RegStartTime"));
									list.put("Activity_RegEndTime", jsonObject.getString("Activity_RegEndTime"));
									list.put("Activity_Money", jsonObject.getString("Activity_Money"));
									list.put("Activity_State", jsonObject.getString("Activity_State"));
									list.put("IS_Join", jsonObject.getString("IS_Join"));
									listitem.add(list);
								}
								// On the first page aAdapter is still null because message 1
								// creates it later; afterwards this updates the list as soon as
								// data arrives.
								if (aAdapter != null) {
									aAdapter.notifyDataSetChanged();
								}
							}else {
								 // 没有更多数据时保留已加载的列表
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", "失败StringRequest");
						Toast.makeText(ActivityCenter.this, "网络异常", 2).show();
					}
				});

		mRequestQueue.add(stringRequest);
	}

	@Override
	public void onRefresh() {
		// After a two-second delay the list is emptied, page 1 is queued and a fresh adapter is
		// attached over the now-empty list; its rows appear when the response calls
		// notifyDataSetChanged.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listitem!=null) {
					listitem.clear();
					PageNo = 1;
					initData();
					aAdapter = new ActivityAdapter(ActivityCenter.this, listitem);
					mXlist.setAdapter(aAdapter);
					aAdapter.notifyDataSetChanged();
				}

				// Runs right after queuing, so the refresh header closes before page 1 has
				// necessarily arrived.
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Closes both the pull-down header and the load-more footer and labels the last refresh time.
	 */
	private void onLoad() {
		mXlist.stopRefresh();
		mXlist.stopLoadMore();
		mXlist.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		new Thread() {
			@Override
			public void run() {
				// PageNo is raised before the request is built, e.g. after the first page this
				// asks for page 2; message 2 follows two seconds later.
				PageNo++;
				initData();
				Message msg=new Message();
				msg.what=2;				
				try {
					Thread.sleep(2000);
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			};
		}.start();
	}

	/**
	 * getItem and getItemId return fixed placeholders, so the item click handler reads listitem
	 * directly rather than going through the adapter.
	 */
	private class ActivityAdapter extends BaseAdapter {
		private String Act_Id;
		private List<Map<String, Object>> data;
		private Context mContext;
		public ActivityAdapter(Context context, List<Map<String, Object>> data) {
			this.mContext = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		private String state_text,goldnum;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_activity, null);
				holder.venue_name = (TextView) convertView
						.findViewById(R.id.venue_name);
				holder.num=(TextView) convertView.findViewById(R.id.num);
				holder.venuephoto = (ImageView) convertView
						.findViewById(R.id.venuephoto);
				holder.stime = (TextView) convertView
						.findViewById(R.id.stime);
				holder.etime = (TextView) convertView
						.findViewById(R.id.etime);
				holder.goldnum = (TextView) convertView
						.findViewById(R.id.goldnum);
				holder.state = (TextView) convertView
						.findViewById(R.id.state);
				holder.actityid=(LinearLayout) convertView.findViewById(R.id.actityid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String Url = (String)data.get(position).get("Activity_Img");
			ImageLoader.getInstance().displayImage(Url, holder.venuephoto); 
			holder.stime.setText((String)data.get(position).get("Activity_RegStartTime"));
			holder.venue_name.setText((String)data.get(position).get("Activity_Name"));
			holder.num.setText((String)data.get(position).get("Activity_PNum"));
			holder.etime.setText((String)data.get(position).get("Activity_RegEndTime"));
			// The coin amount gets a suffix, e.g. "20" shows as "20金币".
			goldnum = (String)data.get(position).get("Activity_Money")+"金币";
			holder.goldnum.setText(goldnum);
			state_text=(String)data.get(position).get("Activity_State");
			// Codes 0 to 4 map to status labels; any other value sets no text, so a recycled row
			// keeps the label from its previous item.
			if(state_text.equals("0")){
				holder.state.setText("即将开始");
			}else if(state_text.equals("2")){
				holder.state.setText("报名已结束");
			}else if (state_text.equals("1")) {
				holder.state.setText("报名中");
			}else if (state_text.equals("3")) {
				holder.state.setText("活动进行中");
			}else if (state_text.equals("4")) {
				holder.state.setText("活动结束");	
			}
			Act_Id = (String)data.get(position).get("Activity_Id");
			System.out.println("---Activity_Id="+Act_Id);
				return convertView;
		}

	}

	private class ViewHolder {
		private LinearLayout actityid;// 活动ID
		private ImageView venuephoto;// 活动宣传图
		private TextView state, venue_name, stime, etime, goldnum,num;// 活动状态、活动名称、活动进行开始时间、活动进行结束时间、金币、活动人数
	}
	@Override
	public void onClick(View v) {
		// The lesson, show and venue booking tabs open their screens without a login check; only
		// the publish button depends on UserID.
		switch (v.getId()) {
		case R.id.lesson:
			// 切换界面到课程
			Intent intent_test = new Intent(this, LessonCenter.class);
			startActivity(intent_test);

			break;
		case R.id.showmain:
			// 秀场
			Intent activitycenter = new Intent(this, ShowMain.class);
			startActivity(activitycenter);
			
			break;
		case R.id.venuebook:
			Intent intentVenueBook = new Intent(this, VenueBooking.class);
			startActivity(intentVenueBook);
			
			break;
		case R.id.fabu:
			// 发布动态，未登录时先提示登录
			if (UserID == null) {
				go_login();
			} else {
				// 动态
				Intent intent_publish_dynamic = new Intent(this, publish_dynamic.class);
				startActivity(intent_publish_dynamic);
			}
			
			break;
		}

	}
public void go_login() {
		
		// The confirm button opens MainActivity for login; cancel does nothing beyond closing the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否登录");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent_login = new Intent(ActivityCenter.this, MainActivity.class);		
				startActivity(intent_login);
			}
		});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog Captchabuilder = builder.create();
		Captchabuilder.show();

	}
}
