/*
 * Shows search results for a keyword passed in the launching intent: a header grid of matching
 * users, with a paged list of matching posts below it. onCreate reads the logged-in user from the
 * local database. initView then wires the views and starts MyThreadData, which requests one page
 * from the server and fills the shared lists gridItems2 and listItems2. The parsed result goes to
 * the hand Handler, which builds the adapters for the first page and only refreshes them for later
 * pages. MyAdapter draws each post and sends like and add-friend requests; a successful like
 * clears both lists and reloads from page one. A null UserID marks a guest, and guarded actions
 * then show a login prompt instead.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.EditText;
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
import com.example.tjgym.util.FitLabelAdapter;
import com.example.tjgym.util.FphotoAdapter;
import com.example.tjgym.util.ImagePagerActivity;
import com.example.tjgym.util.PhotoAdapter;
import com.example.tjgym.util.SFTAdapter;
import com.example.tjgym.widget.CircularImage;
import com.example.tjgym.widget.MyGridView;
import com.example.tjgym.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMain extends Activity implements XListView.IXListViewListener{
	/**
	 * Edit box at the top of the page, prefilled with the current keyword; its text is read only
	 * when btn_next is tapped.
	 */
	private EditText search_keyword_next;
	private TextView btn_next,btn_more;
	private ImageButton go_back;
	private View top;
	private MyGridView MyGrid; 
	/**
	 * Both ids come from the local user record; UserID stays null when no user is stored, and
	 * every guarded click tests it for that. IMSDKUserId is compared with each post's owner id to
	 * spot the user's own posts.
	 */
	private String UserID,IMSDKUserId;
	/**
	 * search_keyword is the keyword this instance searches for and never changes after initView;
	 * keyword_text only holds the trimmed edit-box text that is handed to the next search page.
	 */
	private String search_keyword,keyword_text="";
	private String Username;
	private String UserUrl;
	/**
	 * Scratch maps that are reassigned to a fresh HashMap for each parsed entry, so every row
	 * added to the lists is a separate object.
	 */
	private Map<String, Object> list;
	private Map<String, Object> grid2;
	private RequestQueue mRequestQueue;
	private MyAdapter mAdapter;
	private SFTAdapter fAdapter;
	/**
	 * Backing list for the header user grid; it is filled by the fetch callback and read by
	 * SFTAdapter.
	 */
	private List<Map<String, Object>> gridItems2 = new ArrayList<Map<String, Object>>();
	/**
	 * Backing list for the post list; MyAdapter keeps this same reference, so rows appended by
	 * later pages appear after notifyDataSetChanged without building a new adapter.
	 */
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listItems_grid = new ArrayList<Map<String, Object>>();
	/**
	 * Gets the parsed result from the network callback: what 1 builds the adapters and what 2 only
	 * refreshes them.
	 */
	private Handler hand;
	private XListView mListView;
	/**
	 * Used only to delay the load-more fetch in onLoadMore.
	 */
	private Handler mHandler;
	/**
	 * One-based page number sent to the server; load-more raises it by one and a successful like
	 * resets it to 1.
	 */
	private int PageNo;
	private FrameLayout seach_edit;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//透明导航栏
		setContentView(R.layout.activity_search_key);
	    //获取网络请求队列
	    mRequestQueue = Volley.newRequestQueue(SearchMain.this);
	    //得到登录用户的信息
	    UserService service1=new UserDao(SearchMain.this);
		// The user record is read with the fixed selection argument "1"; if the map has no UserID
		// entry, the cast yields null and the page acts as a guest session.
		String[] selectionArgs = {"1"};
		Map<String, Object> map=service1.vewUser(selectionArgs);
		UserID=(String) map.get("UserID");//从本地获取用户ID
		IMSDKUserId=(String) map.get("IMSDKUserId");
		initView();
	}
	/**
	 * Asks whether to log in; confirming opens MainActivity on top of this page, and cancelling
	 * only closes the dialog.
	 */
	public void go_login(){
		//提示是否登录
		AlertDialog.Builder builder = new AlertDialog.Builder(SearchMain.this);
        builder.setMessage("是否登录");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent_login =new Intent(SearchMain.this, MainActivity.class);
				startActivity(intent_login);
			}
		});
		builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
	
				}
			});
		AlertDialog Captchabuilder=builder.create();
		 Captchabuilder.show();		
	}
	private void initView() {
		PageNo=1;
		// Keyword from the intent that opened this page; every request in MyThreadData reads it.
		search_keyword=getIntent().getStringExtra("search_keyword");
		//返回上一页
		go_back=(ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		seach_edit=(FrameLayout) findViewById(R.id.seach_edit);
		// The edit frame is hidden, so search_keyword_next is still given the keyword but is not
		// shown on screen.
		seach_edit.setVisibility(View.GONE);
		//初始化搜索页
		search_keyword_next=(EditText) findViewById(R.id.search_keyword);
        search_keyword_next.setText(search_keyword);
		//初始化listview
		mListView = (XListView) findViewById(R.id.list);
		// Only load-more is enabled; pull-to-refresh is turned off on the next lines, which leaves
		// onRefresh with nothing to do.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(false);
		// The user grid and its "more" button sit in a header view of the list, so they scroll
		// with the posts and sit above the adapter rows.
		top = LayoutInflater.from(SearchMain.this).inflate(R.layout.search_main_top, null);
		mListView.addHeaderView(top);
		btn_more=(TextView) top.findViewById(R.id.btn_more);
		MyGrid=(MyGridView)top.findViewById(R.id.addfriend);
		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full friend search needs a logged-in user; a guest gets the login prompt and
				// stays on this page.
				if(UserID!=null){
				Intent intent=new Intent(SearchMain.this,SearchAddFriend.class);
				intent.putExtra("search_keyword", search_keyword);
				startActivity(intent);		
				}else{
					go_login();//提示是否登录
				}
			}
		});
	
		mHandler = new Handler();
        btn_next = (TextView) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Starts a new SearchMain for the trimmed text instead of reloading this one, so
            	// each search adds another page to the back stack.
            	keyword_text=search_keyword_next.getText().toString();
        		keyword_text = keyword_text.trim();// 去掉首尾的空格
            	Intent intent =new Intent(SearchMain.this,SearchMain.class);
            	intent.putExtra("search_keyword", keyword_text);
            	startActivity(intent);
            }
        });
		// The fetch is started before hand is assigned; the fetch only uses hand inside its
		// network callback, which must come after the assignment.
		new Thread(new MyThreadData()).start();// 内部类实现多线程-访问网络数据,通过message把数据传到主线程.
		hand = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Case 1 has no break, so after it creates both adapters it falls through to case
				// 2 and notifies the list as well.
				case 1:
					//首次获取数据
					fAdapter=new SFTAdapter(SearchMain.this, gridItems2,UserID);
					MyGrid.setAdapter(fAdapter);
					mAdapter = new MyAdapter(SearchMain.this, listItems2);  
					mListView.setAdapter(mAdapter);
				case 2:
					//更新listview中的内容
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};
	}
	/**更新数据使用*/
	private void onLoad() {
		// Clears both loading indicators and stamps the refresh-time label; onLoadMore calls it
		// right after starting the fetch, so the footer stops before the new page arrives.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	/**用于pull refresh*/
	@Override
	public void onRefresh() {
		//下拉刷新
	}
	/**用于pull more*/
	@Override
	public void onLoadMore() {
		//上拉加载更多
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PageNo=PageNo+1;
				new Thread(new MyThreadData()).start();// 内部类实现多线程-访问网络数据,通过message把数据传到主线程.
				onLoad();
			}
		}, 2000);
	}	

   /**
    * Caches the views of one post row so recycled rows skip the findViewById lookups; it is stored
    * as the row's tag.
    */
   public final class ViewHolder {
	   private LinearLayout pinglun;//评论栏
	   private LinearLayout haoyou;
	   private ImageView coach_photo;
	   private TextView videourl;
       private CircularImage cover_user_photo;//用户头像
       private TextView friend_name;//用户名字
       private TextView friend_time;
       private TextView friend_venue;       
       private TextView content;
       private MyGridView item_photo;
       //打标签
       private MyGridView fitLabel;

       //底部数据以及按钮
       private TextView evaluate;//评论数
       private MyGridView fphoto;
       private TextView plus_fr;

       //底部
       private LinearLayout dianzan,praise_margin,fenxiang,chat,addfriend;

       private TextView praise,dzbianhua,praise_list;

   }
   /**
    * Draws one post per row from a list of maps whose keys are set by MyThreadData. Values read as
    * strings are cast to String; Xiu_D_IsApproving and Xiu_D_IsFriend are stored with getInt and
    * are cast to Integer here.
    */
   public class MyAdapter extends BaseAdapter {
		private List<Map<String, Object>> listItems;	// 定义一个表（集合），存放map对象。
		private LayoutInflater listContainer;			// 视图容器
		private Context mContext;
		/**
		 * @param context 上下文
		 * @param data 数据
		 */
		public MyAdapter(Context context, List<Map<String, Object>> data){
			mContext = context;
			listItems = data;
			listContainer = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 创建视图容器,启动视图.
		}
		public int getCount() {
			// A null list counts as zero rows instead of failing.
			return listItems == null ? 0 : listItems.size();
		}
		public Object getItem(int position) {
			// Rows are reached only through getView: getItem always returns null and getItemId
			// always returns 0.
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
	  @SuppressLint("InflateParams")
	 @Override
		        public View getView(final int position, View convertView, ViewGroup parent) {
		        	final ViewHolder holder;
					// A new row is inflated and its views cached only when there is no recycled
					// view to reuse; otherwise the holder is taken from the tag.
					if (convertView == null) {
						holder = new ViewHolder();
						// 获取list_item布局文件的视图
						convertView = listContainer.inflate(R.layout.item_find, null);						
	 					//头部用户信息
						holder.cover_user_photo = (CircularImage) convertView.findViewById(R.id.cover_user_photo);
						holder.friend_name = (TextView) convertView.findViewById(R.id.friend_name);
						holder.friend_time = (TextView) convertView.findViewById(R.id.friend_time);
						holder.videourl = (TextView) convertView.findViewById(R.id.videourl);
						holder.haoyou = (LinearLayout) convertView.findViewById(R.id.haoyou);
				 		//主体
						holder.item_photo=(MyGridView) convertView.findViewById(R.id.pic_view);
				 		holder.addfriend = (LinearLayout) convertView.findViewById(R.id.addfriend);
						holder.fphoto=(MyGridView) convertView.findViewById(R.id.fphoto);
						holder.praise_list = (TextView) convertView.findViewById(R.id.praise_list);
						holder.pinglun = (LinearLayout) convertView.findViewById(R.id.pinglun);//评论栏
						holder.evaluate = (TextView) convertView.findViewById(R.id.evaluate);//评论数

						holder.friend_venue = (TextView) convertView.findViewById(R.id.friend_venue);//球馆名字
						
						//打标签
						holder.fitLabel=(MyGridView)convertView.findViewById(R.id.fitLabel);
						//内容
						holder.content = (TextView) convertView.findViewById(R.id.content);
						//下方
						holder.dianzan =(LinearLayout)convertView.findViewById(R.id.dianzan);	
						holder.praise = (TextView) convertView.findViewById(R.id.praise);//点赞数	
						holder.dzbianhua = (TextView) convertView.findViewById(R.id.dzbianhua);
						holder.plus_fr=(TextView) convertView.findViewById(R.id.plus_fr);
						holder.praise_margin=(LinearLayout)convertView.findViewById(R.id.praise_margin);
						holder.fenxiang=(LinearLayout)convertView.findViewById(R.id.fenxiang);
						holder.chat=(LinearLayout)convertView.findViewById(R.id.chat);
						holder.coach_photo=(ImageView)convertView.findViewById(R.id.coach_photo);

						convertView.setTag(holder);
					}else {
						holder = (ViewHolder)convertView.getTag();
					}
					// The coach badge is shown only when Xiu_D_Coach is exactly "1"; any other
					// value hides it.
					final String str_coach_photo=(String) listItems.get(position).get("Xiu_D_Coach");
					if(str_coach_photo.equals("1")){ holder.coach_photo.setVisibility(View.VISIBLE);}else{ holder.coach_photo.setVisibility(View.GONE);}
					//隐藏分享，显示聊天
					holder.fenxiang.setVisibility(View.GONE);
					holder.chat.setVisibility(View.VISIBLE);
					// Id of the post's author, used to block self-likes and self-adds, to open the
					// chat, and to pick the profile page.
					final String UserImsdkId=(String) listItems.get(position).get("Xiu_D_IMSDKUserId");
					holder.chat.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(UserID!=null){
								Intent intent =new Intent(mContext, ChatActivity.class);
								intent.putExtra("CustomUserID", UserImsdkId);
								intent.putExtra("UserHeadImg",(String) listItems.get(position).get("cover_user_photo"));
								intent.putExtra("UserName",(String) listItems.get(position).get("friend_name"));
								mContext.startActivity(intent);
							}else{
								go_login();//提示是否登录
							}
						}
					});
					ImageLoader.getInstance().displayImage((String) listItems.get(position).get("cover_user_photo"),holder.cover_user_photo);
					holder.friend_name.setText((String) listItems.get(position).get("friend_name"));
					holder.friend_time.setText((String) listItems.get(position).get("friend_time"));
					String friend_venue;
					// The server's text "null" is shown as a single space, so no literal "null"
					// appears on screen.
					if(listItems.get(position).get("friend_venue").equals("null")){
						friend_venue=" ";
					}else{
						friend_venue=(String) listItems.get(position).get("friend_venue");
					}
					holder.friend_venue.setText(friend_venue);
					//加好友
				     final String fname=(String) listItems.get(position).get("friend_name");
									
				     // The add-friend control is shown only for authors who are not yet friends
				     // (Xiu_D_IsFriend 0); the click asks for confirmation and then sends
				     // addfriend.
				     if((Integer) listItems.get(position).get("Xiu_D_IsFriend")==0){
				    	 holder.plus_fr.setVisibility(View.VISIBLE);
					     holder.haoyou.setVisibility(View.VISIBLE);
				    	 holder.haoyou.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(UserID!=null){
									 AlertDialog.Builder builder = new AlertDialog.Builder(SearchMain.this);						
									 builder.setMessage("是否添加"+fname+"为好友");
									 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {		
								 		@Override
								 		public void onClick(DialogInterface dialog, int which) {
								 			//确定添加好友
								 			if (UserImsdkId.equals(IMSDKUserId)) {
		                                        Toast.makeText(SearchMain.this, "不允许添加自己为好友", Toast.LENGTH_SHORT).show();
		                                    } else {
		                                        addfriend(UserID, UserImsdkId);
		                                    }
								 		}
								 	});
								 	builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
								 		public void onClick(DialogInterface dialog, int which) {
								 			//取消添加好友
								
								 		 }
								 	 });
								 AlertDialog Captchabuilder=builder.create();
								 Captchabuilder.show();
								}else{
									go_login();//提示是否登录
								}
							}
						}); 
				     }else{
				    	 holder.haoyou.setVisibility(View.GONE);
				     }
					// Hides the add-friend mark on the user's own posts even when the friend flag
					// is 0.
					if(UserImsdkId.equals(IMSDKUserId)){
						holder.plus_fr.setVisibility(View.GONE);
					}
					//内容               
					holder.content.setText((String) listItems.get(position).get("Xiu_D_Content"));			        
			        //内容中视屏
					String VideoUrl=(String) listItems.get(position).get("Xiu_D_VideoUrl");
					// The video link is shown when the post carries a non-empty video URL; tapping
					// it hands the URL to any installed player as video/mp4.
					if(!(VideoUrl.equals("")||VideoUrl==null)){
						holder.videourl.setVisibility(View.VISIBLE);
						final Uri uri=Uri.parse((String) listItems.get(position).get("Xiu_D_VideoUrl")); 
						holder.videourl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//调用本地播放器播放视频
								Intent   intent   =   new   Intent(Intent.ACTION_VIEW);     
								intent.setDataAndType(uri,   "video/mp4");  
								startActivity(intent);  							
							}
						});
					}else{
						holder.videourl.setVisibility(View.GONE);
					}

					//评论				 	
					holder.pinglun.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(UserID!=null){
								Intent intent_friend =new Intent(SearchMain.this, Comment.class);
								// The whole row map is passed to the comment page; the cast relies
								// on it being a HashMap, which MyThreadData always creates.
								intent_friend.putExtra("show", (Serializable) listItems.get(position));
								startActivity(intent_friend);
							}else{
								go_login();//提示是否登录
							}
						}
					});
					
					holder.evaluate.setText((String) listItems.get(position).get("Xiu_D_Commentary"));	
					//判断是否点赞
					if((Integer) listItems.get(position).get("Xiu_D_IsApproving")==0){
						//点赞	
						holder.praise.setText((String) listItems.get(position).get("Xiu_D_Approving"));
						holder.dzbianhua.setBackgroundResource(R.drawable.u105);	
			        	final String id=(String) listItems.get(position).get("Xiu_D_Id");
			        	holder.dianzan.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Liking your own post is refused with a toast before the login
								// check, so a guest who taps is checked against the IMSDKUserId
								// held by this screen.
								if (UserImsdkId.equals(IMSDKUserId)) {
			                        Toast.makeText(SearchMain.this, "不能给自己点赞哟!", Toast.LENGTH_SHORT).show();
			                    } else {
			                    	if(UserID!=null){
			                    		dianzan(UserID,id);	
									}else{
										go_login();//提示是否登录
									}
			                    }					
							}
						});
			        	
					}else {
						//已点赞
						holder.dzbianhua.setBackgroundResource(R.drawable.dianzan);	
						holder.dianzan.setOnClickListener(null);
						holder.praise.setText((String) listItems.get(position).get("Xiu_D_Approving"));
					}	
					//点赞好友布局				        
			        //点赞好友展示
					String StrAppPeo =(String) listItems.get(position).get("Xiu_D_Approving_People");
									
					JSONArray StrPeoJson;
					try {
						int left;
						StrPeoJson = new JSONArray(StrAppPeo);
					    // The liker list arrives as a JSON array string. Its length sets the left
					    // padding at 120 per liker, capped at 480 when there are more than four:
					    // three likers give 360 and six give 480. The adapter gets the raw string.
					    if (StrPeoJson.length()!=0) {   
					    	//选择布局长度
							 if (StrPeoJson.length()>4) {  
								left=480;
							 } else {
								left=(StrPeoJson.length())*120;
							 }
							holder.praise_margin.setPadding(left,0, 0, 0);  
							holder.addfriend.setVisibility(View.VISIBLE);
							FphotoAdapter fPhoto=new FphotoAdapter(mContext,StrAppPeo);
							holder.fphoto.setAdapter(fPhoto);	
							holder.praise_list.setText((String) listItems.get(position).get("Xiu_D_Approving"));
					    }else{ 
							 	// No likers hides the liker strip; if the string is not valid
							 	// JSON, the stack trace is printed and the row keeps its earlier
							 	// visibility.
							 	holder.addfriend.setVisibility(View.GONE);
					    }	
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					// Tapping the liker strip opens the list of likers for this post, keyed by
					// Xiu_D_Id.
					holder.addfriend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(UserID!=null){
								Intent UserFriends = new Intent(SearchMain.this,ZanAddfriend.class);									
								String Xiu_id = (String) listItems.get(position).get("Xiu_D_Id");
								UserFriends.putExtra("Xiu_id",Xiu_id);//点赞好友参数									
				                startActivity(UserFriends);	
							}else{
								go_login();//提示是否登录
							}
						}
					});
					
					//打球标签				        
			        //内容中打球标签				
					String str = (String) listItems.get(position).get("Xiu_D_FitLabel");
					JSONArray FitJson;
					try {
						FitJson = new JSONArray(str);
					    // The activity-label grid is shown only when the label JSON array is
					    // non-empty.
					    if (FitJson.length()!=0) {
							holder.fitLabel.setVisibility(View.VISIBLE);
							FitLabelAdapter fit=new FitLabelAdapter(mContext,str);
							holder.fitLabel.setAdapter(fit);	
					    }else{
							holder.fitLabel.setVisibility(View.GONE);
					    }
					} catch (JSONException e1) {
						e1.printStackTrace();
					}			        
			        //内容中图片
			        final String pstr=(String) listItems.get(position).get("Xiu_D_PicUrl");
			        JSONArray JsonPhotoUrl;
					try {
						JsonPhotoUrl = new JSONArray(pstr);
					    if (JsonPhotoUrl.length()!=0) {
					    	holder.item_photo.setVisibility(View.VISIBLE);
					    	PhotoAdapter   mygridview  =   new PhotoAdapter(mContext,pstr);    
					    	holder.item_photo.setAdapter(mygridview );
							//点击图片查看大图
							holder.item_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
									imageBiger(position,pstr);
							    }
							});    	
					    }else{
							holder.item_photo.setVisibility(View.GONE);
					    }
					} catch (JSONException e1) {
						e1.printStackTrace();
					}			        
				 
					//点击头像跳转进入个人主页
					holder.cover_user_photo.setOnClickListener(new View.OnClickListener()  {  
		                   @Override  
		                public void onClick(View v)   
		                {		                	
		                	// The avatar opens the user's own profile when the post's author id
		                	// equals the logged-in IMSDKUserId, and otherwise the friend profile
		                	// for that author id.
		                	if(UserID!=null){
								 //你的登录用户和你其他用户的id相同时。进入登录用户中心
				            	//获取IMSDKUserId来判断
				               String Xiu_D_IMSDKUserId=(String) listItems.get(position).get("Xiu_D_IMSDKUserId");
				               if(Xiu_D_IMSDKUserId.equals(IMSDKUserId)){
				             	   //用登录人中心
				   				   Intent PersonCenter1=new Intent(SearchMain.this,PersonCenter.class);		   				
				   				   startActivity(PersonCenter1);
				               }else{
				            	   Intent intent =new Intent(SearchMain.this,FriendCenter.class);		   				
				 				   String UserImsdkId=(String) listItems.get(position).get("Xiu_D_IMSDKUserId");
				 				   //将参数传入好友个人中心
				 				   intent.putExtra("IMSDKUserId", UserImsdkId);		   				
				 				   startActivity(intent);
				               }		
							}else{
								go_login();//提示是否登录
							}   
		    
		                }  });  
		        	return convertView;			        	
		        }

				/**
				 * Opens the full-screen image viewer with the whole URL array and the index to
				 * start at.
				 */
				private void imageBiger(int position, String str) {
					   Intent i = new Intent(SearchMain.this, ImagePagerActivity.class);
					   i.putExtra("image_urls",str);
					   i.putExtra("image_index", position);
					   startActivity(i);
				}   
				/**
				 * 添加朋友
				 * @param UserId
				 * @param UserImsdkId
				 */
				public void addfriend(final String UserId,final String UserImsdkId) {
					// Queues a GET with Type=0 carrying the two ids; the reply is only logged, so
					// the list is not reloaded and the row keeps its add-friend mark until the
					// next fetch.
					new Thread() {
						@Override
						public void run() {
							String strUrl = "http://app-server.example/index.php?g=home&m=user&a=nexus&Type=0&UserId=" + UserId + "&UserImsdkId=" + UserImsdkId;

							StringRequest stringRequest = new StringRequest(strUrl,
									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											Log.e("ActivitySuccess", response + "");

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
				 * 点赞
				 */
				public void dianzan(final String UserId,final String id) {					
					new Thread() {
						@Override
						public void run() {
							// Sends a like for post id on behalf of UserId.
							String strUrl = "http://app-server.example/index.php?g=home&m=show&a=praise&UserId=" + UserId + "&Id=" + id;
							StringRequest stringRequest = new StringRequest(strUrl,
									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											try {												
												// The reply is a JSON array of result objects, and
												// each success entry triggers a reload.
												JSONArray arr = new JSONArray(response);
												for (int i = 0; i < arr.length(); i++) {
													JSONObject jsonObject = (JSONObject) arr.get(i);					
													if (jsonObject.getString( "Result").equals("6000")) {//6000代表成功
														// A success clears both lists and resets to page 1,
														// so the reload goes out as what 1 and new adapters
														// replace the old ones, which shows the new like
														// state and count.
														if(listItems2!=null){ listItems2.clear();}else{listItems2 = new ArrayList<Map<String, Object>>();}//清除列表数据
														if(gridItems2!=null){  gridItems2.clear();}else{gridItems2 = new ArrayList<Map<String, Object>>();}
														PageNo=1;//回到第一页
														new Thread(new MyThreadData()).start();// 内部类实现多线程-访问网络数据,通过message把数据传到主线程.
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
   /**加载搜索结果*/
   public class MyThreadData implements Runnable {
	   /**
	    * Requests one page of results for search_keyword and PageNo, ten results per page, and
	    * turns the reply into row maps.
	    */
	   public void run() {	 			   
			// If encoding fails, the raw keyword is kept and sent as is.
			String encodedKeyword = search_keyword;
			try {
				//解决中文乱码
				encodedKeyword=URLEncoder.encode(search_keyword,"utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String strUrl = "http://app-server.example/index.php?g=home&m=search&a=index&KeyWord="+encodedKeyword+ "&UserId=" + UserID + "&PageSize=10&PageNo="+PageNo;
			System.out.println("--inData@@!!!!"+strUrl);
			StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							System.out.println("----"+response);
							try {
								Message msg=new Message();
								//get json object
								JSONArray arr = new JSONArray(response);//text为请求到的json
								// Only the first element of the reply array is read; it holds
								// FriendArray for the header grid and XiuArray for the posts.
								JSONObject jb = (JSONObject) arr.get(0);
								//parsing json object
								JSONArray FriendArray = (JSONArray) jb.getJSONArray("FriendArray");
								// Users are appended to gridItems2, so a later page adds to the
								// grid rows kept from earlier pages; an empty array sets the list
								// to null.
								if(FriendArray.length()>0){
									for (int i = 0; i < FriendArray.length(); i++) {// 遍历JSONArray
										JSONObject FriendObject = (JSONObject) FriendArray.get(i);
										grid2 = new HashMap<String, Object>();
										grid2.put("UserId", FriendObject.get("UserId"));
										grid2.put("UserName", FriendObject.get("UserName"));
										grid2.put("UserPhone", FriendObject.get("UserPhone"));
										grid2.put("UserHeadImg", FriendObject.get("UserHeadImg"));
										grid2.put("IMSDKUserId", FriendObject.getString("IMSDKUserId"));
										grid2.put("IS_Friend", FriendObject.getString("IS_Friend"));
										grid2.put("UserCoach", FriendObject.getString("UserCoach"));
									    gridItems2.add(grid2);	
									} 
								}else{
									gridItems2 = null;
								}
								JSONArray XiuArray = (JSONArray) jb.getJSONArray("XiuArray");
								// Each post is stored under the keys that MyAdapter reads; some
								// are renamed, such as Xiu_D_UserName becoming friend_name and
								// Xiu_D_ClubName becoming friend_venue. Rows are appended, so
								// pages build up in order.
								if(XiuArray.length()>0){
									for (int i = 0; i < XiuArray.length(); i++) {// 遍历JSONArray
										JSONObject xiuObject = (JSONObject) XiuArray.get(i);
								        list = new HashMap<String, Object>();				
										list.put("Xiu_D_Id", xiuObject.getString("Xiu_D_Id"));
										list.put("friend_name", xiuObject.getString("Xiu_D_UserName"));
										list.put("friend_time", xiuObject.getString("Xiu_D_SendDate"));				
										list.put("cover_user_photo", xiuObject.getString("Xiu_D_UserHeadImg"));
										list.put("friend_venue", xiuObject.getString("Xiu_D_ClubName"));
										
										list.put("Xiu_D_FitLabel", xiuObject.getString("Xiu_D_FitLabel"));
										list.put("Xiu_D_Content", xiuObject.getString("Xiu_D_Content"));
										list.put("Xiu_D_PicUrl", xiuObject.getString("Xiu_D_PicUrl"));
                                		list.put("Xiu_D_VideoUrl",xiuObject.getString("Xiu_D_VideoUrl"));//加视频
										list.put("Xiu_D_Approving", xiuObject.getString("Xiu_D_Approving"));
		
										list.put("Xiu_D_Commentary", xiuObject.getString("Xiu_D_Commentary"));
										list.put("Xiu_D_FriendNum", xiuObject.getString("Xiu_D_FriendNum"));
										list.put("Xiu_D_Approving_People", xiuObject.getString("Xiu_D_Approving_People"));
										list.put("Xiu_D_IsApproving", xiuObject.getInt("Xiu_D_IsApproving"));//我是否点赞
										list.put("Xiu_D_IMSDKUserId", xiuObject.getString("Xiu_D_IMSDKUserId"));
										list.put("Xiu_D_IsFriend", xiuObject.getInt("Xiu_D_IsFriend"));
										list.put("Xiu_D_Coach", xiuObject.getString("Xiu_D_Coach"));
										listItems2.add(list); 
									}
								}else{
									// An empty page sets the field to null; an adapter already
									// built keeps its own reference to the earlier list.
									listItems2 = null;
								}
					
								// Page 1 asks for adapter creation and later pages only ask for a
								// refresh; for example, the third load-more has PageNo 4 and sends
								// what 2.
								msg.what=1;//首次加载
								//判断更新listview里面的数据
								if(PageNo>1){
									msg.what=2;//更新listview的数据
								}								
								// All list and adapter changes for this page must be finished
								// before this message, because the handler reads the lists right
								// away.
								hand.sendMessage(msg);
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
	* ListItem被单击后触发该事件
	*/
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		/**
		 * Reads the item at the tapped position and prints it to standard output; it changes no
		 * state.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			parent.getItemAtPosition(position);
			System.out.println("---arg0.getItemAtPosition(arg2)@"+parent.getItemAtPosition(position));
		}
	}
}
