/*
 * Shows one venue's detail screen: a photo carousel, the venue's header facts, timetable images,
 * facility icons and a paged comment list, with share, booking, dialing and map actions. initView
 * wires the views and starts a background thread that enqueues two Volley requests: the venue info
 * (getHeader, parsed by seturl_lunbotu) and the first comment page (inData). Their responses fill
 * shared fields on the main thread. The handlist handler then polls with message 1 every 1.5
 * seconds until Facility_lock is set or headerFailed is raised, and only then builds the carousel,
 * the header via SetHeader and the comment adapter. Loading more comments bumps PageNo and
 * refreshes the list through message 2.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tigym.ui.Constants;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.util.AdDomain_v;
import com.example.tjgym.util.ImagePagerActivity;
import com.example.tjgym.util.Util;
import com.example.tjgym.util.VenuePhotoAdapter;
import com.example.tjgym.widget.CircularImage;
import com.example.tjgym.widget.MyGridView;
import com.example.tjgym.widget.XListView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: VenueInformation
 * @Description:场馆信息
 */
public class VenueInformation extends Activity implements 
XListView.IXListViewListener,AbsListView.OnScrollListener{

	private ImageLoader mImageLoader;
	// 初始化图片保存路径
	  public static String IMAGE_CACHE_PATH = "imageloader/Cache";  
	
	/** 定时任务 */
	private ScheduledExecutorService scheduledExecutorService;
	
	private RequestQueue mRequestQueue;// Volley 请求队列
	/**
	 * Created in handler cases 1 and 3 around listItems2. Case 2 only notifies it, so case 1 must
	 * have run before a load-more finishes.
	 */
	private VcAdapter mAdapter;
	private XListView mListView;
	
	private FrameLayout share_gym;
	private FrameLayout vcom_fabu;
	
	private TextView btn_next;
	private Handler mHandler;
	private TextView com_num;// 评论数量
	private TextView more_com;// 更多评论
	private String Facility_parking;//停车情况
	private String Facility_swimsuit;//更衣间
	private String Facility_swim;//游泳
	/**
	 * The four facility flags are set by seturl_lunbotu, and a value of "0" hides the matching
	 * imageView1 to imageView4 in handler case 1. Facility_lock is also the sign that the venue
	 * info response was parsed: handler case 1 keeps polling while it is null.
	 */
	private String Facility_lock;//储物柜

	// 轮播图集合
	private List<AdDomain_v> adList = new ArrayList<AdDomain_v>();
	// 集合
	private List<String> list_image = new ArrayList<String>();
	private List<String> list_viewId = new ArrayList<String>();
	private List<String> List_data = new ArrayList<String>();
	// 轮播图
	private ViewPager adViewPager;
	private List<ImageView> imageViews;// 滑动的图片集合
	/**
	 * Shared by ScrollTask on the scheduler thread, which advances it; by MyPageChangeListener,
	 * which sets it on a swipe; and by handler, which shows that page.
	 */
	private int currentItem = 0;// 记录当前的页数
	private View nodata;
	private MyGridView venue_photo;
	private View top1, top1_1, top3;
	private LinearLayout linear_Vaddress;//场馆地址
	private TextView vaddress;
	 
	// 头部广告圖數據
	private JSONArray jsonArr_lunbotu;
	private JSONObject jObject_lunbotu;
	/**
	 * yycs holds CardUsedNum from the venue info and is only forwarded to the booking screen.
	 */
	private String uri_lunbotu,Id,yycs;
	private String vType,vName,vAdd;
	private TextView Vintroduce;
	
	
	// 使用Handler切换界面
	private Handler handler = new Handler() {
		// Runs on the main thread, so ScrollTask, which runs on the executor thread, never touches
		// the ViewPager directly.
		public void handleMessage(android.os.Message msg) {
			adViewPager.setCurrentItem(currentItem);// 切换当前显示的图片
		};
	};

	
	
	private LinearLayout ll_popup; 
	private PopupWindow pop = null;

	private ImageView imageView1, imageView2, imageView3, imageView4,keBiao,keBiao2;
	private TextView vname;// 场馆名称
	/**
	 * Comment rows, each a map of string fields built by inData. Pages are appended in request
	 * order. A page with no entries sets this field to null, which case 1 checks and VcAdapter
	 * counts as zero rows.
	 */
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>(); // 更多的
	private Map<String, Object> list;
	/**
	 * Comment page sent in the inData URL, starting at 1. onLoadMore increments it before each
	 * further request.
	 */
	private int PageNo = 1;
	/**
	 * Venue info response array. Only element 0 is read, by seturl_lunbotu and by SetHeader.
	 */
	private JSONArray jsonarr;
	private IWXAPI api;
	private TextView vphone;
	/**
	 * UserID is read from the local user store in onCreate. Null means no stored user, which sends
	 * the booking button to go_login.
	 */
	private String phoneNumber, UserID, RegId;
	private TextView yuenum;
	private LinearLayout linear_callphone; 
	
	private ProgressDialog dialog  = null;//进度条
	 private String Facility_schedule,Facility_schedule1;
	
	// 构造DisplayImageOption对象，用于配置下载图片
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Constants();
		// The WeChat API object is created here and used only by the share popup's first button.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");//初始化微信
		setContentView(R.layout.activity_venue_information);
		
		// Looks up the stored user with the key array {"1"} and keeps its "UserID" entry; the
		// booking button relies on this being null when no user is stored.
		UserService service = new UserDao(VenueInformation.this);
		String[] username = { "1" };
		UserID = (String) service.vewUser(username).get("UserID");
		// One queue for the activity. getHeader and inData both add to it, and Volley delivers
		// their listeners on the main thread, so the shared fields are written there.
		mRequestQueue = Volley.newRequestQueue(this);

		// Lets the layout draw under the status bar; the title bar starts fully transparent and
		// onScroll fades it in.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置透明状态栏
		
		
		initView();

	}

	

	private void initView() {
		//进度条
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");//设置标题
        dialog.setMessage("正在加载请稍后...");//设置内容
        // Back cannot dismiss the dialog. It stays until handler case 1 either builds the screen
        // or sees headerFailed.
        dialog.setCancelable(false);//设置进度条是否可以按退回键取消
        dialog.show();//显示进度条。
        
		FrameLayout btn_back = (FrameLayout) this.findViewById(R.id.goback);
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Type comes from the "Id" extra and Id from "Facility_Id". Both go into every request URL
		// and are passed on to the comment, booking and more-comments screens.
		RegId = getIntent().getStringExtra("RegId");
		Type = getIntent().getStringExtra("Id");//我的场馆的场馆类型
		Id = getIntent().getStringExtra("Facility_Id");//场馆的ID
		
		vcom_fabu = (FrameLayout) this.findViewById(R.id.vcom_fabu);//发布评论
		vcom_fabu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(VenueInformation.this,
						VenueReleaseComment.class);
				System.out.println("--" + RegId);
				intent.putExtra("Facility_ID", Id);
				intent.putExtra("Type", Type);
				intent.putExtra("RegId", RegId);
				startActivity(intent);
			}
		});

		// 分享
		share_gym = (FrameLayout) this.findViewById(R.id.share_gym);
		// pop and ll_popup are created further down in initView. This click can only fire after
		// initView returns, so they are set by then.
		share_gym.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ll_popup.startAnimation(AnimationUtils.loadAnimation(VenueInformation.this,R.anim.activity_translate_in));
				// 这里是弹出窗口
				pop.showAtLocation(top1, Gravity.BOTTOM, 0, 0);
			}
		});

		mListView = (XListView) this.findViewById(R.id.list);

		title = (FrameLayout) findViewById(R.id.title);
		// The alpha is shared by the background drawable, so changing it here and in onScroll
		// changes the bar as drawn. Here it starts at 0 of 255.
		title.getBackground().setAlpha(0);// 透明度最大为255 完全不透明！

		
		LayoutInflater flater = LayoutInflater.from(this);
		// Inflated with no parent so they can be added as list headers. SetHeader later finds its
		// views inside top1 and top3.
		top1_1 = flater.inflate(R.layout.venue_dynamic_top1_1, null);
		top1 = flater.inflate(R.layout.venue_dynamic_top1, null);// 轮播图
		top3 = flater.inflate(R.layout.venue_dynamic_top3, null);
		nodata = flater.inflate(R.layout.nodata, null);
		
		
		initImageLoader();
		

		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.top_banner_android)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.top_banner_android)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.top_banner_android)       // 设置图片加载或解码过程中发生错误显示的图片         
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();  
		
		
		// Headers are added before setAdapter runs in handler case 1. The false flag keeps them
		// from being selectable rows.
		mListView.addHeaderView(top1_1, null, false);
		mListView.addHeaderView(top1, null, false);
		mListView.addHeaderView(top3, null, false);
		
		
		mListView.setPullLoadEnable(true);//设置是否可上拉加载
		// Only pull-up paging is used. onRefresh is empty, so pull-down is turned off.
		mListView.setPullRefreshEnable(false);//设置是否可下拉刷新
		mListView.setXListViewListener(this);//监听回调
		mListView.setOnScrollListener(this);//滑动监听回调
		
		
		
		 // 创建popwindow对象
		pop = new PopupWindow (this);
		// The popup needs a non-null background drawable together with focus and outside touch so
		// that a tap outside or the back key closes it.
		View view=LayoutInflater.from(this).inflate(R.layout.item_sharewindows, null);
		//动画部分的视屏
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);//分享阴影部分
		// 设置宽度
		pop.setWidth(LayoutParams.MATCH_PARENT);
		// 设置高度
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置popwindow的背景
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 设置popwindow获取到焦点
		pop.setFocusable(true);
		// 监听外部事件
		pop.setOutsideTouchable(true);
		// 设置显示布局
		pop.setContentView(view);
		
			
		
		
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);//父界面空视屏
		ImageView bt1 = (ImageView) view.findViewById(R.id.item_popupwindows_camera);//微信分享
		ImageView bt2 = (ImageView) view.findViewById(R.id.item_popupwindows_Photo);//举报
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);//取消窗口
		// Tapping the dimmed area around the buttons closes the popup and drops the slide-in
		// animation started by the share button.
		parent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pop.dismiss();
				ll_popup.clearAnimation();
				
			}
		});
		// Builds a webpage share message with a fixed link, title, description and the launcher
		// icon as thumbnail, then hands it to the WeChat API.
		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WXWebpageObject webpage = new WXWebpageObject();  
				 webpage.webpageUrl = "http://gym-app.example/index.php?g=home&m=index&a=index";  
				 WXMediaMessage msg = new WXMediaMessage(webpage);  
				 msg.title = "我的第一条秀分享";  
				 msg.description = "大家好这是我的第一条秀！";  
				// 这里替换一张自己工程里的图片资源  
				 msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), true);
				 SendMessageToWX.Req req = new SendMessageToWX.Req();  
				 req.transaction = buildTransaction("webpage");  
				 req.message = msg;  
				 req.scene =0;
				 api.sendReq(req);
				
			}
		});
		
		// Only closes the popup and shows a toast near the top edge; no request is sent.
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//举报的操作
				pop.dismiss();
				ll_popup.clearAnimation();
				
				Toast toast = Toast.makeText(VenueInformation.this, "举报成功",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 3);
				toast.show();
				
				
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		
	
		/** 数据的加载 */
		new Thread() {
			// getHeader and inData only enqueue requests and return at once. The 1500 ms sleep is
			// a head start before the first poll, not a wait for the responses.
			public void run() {

				getHeader();
				inData();


				Message msg = new Message();//创建消息
				msg.what = 1;//初始化布局
				try {
					Thread.sleep(1500);
					handlist.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		handlist = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Example: if the venue info arrives after 2.5 s, the first poll at 1.5 s finds
				// Facility_lock null and headerFailed false and reposts; the poll at 3 s proceeds.
				// If the request failed, the dialog is dismissed and the screen stays unbuilt.
				case 1:// 开始
					if (Facility_lock == null) {
						if (headerFailed) {
							dialog.dismiss();
						} else {
							handlist.sendEmptyMessageDelayed(1, 1500);
						}
						break;
					}
					
					
						// seturl_lunbotu runs to completion inside one main-thread callback. A
						// non-null Facility_lock here therefore means adList already holds every
						// carousel photo.
						initAdData();
						// 对ImageView添加点击事件及Item滑动切换
						startAd();
						// With no comments on the first page, pull-up paging is switched off.
						if (listItems2 == null || listItems2.size() == 0) {

							mListView.setPullLoadEnable(false);

						}
						// SetHeader assigns keBiao, keBiao2 and imageView1 to imageView4, so it
						// must run before the lines below that use them.
						SetHeader();//头部视屏

						// 课表图片
						if (!Facility_schedule.equals("0")) {
							 ImageLoader.getInstance().displayImage(Facility_schedule, keBiao, options);
							 
						}
						if (!Facility_schedule1.equals("")){
							 ImageLoader.getInstance().displayImage(Facility_schedule1, keBiao2, options);
						}
						

					
						// Each timetable image opens full size in ImagePagerActivity with its own
						// URL.
						keBiao.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								imageBiger_keibao(1, Facility_schedule);//课表视屏
							}
						});
						keBiao2.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								imageBiger_keibao(1, Facility_schedule1);//课表视屏
							}
						});
						
						

						list_viewId.add("imageView1");
						list_viewId.add("imageView2");
						list_viewId.add("imageView3");
						list_viewId.add("imageView4");

						// Each facility icon is hidden when its flag is "0" and otherwise keeps
						// the visibility set in the layout.
						if (Facility_parking.equals("0")) {
							imageView1.setVisibility(View.GONE);
						}
						if (Facility_swimsuit.equals("0")) {
							imageView2.setVisibility(View.GONE);
						}
						if (Facility_swim.equals("0")) {
							imageView3.setVisibility(View.GONE);
						}
						if (Facility_lock.equals("0")) {
							imageView4.setVisibility(View.GONE);
						}


					System.out.println("--sssssssssssss"+String.valueOf(jsonarr));
					
					//首次加载数据
						mAdapter = new VcAdapter(VenueInformation.this,
								listItems2);//评论列表
						mListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					
					//取消进度条
					dialog.dismiss();

					

					break;
				// Sent by onLoadMore after its fixed delay. It redraws whatever rows have arrived
				// and ends the load-more footer.
				case 2:

					mAdapter.notifyDataSetChanged();//adapter数据变化
					onLoad();//刷新
					break;

				// Rebuilds the adapter around the current listItems2; no sender of this message
				// appears in this class.
				case 3:

					mAdapter = new VcAdapter(VenueInformation.this, listItems2);//listview的适配器
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();//adapter数据变化

					break;
				default:
					break;
				}

			}

		};

		mHandler = new Handler();

		btn_next = (TextView) this.findViewById(R.id.btn_next);
		// Booking needs a stored user. The venue fields passed along are those SetHeader and
		// seturl_lunbotu filled from the venue info.
		btn_next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (UserID != null) {
					System.out.println("--" + Type);
					Intent intent = new Intent(VenueInformation.this,
							VenueBookInfortation.class);
					intent.putExtra("Type", Type);
					intent.putExtra("vType", vType);
					intent.putExtra("vName", vName);
					intent.putExtra("vAdd", vAdd);
					intent.putExtra("vPerson", vPerson);
					intent.putExtra("Facility_ID", Id);
					intent.putExtra("RegId", RegId);
					intent.putExtra("yycs", yycs);
					startActivity(intent);

					Log.e("yycs_______________________", yycs);
					

				} else {
					go_login();
				}
			}

		});
	}
	
	
	protected String buildTransaction(String string) {
		return null;
	}
	
	
	
	
	/**
	 * The first switch comes 1 s after start, then every 8 s. Each run goes through ScrollTask and
	 * handler, so the page change itself happens on the main thread.
	 */
	private void startAd() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每间隔8秒钟切换一张图片
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 8,
				TimeUnit.SECONDS);

	}

	/**
	 * 初始化轮播图数据
	 */
	private void initAdData() {
		// Must run after adList is filled, because addDynamicView builds exactly one ImageView per
		// adList entry and MyAdapter pairs them by index.
		adViewPager = (ViewPager) findViewById(R.id.vp);// 轮播图
		imageViews = new ArrayList<ImageView>();

		// 添加图片
		addDynamicView();

		adViewPager.setAdapter(new MyAdapter());
		adViewPager.setOnPageChangeListener(new MyPageChangeListener());

	}

	/** 动态的添加ImageView到imageViews中 */ 
	private void addDynamicView() {
		// 动态添加图片的ImageView
		for (int i = 0; i < adList.size(); i++) {
			// Each ImageView starts its own asynchronous load using options, which shows the
			// banner placeholder until the image arrives or on failure.
			ImageView imageView = new ImageView(this);
			
			ImageLoader.getInstance().displayImage(adList.get(i).getImgUrl(), imageView, options);  
			
			Log.e("图片网址  sss", adList.get(i).getImgUrl());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}
	}

	@Override
	protected void onDestroy() {
		// Shutting down the executor stops further ScrollTask runs, which would otherwise keep
		// posting page changes to a finished activity.
		super.onDestroy();
		// 实现定时器自动停止
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	/**
	 * 添加示例广告数据
	 */
	private void getBannerAd() {
		// Appends five fixed carousel entries, with only the last flagged through setAd(true).
		AdDomain_v adDomain = new AdDomain_v();
		adDomain.setId("108078");
		adDomain.setImgUrl("http://g.hiphotos.baidu.com/image/w%3D310/sign=bb99d6add2c8a786be2a4c0f5708c9c7/d50735fae6cd7b8900d74cd40c2442a7d9330e29.jpg");
		adDomain.setAd(false);
		adList.add(adDomain);

		AdDomain_v adDomain2 = new AdDomain_v();
		adDomain2.setId("108078");
		adDomain2.setImgUrl("http://g.hiphotos.baidu.com/image/w%3D310/sign=7cbcd7da78f40ad115e4c1e2672e1151/eaf81a4c510fd9f9a1edb58b262dd42a2934a45e.jpg");
		adDomain2.setAd(false);
		adList.add(adDomain2);

		AdDomain_v adDomain3 = new AdDomain_v();
		adDomain3.setId("108078");
		adDomain3.setImgUrl("http://e.hiphotos.baidu.com/image/w%3D310/sign=392ce7f779899e51788e3c1572a6d990/8718367adab44aed22a58aeeb11c8701a08bfbd4.jpg");
		adDomain3.setAd(false);
		adList.add(adDomain3);

		AdDomain_v adDomain4 = new AdDomain_v();
		adDomain4.setId("108078");
		adDomain4.setImgUrl("http://d.hiphotos.baidu.com/image/w%3D310/sign=54884c82b78f8c54e3d3c32e0a282dee/a686c9177f3e670932e4cf9338c79f3df9dc55f2.jpg");
		adDomain4.setAd(false);
		adList.add(adDomain4);

		AdDomain_v adDomain5 = new AdDomain_v();
		adDomain5.setId("108078");
		adDomain5.setImgUrl("http://e.hiphotos.baidu.com/image/w%3D310/sign=66270b4fe8c4b7453494b117fffd1e78/0bd162d9f2d3572c7dad11ba8913632762d0c30d.jpg");
		adDomain5.setAd(true);
		adList.add(adDomain5);

		Log.e("FFFFlist", "" + adList);
	}

	/**
	 * 功能：配置UIL图片加载框架
	 */
	private void initImageLoader() {

		// Configures the global ImageLoader instance used by the carousel, the timetables and the
		// comment avatars. It has a 12 MB LRU memory cache and a disk cache under the app's own
		// cache directory at IMAGE_CACHE_PATH. Newest requests load first (LIFO) at a thread
		// priority of NORM_PRIORITY - 2, that is 3.
		File cacheDir = StorageUtils.getOwnCacheDirectory(  
	                getApplicationContext(), IMAGE_CACHE_PATH);  
		
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration	
						.Builder(this)
						.defaultDisplayImageOptions(defaultOptions)
						.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
						.memoryCacheSize(12 * 1024 * 1024)
						.discCacheSize(32 * 1024 * 1024).discCacheFileCount(100)
						.discCache(new UnlimitedDiskCache(cacheDir))
						.threadPriority(Thread.NORM_PRIORITY - 2)
						.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/** 轮播图的适配器 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows adList, while pages come from imageViews. The two agree
			// because addDynamicView builds imageViews from adList.
			return adList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the ImageViews themselves, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the prebuilt ImageView for this position instead of creating one. destroyItem
			// removes it from the pager so it can be added again later.
			ImageView iv = imageViews.get(position);
			container.addView(iv);
			final AdDomain_v domain = adList.get(position);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			return iv;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null means the pager keeps no adapter state across restarts.
		 */
		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/** 轮播图的监听器 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// Keeps currentItem in step with manual swipes, so the next ScrollTask run continues
			// from the page the user chose.
			currentItem = position;
			final AdDomain_v domain = adList.get(position);
			
			oldPosition = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/** 轮播切换任务 */
	private class ScrollTask implements Runnable {

		/**
		 * Example with 5 photos: currentItem 4 becomes (4 + 1) % 5 = 0, wrapping to the first
		 * page. With no photos, the modulo by zero throws ArithmeticException, and the executor
		 * then runs the task no more.
		 */
		public void run() {
			synchronized (adViewPager) {
				currentItem = (currentItem + 1) % imageViews.size();
				// Posts an empty message; handler reads currentItem when it runs, not at posting
				// time.
				handler.obtainMessage().sendToTarget();// 通过Handler切换图片
			}
		}
	}



	/**
	 * Asks whether to log in. Confirming opens MainActivity without finishing this screen;
	 * cancelling does nothing.
	 */
	public void go_login() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否登录");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent_login = new Intent(VenueInformation.this,
						MainActivity.class);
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

	/** 头部的 */
	private void SetHeader() {
		// Every header view lookup happens here, after the venue info is parsed, so the fields
		// stay null until handler case 1 calls this method.
		linear_Vaddress = (LinearLayout) top1.findViewById(R.id.linear_Vaddress);
		linear_callphone = (LinearLayout) top1.findViewById(R.id.linear_callphone);
		
		vphone = (TextView) findViewById(R.id.vphone);
		keBiao = (ImageView) top3.findViewById(R.id.keBiao);
		keBiao2 = (ImageView) top3.findViewById(R.id.keBiao2);
		imageView1 = (ImageView) top3.findViewById(R.id.imageView1);
		imageView2 = (ImageView) top3.findViewById(R.id.imageView2);
		imageView3 = (ImageView) top3.findViewById(R.id.imageView3);
		imageView4 = (ImageView) top3.findViewById(R.id.imageView4);
		
		vname = (TextView) top1.findViewById(R.id.vname);
		Vintroduce = (TextView) top1.findViewById(R.id.Vintroduce);
		vaddress = (TextView) top1.findViewById(R.id.vaddress);
		yuenum = (TextView) top1.findViewById(R.id.yuenum);

		venue_photo = (MyGridView) top3.findViewById(R.id.venue_photo);// 场馆内部相册
		
		com_num = (TextView) top3.findViewById(R.id.com_num);
		more_com = (TextView) top3.findViewById(R.id.more_com);
		 
		
		
		try {
			// Any missing key throws JSONException, which skips all remaining steps, including the
			// click listeners set further down.
			JSONObject jObject = (JSONObject) jsonarr.get(0);
			vName = jObject.getString("Facility_Name");
			vname.setText(vName);
			vAdd = jObject.getString("Facility_Address");
			vaddress.setText(vAdd);
			vPerson = jObject.getString("Facility_YueNum");
			yuenum.setText("已有" + vPerson + "人预约");
			Vintroduce.setText(Html.fromHtml(jObject
					.getString("Facility_Content")));

			String urlStr = jObject.getString("Facility_PhotoAblum");// 相册
			Log.e("俱乐部相册", urlStr);

			// The album is only handed to VenuePhotoAdapter when the raw field is non-empty.
			// seturl_lunbotu parses the same field for the carousel.
			if (!urlStr.equals("") && urlStr != "") {
				VenuePhotoAdapter vpAdapter = new VenuePhotoAdapter(this,
						urlStr);
				venue_photo.setAdapter(vpAdapter);
			}

			
			com_num.setText(jObject.getString("Facility_ComNum"));//评论的数量

			// Copied into final locals so the more-comments click listener can pass them on.
			final String ComNum = jObject.getString("Facility_ComNum");
			final String GComNum = jObject.getString("Facility_GComNum");
			final String BComNum = jObject.getString("Facility_BComNum");
			
			System.out.println("---评论数"+ ComNum + "好评数"+ GComNum + "差评数" + BComNum);

			vphone.setText(jObject.getString("Facility_tel"));// 联系电话
			// The dial intent reads the trimmed text shown on screen, not the raw JSON value.
			phoneNumber = vphone.getText().toString().trim();

			linear_callphone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 拨打场馆电话
					Intent intent = new Intent(
							Intent.ACTION_DIAL,
							Uri.parse("tel:"
									+ phoneNumber));
					// FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task. ACTION_DIAL only
					// fills in the number and needs no call permission.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			linear_Vaddress.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					try {
						// Intent.getIntent parses this intent-URI string into an intent for the
						// com.baidu.BaiduMap package using the bdapp scheme. The venue address is
						// URL-encoded as the destination, and a malformed string raises
						// URISyntaxException, which is only printed.
						intent = Intent
								.getIntent("intent://map/direction?origin=我的位置"
										+ "&destination="
										+ Uri.encode(vAdd)
										+ "&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

						// Launching is guarded, so a missing map app produces a toast instead of
						// an ActivityNotFoundException.
						if (isInstallByread("com.baidu.BaiduMap")) {
							startActivity(intent);
							Log.e("GasStation", "百度地图客户端已经安装");
						} else {
							Log.e("GasStation", "没有安装百度地图客户端");
							Toast.makeText(
									VenueInformation.this,
									"您还没有安装百度地图客户端，或者客户端版本过低，请安装或升级后再试！",
									Toast.LENGTH_SHORT).show();
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			});

			more_com.setOnClickListener(new OnClickListener() {//更多评论
						public void onClick(View v) {
							Intent intent = new Intent(VenueInformation.this,
									VenueComment.class);
							intent.putExtra("Facility_ComNum", ComNum);//评论的数量
							intent.putExtra("Facility_GComNum", GComNum);//好评的数量
							intent.putExtra("Facility_BComNum", BComNum);//差评的数量

							intent.putExtra("Facility_ID", Id);
							intent.putExtra("Type", Type);
							intent.putExtra("RegId", RegId);
							startActivity(intent);
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SdCardPath")
	private boolean isInstallByread(String packageName) {
		// Treats the existence of the package's data directory as proof that it is installed.
		return new File("/data/data/" + packageName).exists();
	}


	// 解析头部场馆头部数据
		private void getHeader() {

			// Id, Type and UserID are concatenated unencoded; a null UserID is sent as the text
			// "null".
			String strUrl = "http://gym-app.example/index.php?g=home&m=gym&a=info&Id="+Id+"&Type="+Type+"&user_id="+UserID;
			Log.e("aa", "--" + strUrl);

			StringRequest stringRequest = new StringRequest(strUrl,
					new Response.Listener<String>() {
						public void onResponse(String s) {
							try {
								// Any parse failure, or a response in which Facility_lock could
								// not be read, raises headerFailed so that handler case 1 stops
								// polling and dismisses the dialog.
								jsonarr = new JSONArray(s);
								System.out.println(jsonarr);
								seturl_lunbotu();
								if (Facility_lock == null) {
									headerFailed = true;
								}

							} catch (JSONException e) {
								headerFailed = true;
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError volleyError) {
							// A network or server error ends the polling the same way, leaving the
							// screen unbuilt.
							headerFailed = true;
							Log.e("TAG", "失败StringRequest");
						}
					});
			mRequestQueue.add(stringRequest);
		}
	
	
	
	//轮播图数据
	protected void seturl_lunbotu() {
		try {
			// Only the first object of the response is read.
			jObject_lunbotu = (JSONObject) jsonarr.get(0);
			yycs = jObject_lunbotu.getString("CardUsedNum");//已约次数
			// The timetable URLs are trimmed because handler case 1 compares them with "0" and "".
			Facility_schedule = jObject_lunbotu.getString("Facility_schedule").toString().trim();
			Facility_schedule1 = jObject_lunbotu.getString("Facility_schedule1").toString().trim();
			
			Facility_parking = jObject_lunbotu.getString("Facility_parking");//是否有停车位
			Facility_swimsuit = jObject_lunbotu.getString("Facility_parking");//是否有停车位
			Facility_swim = jObject_lunbotu.getString("Facility_parking");//是否有停车位
			Facility_lock = jObject_lunbotu.getString("Facility_parking");//是否有停车位

			String urlStr_lunbotu = jObject_lunbotu
					.getString("Facility_PhotoAblum");// 俱乐部相册

			// The album field is itself a JSON string that parses to an array. Only the "Photos"
			// array of its first element is used, each entry a URL string.
			jsonArr_lunbotu = new JSONArray(urlStr_lunbotu);
			
			
			// Photo
			JSONArray jsonArr2 = ((JSONObject) jsonArr_lunbotu.get(0))
					.getJSONArray("Photos");
			System.out.println(jsonArr2);
			System.out.println("++++++++++++++++++++" + Facility_schedule);
			
			
			// Each photo URL becomes one carousel entry appended to adList, keeping the order of
			// the response.
			for (int i = 0; i < jsonArr2.length(); i++) {
				AdDomain_v adDomain = new AdDomain_v();
				uri_lunbotu = (String) jsonArr2.get(i);
				adDomain.setImgUrl(uri_lunbotu);
				adDomain.setId("108078");
				adDomain.setAd(false);
				adList.add(adDomain);
				Log.e("UUUUUUU_---------", uri_lunbotu);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	private void inData() {
		
		// Only Id and PageNo vary between calls; the comment type parameter is fixed at 0.
		String strUrl = "http://gym-app.example/index.php?g=home&m=gym&a=comment&Id="+Id+"&PageNo="+PageNo+"&Type=0";

		StringRequest stringRequest = new StringRequest(strUrl,
				new Response.Listener<String>() {
					public void onResponse(String s) {
						Log.i("TAG", "成功StringRequest");
						try {
							JSONArray arr = new JSONArray(s);
							if(arr.length()>0){
							
								Log.i("TAG", "有值"); 
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonObject = (JSONObject) arr.get(i);
									// A fresh map is needed for each row, because listItems2 holds
									// references and reusing one map would make every row show the
									// last comment.
									list = new HashMap<String, Object>();
									list.put("Id",jsonObject.getString("Id"));
									list.put("Com_UserHeadImg",
											jsonObject.getString("Com_UserHeadImg"));
									list.put("Com_UserName",
											jsonObject.getString("Com_UserName"));
									list.put("Com_Type",
											jsonObject.getString("Com_Type"));
									list.put("Com_SendDate",
											jsonObject.getString("Com_SendDate"));
									list.put("Com_Content",
											jsonObject.getString("Com_Content"));
									list.put("Com_Commentary",
											jsonObject.getString("Com_Commentary"));
								
									listItems2.add(list);
								}
							}else{
								Log.i("TAG", "没有"); 
								// An empty page replaces the list with null. An adapter already
								// built keeps its own reference to the earlier list.
								listItems2=null;
								
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("TAG", "失败StringRequest");
					}
				});
		mRequestQueue.add(stringRequest);
	}
	
	
	// 课表弹出窗口 显示的方法
	private void imageBiger_keibao(int position, String imageUrls) {
		// Opens the full-size viewer with a single URL as "image_urls", index 1 and "image_value"
		// "1".
		Intent intent = new Intent(VenueInformation.this, ImagePagerActivity.class);//大图显示
		intent.putExtra("image_urls", imageUrls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_value", "1");
		startActivity(intent);
	}

	private String vPerson;
	private String Type;

	private FrameLayout title;

	private Handler handlist;

	/**
	 * Raised by either request callback in getHeader; handler case 1 reads it only while
	 * Facility_lock is still null.
	 */
	private volatile boolean headerFailed = false;



	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	private int headerHeight;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Example: if the first visible row is 400 px high and scrolled 100 px off the top, f =
		// 100 / 400 = 0.25 and the alpha becomes (int) (0.25 * 255) = 63. At 400 px off it reaches
		// 255.
		if(firstVisibleItem==1){
			 View view1 = view.getChildAt(0);
			 if(view1!=null){
	                int top = -view1.getTop();
	                headerHeight = view1.getHeight();
	                if(top <= headerHeight&& top >= 0){
	                	float f = (float) top / (float) headerHeight;
	                	title.getBackground().setAlpha((int) (f * 255));
	                	title.invalidate();
	                }
	          }
		}else if(firstVisibleItem>1){
			//当滚动到第一个以上的时候,透明度直接设置255
			title.getBackground().setAlpha(255);
		}else{
			//当滚动到第一个的时候,透明度直接设置0
          	title.getBackground().setAlpha(0);
		}
	}
	/**
	 * Ends both the refresh and load-more states of XListView and sets the footer time label.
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
		
		// PageNo++ and the enqueue run on a plain thread, but the response is delivered on the
		// main thread. The 3000 ms sleep is a fixed wait, and rows that arrive later appear at the
		// next notify.
		new Thread() {
			public void run() {
				PageNo++;
				inData();
				
				Message msg = new Message();//创建消息
				msg.what = 2;//刷新列表
				try {
					Thread.sleep(3000);
					handlist.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Binds comment rows from listItems2. Position 0 here is the first comment, because XListView
	 * handles the header rows itself.
	 */
	private class VcAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> listItems;

		public VcAdapter(Context context, List<Map<String, Object>> data) {
			mContext = context;
			listItems = data;
		}

		public int getCount() {

			// A null list counts as zero rows, which covers a first comment page that came back
			// empty.
			return (listItems == null) ? 0 : listItems.size();
		}

		public Object getItem(int position) {

			// Rows are not clickable, so no item object or id is needed.
			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			

			ViewHolder cHolder = null;
			// Views are inflated and looked up once per row view, then reused through the tag when
			// the list recycles a row.
			if (convertView == null) {
				cHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_venue_commet, null);

				cHolder.cover_user_photo = (CircularImage) convertView
						.findViewById(R.id.cover_user_photo);// 用户头像
				cHolder.friend_name = (TextView) convertView
						.findViewById(R.id.friend_name);// 用户名称
				cHolder.friend_time = (TextView) convertView
						.findViewById(R.id.friend_time);// 评论时间
				cHolder.comment_state = (TextView) convertView
						.findViewById(R.id.comment_state);// 好评 差评
				cHolder.content = (TextView) convertView
						.findViewById(R.id.content);// 评论内容
				cHolder.evaluate = (TextView) convertView
						.findViewById(R.id.evaluate);
				cHolder.pinglun=(LinearLayout) convertView.findViewById(R.id.pinglun);
				convertView.setTag(cHolder);
			} else {
				cHolder = (ViewHolder) convertView.getTag();
			}

			// Avatars load through the global ImageLoader configured in initImageLoader, using its
			// default options.
			ImageLoader.getInstance().displayImage(
					(String) listItems.get(position).get("Com_UserHeadImg"),
					cHolder.cover_user_photo); // 用户头像
			
			cHolder.friend_name.setText((String) listItems.get(position).get(
					"Com_UserName")); // 用户名称

			cHolder.friend_time.setText((String) listItems.get(position).get(
					"Com_SendDate")); // 评论时间

			//类型 1好评 2差评
			String Type = (String) listItems.get(position).get("Com_Type");
			String TypeStr = "";
			// Com_Type "1" shows the good label in pink and "2" the bad label in grey; any other
			// value leaves the label empty.
			if(Type.equals("1")){
				TypeStr ="(好评)";
				cHolder.comment_state.setTextColor(Color.parseColor("#ec6778"));
				
			}else if(Type.equals("2")){
				TypeStr ="(差评)";
				cHolder.comment_state.setTextColor(Color.parseColor("#a7adad"));
			}
			cHolder.comment_state.setText(TypeStr); // 好评 差评

			
			cHolder.content.setText((String) listItems.get(position).get(
					"Com_Content")); // 评论

			return convertView;
		}
	}

	/**
	 * Caches one comment row's child views so that getView avoids repeated findViewById calls on
	 * recycled rows.
	 */
	public class ViewHolder {

		private CircularImage cover_user_photo;// 用户头像
		private TextView friend_name;// 用户名称
		private TextView friend_time;// 评论时间
		private TextView comment_state;// 好评差评
		private TextView content;// 评论内容
		private TextView friend_venue;
		private TextView evaluate;
		private LinearLayout pinglun;
		private TextView comtitle;// 评论
	}



}
