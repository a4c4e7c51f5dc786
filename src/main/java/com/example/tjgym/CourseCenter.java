/*
 * Shows one course's detail screen. The header fields come from the map passed in the "show"
 * extra, and three tabs (details, related courses, comments) share one XListView whose adapter
 * onClick swaps. Three Runnables each enqueue a Volley GET, parse its JSON array into maps and
 * post them to the main-thread handler as message 1, 2 or 3. Message 1 fills the details header;
 * messages 2 and 3 only refresh the adapter, because the related and comment lists grow in place
 * in the fields the adapter holds. Click_what picks the tab for getView and onLoadMore, and
 * scrolling fades in the title bar's background.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.adapter.TAdapter;
import com.example.tjgym.adapter.XAdapter;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.widget.CircularImage;
import com.example.tjgym.widget.MyGridView;
import com.example.tjgym.widget.MyListView;
import com.example.tjgym.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程中心
 */
public class CourseCenter extends Activity implements XListView.IXListViewListener,
		View.OnClickListener, AbsListView.OnScrollListener {
	private String SubjectId;
	private String ClassId;
	private RequestQueue mRequestQueue;// 请求队列
	/**
	 * Map from the "show" extra; its keys (Subject_Id, Subject_Cate, Subject_Money, IsBuy and
	 * others) feed the header and the play check, and the whole map is forwarded to the buy
	 * screen.
	 */
	private Map<String, String> mylist;
	private String UserUrl;
	private XListView list;
	private View top1;
	private View top2;
	private LDetailsAdapter ldAdapter;
	/**
	 * Rows for the details tab; initView sets it to null and nothing refills it, so that tab shows
	 * only its two headers.
	 */
	private List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	private Map<String, Object> topitem;
	/**
	 * Each list is appended to by its response callback and is never cleared, so later pages add
	 * after earlier ones; an empty response replaces the field with null.
	 */
	private List<Map<String, Object>> listtop = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listimage = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listpj = new ArrayList<Map<String, Object>>();
	private Map<String, Object> itemimage;
	private Map<String, Object> itempj;
	private Handler handler;
	private Handler mHandler;
	// 默认点的课程详情
	private int Click_what = 1;
	private TextView kcxq;
	private TextView xgkc;
	private TextView kcpj;
	private TextView btn_kcxq;
	private TextView btn_xgkc;
	private TextView btn_kcpj;
	/**
	 * Height of the first scrolled header, measured in onScroll and used as the fade distance.
	 */
	private int headerHeight;
	// 控制课程详情是否显示
	private int Is_tpo2;
	// 课程详情页面的控件
	private TextView kc_details;
	private MyListView xlist;
	private MyGridView t_mygrid;
	private TextView subject_state;
	// 控制分页获取数据
	private int PageNo_kcxg = 1;
	private int PageNo_ckpj = 1;
	private ImageView go_back;
	private ImageView feixiang;
	private TextView subject_name;
	private TextView subject_money;
	private TextView subject_content;
	private TextView subject_cycle;
	private ImageView subject_Img;
	// 播放
	private ImageView play;
	private String UserID;
	private FrameLayout title;
	// 立即购买
	private TextView btn_buy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_center);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// One queue serves every request of this screen; Volley delivers responses on the main
		// thread, so the callbacks may post to handler and feed views.
		mRequestQueue = Volley.newRequestQueue(this);
		UserService service = new UserDao(this);
		String[] args = { "1" };
		// Reads the stored user through the local DAO with the argument "1" and keeps its UserID
		// for the related-course request.
		UserID = (String) service.vewUser(args).get("UserID");
		initView();
	}

	private void initView() {
		mHandler = new Handler();
		// The "show" extra must be present: mylist is dereferenced right after, and inithead reads
		// it too.
		mylist = (Map<String, String>) getIntent().getSerializableExtra("show");
		System.out.println("----"+mylist.toString());
		SubjectId = mylist.get("Subject_Id");
		ClassId = mylist.get("Subject_Cate");
		System.out.println("--"+mylist.toString());
		title = (FrameLayout) this.findViewById(R.id.title);
		list = (XListView) this.findViewById(R.id.list);
		// Both pull gestures are off; this activity listens to scrolling only for the title fade.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		list.setOnScrollListener(this);
		// 添加头部
		top1 = LayoutInflater.from(this).inflate(R.layout.course_center_header,
				null);
		// Runs before the tab buttons are looked up and fills top1's course fields from mylist.
		inithead();
		// 底部按钮
		btn_kcxq = (TextView) top1.findViewById(R.id.btn_kcxq);
		kcxq = (TextView) top1.findViewById(R.id.kcxq);
		btn_kcxq.setOnClickListener(this);
		btn_xgkc = (TextView) top1.findViewById(R.id.btn_xgkc);
		xgkc = (TextView) top1.findViewById(R.id.xgkc);
		btn_xgkc.setOnClickListener(this);
		btn_kcpj = (TextView) top1.findViewById(R.id.btn_kcpj);
		kcpj = (TextView) top1.findViewById(R.id.kcpj);
		btn_kcpj.setOnClickListener(this);
		// 添加课程详情
		top2 = LayoutInflater.from(this).inflate(R.layout.course_center_kcxq,
				null);
		kc_details = (TextView) top2.findViewById(R.id.kc_details);
		xlist = (MyListView) top2.findViewById(R.id.xlist);
		t_mygrid = (MyGridView) top2.findViewById(R.id.t_mygrid);
		subject_state = (TextView) top2.findViewById(R.id.subject_state);

		// 相关课程线程
		new Thread(new Mykcxg()).start();
		// 课程评论线程
		new Thread(new Mykcpj()).start();
		// Click_what starts at 1, so the screen opens on details: both headers are added, the
		// details marker is highlighted and the adapter starts empty because listitem is null.
		if (Click_what == 1) {
			System.out.println("--qqqqqqqqq");
			list.addHeaderView(top1, null, false);
			list.addHeaderView(top2, null, false);
			kcxq.setBackgroundColor(Color.parseColor("#00bcd5"));
			listitem = null;
			Is_tpo2 = 1;
			new Thread(new MyTopTdata()).start();
			ldAdapter = new LDetailsAdapter(this, listitem);
			list.setAdapter(ldAdapter);
		} else if (Click_what == 2) {
			list.removeHeaderView(top2);
		} else if (Click_what == 3) {
			list.removeHeaderView(top2);
		}
		handler = new Handler() {

			@SuppressWarnings("unchecked")
			@SuppressLint("HandlerLeak") public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					List<Map<String, Object>> topdata = (List<Map<String, Object>>) msg.obj;
					// 无详情数据时不更新
					if (topdata == null || topdata.isEmpty()) {
						break;
					}
					System.out.println("--+++" + topdata.toString());
					// Only the first parsed element is shown, even if the array held several.
					kc_details.setText((String) topdata.get(0).get(
							"Subject_Intro"));

					// The sport list and coach images are raw JSONArrays stored by MyTopTdata and
					// go straight to XAdapter and TAdapter.
					JSONArray arr = (JSONArray) topdata.get(0).get(
							"Subject_Sport");
					XAdapter xAdapter = new XAdapter(CourseCenter.this, arr);
					xlist.setAdapter(xAdapter);
					JSONArray t_image = (JSONArray) topdata.get(0).get(
							"Subject_Coach");
					TAdapter tAdapter = new TAdapter(CourseCenter.this, t_image);
					t_mygrid.setAdapter(tAdapter);
					subject_state.setText(Html.fromHtml((String) topdata.get(0)
							.get("Subject_Coach_State")));
					break;
				case 2:
					// The adapter holds the same list object the callback appended to, so
					// notifying is enough while that tab shows; otherwise the rows appear when the
					// tab is next chosen, since onClick wraps the current field.
					ldAdapter.notifyDataSetChanged();
					break;
				case 3:
					// Falls through to default, which only breaks.
					ldAdapter.notifyDataSetChanged();
				default:
					break;
				}
			}
		};

		go_back = (ImageView) this.findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CourseCenter.this.finish();
			}
		});
		// 发布评论
		feixiang = (ImageView) this.findViewById(R.id.feixiang);
		// Opens the comment-posting screen for this course, passing only its Subject_Id.
		feixiang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_Less_com = new Intent(CourseCenter.this,
						LessonComment.class);
				intent_Less_com.putExtra("Subject_Id", SubjectId);
				CourseCenter.this.startActivity(intent_Less_com);
			}
		});
		// 立即购买
		btn_buy = (TextView) this.findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_buy_less = new Intent(CourseCenter.this,
						buyclass.class);
				intent_buy_less.putExtra("data", (Serializable) mylist);//把MAP集合放到Bundle中
				CourseCenter.this.startActivity(intent_buy_less);
			}
		});
	}

	private void inithead() {
		subject_name = (TextView) top1.findViewById(R.id.subject_name);
		subject_money = (TextView) top1.findViewById(R.id.subject_money);
		subject_content = (TextView) top1.findViewById(R.id.subject_content);
		subject_Img = (ImageView) top1.findViewById(R.id.subject_Img);
		play = (ImageView) top1.findViewById(R.id.play);
		subject_cycle = (TextView) top1.findViewById(R.id.subject_cycle);
		String url = mylist.get("Subject_Img");
		ImageLoader.getInstance().displayImage(url, subject_Img);
		subject_name.setText((String) mylist.get("Subject_Name"));
		// The price gets the coin suffix; "30" becomes "30金币".
		String money = (String) mylist.get("Subject_Money") + "金币";
		subject_money.setText(money);
		subject_content.setText((String) mylist.get("Subject_Content"));
		subject_cycle.setText((String) mylist.get("Subject_Cycle"));

		// 点击播放
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String money = (String) mylist.get("Subject_Money");
				String IsBuy = (String) mylist.get("IsBuy");
				System.out.println("---" + IsBuy);
				// Playback is allowed when the price is exactly "0" or IsBuy is present and not
				// "0". With price "30" and IsBuy "1" the video opens; with IsBuy "0" or missing,
				// only a log line is printed.
				if (money.equals("0") || IsBuy != null && !IsBuy.equals("0")) {
					Intent intent = new Intent(CourseCenter.this,
							LessonVideo.class);
					intent.putExtra("URL",
							(String) mylist.get("Subject_VideoPath"));
					startActivity(intent);
				} else {
					System.out.println("---1111111");
				}

			}
		});
	}

	/**
	 * Fetches course details by SubjectId and posts them to handler as message 1.
	 */
	public class MyTopTdata implements Runnable {

		@Override
		public void run() {
			// 访问课程中心顶部数据
			String strUrl = "http://gym-api.example/index.php?g=home&m=course&a=detail&SubjectId="
					+ SubjectId;
			System.out.println("--" + strUrl);
			StringRequest stringRequest = new StringRequest(strUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								Message msg = Message.obtain();
								JSONArray arr = new JSONArray(response);
								// Each element becomes one map appended to listtop; an empty array
								// sets listtop to null, which the handler treats as no data.
								if (arr.length() > 0) {
									for (int i = 0; i < arr.length(); i++) {
										JSONObject jsonObject = (JSONObject) arr
												.get(i);
										topitem = new HashMap<String, Object>();
										topitem.put("Subject_Intro",
												jsonObject
														.getString("Subject_Intro"));
										topitem.put("Subject_Coach",
												jsonObject
														.getJSONArray("Subject_Coach"));
										topitem.put("Subject_Coach_State",
												jsonObject
														.getString("Subject_Coach_State"));
										topitem.put("Subject_Sport",
												jsonObject
														.getJSONArray("Subject_Sport"));
										listtop.add(topitem);
									}
								} else {
									listtop = null;
								}
								msg.obj = listtop;
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network failures are only logged; nothing is posted.
							Log.e("TAG", "失败StringRequest");
						}
					});
			mRequestQueue.add(stringRequest);
		}
	}

	// 相关课程
	public class Mykcxg implements Runnable {

		@Override
		public void run() {

			// 访问相关课程数据
			String strUrl = "http://gym-api.example/index.php?g=home&m=course&a=course&Type=2&PageNo="
					+ PageNo_kcxg
					+ "&ClassId="
					+ ClassId
					+ "&SubjectId="
					+ SubjectId
					+ "&UserId=" + UserID;
			System.out.println("--" + strUrl);
			// The URL carries the current related-course page, ClassId, SubjectId and UserID. Each
			// parsed map uses the same keys as the "show" extra, so a row can be opened as a new
			// CourseCenter.
			StringRequest stringRequest = new StringRequest(strUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								Message msg = Message.obtain();
								JSONArray arr = new JSONArray(response);
								if (arr.length() > 0) {
									for (int i = 0; i < arr.length(); i++) {
										JSONObject jsonObject = (JSONObject) arr
												.get(i);
										itemimage = new HashMap<String, Object>();
										itemimage.put("Subject_Id",
												jsonObject
														.getString("Subject_Id"));
										itemimage.put("Subject_Cate",
												jsonObject
														.getString("Subject_Cate"));
										itemimage.put("Subject_Name",
												jsonObject
														.getString("Subject_Name"));
										itemimage.put("Subject_Img",
												jsonObject
														.getString("Subject_Img"));
										itemimage.put("Subject_Content",
												jsonObject
														.getString("Subject_Content"));
										itemimage
												.put("Subject_VideoPath",
														jsonObject
																.getString("Subject_VideoPath"));
										itemimage.put("Subject_Money",
												jsonObject
														.getString("Subject_Money"));
										itemimage
												.put("Subject_ComNum",
														jsonObject
																.getString("Subject_ComNum"));
										itemimage
										.put("IsBuy",
												jsonObject
														.getString("IsBuy"));
										// Appending to the shared field lets message 2 refresh the
										// adapter without handing it a new list.
										listimage.add(itemimage);
									}
								} else {
									listimage = null;
								}
								msg.obj = listimage;
								msg.what = 2;
								handler.sendMessage(msg);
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

	// 课程评论
	public class Mykcpj implements Runnable {

		@Override
		public void run() {

			// 访问课程评论数据
			String strUrl = "http://gym-api.example/index.php?g=home&m=course&a=comment&SubjectId="
					+ SubjectId + "&PageNo=" + PageNo_ckpj;
			System.out.println("--" + strUrl);
			// Requests one page of comments for this SubjectId, using PageNo_ckpj.
			StringRequest stringRequest = new StringRequest(strUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								Message msg = Message.obtain();
								JSONArray arr = new JSONArray(response);
								if (arr.length() > 0) {
									for (int i = 0; i < arr.length(); i++) {
										JSONObject jsonObject = (JSONObject) arr
												.get(i);
										itempj = new HashMap<String, Object>();
										itempj.put("Comment_Id",
												jsonObject
														.getString("Comment_Id"));
										itempj.put("Comment_UserName",
												jsonObject
														.getString("Comment_UserName"));
										itempj.put(
												"Comment_Img",
												jsonObject
														.getString("Comment_Img"));
										itempj.put("Comment_SendTime",
												jsonObject
														.getString("Comment_SendTime"));
										itempj.put("Comment_Content",
												jsonObject
														.getString("Comment_Content"));
										// IS_Return is kept as a string. Return_Content enters the
										// map only when it equals "1", and getView reads it under
										// the same test.
										itempj.put("IS_Return", jsonObject.getString("IS_Return"));

										if(jsonObject.getString("IS_Return").equals("1")){
											itempj.put("Return_Content", jsonObject.getJSONObject("Return_Content"));
										}
										listpj.add(itempj);
									}
									Log.e("qq", listpj.toString());
								} else {
									listpj = null;
								}
								msg.obj = listpj;
								msg.what = 3;
								handler.sendMessage(msg);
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

	/**
	 * Serves all three tabs. It keeps the list it was built on, not a copy, and onClick builds a
	 * fresh one on each tab change.
	 */
	public class LDetailsAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> data;

		public LDetailsAdapter(Context context, List<Map<String, Object>> data) {
			mContext = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, which covers listitem on the details tab and any list
			// an empty response nulled.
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The layout follows the outer Click_what at bind time. onClick changes it and then
			// calls setAdapter, which makes the ListView drop its recycled rows, so any
			// convertView comes from the same layout. Click_what 1 needs no branch because the
			// details list never has rows.
			if (Click_what == 2) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_xgkc, null);
					holder.image = (ImageView) convertView
							.findViewById(R.id.image);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				String url = (String) data.get(position).get("Subject_Img");
				ImageLoader.getInstance().displayImage(url, holder.image);
				// A tapped related course opens another CourseCenter, with this row's map as its
				// "show" extra.
				holder.image.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,CourseCenter.class);
						intent.putExtra("show", (Serializable) data.get(position));
						mContext.startActivity(intent);
					}});

			} else if (Click_what == 3) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_kcpj, null);
					holder.pj_photo = (CircularImage) convertView
							.findViewById(R.id.pj_photo);
					holder.pj_name = (TextView) convertView
							.findViewById(R.id.pj_name);
					holder.pj_time = (TextView) convertView
							.findViewById(R.id.pj_time);
					holder.pj_content = (TextView) convertView
							.findViewById(R.id.pj_content);
					holder.pt_photo = (CircularImage) convertView
							.findViewById(R.id.pt_photo);
					holder.pt_name = (TextView) convertView
							.findViewById(R.id.pt_name);
					holder.pt_time = (TextView) convertView
							.findViewById(R.id.pt_time);
					holder.pt_content = (TextView) convertView
							.findViewById(R.id.pt_content);
					holder.pt_huiping = (LinearLayout) convertView
							.findViewById(R.id.pt_huiping);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// 设置内容
				System.out.println("***" + data.size());
				holder.pj_name.setText((String) data.get(position).get(
						"Comment_UserName"));
				String p_image = (String) data.get(position).get("Comment_Img");
				// Appending the current time as a query string makes every bind request a new URL,
				// so the image loader never reuses a cached avatar; "a.jpg" becomes "a.jpg?"
				// followed by the milliseconds.
				String times = "?"+String.valueOf(System.currentTimeMillis());
				ImageLoader.getInstance().displayImage(
						p_image + times, holder.pj_photo);
				holder.pj_time.setText((String) data.get(position).get(
						"Comment_SendTime"));
				holder.pj_content.setText((String) data.get(position).get(
						"Comment_Content"));
				
				// Recycled rows may still show an earlier reply, so the reply block is set to
				// visible or GONE every time.
				if(data.get(position).get("IS_Return").equals("1")){
					holder.pt_huiping.setVisibility(View.VISIBLE);
					JSONObject pt_jb = (JSONObject) data.get(position).get("Return_Content");
					try {
						holder.pt_name.setText(pt_jb.getString("Comment_UserName"));
						holder.pt_time.setText(pt_jb.getString("Comment_SendTime"));
						holder.pt_content.setText(pt_jb.getString("Comment_Content"));
					} catch (JSONException e) {
						e.printStackTrace();
					}		
				}else{
					holder.pt_huiping.setVisibility(View.GONE);
				}
				
			}
			return convertView;
		}

	}

	/**
	 * Shared by both row layouts; a row fills only the fields of its layout, image for related
	 * courses and the rest for comments.
	 */
	public class ViewHolder {
		private ImageView image;
		private CircularImage pj_photo;
		private TextView pj_name;
		private TextView pj_time;
		private TextView pj_content;
		private CircularImage pt_photo;
		private TextView pt_name;
		private TextView pt_time;
		private TextView pt_content;
		private LinearLayout pt_huiping;
	}

	/**
	 * Stops both list indicators and sets the refresh-time text.
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		Log.e("qqqq", "刷新");
	}

	@Override
	public void onLoadMore() {
		Log.e("qqqq", "加载更多");
		// After two seconds, starts a fetch for the current tab at its current page number. onLoad
		// runs right after the thread starts, without waiting for the response.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (Click_what == 2) {
					// 开线程获取相关课程数据
					new Thread(new Mykcxg()).start();
				} else if (Click_what == 3) {
					new Thread(new Mykcpj()).start();
					System.out.println("--111111");
				}
				// 加载完成后，停止刷新控件
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_kcxq:
			kcxq.setBackgroundColor(Color.parseColor("#00bcd5"));
			xgkc.setBackgroundColor(Color.parseColor("#ffffff"));
			kcpj.setBackgroundColor(Color.parseColor("#ffffff"));

			// Re-adds top2 and resets the adapter only after another tab removed it; repeated taps
			// on details just recolor the markers.
			if (Is_tpo2 != 1) {
				Is_tpo2 = 1;
				Click_what = 1;
				list.addHeaderView(top2, null, false);
				ldAdapter = new LDetailsAdapter(this, listitem);
				list.setAdapter(ldAdapter);
			}
			break;
		case R.id.btn_xgkc:
			// Is_tpo2 = 2 below lets a later tap on details add top2 back.
			list.removeHeaderView(top2);
			Is_tpo2 = 2;
			xgkc.setBackgroundColor(Color.parseColor("#00bcd5"));
			kcxq.setBackgroundColor(Color.parseColor("#ffffff"));
			kcpj.setBackgroundColor(Color.parseColor("#ffffff"));
			Click_what = 2;
			// Wraps the live listimage field, so rows already fetched show at once and later ones
			// arrive through message 2.
			ldAdapter = new LDetailsAdapter(this, listimage);
			list.setAdapter(ldAdapter);
			break;
		case R.id.btn_kcpj:
			list.removeHeaderView(top2);
			Is_tpo2 = 2;
			kcpj.setBackgroundColor(Color.parseColor("#00bcd5"));
			xgkc.setBackgroundColor(Color.parseColor("#ffffff"));
			kcxq.setBackgroundColor(Color.parseColor("#ffffff"));
			Click_what = 3;
			ldAdapter = new LDetailsAdapter(this, listpj);
			list.setAdapter(ldAdapter);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// While position 1 is the first visible row, the title's alpha follows how far its top has
		// scrolled above the list: height 400 and top -100 give 100 / 400 = 0.25 and alpha 63.
		// Past that row the bar is fully opaque, and at position 0 fully transparent.
		if (firstVisibleItem == 1) {
			View v = view.getChildAt(0);
			if (v != null) {
				int top = -v.getTop();
				headerHeight = v.getHeight();
				// Keeps percent within 0..1, so the alpha stays within 0..255.
				if (top <= headerHeight && top >= 0) {
					float percent = (float) top / headerHeight;
					title.getBackground().setAlpha((int) (percent * 255));
					title.invalidate();
				}
			}
		} else if (firstVisibleItem > 1) {
			title.getBackground().setAlpha(255);

		} else {
			title.getBackground().setAlpha(0);
		}
	}

}
