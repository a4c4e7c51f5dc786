/*
 * Shows a paged, pull-to-load list of posts for one fitness label, fetched as JSON from the gym
 * server with Volley and drawn by the inner MyAdapter. The label id and name arrive in the
 * launching Intent, and the user id is read from the local user store. inData builds each page
 * request, turns each JSON object into a row map appended to listItems2, then posts a code to
 * handlist so the adapter is created or refreshed on the main thread. Praising a post clears the
 * list and reloads from page 1.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.example.tjgym.widget.CircularImage;
import com.example.tjgym.widget.MyGridView;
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
 * Implements the XListView listener so that pull-down calls onRefresh and pull-up calls
 * onLoadMore, once initView has registered it.
 */
public class SearchKeyDynamic extends Activity implements XListView.IXListViewListener{
    private MyAdapter mAdapter;
    private XListView mListView;
    private Handler mHandler;
    private RequestQueue mQueue;
    /**
     * Page number sent to the server. It starts at 1, onLoadMore raises it before each request,
     * and a successful praise sets it back to 1.
     */
    private int PageNo=1;
    private ImageButton btn_back;
    /**
     * Holds every row fetched so far, one map per post, across all pages. MyAdapter is always
     * built on this same list, so appending here and calling notifyDataSetChanged is enough to
     * show new pages.
     */
    private List<Map<String,Object>> listItems2 = new ArrayList<Map<String,Object>>();
    private List<Map<String,Object>> listItems_grid = new ArrayList<Map<String,Object>>();
    private String PersonId;
    private String UserID,UserUrl;      //用户id,服务器url
    private String FitnessId="",FitnessName="";      //健身标签id 

    private TextView top_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //避免edittext自动弹出输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_search_dynamic);
        // Reads UserID from the local user store by calling vewUser with the argument "1". It can
        // be null; the praise and avatar handlers check for null and offer login instead.
        UserService service = new UserDao(this);
        String[] args = { "1" };
        UserID = (String) service.vewUser(args).get("UserID");
        // One request queue is used for list paging and for praise calls, and onDestroy stops it.
        mQueue = Volley.newRequestQueue(this);
        initView();
    }
    @Override
    protected void onDestroy() {
        // Stopping the queue before the activity goes away keeps queued requests from being
        // dispatched after the screen is closed.
        mQueue.stop();
        super.onDestroy();
    }
    /**
     * dialog is only created when the first page comes back empty. list holds the map being filled
     * for the current JSON object. handlist carries results from the Volley listeners to the list
     * view.
     */
    private ProgressDialog dialog = null;
    private Map<String, Object> list;
    private Handler handlist = null;
    @SuppressLint("HandlerLeak") private void initView() {
        // FitnessId is sent as LabelId in every list request, and FitnessName is only shown in the
        // title wrapped in # marks.
        FitnessId=getIntent().getStringExtra("str_id");
        FitnessName=getIntent().getStringExtra("str_name");
        mListView = (XListView) findViewById(R.id.list);
        // Enabling pull-load is what lets XListView call onLoadMore when the user drags past the
        // last row.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        top_title=(TextView) findViewById(R.id.top_title);
        top_title.setText("#"+FitnessName+"#");
        btn_back = (ImageButton)findViewById(R.id.go_back);
		 btn_back.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  finish();
			  }
		  });
         // The thread only runs inData, which builds the request and adds it to the queue; the
         // network call and the response callback are then handled by Volley. handlist is assigned
         // just below, and the response callback uses it.
         new Thread(new MyThread()).start(); //线程执行   
		
		// Handles three message codes. 1: first page, which sets up the adapter. 2: a later page
		// or a failed request, which refreshes the rows and stops the loading indicators. 3: after
		// a praise, which rebuilds the adapter on the shared list.
		handlist = new Handler(){ 
	        public void handleMessage(android.os.Message msg) { 
	            super.handleMessage(msg); 
	            switch(msg.what){
		            case 1://连网获取显示数据
			            // On the first load an empty result shows a "no data" dialog that cannot
			            // be cancelled and then closes the activity, so the user never sees an
			            // empty list.
			            if(!listItems2.isEmpty()){
			                mAdapter = new MyAdapter(SearchKeyDynamic.this,listItems2);
			                mListView.setAdapter(mAdapter);
			                mAdapter.notifyDataSetChanged();
	                    }else{
	                        dialog = new ProgressDialog(SearchKeyDynamic.this);
	                        dialog.setTitle("提示");
	                        dialog.setMessage("无数据");
	                        dialog.setCancelable(false);
	                        dialog.show();
	                        finish();
	                    }
	                    break;
                    // Only sent once mAdapter exists, so the notify call here always has an
                    // adapter to act on.
                    case 2://上拉加载
                        mAdapter.notifyDataSetChanged();
                        onLoad();
                		break;
                    // Sent right after a praise has cleared listItems2, so at first the new
                    // adapter shows no rows. The reload started by that praise later answers with
                    // code 2, which fills the rows in.
                    case 3://点赞获取显示数据
                        mAdapter = new MyAdapter(SearchKeyDynamic.this, listItems2);
                        mListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        break;
	            }
	         }
      };
	}
	/**
	 * Asks for page PageNo of posts with this user's id and the label id. The response must be a
	 * JSON array of post objects. A JSONException from any missing key stops parsing, so objects
	 * before the bad one stay in the list but no message is sent.
	 */
	private void inData() {
		//连接服务器
		String strUrl="http://gym-api.example/index.php?g=home&m=show&a=show_list&PageNo="+PageNo+"&Type=4&UserId="+UserID+"&LabelId="+FitnessId;
		StringRequest stringRequest = new StringRequest(
				strUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("TAG", "成功StringRequest");
						//解析返回的JSON数据
						try {
							// An empty array adds nothing, but a message is still sent below. On
							// the first load that leads to the "no data" path. On later pages it
							// only stops the loading indicator.
							JSONArray arr = new JSONArray(response);   
		                    if (arr.length() > 0) {
                                list=new HashMap<String,Object>();
		                        for(int i=0;i<arr.length();i++){
		                        	 JSONObject jsonObject=(JSONObject)arr.get(i);
		                        	 // A new map is made for each post because listItems2 keeps a
		                        	 // reference to each one. Reusing one map would make every row
		                        	 // show the last post.
		                        	 list= new HashMap<String,Object>();
		
		                             list.put("Xiu_D_Id", jsonObject.getString("Xiu_D_Id"));
		                             list.put("friend_name", jsonObject.getString("Xiu_D_UserName"));
		                             list.put("friend_time", jsonObject.getString("Xiu_D_SendDate"));
		                             list.put("cover_user_photo", jsonObject.getString("Xiu_D_UserHeadImg"));
		                             list.put("friend_venue",jsonObject.getString("Xiu_D_ClubName"));
		                             list.put("Xiu_D_FitLabel",jsonObject.getString("Xiu_D_FitLabel"));
		                             list.put("Xiu_D_Content",jsonObject.getString("Xiu_D_Content"));
		                             list.put("Xiu_D_PicUrl",jsonObject.getString("Xiu_D_PicUrl"));
                                     list.put("Xiu_D_VideoUrl",jsonObject.getString("Xiu_D_VideoUrl"));
		                             list.put("Xiu_D_Approving", jsonObject.getString("Xiu_D_Approving"));
		                             list.put("Xiu_D_Commentary",jsonObject.getString("Xiu_D_Commentary"));
		                             list.put("Xiu_D_FriendNum",jsonObject.getString("Xiu_D_FriendNum"));

                                    list.put("Xiu_D_Approving_People", jsonObject.getString("Xiu_D_Approving_People"));
		                             // Xiu_D_IsApproving is stored as an int, not a string.
		                             // getView casts it to Integer and compares it with 0 to
		                             // choose the praise icon.
		                             list.put("Xiu_D_IsApproving", jsonObject.getInt("Xiu_D_IsApproving"));
		                             
		                          	 list.put("Xiu_D_IMSDKUserId",jsonObject.getString("Xiu_D_IMSDKUserId"));
		                             list.put("Xiu_D_IsFriend", jsonObject.getString("Xiu_D_IsFriend"));
		                             // The map keeps only the latest value put under a key, so
		                             // Xiu_D_IsFriend ends up holding the int read here.
		                             list.put("Xiu_D_IsFriend", jsonObject.getInt("Xiu_D_IsFriend"));
                                    list.put("Xiu_D_Coach", jsonObject.getString("Xiu_D_Coach"));
		                             
		                            listItems2.add(list);
		                         }
                        }
                        // A null mAdapter means no page has been shown yet, so code 1 builds the
                        // adapter. Otherwise code 2 only refreshes the existing one. For example,
                        // the first response sends 1 and every page after it sends 2.
                        handlist.sendEmptyMessage(mAdapter == null ? 1 : 2);
						} catch (JSONException e) {
							e.printStackTrace();
						}											
					}				
				}, new Response.ErrorListener() {
	
				@Override
					public void onErrorResponse(VolleyError error) {
					Log.e("TAG", "失败StringRequest");
					// Before the first page there is no adapter to refresh, so a failed first load
					// sends nothing and the list stays empty. After that, code 2 at least stops
					// the loading footer.
					if(mAdapter!=null) handlist.sendEmptyMessage(2);
					}
				});		
		mQueue.add(stringRequest);
	}

	/**
	 * Runnable used in initView for the first page request.
	 */
	private class MyThread implements Runnable {  
	    public void run() {  
	       inData();
	    } 
	}

    @Override
    public void onRefresh() {
        // Pull-down does not fetch again; it only stops the indicators and sets the refresh time
        // label.
        onLoad();
    }

    @Override
	    public void onLoadMore() {  
        //加载更多     
        new Thread(){
            public void run() {

                // The page number is raised before the request, so the first pull-up asks for page
                // 2. The response is appended to listItems2 and shown through message 2.
                PageNo+=1;
                inData();
            };
        }.start();
	         
	    } 
	   /**
	    * Stops both the refresh header and the load-more footer and shows the refresh time as
	    * "just now". It is called from onRefresh and from message 2.
	    */
	   private void onLoad() { 	         
	        
	        mListView.stopRefresh(); 
	        mListView.stopLoadMore();    
	        
	        mListView.setRefreshTime("刚刚"); 
	    }

    /**
     * Asks whether to log in. Confirming opens MainActivity, and cancelling only closes the
     * dialog.
     */
    public void go_login() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否登录");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent_login = new Intent(SearchKeyDynamic.this, MainActivity.class);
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

    //自己适配器内部类

        public class MyAdapter extends BaseAdapter {

            /**
             * Every row is read from this list by position. Since it is listItems2 itself, rows
             * added by later pages show up after notifyDataSetChanged.
             */
            private List<Map<String,Object>> listItems;
            private LayoutInflater listContainer;        //视图容器
            private Context mContext;
            private String IsApproving;
            public MyAdapter(Context context, List<Map<String, Object>> data) {
                mContext = context;
                listItems = data;
                listContainer = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
            }

            public int getCount() {
                return listItems.size();
            }

            /**
             * getItem and getItemId return fixed values; getView and the click handlers read rows
             * straight from listItems.
             */
            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return 0;
            }

            /**
             * Builds one post row. Each part is set for both cases, visible and hidden, and each
             * listener is set again on every call, because convertView may be a recycled row that
             * still holds another post's state.
             */
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                // The first time a row is inflated, its child views are looked up once and kept in
                // a ViewHolder stored as the view tag. A recycled row gets them back from the tag
                // instead of searching again.
                if (convertView == null) {
                    holder=new ViewHolder();
                    convertView = listContainer.inflate(R.layout.item_find, null);
                    holder.cover_user_photo = (CircularImage) convertView.findViewById(R.id.cover_user_photo);
                    holder.friend_name = (TextView)convertView.findViewById(R.id.friend_name);
                    holder.friend_time = (TextView)convertView.findViewById(R.id.friend_time);
                    holder.videourl = (TextView)convertView.findViewById(R.id.videourl);
                    holder.haoyou = (LinearLayout)convertView.findViewById(R.id.haoyou);
                	holder.item_photo=(MyGridView)convertView.findViewById(R.id.pic_view);
                	holder.addfriend= (LinearLayout)convertView.findViewById(R.id.addfriend);
                    holder.fphoto =(MyGridView)convertView.findViewById(R.id.fphoto);
                    holder.praise_list = (TextView)convertView.findViewById(R.id.praise_list);
                    holder.pinglun = (LinearLayout)convertView.findViewById(R.id.pinglun);
                    holder.evaluate = (TextView)convertView.findViewById(R.id.evaluate);                
                    holder.friend_venue = (TextView)convertView.findViewById(R.id.friend_venue);
                    holder.fitLabel= (MyGridView)convertView.findViewById(R.id.fitLabel);
                    holder.content =(TextView)convertView.findViewById(R.id.content);
                    holder.dianzan = (LinearLayout)convertView.findViewById(R.id.dianzan);
                    holder.praise = (TextView)convertView.findViewById(R.id.praise);
                    holder.dzbianhua = (TextView)convertView.findViewById(R.id.dzbianhua);   
                    holder.praise_margin = (LinearLayout)convertView.findViewById(R.id.praise_margin);
                    holder.fenxiang = (LinearLayout)convertView.findViewById(R.id.fenxiang);
                    holder.chat = (LinearLayout)convertView.findViewById(R.id.chat);
                    holder.del = (LinearLayout)convertView.findViewById(R.id.del);
                    holder.coach_photo = (ImageView) convertView.findViewById(R.id.coach_photo);
                    convertView.setTag(holder);
                }else{
                    holder=(ViewHolder) convertView.getTag();
                }
                //判断是否为教练
                String str_coach_photo=(String) listItems.get(position).get("Xiu_D_Coach");
                // Only the exact text "1" in Xiu_D_Coach shows the coach badge; any other value
                // hides it.
                if(str_coach_photo.equals("1"))
                    holder.coach_photo.setVisibility(View.VISIBLE);
                else
                    holder.coach_photo.setVisibility(View.GONE);
                // The share, friend, chat and delete parts are always hidden in this list. So the
                // chat listener set below never receives a tap here.
                holder.fenxiang.setVisibility(View.GONE);
                holder.haoyou.setVisibility(View.GONE);
                holder.chat.setVisibility(View.GONE);
                holder.del.setVisibility(View.GONE);
                final String  s=(String) listItems.get(position).get("Xiu_D_Id");
                final String UserImsdkId = (String) listItems.get(position).get("Xiu_D_IMSDKUserId");
                        // The chat handler reads from listItems2. That is the same list as
                        // listItems, so it gets the same row.
                        holder.chat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext,ChatActivity.class);
                                intent.putExtra("CustomUserID",UserImsdkId);
                                intent.putExtra("UserHeadImg",(String) listItems2.get(position).get("cover_user_photo"));
                                intent.putExtra("UserName",(String) listItems2.get(position).get("friend_name"));
                                    mContext.startActivity(intent);
                            }
                        });

                ImageLoader.getInstance().displayImage((String) listItems.get(position).get("cover_user_photo"), holder.cover_user_photo);
                holder.friend_name.setText((String) listItems.get(position).get("friend_name"));
                holder.friend_time.setText((String) listItems.get(position).get("friend_time"));          
                String friend_venue="";
                // The text "null", which org.json's getString returns for a JSON null, is shown as
                // a single space instead.
                if(listItems.get(position).get("friend_venue").equals("null")){
                    friend_venue=" " ;
                }else{
                    friend_venue=(String) listItems.get(position).get("friend_venue");
                }
                holder.friend_venue.setText(friend_venue);
                holder.content.setText((String) listItems.get(position).get("Xiu_D_Content"));
                String VideoUrl=(String) listItems.get(position).get("Xiu_D_VideoUrl");
                // An empty video URL hides the video link. Any other value shows it, and a tap
                // sends the URL with the type video/mp4 to whichever app handles ACTION_VIEW.
                if(VideoUrl.equals("")||VideoUrl==null){
                    holder.videourl.setVisibility(View.GONE);
                }else{
                    holder.videourl.setVisibility(View.VISIBLE);
                    final Uri uri= Uri.parse((String) listItems.get(position).get("Xiu_D_VideoUrl"));
                    holder.videourl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Log.v("URI:::::::::",uri.toString());
                            intent.setDataAndType(uri, "video/mp4");
                            startActivity(intent);
                        }
                    });
                }
                // Opens Comment with the whole row map as the "show" extra. This needs the map to
                // be Serializable, which the HashMap built in inData is.
                holder.pinglun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent_friend=new Intent(SearchKeyDynamic.this,Comment.class);
                        intent_friend.putExtra("show", (Serializable)listItems.get(position));
                        startActivity(intent_friend);
                    }
                });
                holder.evaluate.setText((String) listItems.get(position).get("Xiu_D_Commentary"));
                // 0 means this user has not praised the post yet. That shows the u105 icon and
                // makes the praise area tappable. Any other value shows the dianzan icon and
                // removes the listener, so a recycled row cannot praise twice.
                if((Integer) listItems.get(position).get("Xiu_D_IsApproving")==0){
                    holder.dzbianhua.setBackgroundResource(R.drawable.u105);
                    holder.praise.setText((String) listItems.get(position).get("Xiu_D_Approving"));
                    final String id=(String) listItems.get(position).get("Xiu_D_Id");
                    holder.dianzan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Praising needs a logged-in user. With no UserID the login dialog is
                            // shown instead of sending a request.
                            if(UserID!=null){
                                dianzan(UserID,id);
                            }else{
                                go_login();
                            }


                        }
                    });
                }else{
                    holder.dzbianhua.setBackgroundResource(R.drawable.dianzan);
                    holder.dianzan.setOnClickListener(null);
                    holder.praise.setText((String) listItems.get(position).get("Xiu_D_Approving"));
                }
                // Xiu_D_Approving_People is a JSON array string. It is parsed here only to count
                // the people; the raw string goes to FphotoAdapter.
                String StrAppPeo=(String) listItems.get(position).get("Xiu_D_Approving_People");
                try {
                    JSONArray StrPeoJson=new JSONArray(StrAppPeo);
                    if(StrPeoJson.length()!=0){
                        int left;
                        // Left padding is 120 px for each person who praised the post, up to 480.
                        // For example, 3 people give 360 and 6 people give 480.
                        if(StrPeoJson.length()>4){
                             left=480;
                        }else{
                             left=StrPeoJson.length()*120;
                        }
                        holder.praise_margin.setPadding(left,0,0,0);
                        holder.addfriend.setVisibility(View.VISIBLE);
                        FphotoAdapter fPhoto=new FphotoAdapter(mContext, StrAppPeo);
                        holder.fphoto.setAdapter(fPhoto);
                        holder.praise_list.setText((String) listItems.get(position).get("Xiu_D_Approving"));
                    }else{
                        holder.addfriend.setVisibility(View.GONE);
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // Tapping the praise area opens ZanAddfriend with this post's Xiu_D_Id. This
                // listener is set whether or not the area is visible.
                holder.addfriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent UserFriends=new Intent(SearchKeyDynamic.this,ZanAddfriend.class);
                        String Xiu_id=(String) listItems.get(position).get("Xiu_D_Id");
                        UserFriends.putExtra("Xiu_id", Xiu_id); 
                        startActivity(UserFriends);		
                    }
                });

                // Xiu_D_FitLabel is a JSON array string. An empty array hides the label grid;
                // otherwise FitLabelAdapter gets the raw string.
                String str=(String) listItems.get(position).get("Xiu_D_FitLabel");
                try {
                    JSONArray JsonArrFit=new JSONArray(str);
                    if(JsonArrFit.length()!=0){
                        holder.fitLabel.setVisibility(View.VISIBLE);
                        FitLabelAdapter fit=new FitLabelAdapter(mContext, str);
                        holder.fitLabel.setAdapter(fit);
                    }else{    
                        holder.fitLabel.setVisibility(View.GONE);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Xiu_D_PicUrl is also a JSON array string. It is final because the grid click
                // handler passes it to the full-screen viewer.
                final String pstr=(String) listItems.get(position).get("Xiu_D_PicUrl");
                try {
                    JSONArray picJsonArr =new JSONArray(pstr);
                    if (picJsonArr.length()!=0) {
                        holder.item_photo.setVisibility(View.VISIBLE);
                        PhotoAdapter mygridview=new PhotoAdapter(mContext, pstr);
                        holder.item_photo.setAdapter(mygridview);
                        /** 图片点击放大*/		               
                    	
                        holder.item_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            // The position parameter here is the index of the tapped picture
                            // inside the photo grid, not the row position of getView.
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                                System.out.println(position);
                                imageBiger(position, pstr);
                            }								
                        });
                    }else{
                        holder.item_photo.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                // An avatar tap opens FriendCenter for the poster's IMSDK user id, but only for a
                // logged-in user; otherwise it offers login.
                holder.cover_user_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(UserID!=null){
                            Intent intent = new Intent(SearchKeyDynamic.this, FriendCenter.class);
                            intent.putExtra("IMSDKUserId", UserImsdkId);
                            startActivity(intent);
                        }else{
                            go_login();
                        }

                    }
                });
                return convertView;
            }

            private ContentResolver getContentResolver() {
                return null;
            }

            //点击图片放大显示
            private void imageBiger(int position,String str) {
                // Hands the whole picture URL array string and the tapped index to
                // ImagePagerActivity, so the viewer can page through all of the post's pictures
                // starting at that one.
                Intent intent = new Intent(SearchKeyDynamic.this,ImagePagerActivity.class);
                intent.putExtra("image_urls", str);
                intent.putExtra("image_index", position);
                startActivity(intent);
            }
            
            /** 点赞*/

            public void dianzan(final String UserId, final String id) {
                // The worker thread only builds the praise request and queues it; the response
                // arrives through Volley's listener.
                new Thread(){
                    public void run(){
                        //连接服务器
                        String strUrl="http://gym-api.example/index.php?g=home&m=show&a=praise&UserId="+UserId+"&Id="+id;
                        System.out.println(strUrl);
                        StringRequest stringRequest= new StringRequest(
                            strUrl,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    Log.i("TAG", response);

                                    //解析返回的JSON数据
                                    try {
                                        JSONArray arr = new JSONArray(response);                            
                                        for(int i=0;i<arr.length();i++){
                                            JSONObject jsonObject=(JSONObject)arr.get(i);		                                   
                                            String Result = jsonObject.getString("Result");
                                            // Only Result "6000" counts as a praise that went
                                            // through; other results and network errors change
                                            // nothing on screen.
                                            if(Result.equals("6000")){
                                                // Clearing the list and resetting the page reloads
                                                // from page 1, so the new praise count and icon come
                                                // from the server. Message 3 first rebuilds the
                                                // adapter on the emptied list; the response of
                                                // inData then arrives as code 2, since mAdapter is
                                                // no longer null, and fills the rows back in.
                                                listItems2.clear();
                                                PageNo=1;
                                                inData();//重新加载数据
                                                Message msg = new Message();
                                                msg.what = 3;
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
                        mQueue.add(stringRequest);
                    }
                }.start();
            }

        }

    /**
     * Holds the child views of one inflated item_find row, so getView can reuse them from the view
     * tag instead of looking them up each time.
     */
    public final class ViewHolder{
        private CircularImage cover_user_photo;			//发表用户头像

        private TextView friend_name;			//发表用户姓名
        private TextView friend_time;			//发表时间
        private LinearLayout fenxiang;
        private ImageView coach_photo;
        private LinearLayout pinglun;			//评论
        private TextView evaluate;	
        private MyGridView fitLabel;					//健身标签
        private TextView videourl;
        private TextView friend_venue;			//健身场馆
        private TextView content;				//发表内容
        private LinearLayout haoyou;
        private MyGridView item_photo;					//发布照片
        private LinearLayout praise_margin;
        private LinearLayout dianzan;
        private LinearLayout chat;
        private LinearLayout del;
    	private LinearLayout addfriend;
        private MyGridView fphoto;
        private TextView praise_list;
        private TextView praise;						//点赞数量
        private TextView dzbianhua;
    }

}
