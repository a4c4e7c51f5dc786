/*
 * Binds a list of user maps to rows that show a name, an avatar, a coach badge and a friend
 * checkbox. When a user ID is given, tapping the checkbox flips that row's "IS_Friend" value in
 * the backing map. It then starts a thread that queues a relation request on one Volley queue
 * shared by all instances, and the response's "Result" is posted to a Handler. Without a user ID,
 * rows use a different layout and a tap opens a login prompt instead. The tapped row's IMSDK id is
 * stored in a field before the thread starts, and inAdd reads it when it builds the request URL.
 */
package com.example.tjgym.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.MainActivity;
import com.example.tjgym.R;
import com.example.tjgym.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFTAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater listContainer;		
	private List<Map<String, Object>> listItems;
	private String UserID;
	private List<Boolean> mchecked;
	/**
	 * Static, so every adapter instance sends through one queue; it is built from the application
	 * context the first time an instance is constructed, so it does not keep an activity alive.
	 */
	private static RequestQueue sRequestQueue;
	public SFTAdapter(Context context,List<Map<String, Object>> data,String UserID){
		this.mchecked=new ArrayList<Boolean>();
		if(sRequestQueue==null){
			sRequestQueue=Volley.newRequestQueue(context.getApplicationContext());
		}
		mContext=context;
		listItems=data;
		this.UserID=UserID;
		listContainer=LayoutInflater.from(context);
		// mchecked gets one false entry per item; with a null list it stays empty and getCount
		// reports zero rows.
		if(data != null){
			for(int i=0;i<data.size();i++){
				mchecked.add(false);
			}
		}
	}
	public int getCount() {
		return listItems == null ? 0 : listItems.size();
	}

	public Object getItem(int position) {
    	return null;
	}

	public long getItemId(int position) {
		 return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			// The layout is picked only when a view is first inflated. Recycled views keep it,
			// which stays consistent because UserID is fixed for the adapter's lifetime.
			if(this.UserID != null){
				convertView=listContainer.inflate(R.layout.item5, null);			
			}else{
				convertView=listContainer.inflate(R.layout.item6, null);
			}
			holder.add_friend=(CheckBox)convertView.findViewById(R.id.add_friend);
			holder.cover_user_photo=(CircularImage)convertView.findViewById(R.id.cover_user_photo);
			holder.friend_name=(TextView)convertView.findViewById(R.id.friend_name);
			holder.coach_photo=(ImageView)convertView.findViewById(R.id.coach_photo);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		// "UserCoach" must be a non-null String: "1" shows the badge, and any other value hides it
		// with GONE so it takes no space.
		String UserCoach=(String) listItems.get(position).get("UserCoach");
		if(UserCoach.equals("1")){
			holder.coach_photo.setVisibility(View.VISIBLE);
		}else{
			holder.coach_photo.setVisibility(View.GONE);
		}
		holder.friend_name.setText((String) listItems.get(position).get("UserName"));
		// The checkbox is set on every bind, not only at inflation, because a recycled view still
		// carries the state of the row it showed before; a missing "IS_Friend" would throw here.
		final String IS_friend = (String) listItems.get(position).get("IS_Friend");
		
		System.out.println("---！！！！IS_friend="+IS_friend);
		if(IS_friend.equals("1")){
			holder.add_friend.setChecked(true);
		}else{
			holder.add_friend.setChecked(false);
		}
		
		final String url=(String) listItems.get(position).get("UserHeadImg");
		ImageLoader.getInstance().displayImage(url, holder.cover_user_photo);
		System.out.println("---UserImsdkId="+listItems.get(position).get("IMSDKUserId"));
		final int p = position;
		//绑定一个匿名监听器
		holder.add_friend.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(UserID != null){
					UserImsdkId=(String) listItems.get(p).get("IMSDKUserId");
					System.out.println("---UserImsdkId="+UserImsdkId);
					// Reads the map at click time rather than the captured IS_friend, so repeated
					// taps alternate. For example, "1" becomes "0" and sends Type "1", then the
					// next tap turns "0" into "1" and sends Type "0".
					if("1".equals(listItems.get(p).get("IS_Friend"))){
						listItems.get(p).put("IS_Friend", "0");
						System.out.println("---IS_friend=1");
						new Thread(){
							public void run() {
								String Type="1";
								inAdd(Type);
								System.out.println("---del");
							};
						}.start();
					}else{
						listItems.get(p).put("IS_Friend", "1");
						System.out.println("---IS_friend=2");
						new Thread(){
							public void run() {
								String Type="0";
								inAdd(Type);
								System.out.println("---add");
							};
						}.start();
					}
				
				// inAdd's response listener reads handler_add only when a response arrives, not
				// when the request is queued. Because this handler is created in onClick on the UI
				// thread, it binds to the main looper.
				handler_add=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Both branches only log the result; no row state or checkbox is changed
						// from the response.
						if(msg.obj=="8000"){
							System.out.println("--what="+msg.obj);
						}else{
							System.out.println("--what="+msg.obj);
						}
					}
				};
				}else{
					// go_login uses only mContext; the checkbox and position it receives are not
					// read.
					CheckBox cb = (CheckBox)v;
					SFTAdapter.this.go_login(cb,p);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Builds a GET URL from Type, UserID and the current UserImsdkId, then queues it on
	 * sRequestQueue. Volley runs the network call on its own threads, whichever thread calls this.
	 */
	private void inAdd(String Type){
		String strUrl ="http://api.example/index.php?g=home&m=user&a=nexus&Type="+Type+"&UserId="+UserID+"&UserImsdkId="+UserImsdkId;
		System.out.println("--strUrl="+strUrl);
    	StringRequest stringRequest = new StringRequest(strUrl,new Response.Listener<String>() {

			public void onResponse(String response) {
				try {
					// The body must be a JSON array. Only the first element's "Result" is
					// forwarded, with what=1; an empty array sends nothing, and parse errors are
					// only printed.
					JSONArray arr=new JSONArray(response);
					if(arr.length()>0){
						JSONObject str;
						str = (JSONObject) arr.get(0);
						String Result = str.getString("Result");
						Message msg=new Message();
						msg.what=1;
						msg.obj=Result;
						handler_add.sendMessage(msg);		
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// A failed request is only logged; the map value already flipped in onClick is not
			// restored.
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", "失败StringRequest");
			}
		});
    	sRequestQueue.add(stringRequest);
	}
	
	/**
	 * Confirming starts MainActivity from mContext; cancelling only logs and closes the dialog.
	 */
	private void go_login(CheckBox cb, int p) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("是否登录");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				Intent intent_login = new Intent(mContext, MainActivity.class);
				mContext.startActivity(intent_login);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				System.out.println("---取消;进来啦");
			}
		});
		AlertDialog Captchabuilder = builder.create();
		Captchabuilder.show();
	}
	
	/**
	 * Shared by every row: each click overwrites it just before its thread starts, and inAdd reads
	 * whatever value it holds at that moment.
	 */
	private String UserImsdkId="";
	private Handler handler_add;

	
	/**
	 * Caches the row's child views in the view's tag so that rebinding a recycled row skips
	 * findViewById.
	 */
	public final class ViewHolder{
		public CheckBox add_friend;
		public CircularImage cover_user_photo;
		public TextView friend_name;
		private ImageView coach_photo;
	}
}
