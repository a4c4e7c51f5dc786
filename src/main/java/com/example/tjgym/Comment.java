/*
 * Shows one gym post in a list header with its comments below, and lets the logged-in user comment
 * or reply, like the post, ask to be friends with the author, open the post's video or pictures,
 * and share it. The post's fields arrive as a string map in the launching intent under "show",
 * while comments are fetched page by page from the server through one Volley queue. Worker
 * Runnables build and enqueue requests; their callbacks fill listitem and send what-codes to the
 * main-thread Handler hand, which builds or refreshes the CommentAdapter, or resets and reloads
 * after a post. Tapping a comment row sets the reply target (R_Id, R_UserId), which the send
 * request reads and a successful post clears.
 */
package com.example.tjgym;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tigym.ui.Constants;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.util.FitLabelAdapter;
import com.example.tjgym.util.FphotoAdapter;
import com.example.tjgym.util.ImagePagerActivity;
import com.example.tjgym.util.PhotoAdapter;
import com.example.tjgym.util.Util;
import com.example.tjgym.widget.CircularImage;
import com.example.tjgym.widget.MyGridView;
import com.example.tjgym.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秀吧_评论
 */
public class Comment extends Activity implements
		XListView.IXListViewListener {
	/**
	 * Logged-in user's IMSDK id, compared with the post author's to hide the add-friend control on
	 * one's own post.
	 */
	private String IMSDKUserId;
	/**
	 * Sent as PageNo in the comment_list request; when it is above 1 the load reply uses code 3
	 * (append) instead of 1 (new adapter).
	 */
	private int PageNo;//下拉刷新初始页码
	private XListView list;
	private CommentAdapter cAdapter;
	private View v;
    /**
     * Rows appended by the MyThread callback; CommentAdapter holds this same list object, so
     * appending and then notifying shows the new rows.
     */
    private List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
    /**
     * Scratch reference; each parsed comment gets a fresh map, so rows already in listitem are
     * never overwritten.
     */
    private Map<String, Object> item;
    /**
     * Main-thread handler: 1 builds the adapter, 3 refreshes it, 10 follows a successful post, 11
     * a failed one.
     */
    private Handler hand;
    private  ImageButton go_back;//返回按钮
	/**
	 * Used only to delay refresh and load-more work by 2000 ms.
	 */
	private Handler mHandler;
	private MyGridView item_photo,fitLabel,fphoto;
	private TextView praise_list,evaluate,plus_fr,praise,dzbianhua,content,botton_line,videourl,hf_text;
	private LinearLayout pinglun,fenxiang,haoyou,praise_margin,addfriend,dianzan;
	private CircularImage cover_user_photo;
	private TextView friend_name,friend_time,friend_venue;	
	private TextView btn_pl;//评论题交
	private EditText edit;//评论输入框
	private String UserID;
	/**
	 * Comment count shown in evaluate; seeded from Xiu_D_Commentary and raised by one locally
	 * after each successful post rather than re-read from the server.
	 */
	private int pinglunnum;
	private String Xiu_D_Id;
	/**
	 * R_Id "0" with a null R_UserId means a top-level comment; a row tap switches to reply mode,
	 * and message 10 restores these defaults.
	 */
	private String R_Id="0",R_UserId = null,PL_Content=null;
	/**
	 * One queue shared by every request in this screen.
	 */
	private RequestQueue mRequestQueue ;
	private IWXAPI api;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private String UserUrl;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_comment);
		//启用数据库操作,查询登录用户
		UserService service1 = new UserDao(Comment.this);
		String nextuser[] = { "1" };
		// Loads the logged-in user's record from the local database; UserID and IMSDKUserId feed
		// every server request and the own-post check.
		Map<String, Object> user = service1.vewUser(nextuser);
		UserID=(String) user.get("UserID");
		IMSDKUserId = (String) user.get("IMSDKUserId");	
		mRequestQueue = Volley.newRequestQueue(this);
		mHandler = new Handler();
		//顶部title
		TextView top=(TextView) findViewById(R.id.top_title);
		top.setText("评论广场");
		new Constants();
		//微信注册
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        //透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Runs after the queue exists because initView starts the first comment request.
		initView();
    }
	/**
	 * 注册相关控件，初始化进入加载评论内容，获取头部点赞 分享 信息
	 */
	private void initView() {	
		PageNo=1;
    	list = (XListView) findViewById(R.id.list);
    	edit = (EditText)  findViewById(R.id.edit);
    	// Header view holding the post itself; intop looks up its widgets through v, and
    	// addHeaderView adds it as non-selectable.
    	v = LayoutInflater.from(this).inflate(R.layout.item_find, null);
    	list.addHeaderView(v,null,false);
    	hf_text = (TextView) findViewById(R.id.hf_text);
        //获得头部点赞信息
        intop();  
        //处理两头刷新
    	list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);	
		//处理评论信息	
		edit = (EditText)  findViewById(R.id.edit);
		btn_pl=(TextView) findViewById(R.id.btn_pl);
		btn_pl.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The text is captured here on the UI thread because getParams reads PL_Content
				// later, when Volley builds the POST body.
				PL_Content=edit.getText().toString();
				System.out.println("--"+UserID+"--"+R_Id+"--"+R_UserId+"--"+PL_Content);
				//评论
				new Thread(new MySendFaBu()).start();
			}			
		});
		//分享的pop
		pop = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(R.layout.item_sharewindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background is set together with focusable and outside-touchable so touches outside the
        // popup dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        ImageView bt1 = (ImageView) view.findViewById(R.id.item_popupwindows_camera);
        ImageView bt2 = (ImageView) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // Tapping the popup's backdrop closes it and stops the slide-in animation started by the
        // share button.
        parent.setOnClickListener(new OnClickListener() {	
			public void onClick(View view) {
				
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
        
        //调用微信界面
        bt1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// Shares a fixed web link with a fixed title and description to a chat
				// (WXSceneSession); nothing from this particular post goes into the message.
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "http://gym-app.example/index.php?g=home&m=index&a=index";
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "我的第一条秀分享";
				msg.description = "大家好这是我的第一条秀！";
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				// The launcher icon is compressed to a byte array, because WXMediaMessage carries
				// its thumbnail as bytes.
				msg.thumbData = Util.bmpToByteArray(thumb, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The millisecond suffix gives each share request its own transaction tag, e.g.
				// "webpage" followed by the current millis.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene =SendMessageToWX.Req.WXSceneSession ;
				api.sendReq(req);	
			}
		});
        
        bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				// This handler makes no network call; it closes the popup and shows a toast near
				// the top.
				Toast toast = Toast.makeText(Comment.this, "举报成功",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 3);
				toast.show();
			}
		});
        
        bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
        
        //初次进入刷新评论
        new Thread(new MyThread()).start();
		hand = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// The adapter wraps the current listitem object itself, so later appends to
					// that list show up after a notify.
					cAdapter = new CommentAdapter(Comment.this, listitem);
					list.setAdapter(cAdapter);
					break;
				case 3:
					// Later pages were appended to the list the adapter already holds, so a notify
					// is enough.
					cAdapter.notifyDataSetChanged();
					break;
				//提交评论
				case 10:
					// After a successful post the list is emptied, reply mode is cleared, the
					// count is bumped and the current page is fetched again.
					if(listitem!=null){
						listitem.clear();
						System.out.println("---111");	
					}
						//恢复默认无回复
						edit.setText("");
						R_Id="0";
						R_UserId=null;
						hf_text.setVisibility(View.GONE);
						// Undoes the 90-pixel left padding that reply mode adds to make room for
						// the hf_text label.
						edit.setPadding(0, 0, 0, 0);
						pinglunnum++;	
						evaluate.setText(String.valueOf(pinglunnum));	
						System.out.println("---2222");
						System.out.println("---"+String.valueOf(listitem));							
						// A fresh list replaces the cleared one, so the reload fills a new object;
						// with PageNo 1 the reply is code 1, which builds a new adapter around it.
						listitem = new ArrayList<Map<String,Object>>();
						MyThread thread = new MyThread();
						new Thread(thread).start();
					break;
				case 11:
					// Any Result other than "7000" from the comment post lands here.
					Tishi();			
					break;
				default:
					break;
				}
			}
		};
    	//返回键
    	go_back=(ImageButton) findViewById(R.id.go_back);
    	go_back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
	}
	/**
	 * 提示信息
	 */
	public void Tishi() {
		Toast toast = Toast.makeText(this, "评论失败", Toast.LENGTH_LONG);
		toast.show();
	}	
	/**
	 * 刷新数据
	 */
	public void ShuaXin() {
		// Fetches the current PageNo again without clearing, so returned rows are appended to
		// listitem.
		new Thread(new MyThread()).start();
	}
   /**
    * 头部秀吧动态信息
    */
	@SuppressWarnings({ "unchecked", "unchecked" })
	private void intop() {	
		// Every post field is read as a string from this map; Xiu_D_Id is kept for the list and
		// post requests.
		HashMap<String, String> mylist =  (HashMap<String, String>) getIntent().getSerializableExtra("show");
		Xiu_D_Id=mylist.get("Xiu_D_Id");
    	cover_user_photo = (CircularImage) v.findViewById(R.id.cover_user_photo);
    	friend_name=(TextView) v.findViewById(R.id.friend_name);
    	friend_time=(TextView) v.findViewById(R.id.friend_time);
    	videourl=(TextView) v.findViewById(R.id.videourl);
    	haoyou=(LinearLayout) v.findViewById(R.id.haoyou);
    	item_photo=(MyGridView) v.findViewById(R.id.pic_view);
    	addfriend=(LinearLayout) v.findViewById(R.id.addfriend);
    	fphoto=(MyGridView) v.findViewById(R.id.fphoto);
    	praise_list=(TextView) v.findViewById(R.id.praise_list);
    	pinglun=(LinearLayout) v.findViewById(R.id.pinglun);
    	evaluate=(TextView) v.findViewById(R.id.evaluate);
    	friend_venue=(TextView) v.findViewById(R.id.friend_venue);
    	fitLabel=(MyGridView) v.findViewById(R.id.fitLabel);
    	content=(TextView) v.findViewById(R.id.content);
    	dianzan=(LinearLayout) v.findViewById(R.id.dianzan);
    	praise=(TextView) v.findViewById(R.id.praise);
    	dzbianhua=(TextView) v.findViewById(R.id.dzbianhua);
    	praise_margin=(LinearLayout) findViewById(R.id.praise_margin);
    	plus_fr = (TextView) v.findViewById(R.id.plus_fr);
    	fenxiang = (LinearLayout) v.findViewById(R.id.fenxiang);
    	botton_line =(TextView) v.findViewById(R.id.botton_line);   	
    	//最下边的线影藏
    	botton_line.setVisibility(View.GONE);
    	String url = mylist.get("cover_user_photo");
        // Appending the current millis makes each avatar URL distinct, e.g. url + "?" + millis, so
        // ImageLoader fetches it rather than reusing a cached copy.
        String str = "?" + String.valueOf(System.currentTimeMillis());
        String tail = url + str;
        ImageLoader.getInstance().displayImage(tail, cover_user_photo);
        friend_name.setText(mylist.get("friend_name"));
        friend_time.setText(mylist.get("friend_time"));
        String friend_venue_str = null;
        // The map carries the literal text "null" for a missing venue, which is shown as a blank.
        if(mylist.get("friend_venue").equals("null"))
        {
        	friend_venue_str =" ";
        }else{
        	friend_venue_str = mylist.get("friend_venue");
        }
        friend_venue.setText(friend_venue_str);
        final String fname=(String) mylist.get("friend_name");
        final String UserImsdkId= (String) mylist.get("Xiu_D_IMSDKUserId");       			
		System.out.println("--IMSDKUserId="+IMSDKUserId+"---Xiu_D_IMSDKUserId="+UserImsdkId);       				
        // Viewing one's own post hides the plus-friend marker.
        if(IMSDKUserId.equals(UserImsdkId))
        {
        	System.out.println("-----------------------------------");
        	//隐藏加好友        	
        	plus_fr.setVisibility(View.GONE);
        }
        //加好友
        String FriendBtn=String.valueOf( mylist.get("Xiu_D_IsFriend"));
        // "0" means the viewer is not yet a friend; a confirm dialog then sends the request with
        // the viewer's UserID and the author's IMSDK id.
        if(FriendBtn.equals("0"))
        {
        	haoyou.setVisibility(View.VISIBLE);
        	haoyou.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				AlertDialog.Builder builder = new AlertDialog.Builder(Comment.this);
    				builder.setMessage("是否添加"+fname+"为好友");
    				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {				
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						//这里是点击确定按钮需要做的事情
    						addfriend(UserID, UserImsdkId);
    					}
    				});
    				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {						
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						//这里是点击取消按钮需要做的事情
    					}
    				});
    				AlertDialog Captchabuilder = builder.create();
    				Captchabuilder.show();	
    			}
    		    });
    
        }else{
        	haoyou.setVisibility(View.GONE);
        }
  
        content.setText(mylist.get("Xiu_D_Content"));
        //视频处理
        if(mylist.get("Xiu_D_VideoUrl")!=null&&!mylist.get("Xiu_D_VideoUrl").equals("")){
        	videourl.setVisibility(View.VISIBLE);
        	final Uri uri = Uri.parse(mylist.get("Xiu_D_VideoUrl"));
			videourl.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Log.v("URI:::::::::", uri.toString());
					intent.setDataAndType(uri, "video/mp4");
					startActivity(intent);				
				}
			});   	
        }else{
        	videourl.setVisibility(View.GONE);
        }
        // Opens another copy of this screen for the same post map on top of the current one.
        pinglun.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent_friend=new Intent(Comment.this,Comment.class);
				intent_friend.putExtra("show",(Serializable) mylist);
				startActivity(intent_friend);
			}
		});
        // Integer.valueOf throws NumberFormatException unless Xiu_D_Commentary is a decimal
        // integer string.
        pinglunnum=Integer.valueOf(mylist.get("Xiu_D_Commentary"));
        evaluate.setText(String.valueOf(pinglunnum));
        //点赞按钮处理
        String IsApp=String.valueOf(mylist.get("Xiu_D_IsApproving"));
        // Only a post the viewer has not liked gets a click handler; a liked post shows the lit
        // icon and ignores taps.
        if(IsApp.equals("0")){
        	//显示未点赞
        	praise.setText((String) mylist.get("Xiu_D_Approving"));   	
        	final String ZanId=mylist.get("Xiu_D_Id");        	
        	dianzan.setOnClickListener(new OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			dianzan(UserID, ZanId);
        		}
        	});
        }else{
        	//点亮红色
        	dzbianhua.setBackgroundResource(R.drawable.dianzan);
        	//恢复已经点赞数量
        	praise.setText((String) mylist.get("Xiu_D_Approving"));        	
        }
    	
    	// Approving_People is a JSON array of likers; the left padding is 120 pixels per liker,
    	// capped at 480, e.g. 3 likers give 360 and 6 give 480, and an empty array hides the row.
    	String StrAppPeo=mylist.get("Xiu_D_Approving_People");
    	try {
			JSONArray StrPeoJson = new JSONArray(StrAppPeo);
			if (StrPeoJson.length() != 0) {
				int left;
				if(StrPeoJson.length()>4){
					 left=480;}else{
						 left=120*(StrPeoJson.length()); 
					 }
				praise_margin.setPadding(left, 0, 0, 0);
				addfriend.setVisibility(View.VISIBLE);			
				FphotoAdapter fPhoto = new FphotoAdapter(this,StrAppPeo);
				fphoto.setAdapter(fPhoto);    			
				praise_list.setText((String) mylist.get("Xiu_D_Approving"));
			}else{
				addfriend.setVisibility(View.GONE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	//健身标签
    	str=mylist.get("Xiu_D_FitLabel");
    	try {
			JSONArray jsonArr = new JSONArray(str);	
			if (jsonArr.length() != 0) {
				fitLabel.setVisibility(View.VISIBLE);
				FitLabelAdapter fit = new FitLabelAdapter(this,str);
				fitLabel.setAdapter(fit);
			}else{
				fitLabel.setVisibility(View.GONE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        //处理图片信息
    	final String pstr=mylist.get("Xiu_D_PicUrl");		
		try {
			JSONArray jsonArr = new JSONArray(pstr);	
			if (jsonArr.length() != 0) {
				item_photo.setVisibility(View.VISIBLE);
				PhotoAdapter mygridview = new PhotoAdapter(this,pstr);
				item_photo.setAdapter(mygridview);							
				//点击图片放大
			  item_photo.setOnItemClickListener(new OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								System.out.println(position);
								imageBiger(position, pstr);
							}
					});
			}else{
				item_photo.setVisibility(View.GONE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	// The avatar opens FriendCenter for the post author's IMSDK id.
    	cover_user_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Comment.this,
						FriendCenter.class);
				intent.putExtra("IMSDKUserId", UserImsdkId);
				startActivity(intent);
			}
		});
    	
    	// The share popup slides in from the bottom; every close path clears this animation.
    	fenxiang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_popup.startAnimation(AnimationUtils.loadAnimation(Comment.this, R.anim.activity_translate_in));				
				pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});				
	}
	
	/**
	 * Yields type plus the current millis, or the millis alone when type is null.
	 */
	private String buildTransaction(final String type) {  
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }
	
	/**
	 * 查看大图
	 */
	private void imageBiger(int position, final String pstr) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// The raw JSON string is passed as is; ImagePagerActivity receives unparsed text.
		intent.putExtra("image_urls", pstr);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
    /**
     * 加好友
     */
    public void addfriend(final String UserId,final String UserImsdkId){
    	// The thread only builds and enqueues; Volley does the network work itself and delivers
    	// the response to the main thread, where it is only logged.
    	new Thread() {
			public void run() {
				String strUrl = "http://gym-app.example/index.php?g=home&m=user&a=nexus&Type=0&UserId="
						+ UserId + "&UserImsdkId=" +UserImsdkId;
				System.out.println(strUrl);
				StringRequest stringRequest = new StringRequest(strUrl,
						new Listener<String>() {
				
							@Override
							public void onResponse(String response) {
								
								Log.e("ActivitySuccess",String.valueOf(response));
								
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
    public void dianzan(final String UserId,final String id){
    	// The like request leaves the count and icon unchanged; its response is logged and each
    	// element's Result is read.
    	new Thread() {
			public void run() {
				String strUrl = "http://gym-app.example/index.php?g=home&m=show&a=praise&UserId="+UserId+"&Id="
						+id;
				System.out.println(strUrl);
				StringRequest stringRequest = new StringRequest(strUrl,
						new Listener<String>() {
							
							@Override
							public void onResponse(String response) {
								Log.i("TAG", response);
								try {
									JSONArray arr = new JSONArray(response);
									for (int i = 0; i < arr.length(); i++) {
										JSONObject a = (JSONObject) arr.get(i);
										String P_result = a.getString("Result");
										if (P_result.equals("6000")) {
											
										} else {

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
	/**
	 * Stops both the refresh and load-more indicators and stamps the refresh time label.
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {
		// After 2 s, resets to page 1 and empties the shared list before refetching; the
		// indicators stop right away, not when the response arrives.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				PageNo=1;
				Log.i("1111", "刷新最新111");
				listitem.clear();
				new Thread(new MyThread()).start();
				onLoad();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		// After 2 s, asks for the next page, whose rows are appended and shown through code 3.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				System.out.println("3212313123");
				PageNo=PageNo+1;
				new Thread(new MyThread()).start();
				onLoad();
			}
		}, 2000);
	}
	/**
	 * Binds comment rows from a list it shares with the activity; rows are addressed by position,
	 * so getItem and getItemId are not used for lookup.
	 */
	public class CommentAdapter extends BaseAdapter {
		private Context mContext;
		@SuppressWarnings("hiding")
		private List<Map<String, Object>> data;
		
		public CommentAdapter(Context context,
				List<Map<String, Object>> data) {
			this.mContext = context;
			this.data = data;
		}
		@Override
		public int getCount() {
			// A null list, set when the server returned no rows, is reported as zero rows.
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
			ViewHolder holder;
			// New row views get their children looked up once and cached in the tag; recycled
			// views reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_coment, null);
					holder.fphoto=(CircularImage) convertView.findViewById(R.id.fphoto);
					holder.fname=(TextView) convertView.findViewById(R.id.fname);
					holder.ftime=(TextView) convertView.findViewById(R.id.ftime);
					holder.fcomment=(TextView) convertView.findViewById(R.id.fcomment);
					holder.huifuname=(TextView) convertView.findViewById(R.id.huifuname);
					holder.huifu=(LinearLayout) convertView.findViewById(R.id.huifu);
					holder.hfclick=(LinearLayout) convertView.findViewById(R.id.hfclick);
					holder.top_header=(TextView) convertView.findViewById(R.id.top_header);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		// Only the first comment row shows the section header.
		if(position==0){
			holder.top_header.setVisibility(View.VISIBLE);
		}else{
			holder.top_header.setVisibility(View.GONE);
		}
		String urlStr =  (String) data.get(position).get("PL_UserHeadImg");
        String str = "?" + String.valueOf(System.currentTimeMillis());
        String tail = urlStr + str;
        // Same millis suffix as the post avatar, so each bind fetches a distinct URL.
        ImageLoader.getInstance().displayImage(tail, holder.fphoto);
        holder.fname.setText((String) data.get(position).get("PL_UserName"));
        holder.ftime.setText((String) data.get(position).get("PL_Time"));
        holder.fcomment.setText((String) data.get(position).get("PL_Content"));
        String state=(String) data.get(position).get("State");
        // State "0" marks a top-level comment; any other value shows whom the comment replies to.
        if(state.equals("0")){
        	//没有回复人
        	holder.huifu.setVisibility(View.GONE);
        }else{
        	//有回复人
        	holder.huifu.setVisibility(View.VISIBLE);
			holder.huifuname.setText((String) data.get(position).get("PL_R_UserName"));
        }
        //设置win切换回复对象
		holder.hfclick.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Enters reply mode: shows the reply label, pads the input 90 pixels for it, and
				// targets this row's comment ID and author; the next send carries these.
				hf_text.setVisibility(View.VISIBLE);
				edit.setPadding(90, 0, 0, 0);
				R_Id=(String) data.get(position).get("ID");
				R_UserId=(String) data.get(position).get("PL_UserId");	    
			}
		});		
			return convertView;
		}	
	}
	/**
	 * Only some of these fields are assigned in getView; the others stay null.
	 */
	private class ViewHolder {
		private CircularImage fphoto,mphoto;
		private TextView fname,fname1,mname,fcomment,mcomment,ftime,mtime,huifuname,top_header;
		private FrameLayout huiping;
		private LinearLayout huifu,hfclick;
	}
	/**
	 * Posts the comment as form parameters; Volley calls getParams when it builds the body, so the
	 * reply target and text are those current at that moment.
	 */
	public class MySendFaBu implements Runnable {
		@Override
		public void run() {
				String strUrl = "http://gym-app.example/index.php?g=home&m=show&a=tocomment";
				System.out.println(strUrl);
			    // One Message is obtained per send and dispatched at most once, from the success
			    // callback.
			    final Message msg = Message.obtain();
				StringRequest stringRequest = new StringRequest(Method.POST,strUrl,
							new Listener<String>() {
					@Override
					public void onResponse(String response) {
					System.out.println("--"+response);
					try {
	        			JSONArray arr=new JSONArray(response);
	        			// Only the first element's Result decides: "7000" gives 10, anything else
	        			// 11, and a parse error sends nothing.
	        			JSONObject a = (JSONObject) arr.get(0);        			       				      				
				    	String P_result = a.getString("Result");				
			    	if(P_result.equals("7000"))
			    	{	
			    		msg.what = 10;
			    	}else{
			    		msg.what = 11;
			    	}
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
				}){
					@Override
					protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("UserId", UserID);
					params.put("Id", Xiu_D_Id);					
					params.put("R_Id", R_Id);
					// R_UserId is omitted for a top-level comment, where R_Id stays "0".
					if(R_UserId!=null){
					params.put("R_UserId", R_UserId);}
					params.put("PL_Content", PL_Content);
					System.out.println("--111"+params.toString());
					return params;
					}
				};		
				mRequestQueue.add(stringRequest);
		}
    }
	/**
	 * Fetches one page of comments for this post and appends them to listitem, then tells hand to
	 * build or refresh the adapter.
	 */
	public class MyThread implements Runnable {
		@Override
		public void run() {
				String strUrl = "http://gym-app.example/index.php?g=home&m=show&a=comment_list&Xiu_id="+Xiu_D_Id+"&UserId="+UserID+"&PageNo="+PageNo;					
        		System.out.println(strUrl);
				StringRequest stringRequest = new StringRequest(strUrl,
						new Listener<String>() {
							@Override
							public void onResponse(String response) {
								System.out.println("--!!!!!"+response);
								try {
									JSONArray arr = new JSONArray(response);               
									Message msg = Message.obtain();
									if(arr.length()>0){
										for(int i=0;i<arr.length();i++){
											  // getString throws JSONException when a key is
											  // absent, which drops the rest of the page and sends
											  // no message.
											  JSONObject results = (JSONObject) arr.get(i);
											  item = new HashMap<String, Object>();
											  item.put("ID", results.getString("ID"));
											  item.put("PL_UserId", results.getString("PL_UserId"));						  
											  item.put("PL_UserName",results.getString("PL_UserName"));
											  item.put("PL_UserHeadImg",results.getString("PL_UserHeadImg"));
											  item.put("PL_Content", results.getString("PL_Content"));
											  item.put("PL_Time", results.getString("PL_Time"));
											  item.put("State", results.getString("State"));
											  item.put("PL_R_UserID", results.getString("PL_R_UserID"));
											  item.put("PL_R_UserName", results.getString("PL_R_UserName"));
											  listitem.add(item);
											}
									}else{
										// An empty page sets listitem to null; for page 1 the new
										// adapter then counts zero rows.
										listitem = null;
									}
										// Page 1 yields 1 (new adapter) and any later page yields
										// 3, e.g. PageNo 2 gives 3.
										msg.what = 1;
										if (PageNo > 1) {
											msg.what = 3;
										}	
										msg.obj = listitem;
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
}
