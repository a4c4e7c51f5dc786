/*
 * An Android screen that searches other users by keyword, shows the matches in a paged
 * pull-to-refresh list and lets the user send a friend request to one of them. Every search builds
 * a GET URL, and Volley appends the parsed rows to the shared list listItems_default, which
 * FriendAdapter draws. Background threads call inData and then sleep for a fixed time before
 * posting to mHandler or Handler_more, which rebuild or refresh the adapter on the main thread.
 * That delay is the only thing that orders the response before the redraw. The keyword, page
 * number and target IMSDK id are shared fields changed by the search button, refresh, load more
 * and the add dialog.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.widget.CircularImage;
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

public class SearchAddFriend extends Activity implements XListView.IXListViewListener{
	private XListView mListView;
	private ImageButton btn_back;
	private TextView btn_next; 
	private FriendAdapter fAdapter;
	private Handler mHandler;
	private Handler Handler_more;
	private EditText search_keyword_next;
	private String keyword_text = "";
	private String search_keyword = "";
	private String UserID = "";
	/**
	 * Holds the rows that every search path appends to and that the adapter shows. A response with
	 * an empty array sets it to null, so every path that resets it checks for null and creates a
	 * new list if needed.
	 */
	private List<Map<String, Object>> listItems_default = new ArrayList<Map<String,Object>>();
	private Map<String, Object> list;
	/**
	 * Starts at 1. A new search, a refresh or a successful add resets it to 1, and each load more
	 * adds one.
	 */
	private int PageNo = 1;
	/**
	 * Set from the tapped row just before add_friend and read by inAdd when it builds the request
	 * URL.
	 */
	private String UserImsdkId = "";
	/**
	 * Set to 0 just before inAdd runs and sent as the Type query parameter.
	 */
	private int Type;
	private Handler handler_add;
	private RequestQueue mRequestQueue;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SearchAddFriend.this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.activity_search_key);
		UserService userService = new UserDao(SearchAddFriend.this);
		String state = "1";
		final String[] states = new String[] { state };
		// Looks up the user record with state "1". Its "UserID" entry becomes the UserId parameter
		// of every request this screen sends.
		Map<String, Object> user = userService.vewUser(states);
		UserID = (String) user.get("UserID");
		// A single queue serves every request from this activity. Volley delivers its responses on
		// the main thread, so the listeners can change the list and the adapter directly.
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
	}
	
	
	
	private void initView() {
		// The keyword passed in by the caller runs the first search and also fills the edit box.
		search_keyword = getIntent().getStringExtra("search_keyword");
		mListView = (XListView) findViewById(R.id.list);
        // Turns on the footer load-more gesture, which calls onLoadMore.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        search_keyword_next = (EditText) findViewById(R.id.search_keyword);
        search_keyword_next.setText(search_keyword);
		btn_next = (TextView) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				keyword_text = search_keyword_next.getText().toString();
				// The trimmed text becomes the new keyword. The page goes back to 1, and the list
				// is emptied, or recreated if an earlier empty result set it to null.
				search_keyword = keyword_text.trim();
				PageNo = 1;
				 if(listItems_default != null){
					 listItems_default.clear();
		         }else{
		        	 listItems_default = new ArrayList<Map<String,Object>>();	          
		         }
				 // inData only queues the request, so the one-second sleep gives the response time
				 // to fill the list before mHandler rebuilds the adapter. A slower response still
				 // appears later through notifyDataSetChanged in the response listener.
				 new Thread(){
						public void run() {
							inData();
						    Message msg = new Message();
						    msg.what = 1;
						    try {
								Thread.sleep(1 * 1000);
								 mHandler.sendMessage(msg);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}					
						}
					}.start();
			}
		});
		btn_back = (ImageButton) findViewById(R.id.go_back);
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SearchAddFriend.this.finish();
			}
		});

		// Runs the first search as soon as the screen opens. mHandler is assigned below this
		// start, and the thread reads it only after its one-second sleep.
		new Thread(){
			public void run() {
				inData();
			    Message msg = new Message();
			    msg.what = 1;
			    try {
					Thread.sleep(1 * 1000);
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		// what 1 builds a new adapter on the current list, as after a new search. what 2 redraws
		// after load more and stops the indicators. what 3 only stops the indicators, for the case
		// where the list is null.
		mHandler = new Handler(){
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        switch(msg.what){
		        case 1:
		        	System.out.println("--listItems_default@"+listItems_default);
		        	fAdapter = new FriendAdapter(SearchAddFriend.this, listItems_default);
		        	mListView.setAdapter(fAdapter);
		        	fAdapter.notifyDataSetChanged();
		        	break;
		        case 2:
		        	System.out.println("--listItems_default@2@"+listItems_default);
		        	fAdapter.notifyDataSetChanged();
		        	onLoad();
		        	break;
		        case 3:
		        	onLoad();
		        	break;
		        }
		    }
		};
		
		// Rebuilds the adapter after a successful add. onRefresh also uses this handler for its
		// delayed runnable.
		Handler_more = new Handler(){
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        switch(msg.what){
		        case 1:		        	
		        	fAdapter = new FriendAdapter(SearchAddFriend.this, listItems_default);
		        	mListView.setAdapter(fAdapter);
		        	break;
		        }
		    }
		};
	
	}
	
	private void inData(){
		  // String.valueOf turns a null keyword into the text "null". URL encoding then turns a
		  // keyword such as "tom lee" into "tom+lee".
		  String keyword = String.valueOf(search_keyword);
		  try {
			  keyword = URLEncoder.encode(keyword, "UTF-8");
		  } catch (UnsupportedEncodingException e) {
			  e.printStackTrace();
		  }
		  // Asks for one page of ten rows. For example, PageNo=2 with PageSize=10 is the request
		  // sent after the first load more.
		  String strUrl = "http://gym-api.example/index.php?g=home&m=user&a=search&UserId="+UserID+"&PageNo="+PageNo+"&PageSize=10&KeyWord="+keyword;  
		  StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {  
		      @Override  
		      public void onResponse(String response) {  
		       try {  
		             // The response must be a JSON array of user objects. Each object's UserName,
		             // UserSynopsis and IS_Friend become the row keys UserNickName, UserIntro and
		             // State. If a key is missing, a JSONException ends the loop, and the rows
		             // already added stay in the list.
		             JSONArray arr = new JSONArray(response);
		             if(arr.length()>0){
			             for(int i=0;i<arr.length();i++) {
					         	   JSONObject jsonObject = (JSONObject) arr.get(i);
					         		 // A fresh map is made for every row, so rows never share a
					         		 // map even though the field is reused.
					         		 list = new HashMap<String, Object>();
					         		 list.put("UserHeadImg", jsonObject.getString("UserHeadImg"));
					         		 list.put("UserNickName", jsonObject.getString("UserName"));
					         		 list.put("UserIntro", jsonObject.getString("UserSynopsis"));
					         		 list.put("State", jsonObject.getString("IS_Friend"));
					         		 list.put("IMSDKUserId", jsonObject.getString("IMSDKUserId"));
					         		 list.put("ID", jsonObject.getString("UserId"));
					         		 listItems_default.add(list);
			             }
		             }else{
		            	 listItems_default = null;
		             }
		             // The adapter holds the same list object, so this shows rows that arrive
		             // after the delayed rebuild.
		             if(fAdapter != null){
		            	 fAdapter.notifyDataSetChanged();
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
	
	
	/**
	 * Draws each row map as an avatar, a name, an intro and an add button whose look depends on
	 * the row's State.
	 */
	public class FriendAdapter extends BaseAdapter {
	    private Context mContext;
	    private List<Map<String, Object>> data;
	    private ImageView add_photo;
	    private List<Boolean> mchecked= new ArrayList<Boolean>();
	    public FriendAdapter(Context context, List<Map<String, Object>> data) {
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

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	final int p = position;
	          ViewHolder holder;
	          // Inflates and caches the child views only when there is no recycled row. Otherwise
	          // it reuses the holder stored in the view's tag.
	          if (convertView == null) {
	                holder = new ViewHolder();
	                convertView = (View) LayoutInflater.from(mContext).inflate(R.layout.item_friend_add, null);
	                holder.photo = (CircularImage) convertView.findViewById(R.id.photo);
	                holder.name = (TextView) convertView.findViewById(R.id.name);
	                holder.autograph = (TextView) convertView.findViewById(R.id.autograph);
	                holder.addfriend = (ImageView) convertView.findViewById(R.id.addfriend);
	                holder.add_text = (TextView) convertView.findViewById(R.id.add_text);
	                convertView.setTag(holder);
	          }else{
	                holder = (ViewHolder) convertView.getTag();
	          }
              // Looked up again on every bind and kept in an adapter field, then set below for the
              // row being bound.
              add_photo = (ImageView) convertView.findViewById(R.id.add_photo);
	          // The listener is replaced on every bind and keeps its own row position. Only a row
	          // with State "0" stores its IMSDK id and opens the confirm dialog.
	          holder.addfriend.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("HandlerLeak")
					public void onClick(View v) {
						if(data.get(p).get("State").equals("0")){
							UserImsdkId = (String) data.get(p).get("IMSDKUserId");
							add_friend();
						}		
				}
		});
	          
	  		// State "1" shows the white "已加" style and State "0" shows the dark "加好友" style. Any
	  		// other value keeps whatever style the recycled view last had.
	  		if(data.get(position).get("State").equals("1")){
				System.out.println("--user@If_IsFriend@position="+position+"@"+(String)data.get(position).get("UserNickName")+"已经是好友了");
	  			holder.addfriend.setBackgroundResource(R.drawable.u701);
	  			holder.add_text.setTextColor(Color.parseColor("#FFFFFF"));
	  			String str2="已加";
	  			holder.add_text.setText(str2);
	  			add_photo.setImageResource(R.drawable.uadd2);
	  		}else if(data.get(position).get("State").equals("0")){
				System.out.println("--user@If_IsFriend@position="+position+(String)data.get(position).get("UserNickName")+"不是好友");
	  			holder.addfriend.setBackgroundResource(R.drawable.u633);
	  			holder.add_text.setTextColor(Color.parseColor("#333333"));
	  			String str2="加好友";
	  			holder.add_text.setText(str2);
	  			add_photo.setImageResource(R.drawable.uadd);
	  		}
	  		// The image loader loads the avatar from the row's URL into the circular view.
	  		ImageLoader.getInstance().displayImage((String)data.get(position).get("UserHeadImg"), holder.photo);
			holder.name.setText((String)data.get(position).get("UserNickName"));
			String UserIntro = (String)data.get(position).get("UserIntro");
			// org.json's getString returns the text "null" for a JSON null, so such an intro shows
			// as blank.
			if((UserIntro!="null")&&(!UserIntro.equals("null"))){
				holder.autograph.setText((String)data.get(position).get("UserIntro"));
			}else{
				holder.autograph.setText("");
			}
				return convertView;			
	    }
	    }
	          /**
	           * Caches a row's child views so that recycled rows skip the findViewById lookups.
	           */
	          private class ViewHolder {
	        	  private TextView name;
	        	  private TextView add_text;
	        	  private TextView autograph;
	        	  private CircularImage photo;
	        	  private ImageView addfriend;
	          }
	          
	          
	    @Override
		public void onRefresh() {
	    	// 刷新后再执行更新界面
	    	Handler_more.postDelayed(new Runnable() {
	             @Override
	             public void run(){
	            	 if(listItems_default != null){
	            		 listItems_default.clear();
	            	 }else{
	            		 listItems_default = new ArrayList<Map<String,Object>>();
	            	 }
	            	 PageNo = 1;
            		 inData();
	            	 fAdapter = new FriendAdapter(SearchAddFriend.this, listItems_default);
	 		         mListView.setAdapter(fAdapter);
	                 onLoad();
	             }}, 500);
	    	
		}
		@Override
		public void onLoadMore() {
			new Thread(){
				public void run() {
					try {
						// The page goes up before the request, so each call fetches the next ten
						// rows.
						PageNo+=1;
						inData();
						Message msg = new Message();
						// This check runs right after the request is queued, so it sees the list
						// as earlier responses left it. A null list waits two seconds and only
						// stops the indicators.
						if(listItems_default != null){
							msg.what = 2;
							Thread.sleep(1 * 1000);
							mHandler.sendMessage(msg);
						}else{
							msg.what = 3;
							Thread.sleep(2 * 1000);
							mHandler.sendMessage(msg);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}
			}.start();			
		}
		  /**
		   * Ends both the pull-to-refresh and the load-more animations and labels the refresh
		   * time.
		   */
		  private void onLoad() {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime("刚刚");
		  }
		  
		  
		  private void inAdd(){
			  System.out.println("--UserImsdkId!!!="+UserImsdkId);
			  System.out.println("--Type!!!="+Type);
			  // Sends Type, the own UserId and the target IMSDK id.
			  String strUrl = "http://gym-api.example/index.php?g=home&m=user&a=nexus&Type="+Type+"&UserId="+UserID+"&UserImsdkId="+UserImsdkId;  
			  StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {  
			      @Override  
			      public void onResponse(String response) {  
			       try {  
			             JSONArray arr = new JSONArray(response);
			             // Only the first object's Result string is forwarded to handler_add. An
			             // empty array sends nothing, and the dialog flow ends silently.
			             if(arr.length()>0){
					         	   JSONObject jsonObject = (JSONObject) arr.get(0);
					         		 String Result = jsonObject.getString("Result");
					         		 Message msg = new Message();
					         		 msg.what = 1;
					         		 msg.obj = Result;
					         		 handler_add.sendMessage(msg);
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
		  
		  
		  
		  public void add_friend() {
		      // Asks the user to confirm before any request is sent.
		      AlertDialog.Builder builder = new AlertDialog.Builder(this);
		      builder.setMessage("添加为好友");
		      builder.setPositiveButton("添加",
		          new DialogInterface.OnClickListener() {
		            @SuppressLint("HandlerLeak")
					@Override
		            public void onClick(DialogInterface dialog, int which) {
		            	// The request is queued from a worker thread. Volley delivers the response
		            	// on the main thread, which is still running this onClick, so handler_add
		            	// below is always assigned before the response arrives.
		            	new Thread() {
		            	    @Override
		            	    public void run() {
		            	    	Type = 0;
		            	                inAdd();
		            	            }
		            	        }.start();
		            	handler_add = new Handler(){
		            		@Override
		            		public void handleMessage(Message msg) {
		            			super.handleMessage(msg);
		            			System.out.println("--what="+msg.what);
		            			// Only the Result "8000" triggers a reload. The list and page are
		            			// reset, the search is run again from page 1, and Handler_more
		            			// rebuilds the adapter after 500 ms so the row shows its new
		            			// State. Any other Result leaves the screen as it is.
		            			if(msg.obj.equals("8000")){
		            				System.out.println("--what="+msg.obj);
		            				if(listItems_default != null){
		            					listItems_default.clear();
		            				}else{
		            					listItems_default = new ArrayList<Map<String,Object>>();
		            				}
		            				PageNo = 1;
		            				if(fAdapter != null){
		            					fAdapter.notifyDataSetChanged();
		            				}
		            				new Thread(){
											public void run() {
			            		                 inData();
												 Message msg = new Message();
												 msg.what = 1;
												 try {
														Thread.sleep(500);
														Handler_more.sendMessage(msg);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}					
											}
										}.start();
		            			}
		            		}
		            	};
		            }
		          });
		      // Cancel only dismisses the dialog, and no request is sent.
		      builder.setNegativeButton("取消",
		          new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            }
		          });
		      AlertDialog Captchabuilder = builder.create();
		      Captchabuilder.show();
		    }
}
