/*
 * Shows one venue's feed of member posts in a paged list that loads more as the user scrolls, with
 * a header holding the venue name and address and a bottom bar that opens other screens. onCreate
 * reads the stored user, then initView wires the views and starts a background thread that calls
 * inData. inData queues a paged HTTP request and appends each post in the JSON reply, as a map, to
 * listItems2. handlist messages on the main thread attach or refresh MyAdapter over that same
 * list, and MyAdapter binds each map to a row and sends like and add-friend requests. PageNo,
 * listItems2, mAdapter and mRequestQueue are shared by all these paths, and onScroll fades the
 * title bar in as the header scrolls away.
 */
package com.example.tjgym;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.util.FitLabelAdapter;
import com.example.tjgym.util.FphotoAdapter;
import com.example.tjgym.util.ImagePagerActivity;
import com.example.tjgym.util.PhotoAdapter;
import com.example.tjgym.widget.CircularImage;
import com.example.tjgym.widget.MyGridView;
import com.example.tjgym.widget.XListView;
import com.example.tjgym.widget.XListView.IXListViewListener;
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
 * The activity is its own XListView listener for load-more and refresh, its own scroll listener
 * for the title fade, and its own click listener for the bottom bar.
 */
public class VenueDynamic extends Activity implements IXListViewListener,OnScrollListener,OnClickListener{
	private String IMSDKUserId;
	private ImageView btn_show_p;
	private TextView btn_show_w;
	private ImageView go_back;
	private FrameLayout title;
	private int headerHeight;
	/**
	 * Venue header holding the name and address, added to the list as a non-selectable header.
	 */
	private View top1;
	/**
	 * Footer shown when the first page is empty; inData removes it once a later page returns
	 * posts.
	 */
	private View nodata;
	private ImageView fabu;
	private LinearLayout venuebook;
	private LinearLayout showmain;
	private LinearLayout activi;
	private LinearLayout lesson;
	private XListView mListView;
	private LayoutInflater flater;
	private MyAdapter mAdapter;
	/**
	 * The one list MyAdapter reads, with one map per post using the keys set in inData; it is
	 * cleared on refresh and after a successful like.
	 */
	private List<Map<String, Object>> listItems2 =new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> listItems_grid =new ArrayList<Map<String,Object>>();
	private int[] photo={R.drawable.face,R.drawable.u98};
	/**
	 * Reassigned to a new HashMap for each post in inData, so every entry in listItems2 is a
	 * separate map.
	 */
	private Map<String, Object> list;
	private View headerView;
	private int isint;
	private Handler mHandler;
	/**
	 * Main-thread handler: message 1 follows the first load, 2 follows load-more, 3 follows a like
	 * that reloads the list, and 4 only stops the indicators.
	 */
	private Handler handlist=null;
	private ProgressDialog dialog = null; //进度对话框
	/**
	 * Page number, starting at 1, sent with each list request; onLoadMore raises it, a failed
	 * request lowers it if above 1, and refresh or a like resets it to 1.
	 */
	private int PageNo = 1;
	/**
	 * Checked before liking, adding a friend or publishing; null sends the user to go_login
	 * instead.
	 */
	private String UserID;
	private String venuename;
	private String venueImg;
	private String venueadd;
	/**
	 * Parsed from the "venueid" extra, so the extra must be a decimal string; a missing or
	 * non-numeric value makes Integer.parseInt throw and the activity fails to start.
	 */
	private int GymId;
	private String UserUrl;
	/**
	 * One request queue per activity, shared by inData, addfriend and dianzan.
	 */
	private RequestQueue mRequestQueue;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_dynamics);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		UserService service1 = new UserDao(VenueDynamic.this);
		String[] selectionArgs={"1"};
        // UserID and IMSDKUserId come from the map vewUser returns for the argument "1".
        Map<String, Object> map = service1.vewUser(selectionArgs);
        UserID = (String) map.get("UserID");
        IMSDKUserId=(String) map.get("IMSDKUserId");
		// The queue must exist before initView, whose background thread calls inData and adds a
		// request to it.
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
	}

	/**
	 * Finds and wires every view, reads the venue extras, builds the list header and starts the
	 * first page load, whose result reaches the list through handlist.
	 */
	private void initView() {
		btn_show_p=(ImageView) findViewById(R.id.btn_show_p);
		btn_show_p.setImageResource(R.drawable.show);
		btn_show_w=(TextView) findViewById(R.id.btn_show_w);
		btn_show_w.setTextColor(Color.parseColor("#008293"));
		venuebook=(LinearLayout)findViewById(R.id.venuebook);
		venuebook.setOnClickListener(this);
		fabu=(ImageView)findViewById(R.id.fabu);
		fabu.setOnClickListener(this);
		showmain=(LinearLayout)findViewById(R.id.showmain);
		showmain.setOnClickListener(this);
		activi=(LinearLayout)findViewById(R.id.activi);
		activi.setOnClickListener(this);
		lesson=(LinearLayout)findViewById(R.id.lesson);
		lesson.setOnClickListener(this);
		// The dialog cannot be cancelled by the user, and only handlist message 1 dismisses it.
		dialog = new ProgressDialog(VenueDynamic.this);
		dialog.setTitle("提示");
		dialog.setMessage("正在加载,请稍后...");
		dialog.setCancelable(false);
		dialog.show();
		venuename=getIntent().getStringExtra("venuename");
		venueImg=getIntent().getStringExtra("venueImg");
		venueadd=getIntent().getStringExtra("venueadd");
		GymId=Integer.parseInt(getIntent().getStringExtra("venueid"));
		mListView = (XListView) findViewById(R.id.list);
		go_back = (ImageView) findViewById(R.id.go_back);
		go_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title=(FrameLayout)findViewById(R.id.title);
		// The title bar starts fully transparent; onScroll raises its alpha as the header scrolls
		// off.
		title.getBackground().setAlpha(0);
		flater=LayoutInflater.from(VenueDynamic.this);
		top1=flater.inflate(R.layout.venue_dynamic_top,null);
		nodata=flater.inflate(R.layout.nodata,null);
		TextView vname=(TextView)top1.findViewById(R.id.vname);
		vname.setText(venuename);
		TextView vadd=(TextView)top1.findViewById(R.id.vadd);
		vadd.setText(venueadd);
		mListView.addHeaderView(top1,null,false);
		// Pull-to-refresh is off and load-more is on, so scrolling to the bottom calls onLoadMore.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);

		// inData only queues the request and returns, so this thread waits 2000 ms before sending
		// message 1; handlist is read only after that sleep, once the assignment below has run.
		new Thread(){
			public void run() {
				inData();
				Message msg=new Message();
				msg.what=1;
				try {
					Thread.sleep(2000);
					handlist.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
		handlist=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					dialog.dismiss();
					// The check sees only posts whose response arrived within the 2000 ms delay;
					// posts that arrive later are appended by inData's listener, which also
					// removes this footer and turns load-more back on.
					if(listItems2==null||listItems2.size()==0){
						mListView.setPullLoadEnable(false);
						mListView.addFooterView(nodata,null,false);
					}
					// The adapter wraps listItems2 itself, so posts appended later appear after
					// notifyDataSetChanged.
					mAdapter = new MyAdapter(VenueDynamic.this,listItems2);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					break;
				case 2:
					mAdapter.notifyDataSetChanged();
					onLoad();
					break;
				case 3:
					// Message 3 attaches a fresh adapter over the list that dianzan has just
					// cleared and started reloading.
					mAdapter = new MyAdapter(VenueDynamic.this,listItems2);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					break;
				case 4:
					onLoad();
					break;
				default:
					break;
				}
			}
		};
		mHandler=new Handler();
	}

	public void go_login(){

		// Asks whether to log in; confirming opens MainActivity, and cancelling only closes the
		// dialog.
		AlertDialog.Builder builder = new Builder(this);
		builder.setMessage("是否登录");
		builder.setPositiveButton("确定", 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent_login = new Intent(VenueDynamic.this, MainActivity.class);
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
	//加载列表
		private void inData() {
			// A null UserID is concatenated as the text "null", and Type=1 is fixed for this list.
			String strUrl="http://app.fitclub.example/index.php?g=home&m=show&a=show_list&PageNo="+PageNo+"&Type=1&UserId="+UserID+"&GymId="+GymId;
			System.out.println(strUrl);
			// Volley delivers this listener on the main thread, so listItems2 and the list view
			// are only changed on that thread here.
			StringRequest stringRequest=new StringRequest(strUrl,
					new Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					Log.i("TAG","成功StringRequest");
					try {
						JSONArray arr = new JSONArray(response);
						//判断数组是否有值
						if(arr.length()>0){
							Log.i("TAG","有值");
							for (int i=0;i<arr.length();i++){
								// getString and getInt throw JSONException on a missing key, which
								// ends the loop and keeps the posts already added; for example, if
								// the fourth of ten posts lacks Xiu_D_Coach, only three are
								// appended.
								JSONObject jsonObject = (JSONObject) arr.get(i);
								list = new HashMap<String, Object>();
								list.put("Xiu_D_Id",jsonObject.getString("Xiu_D_Id"));
								// Five fields are stored under short keys (friend_name,
								// friend_time, cover_user_photo, friend_venue) that getView and
								// the chat screen read; the rest keep their server names.
								list.put("friend_name", jsonObject.getString("Xiu_D_UserName"));
								list.put("friend_time", jsonObject.getString("Xiu_D_SendDate"));
								list.put("cover_user_photo", jsonObject.getString("Xiu_D_UserHeadImg"));
								list.put("friend_venue", jsonObject.getString("Xiu_D_ClubName"));
								list.put("Xiu_D_FitLabel",jsonObject.getString("Xiu_D_FitLabel"));
								list.put("Xiu_D_Content",jsonObject.getString("Xiu_D_Content"));
								list.put("Xiu_D_PicUrl",jsonObject.getString("Xiu_D_PicUrl"));
								list.put("Xiu_D_VideoUrl",jsonObject.getString("Xiu_D_VideoUrl"));
								list.put("Xiu_D_Approving",jsonObject.getString("Xiu_D_Approving"));
								list.put("Xiu_D_Commentary",jsonObject.getString("Xiu_D_Commentary"));
								list.put("Xiu_D_FriendNum",jsonObject.getString("Xiu_D_FriendNum"));
								list.put("Xiu_D_Approving_People",jsonObject.getString("Xiu_D_Approving_People"));
								// Xiu_D_IsApproving and Xiu_D_IsFriend are stored as Integer and
								// every other field as String; getView casts them to match.
								list.put("Xiu_D_IsApproving",jsonObject.getInt("Xiu_D_IsApproving"));
								list.put("Xiu_D_IMSDKUserId",jsonObject.getString("Xiu_D_IMSDKUserId"));
								list.put("Xiu_D_IsFriend",jsonObject.getInt("Xiu_D_IsFriend"));
								list.put("Xiu_D_Coach",jsonObject.getString("Xiu_D_Coach"));
								listItems2.add(list);
							}
							// removeFooterView returns true only when the empty-list footer was
							// showing, so load-more is turned back on only after an empty first
							// page.
							if(mListView.removeFooterView(nodata)){
								mListView.setPullLoadEnable(true);
							}
							// mAdapter is still null during the first load until message 1
							// attaches it over this same list.
							if(mAdapter!=null){
								mAdapter.notifyDataSetChanged();
							}
						}else{
							// An empty page leaves the list as it is, and PageNo keeps its raised
							// value.
							Log.i("TAG","没有");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
				}
			},new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("TAG", "失败StringRequest");
					// A failed page is rolled back so the next load-more asks for it again; for
					// example, a failed page 3 sets PageNo to 2, and the next onLoadMore requests
					// 3. PageNo never drops below 1.
					if (PageNo > 1) {
						PageNo--;
					}
				}
				
			});
			mRequestQueue.add(stringRequest);
		}
	
	/**
	 * Binds each post map to an item_find row and sends the row's like and add-friend requests
	 * through the activity's request queue.
	 */
	public class MyAdapter extends BaseAdapter{  
		private String IsApproving;
		private Context mContext;  
		private LayoutInflater listContainer;           //视图容器  
		private List<Map<String, Object>> listItems;    //数据集合  
		public MyAdapter(Context context, List<Map<String, Object>> data){ 
			mContext = context; 
			listItems=data;  
			listContainer=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}  

		//获取数据的长度  
		public int getCount(){  
			// A null list counts as empty.
			return listItems == null ? 0:listItems.size();
		}  
		//获取item  
		public Object getItem(int position){  
			// Rows read their data straight from listItems by position, not through getItem.
			return null;  
		}  
		//获取item的id  
		public long getItemId(int position){  
			return 0;  
		}  

		//创建视图  
		public View getView(final int position, View convertView, ViewGroup parent){
			// Inflates a row only when none is recycled and keeps its views in a ViewHolder tag.
			// Because rows are reused, each visibility and click listener below is set again for
			// every position.
			ViewHolder viewHolder=null;
			if(convertView==null){ 
				viewHolder=new ViewHolder();  
				convertView=listContainer.inflate(R.layout.item_find, null); 
				viewHolder.cover_user_photo=(CircularImage)convertView.findViewById(R.id.cover_user_photo);  
				viewHolder.friend_name=(TextView)convertView.findViewById(R.id.friend_name);  
				viewHolder.friend_time=(TextView)convertView.findViewById(R.id.friend_time);
				viewHolder.videourl=(TextView)convertView.findViewById(R.id.videourl);
				viewHolder.haoyou=(LinearLayout)convertView.findViewById(R.id.haoyou);
				viewHolder.item_photo=(MyGridView)convertView.findViewById(R.id.pic_view);
				viewHolder.addfriend=(LinearLayout)convertView.findViewById(R.id.addfriend);
				viewHolder.fphoto=(MyGridView)convertView.findViewById(R.id.fphoto);
				viewHolder.praise_list=(TextView)convertView.findViewById(R.id.praise_list);
				viewHolder.pinglun=(LinearLayout)convertView.findViewById(R.id.pinglun);
				viewHolder.evaluate=(TextView)convertView.findViewById(R.id.evaluate);
				viewHolder.friend_venue=(TextView)convertView.findViewById(R.id.friend_venue);
				viewHolder.fitLabel=(MyGridView)convertView.findViewById(R.id.fitLabel);
				viewHolder.content=(TextView)convertView.findViewById(R.id.content);
				viewHolder.dianzan=(LinearLayout)convertView.findViewById(R.id.dianzan);
				viewHolder.praise=(TextView)convertView.findViewById(R.id.praise);
				viewHolder.dzbianhua=(TextView)convertView.findViewById(R.id.dzbianhua);
				// Keeps the original background in the tag so a reused row can return from the
				// liked drawable to the unliked look.
				viewHolder.dzbianhua.setTag(viewHolder.dzbianhua.getBackground());
				viewHolder.fenxiang=(LinearLayout)convertView.findViewById(R.id.fenxiang);
				viewHolder.chat=(LinearLayout)convertView.findViewById(R.id.chat);
				viewHolder.praise_margin=(LinearLayout)convertView.findViewById(R.id.praise_margin);
				viewHolder.coach_photo=(ImageView)convertView.findViewById(R.id.coach_photo);
				convertView.setTag(viewHolder);
			}else{  
				viewHolder=(ViewHolder)convertView.getTag();   
			}
				String str_coach_photo=(String) listItems.get(position).get("Xiu_D_Coach");
				// Only "1" shows the coach badge; any other value hides it.
				if(str_coach_photo.equals("1")){
					viewHolder.coach_photo.setVisibility(View.VISIBLE);
				}else{
					viewHolder.coach_photo.setVisibility(View.GONE);
				}
				// The share button is always hidden and chat is always shown; the add-friend
				// button is hidden here and shown again below for non-friends.
				viewHolder.fenxiang.setVisibility(View.GONE);
				viewHolder.haoyou.setVisibility(View.GONE);
				viewHolder.chat.setVisibility(View.VISIBLE);
				final String UserImsdkId=(String) listItems.get(position).get("Xiu_D_IMSDKUserId");
				viewHolder.chat.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(mContext,ChatActivity.class);
						intent.putExtra("CustomUserID", UserImsdkId);
						intent.putExtra("UserHeadImg", (String) listItems.get(position).get("cover_user_photo"));
						intent.putExtra("UserName", (String) listItems.get(position).get("friend_name"));
						mContext.startActivity(intent);
					}
				});
				//加载头像
					ImageLoader.getInstance().displayImage((String) listItems.get(position).get("cover_user_photo"),
								viewHolder.cover_user_photo);  

				viewHolder.friend_name.setText((String) listItems.get(position).get("friend_name"));
				viewHolder.friend_time.setText((String) listItems.get(position).get("friend_time"));
				viewHolder.friend_venue.setText((String) listItems.get(position).get("friend_venue"));
				final String fname=(String) listItems.get(position).get("friend_name");
				// 0 means the poster is not yet a friend, so the add-friend button is shown;
				// tapping it asks for confirmation when logged in and otherwise opens go_login.
				if((Integer) listItems.get(position).get("Xiu_D_IsFriend")==0){
					viewHolder.haoyou.setVisibility(View.VISIBLE);
					viewHolder.haoyou.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(UserID!=null){
								AlertDialog.Builder builder = new Builder(VenueDynamic.this);
								builder.setMessage("是否添加"+fname+"为好友");
								builder.setPositiveButton("确定", 	new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										addfriend(UserID,UserImsdkId);
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog, int which) {
	
									}
								});
								AlertDialog Captchabuilder = builder.create();
								Captchabuilder.show();
							}else{
								go_login();
							}
						}
					});
				}else{
					viewHolder.haoyou.setVisibility(View.GONE);
				}
				viewHolder.content.setText((String) listItems.get(position).get("Xiu_D_Content"));
				String VideoUrl=(String) listItems.get(position).get("Xiu_D_VideoUrl");
				// An empty video URL hides the link; otherwise tapping it opens a viewer for the
				// URL with the type video/mp4.
				if(VideoUrl.equals("")||VideoUrl==null){
					viewHolder.videourl.setVisibility(View.GONE);
				}else{
					viewHolder.videourl.setVisibility(View.VISIBLE);
			        final Uri uri = Uri.parse((String) listItems.get(position).get("Xiu_D_VideoUrl"));
					viewHolder.videourl.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
					        Intent intent=new Intent(Intent.ACTION_VIEW);
							Log.v("URI:::::::::", uri.toString());
							intent.setDataAndType(uri, "video/mp4");
							startActivity(intent);
						}
					});
				}
				viewHolder.pinglun.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent_friend=new Intent(VenueDynamic.this,Comment.class);
						// The whole post map is passed as a Serializable extra, which works
						// because inData builds HashMaps holding only String and Integer values.
						intent_friend.putExtra("show", (Serializable)listItems.get(position));
						startActivity(intent_friend);
					}
				});
				viewHolder.evaluate.setText((String) listItems.get(position).get("Xiu_D_Commentary"));
				//点赞部分
				if((Integer)listItems.get(position).get("Xiu_D_IsApproving")==0){
					// Not yet liked: restore the original background, and let a tap send the like,
					// or open go_login when there is no user.
					viewHolder.dzbianhua.setBackgroundDrawable((Drawable) viewHolder.dzbianhua.getTag());
					viewHolder.praise.setText((String) listItems.get(position).get("Xiu_D_Approving"));
					//点赞
					final String id=(String) listItems.get(position).get("Xiu_D_Id");
					viewHolder.dianzan.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(UserID!=null){
								dianzan(UserID,id);
							}else{
								go_login();
							}
						}
					});
				}else{
					// Already liked: the listener is cleared so a reused row cannot send a second
					// like for this post.
					viewHolder.dianzan.setOnClickListener(null);
					viewHolder.dzbianhua.setBackgroundResource(R.drawable.dianzan);
					viewHolder.praise.setText((String) listItems.get(position).get("Xiu_D_Approving"));
				}
				//点赞的人
				final String StrAppPeo=(String) listItems.get(position).get("Xiu_D_Approving_People");
				// The likers field is a JSON array; the left padding is 120 per liker, capped at
				// 480 beyond four, so 3 likers give 360 and 7 give 480. If the text does not
				// parse, this block is skipped.
				try {
					JSONArray StrPeoJson =new JSONArray(StrAppPeo);
					if(!(StrPeoJson.length()==0)){
						int left=0;
						if(StrPeoJson.length()>4){
							left = 480;
						}else{
							left = 120*StrPeoJson.length();
						}
						viewHolder.praise_margin.setPadding (left, 0, 0, 0);
						viewHolder.addfriend.setVisibility(View.VISIBLE);
						// FphotoAdapter receives the raw JSON text, not the parsed array.
						FphotoAdapter fPhoto=new FphotoAdapter(mContext,StrAppPeo);
				        viewHolder.fphoto.setAdapter(fPhoto);
				        viewHolder.praise_list.setText((String) listItems.get(position).get("Xiu_D_Approving"));
					}else{
						viewHolder.addfriend.setVisibility(View.GONE);
					}
				
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				//获取标签
				String str=(String) listItems.get(position).get("Xiu_D_FitLabel");
				// Fitness labels are shown only when their JSON array is non-empty, and
				// FitLabelAdapter receives the raw JSON text.
				try {
					JSONArray fitLabel=new JSONArray(str);
					if(!(fitLabel.length()==0)){
						viewHolder.fitLabel.setVisibility(View.VISIBLE);
						FitLabelAdapter fit=new FitLabelAdapter(mContext,str);
				        viewHolder.fitLabel.setAdapter(fit);
					}else{
						viewHolder.fitLabel.setVisibility(View.GONE);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				

				//获取图片列表
				final String pstr=(String) listItems.get(position).get("Xiu_D_PicUrl");

				// Pictures are shown only when their JSON array is non-empty; the inner position
				// in the click listener is the tapped picture's index, not the row's, and it opens
				// the pager at that index.
				try {
					JSONArray photoarr = new JSONArray(pstr);
					if (!(photoarr.length() == 0)) {
						viewHolder.item_photo.setVisibility(View.VISIBLE);
						PhotoAdapter mygridview = new PhotoAdapter(mContext,pstr);
						viewHolder.item_photo.setAdapter(mygridview);
						viewHolder.item_photo.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								System.out.println(position);
								imageBiger(position,pstr);
							}
						});
					} else {
						viewHolder.item_photo.setVisibility(View.GONE);
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
			//跳转界面
			viewHolder.cover_user_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the avatar opens the poster's profile screen, keyed by the poster's
					// IM user id.
					Intent intent=new Intent(VenueDynamic.this,FriendCenter.class);
					intent.putExtra("IMSDKUserId", UserImsdkId);
					startActivity(intent);
					
				}
			});
			return convertView;  
			
		}  
		private ContentResolver getContentResolver() {
			return null;
		}
		/**
		 * Passes the raw picture JSON and the start index to ImagePagerActivity.
		 */
		private void imageBiger(int position,String str) {
			Intent intent = new Intent(VenueDynamic.this,ImagePagerActivity.class);
			intent.putExtra("image_urls",str);
			intent.putExtra("image_index", position);
			VenueDynamic.this.startActivity(intent);
		}
		
		/**
		 * Sends the friend request (Type=0) from a background thread; the reply is only logged, so
		 * the row keeps its add-friend button until the list is reloaded.
		 */
		public void addfriend(final String UserId,final String UserImsdkId) {
			new Thread() {
				public void run() {
					String strUrl = "http://app.fitclub.example/index.php?g=home&m=user&a=nexus&Type=0&UserId="+UserId+"&UserImsdkId="+UserImsdkId;
					System.out.println(strUrl);
					StringRequest stringRequest = new StringRequest(strUrl,
							new Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.e("ActivitySuccess", response+"");
							
							}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", "失败StringRequest");
						}

					});
					mRequestQueue.add(stringRequest);
				}
			}.start();
		}
	
		  /**
		   * Sends a like for post id. When any element of the reply has Result "6000", it clears
		   * the list, resets PageNo to 1 and calls inData again. inData returns before page 1
		   * arrives, so message 3 attaches a new adapter first, and the listener's notify fills
		   * it. Any other Result leaves the list unchanged.
		   */
		  public void dianzan(final String UserId,final String id) {
				new Thread() {
					public void run() {
						String strUrl = "http://app.fitclub.example/index.php?g=home&m=show&a=praise&UserId="+UserId+"&Id="+id;
						System.out.println(strUrl);
						StringRequest stringRequest = new StringRequest(strUrl,
								new Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.i("TAG",response);
								try {
									JSONArray arr = new JSONArray(response);
									for(int i=0;i<arr.length();i++) {
										JSONObject jsonObject = (JSONObject) arr.get(i);
										String str=jsonObject.getString("Result");
										if(str.equals("6000")){
											listItems2.clear();
											mAdapter.notifyDataSetChanged();
											PageNo=1;
											inData();
													Message msg=new Message();
													msg.what=3;
													handlist.sendMessage(msg);
										}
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
				}.start();
			}

	}
	
	/**
	 * Holds the views found once per inflated row, stored as that row's tag.
	 */
	public final class ViewHolder{  
		private CircularImage cover_user_photo;
		private TextView friend_name;
		private TextView friend_time;
		private TextView videourl;
		private LinearLayout haoyou;
		private MyGridView item_photo;
		private LinearLayout addfriend;
		private MyGridView fphoto;
		private TextView praise_list;
		private LinearLayout pinglun;
		private TextView evaluate;
		private TextView friend_venue;
		private MyGridView fitLabel;
		private TextView content;
		private LinearLayout dianzan;
		private TextView praise;
		private TextView dzbianhua;
		private LinearLayout fenxiang;
		private LinearLayout chat;
		private LinearLayout praise_margin;
		private ImageView coach_photo;
	}

	/**
	 * 滚动状态改变时调用
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	/**
	 * 滑动时调用
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// At first visible index 1, the title alpha follows how far the top child has scrolled:
		// alpha = 255 × scrolled ÷ child height, so a 400 px child scrolled 100 px gives ratio
		// 0.25 and alpha 63. Beyond index 1 the bar is opaque, and at 0 it is transparent.
		if(firstVisibleItem==1){
			View view1=view.getChildAt(0);
			if(view1!=null){
				int dis=-view1.getTop();
				headerHeight=view1.getHeight();
				if(dis<=headerHeight&&dis>=0){
					float ratio=(float)dis/headerHeight;
					title.getBackground().setAlpha((int)(255*ratio));
					title.invalidate();
				}
				
			}
		}else if (firstVisibleItem > 1) {
			title.getBackground().setAlpha(255);
		}else{
			title.getBackground().setAlpha(0);
		}

	}
	/**
	* 结束刷新和加载
	*/
	   private void onLoad() {
			// Ends both the refresh and the load-more indicators and sets the refresh time label.
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
		}
	@Override
	public void onRefresh() {
		// After 2000 ms, restarts at page 1 with an empty list and a new adapter; the page arrives
		// later through inData's listener, which notifies that adapter.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				listItems2.clear();
				PageNo=1;
				inData();
				mAdapter = new MyAdapter(VenueDynamic.this,listItems2);
				mListView.setAdapter(mAdapter);
				onLoad();
			}
		}, 2000);
		
	}
	
	/**
	 * Raises PageNo and queues the next page on a background thread, then after 2000 ms sends
	 * message 2 to refresh the rows and stop the loading indicator.
	 */
	public void  onLoadMore() {
		new Thread(){
			public void run() {
				try {
					PageNo+=1;
					inData();
					Message msg=new Message();
					if(listItems2!=null){
						msg.what=2;
						Thread.sleep(2000);
						handlist.sendMessage(msg);
					}else{
						msg.what=4;
						Thread.sleep(2000);
						handlist.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
			}
			};
		}.start();
	}
	@Override
	public void onClick(View v) {
		// Bottom-bar navigation; only publishing needs a logged-in user, and without one it opens
		// go_login.
		switch (v.getId()) {
		case R.id.venuebook:
			Intent intentVenueBook=new Intent(this,VenueBooking.class);
			startActivity(intentVenueBook);
			break;
		case R.id.fabu:
				if(UserID!=null){
					Intent intent_publish_dynamic = new Intent(this,publish_dynamic.class);
					startActivity(intent_publish_dynamic);
				}else{
					go_login();
				}
			break;
		case R.id.showmain:
			Intent intent_test = new Intent(VenueDynamic.this,ShowMain.class);
			startActivity(intent_test);
			break;
		case R.id.activi:
			Intent activitycenter=new Intent(this,ActivityCenter.class);
			startActivity(activitycenter);
			break;
		case R.id.lesson:
			Intent lesson=new Intent(this,LessonCenter.class);
			startActivity(lesson);
			break;
		default:
			break;
		}
	}
}
