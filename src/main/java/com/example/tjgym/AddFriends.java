/*
 * Shows a paged grid of suggested users for the fitness id passed in the intent, lets the user
 * tick one to send a friend request, and offers a button that loads the next page. inData queues a
 * Volley request whose response rewrites the shared listItems_default list, or sets it to null
 * when a page is empty. Worker threads call inData, sleep one second, then post to handler, which
 * builds or refreshes MyAdapter on the main thread. Ticking a checkbox stores that row's
 * IMSDKUserId in UserImsdkId and calls inAdd, whose result reaches handler_add and unticks the row
 * unless it is "8000".
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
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
import com.example.tjgym.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriends extends Activity implements View.OnClickListener{
	/**
	 * Taken from the intent extra "String_body" and placed in the list URL.
	 */
	private String FitnessId;
	/**
	 * Read from the locally stored user in onCreate and sent with both requests.
	 */
	private String UserID;
	private Handler handler=null;
	private Handler handler_reset=null;
	/**
	 * Rows of the current page, shared by inData and MyAdapter; the response clears and refills it
	 * in place, or replaces it with null after an empty page.
	 */
	private List<Map<String, Object>> listItems_default=new ArrayList<Map<String, Object>>();
	/**
	 * Starts at 1, goes up by one per change click, and is set back to 1 when a page comes back
	 * empty.
	 */
	private int PageNo=1;
	private int PageSize=12;
	MyAdapter mAdapter;
	/**
	 * Reused as the map for each parsed row before it is appended to listItems_default.
	 */
	private HashMap<String, Object> list;
	GridView gridview;
	/**
	 * Assigned again on every tick; inAdd's listeners post to whichever instance was assigned
	 * last.
	 */
	private Handler handler_add = null;
	/**
	 * IM id of the row ticked last; inAdd reads it when it builds its URL.
	 */
	private String UserImsdkId="";
	private RequestQueue mRequestQueue;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		
		
		// Loads the stored user record matching the condition {"1"} and takes its UserID as a
		// String.
		UserService service = new UserDao(this);
		String[] strWhere={"1"};
		Map map = service.vewUser(strWhere);
		UserID=(String) map.get("UserID");
		// One request queue per activity, shared by inData and inAdd.
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
	}
	
	@SuppressLint("HandlerLeak")
	private void initView(){
		
		Intent intent = getIntent();
		FitnessId = intent.getStringExtra("String_body");
		
		LinearLayout friends_instead = (LinearLayout)findViewById(R.id.friends_instead);
		friends_instead.setOnClickListener(this);
		
		Button btn_pass = (Button)findViewById(R.id.btn_pass);
		btn_pass.setOnClickListener(this);
		
		LinearLayout btn_next =(LinearLayout)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		
		gridview=(GridView) findViewById(R.id.ch_friend);
		
		// Load the first page, then give the request time to finish before showing it
		new Thread(){
			public void run() {
				inData();
				Message msg=new Message();
				msg.what=1;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();
		
		// what 1 comes from the first load and builds a new adapter; what 2 comes from the change
		// button.
		handler= new Handler(){
			@Override
			public void handleMessage(Message msg) {			
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:					
						mAdapter = new MyAdapter(AddFriends.this,listItems_default);
						gridview.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						break;
					case 2:
						// A non-null list means the next page filled the same list object the
						// adapter already holds, so a notify is enough; null means the page was
						// empty.
						if (listItems_default!=null){		
							mAdapter.notifyDataSetChanged();
						}
						else{
							// No more results: start again from the first page
							new Thread(){
								@Override
								public void run() {
										// Wraps around to the first page so the grid is not left
										// empty.
										PageNo = 1;
										inData();									
										Message msg = new Message();
										msg.what = 9;
										try {
											Thread.sleep(1000);
											handler_reset.sendMessage(msg);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									};
							}.start();
							// Assigned right after the worker starts; the worker sleeps a second
							// before it sends to handler_reset.
							handler_reset = new Handler(){
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch(msg.what){										
										case 9:
											// A new adapter is required because listItems_default
											// was replaced, while the old adapter still holds the
											// earlier list, now cleared.
											mAdapter = new MyAdapter(AddFriends.this,listItems_default);
											gridview.setAdapter(mAdapter);
											mAdapter.notifyDataSetChanged();
											break;										
									}
								}
							};
						}						
						break;						
					default:
						break;
				}
			}
		};	
		
	}
		/*
		 * 获取数据
		 */
		private void inData() {
			
			// Page number and page size are read when the method runs, so PageNo must be updated
			// before the call.
			String strUrl = "http://gym-api.example/index.php?m=user&a=tag_user&FitnessId="+FitnessId+"&UserId="+UserID+"&PageSize="+PageSize+"&PageNo="+PageNo;
			StringRequest stringRequest = new StringRequest(strUrl,new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
									// After an empty page the field is null, so a new list is
									// made; otherwise clearing in place keeps the adapter's
									// reference valid.
									if (listItems_default==null){
										listItems_default=new ArrayList<Map<String, Object>>();
									}
									else{
										listItems_default.clear();
									}
									JSONArray arr = new JSONArray(response);
									if (arr.length() > 0) {
										for (int i = 0; i < arr.length(); i++) {
											JSONObject jsonObject = (JSONObject) arr.get(i);										
											list = new HashMap<String, Object>();
											list.put("FriendHeadImg", jsonObject.getString("FriendHeadImg"));
											list.put("FriendName", jsonObject.getString("FriendName"));
											list.put("FriendId", jsonObject.getString("FriendId"));
											list.put("IMSDKUserId", jsonObject.getString("IMSDKUserId"));		
											list.put("IsFriend", jsonObject.getString("IsFriend"));
											list.put("FriendCoach", jsonObject.getString("FriendCoach"));
											listItems_default.add(list);											
										}
									}else{
										// Null is the signal handler case 2 uses to restart from
										// page 1.
										listItems_default=null;									
									}
									if (mAdapter != null) {
										// Rows now belong to other users, so every saved tick is
										// reset; mchecked keeps its old length and getView pads it
										// when needed.
										Collections.fill(mAdapter.mchecked, false);
										mAdapter.notifyDataSetChanged();
									}
							} catch (JSONException e) {
								// A malformed response leaves the list cleared or only partly
								// filled.
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Failure is only logged; the list and adapter keep their current
							// contents.
							Log.e("TAG", "失败StringRequest");
						}
					});
			mRequestQueue.add(stringRequest);
			
		}
		
		public final class ViewHolder{		
	        public CheckBox add_friend;
	        public CircularImage cover_user_photo;
	        public TextView friend_name;
	        private ImageView coach_photo;
		}
		
		/**
		 * One grid cell per row, with a checkbox, round avatar, name and coach badge, and a tick
		 * flag per position.
		 */
		public class MyAdapter extends BaseAdapter{
			/**
			 * Indexed by grid position and only used for rows whose IsFriend is "0".
			 */
			private List<Boolean> mchecked = new ArrayList<Boolean>();    //保存所有item的选中状态
	        private Context mContext;
	        private List<Map<String, Object>> listItems;
	        private LayoutInflater listContainer;           //视图容器      
	        
	        public MyAdapter(Context context, List<Map<String, Object>> data) {
	            this.mContext = context;
	            this.listItems=data;
	            this.listContainer = LayoutInflater.from(context);  
	            // Null data leaves mchecked empty, and getCount then returns 0.
	            if (data!=null){
	            	for(int i=0;i<data.size();i++){
		                mchecked.add(false);                        //初始化时，状态都为false
		            }
	            }	            
	        }

	        @Override
	        public int getCount() {
			    return listItems == null ? 0 : listItems.size();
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
	            // Recycled cells keep their looked-up views in a ViewHolder stored as the view's
	            // tag.
	            if (convertView == null) {
	                holder = new ViewHolder();
	                convertView = listContainer.inflate(R.layout.item5, null);
	                holder.add_friend = (CheckBox) convertView.findViewById(R.id.add_friend);
	                holder.cover_user_photo=(CircularImage) convertView.findViewById(R.id.cover_user_photo);
	                holder.friend_name=(TextView) convertView.findViewById(R.id.friend_name);
	                holder.coach_photo = (ImageView) convertView.findViewById(R.id.coach_photo);
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            
	            final int itemPosition = position;
	            // A new listener is set on every bind, so it always captures the position
	            // currently shown.
	            holder.add_friend.setOnClickListener(new View.OnClickListener() {
	                @SuppressLint("HandlerLeak")				//获取组件ID判断选中
					public void onClick(View v) {
	                    CheckBox cb = (CheckBox) v;
	                    // Only a tick acts; the box is then disabled so a second click cannot send
	                    // the request again.
	                    if(cb.isChecked()) {
	                        cb.setEnabled(false);
	                        cb.setClickable(false);
	                        mchecked.set(itemPosition, true);
	                        cb.setChecked(true);	            
	                        // Must be stored before the worker runs, since inAdd reads the shared
	                        // field and not this row.
	                        UserImsdkId=(String) listItems.get(itemPosition).get("IMSDKUserId");
	                        //成功添加好友提交IMSDKUserId
	                        new Thread(){
	            				public void run() {
	            						inAdd();				
	            					};
	            			}.start();
	            			handler_add = new Handler() {
	            				public void handleMessage(Message msg) {
	            					super.handleMessage(msg);
	            					// Any result other than "8000", including the null obj sent on
	            					// a network error, clears the flag; the notify then shows the
	            					// box unticked and enabled again.
	            					if(!"8000".equals(msg.obj)){
	            						mchecked.set(itemPosition, false);
	            						MyAdapter.this.notifyDataSetChanged();
	            					}
	            					if("8000".equals(msg.obj)){
	            						System.out.println("--what="+msg.obj);	
	            					}
	            				}
	            			};
	                    }
	                }
	            });
	           holder.friend_name.setText((String)listItems.get(position).get("FriendName"));//设置组件               	            
	       
               String UserUrl=(String) listItems.get(position).get("FriendHeadImg");
               ImageLoader.getInstance().displayImage(UserUrl,holder.cover_user_photo);
               
               String If_IsFriend=(String) listItems.get(position).get("IsFriend");
               String FriendCoach=(String) listItems.get(position).get("FriendCoach");
               // Rows that are already friends always show a locked, ticked box, whatever mchecked
               // holds.
               if (If_IsFriend.equals("1")){
            	   holder.add_friend.setEnabled(false);
            	   holder.add_friend.setClickable(false);
            	   holder.add_friend.setChecked(true);
               }
               else if(If_IsFriend.equals("0")){
            	   // Pads the flags with false when the list has grown past them, for example a
            	   // page of 12 shown by an adapter built for 8 rows.
            	   while (mchecked.size() <= position) {
            		   mchecked.add(false);
            	   }
            	   holder.add_friend.setChecked(mchecked.get(position)); //根据保存的状态，设置CheckBox是否选中
            	   // A ticked row stays disabled until its flag is cleared.
            	   holder.add_friend.setEnabled(!mchecked.get(position));
            	   holder.add_friend.setClickable(!mchecked.get(position));
               }
               
               // The coach badge shows only when FriendCoach is "1", and is hidden otherwise so
               // recycled cells don't keep it.
               if(FriendCoach.equals("1")){
               	holder.coach_photo.setVisibility(View.VISIBLE);
               }else{
               	holder.coach_photo.setVisibility(View.GONE);
               }
	          return convertView;
	        }	        
			
			
		}
		/*
		 * 随机换一换
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			
			Intent intent = null;
			switch (v.getId()) {
				case R.id.friends_instead:
					// Advances a page on a worker thread, then sends what 2 after a one-second
					// wait.
					new Thread(){
						public void run() {
								PageNo = PageNo+1;
								inData();									
								Message msg = new Message();
								msg.what = 2;
								try {
									Thread.sleep(1000);
									handler.sendMessage(msg);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							};
					}.start();	
					break;				
				case R.id.btn_pass:
					// Pass and next both open ShowMain and leave this activity on the back stack.
					intent = new Intent(this,ShowMain.class);
					startActivity(intent);
					break;
				case R.id.btn_next:					
					intent = new Intent(this,ShowMain.class);
					startActivity(intent);
					break;			
				default:
					break;
			}
		}
		
		/*
		 * 添加好友状态判断
		 */
		private void inAdd() {
			
			System.out.println("--UserImsdkId!!!="+UserImsdkId);	
			// Type=0 is sent along with the current user and the IM id saved by the tick.
			String strUrl = "http://gym-api.example/index.php?g=home&m=user&a=nexus&Type=0&UserId="+UserID+"&UserImsdkId="+UserImsdkId;
			StringRequest stringRequest = new StringRequest(strUrl,new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONArray arr = new JSONArray(response);
								if (arr.length() > 0) {
									// Only the first element's Result is used; an empty array
									// sends nothing, so the box stays ticked and locked.
									JSONObject jsonObject = (JSONObject) arr.get(0);
									String Result=jsonObject.getString("Result");
									Message msg = new Message();
									msg.what=1;
									msg.obj = Result; 
									handler_add.sendMessage(msg); 									
								}						
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							Log.e("TAG", "失败StringRequest");
							// No obj is set, so handler_add treats an error the same as a result
							// other than "8000".
							Message msg = new Message();
							msg.what=1;
							handler_add.sendMessage(msg);
						}
					});
			mRequestQueue.add(stringRequest);
			
		}
		
}
