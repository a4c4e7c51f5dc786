/*
 * Shows the user's recent chat contacts, each with a local message preview and a relative time,
 * plus a header entry that opens system messages. onCreate reads the recent-contact ids. With
 * none, it shows only the standalone system-message bar. Otherwise a background thread calls
 * initData, which queues one Volley profile lookup per contact. Each success or failure goes
 * through onRequestDone, which posts the shared item list to the handler hand after the last one.
 * That handler wraps the list in XLAdapter, whose rows open ChatActivity.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.widget.CircularImage;
import com.example.tjgym.widget.XListView;
import com.example.tjgym.widget.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import imsdk.data.localchatmessagehistory.IMChatMessage;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;
import imsdk.data.recentcontacts.IMMyselfRecentContacts;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenter extends Activity implements IXListViewListener{
	private XListView list;
	private XLAdapter xAdapter;
	private View top;
	private LinearLayout message_top;
	private Handler hand,handler;
	private ArrayList<String> recentUserIds;//最近联系人ID
    private Map<String, Object> mItem;
    private RequestQueue myRequesrQueue;
    /**
     * Number of profile requests finished, successfully or not; it is compared with the contact
     * count to detect the last one.
     */
    private int finishedCount;
	private String IMSDK_id;
	/**
	 * Rows built from profile responses, appended in the order responses arrive rather than in
	 * contact order.
	 */
	private List<Map<String, Object>> item = new ArrayList<Map<String, Object>>(); 
	private TextView if_has_readed = null;
	private ImageButton go_back;
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		TextView tv_title=(TextView)findViewById(R.id.top_title);
		tv_title.setText(R.string.title_msgCenter);
		myRequesrQueue = Volley.newRequestQueue(this);
		// The layout draws under both system bars.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
		recentUserIds = IMMyselfRecentContacts.getUsersList();
		message_top = (LinearLayout)findViewById(R.id.message_top);
		list = (XListView)findViewById(R.id.list);
		// The thread only enqueues requests; Volley does the network work and delivers its
		// callbacks on the main thread.
		if(recentUserIds.size()>0){//如果有消息列表
			new Thread(){
				public void run(){
					initData(recentUserIds);
				}
			}.start();
		}else{
			// With no contacts, the list is hidden and this standalone bar takes over the
			// system-message entry and unread badge.
			message_top.setVisibility(View.VISIBLE);	
			list.setVisibility(View.GONE);
			message_top.setOnClickListener(new OnClickListener() {
	             @Override
	             public void onClick(View arg0) {
	                 Intent intentSystemMsg = new Intent(MessageCenter.this, SystemMsg.class);
	                 startActivity(intentSystemMsg);
	             }
	 		});
			if_has_readed = (TextView)findViewById(R.id.if_has_readed);			
	        System.out.println("---ShowMain.if_read@"+ShowMain.if_read);
	        // An if_read of 0 hides the unread badge and 1 shows it; any other value leaves the
	        // layout's default visibility.
	        if(ShowMain.if_read==0){
	        	System.out.println("---ShowMain.if_read@"+ShowMain.if_read);	        	
	        	if_has_readed.setVisibility(View.GONE);
	        }else if(ShowMain.if_read==1){
	        	System.out.println("---ShowMain.if_read@"+ShowMain.if_read);
	        	if_has_readed.setVisibility(View.VISIBLE);
	        }	
		}		
		System.out.println("------aa.size()="+recentUserIds.size());		
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData(final ArrayList<String> userIds) {
		// One Message is shared by every request's callbacks; onRequestDone sends it only once,
		// when the final request finishes.
		final Message msg=Message.obtain();
		 // IMSDK_id is overwritten on each pass, so the callbacks take the contact id from the
		 // response instead.
		 for(int i=0;i<recentUserIds.size();i++){	
		 IMSDK_id = recentUserIds.get(i);
		 final String url = "http://app-server.example/index.php?g=home&m=user&a=user&UserNum="+encodeParam(IMSDK_id)+"&Type=2";
		 System.out.println("---url="+url);
		 final int post=i;
		 System.out.println("---post="+post+"---i="+i);
		 StringRequest mStringRequest = new StringRequest(url,new Listener<String>() {
		 @Override
		 public void onResponse(String response) {
		         JSONArray result;
		       try {
				  result = new JSONArray(response);
		          // Only the first object of the returned array is used. An empty array or a
		          // missing key throws JSONException, which skips the row, but the finally block
		          // still counts the request.
		          JSONObject jobj = (JSONObject) result.get(0);
		          mItem = new HashMap<String, Object>();			
		          mItem.put("UserNickName",jobj.getString("UserNickName"));
		          mItem.put("UserHeadImg",jobj.getString("UserHeadImg"));
		          mItem.put("IMSDKUserId", jobj.getString("IMSDKUserId"));			
				  // Reads the entry at index 0 of the local chat history with this contact, for
				  // the preview text and time.
				  IMChatMessage imChatMessage = IMMyselfLocalChatMessageHistory.getChatMessage(jobj.getString("IMSDKUserId"), 0);
		    	  mItem.put("Text", imChatMessage.getText());
		    	  String timeSt;
		    	  // A send time of 0 is shown as the literal "0" instead of a relative time.
		    	  if(imChatMessage.getServerSendTime()==0){
		    		  timeSt="0";
		    	  }else{
		    		  // Multiplied by 1000 so the value lines up with System.currentTimeMillis in
		    		  // getTimeBylong.
		    		  timeSt = getTimeBylong(imChatMessage.getServerSendTime()*1000);
		    	  }	    	  
		    	  System.out.println("--imChatMessage.getServerSendTime()="+imChatMessage.getServerSendTime());
		    	  System.out.println("--System.currentTimeMillis()="+System.currentTimeMillis());	
		    	  mItem.put("Time", timeSt);		    	  
		    	  item.add(mItem);
		    	  System.out.println("--item="+String.valueOf(item));
		         // The list is posted to the UI once every contact's request has finished.
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Counting in finally means a parse failure cannot keep the list from being posted.
			onRequestDone(msg);
		}			       			
		 }
		 }, new Response.ErrorListener() {
		 @Override
		 public void onErrorResponse(VolleyError error) {
		     System.out.println("---失败");
		     onRequestDone(msg);
		 }
		 });
		 myRequesrQueue.add(mStringRequest);    
		 } 
		 }
	/**
	 * Both Volley callbacks call this. When the count reaches the contact total, for example on
	 * the third completion out of three, the item list is sent to hand as what=1 after a 3000 ms
	 * delay.
	 */
	private void onRequestDone(Message msg) {
		if (++finishedCount == recentUserIds.size()) {
			msg.what = 1;
			msg.obj = item;
			hand.sendMessageDelayed(msg, 3000);
		}
	}

	/**
	 * URL-encodes a query value as UTF-8, and a null value becomes the text "null". UTF-8 is
	 * always supported, so the checked exception is rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Turns a millisecond timestamp into an age label by whole-number division: minutes, then
	 * hours (/60), days (/24), months (/30) and years (/12). For example, an interval of 5,400,000
	 * ms is 90 minutes. That is not under 60, so 90/60 gives 1 hour. Intervals under a minute,
	 * including negative ones, get the just-now label.
	 */
	private String getTimeBylong(long longtime) {
		String curtime;
		int TIME = 60 * 1000;
		long now_time = System.currentTimeMillis();
		long timeInterval = now_time - longtime;
		if (timeInterval < TIME) {
			curtime = "刚刚";
		} else {
			int temp = (int) (timeInterval / TIME);
			if (temp < 60) {
				curtime =  temp + "分钟前";
			} else {
				temp = temp / 60;
				if (temp < 24) {
					curtime = temp + "小时前";
				} else {
					temp = temp / 24;
					if (temp < 30) {
						curtime = temp + "天前";
					} else {
						temp = temp / 30;
						if (temp < 12) {
							curtime = temp + "月前";
						} else {
							temp = temp / 12;
							curtime = temp  + "年前";
						}
					}
				}
			}

		}
		return curtime;
	}	
	
	/**
	 * Builds the list header, wires the controls and creates hand, which initData's callbacks
	 * depend on once all requests are done.
	 */
	private void initView() {
		handler = new Handler();
		// The header repeats the system-message entry and unread badge for the case where the list
		// is visible.
		top = LayoutInflater.from(this).inflate(R.layout.item_message_top, null);
		top.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent intentSystemMsg = new Intent(MessageCenter.this, SystemMsg.class);
                 startActivity(intentSystemMsg);
             }
		});
		list.addHeaderView(top);
		if_has_readed = (TextView)top.findViewById(R.id.if_has_readed);			
        System.out.println("---ShowMain.if_read@"+ShowMain.if_read);
        if(ShowMain.if_read==0){
        	System.out.println("---ShowMain.if_read@"+ShowMain.if_read);	        	
        	if_has_readed.setVisibility(View.GONE);
        }else if(ShowMain.if_read==1){
        	System.out.println("---ShowMain.if_read@"+ShowMain.if_read);
        	if_has_readed.setVisibility(View.VISIBLE);
        }		
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		list.setXListViewListener(this);
        go_back = (ImageButton)findViewById(R.id.go_back);     
        go_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}
        	
        });
		
		// Created on the main thread, so handleMessage runs there and may touch views. A what of 1
		// carries the row list; a what of 2 installs an adapter with no data.
		hand = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
				List<Map<String, Object>> itemlist = (List<Map<String, Object>>) msg.obj;  
				xAdapter = new XLAdapter(MessageCenter.this,itemlist);
				list.setAdapter(xAdapter);
				 System.out.println("------itemlist.size()="+itemlist.size());
				break;
				case 2:{
					 System.out.println("------itemlist.size()="+"11111111111111111111");
					xAdapter = new XLAdapter(MessageCenter.this,null);
					 list.setAdapter(xAdapter);
					}
					break;
				}
			};
		};
	}
	
	/**
	 * Ends any running refresh or load-more on the list and sets its refresh-time label to the
	 * just-now text.
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		
	
	}

	@Override
	public void onLoadMore() {
		

	}
	
	/**
	 * Binds the row maps built in initData (keys UserNickName, UserHeadImg, Text, Time,
	 * IMSDKUserId) to item_message views.
	 */
	public class XLAdapter extends BaseAdapter{
		private Context mContext;
		private List<Map<String,Object>> data;
		public XLAdapter(Context mContext,List<Map<String,Object>> data){
			this.mContext=mContext;
			this.data = data;
		}
		@Override
		public int getCount() {
			// A null list, as sent for what=2, shows as zero rows.
			return data== null? 0 : data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, null);
				holder.catalog = (TextView)convertView.findViewById(R.id.catalog);
				holder.friendphoto = (CircularImage)convertView.findViewById(R.id.friendphoto);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.message = (TextView)convertView.findViewById(R.id.message);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.chat = (LinearLayout)convertView.findViewById(R.id.chat);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// The catalog label appears only above the first data row.
			if (position == 0) {
				holder.catalog.setVisibility(View.VISIBLE);
			} else {
				holder.catalog.setVisibility(View.GONE);
			}
			String Url=(String) data.get(position).get("UserHeadImg");
			holder.name.setText((String) data.get(position).get("UserNickName"));
			ImageLoader.getInstance().displayImage(Url, holder.friendphoto);
			holder.time.setText((String) data.get(position).get("Time"));
			holder.message.setText((String) data.get(position).get("Text"));
			// The listener is rebound on every call, so a recycled row opens the chat for its
			// current position, passing contact id, head image and nickname.
			holder.chat.setOnClickListener(new OnClickListener() {
	             @Override
	             public void onClick(View arg0) {
	                 Intent intent = new Intent(mContext, ChatActivity.class);
	                 intent.putExtra("CustomUserID", (String) data.get(position).get("IMSDKUserId"));
	                 intent.putExtra("UserHeadImg", (String) data.get(position).get("UserHeadImg"));
	                 // items store the display name under "UserNickName"
	                 intent.putExtra("UserName", (String) data.get(position).get("UserNickName"));
	                 mContext.startActivity(intent);
	 			}
			});
			return convertView;
		}
		
	}
	private class ViewHolder {
		private TextView catalog;
		private CircularImage friendphoto;
		private TextView name;
		private TextView message;
		private TextView time;
		private LinearLayout chat;
	}

}
