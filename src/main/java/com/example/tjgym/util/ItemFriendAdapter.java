/*
 * Turns a JSON array of friend records into maps of six string fields and shows each friend as a
 * row with a name and a circular head image. Tapping a row opens ChatActivity for that friend. The
 * JSON is parsed once, in the constructor. A missing field or malformed element stops parsing and
 * keeps only the friends read before it. getView reuses the ViewHolder from a recycled view's tag,
 * then rebinds the text, image and click listener for the current position.
 */
package com.example.tjgym.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tjgym.ChatActivity;
import com.example.tjgym.R;
import com.example.tjgym.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFriendAdapter extends BaseAdapter{
	private Context context;
	private String str;
	private Map<String, Object> list;
	/**
	 * Holds the parsed friends in JSON order; both getCount and getView index into this list.
	 */
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
	public ItemFriendAdapter(Context context ,String str){
		this.context=context;
		this.str=str;
		try {
			JSONArray arr = new JSONArray(str);
			for(int i=0;i<arr.length();i++){
				list = new HashMap<String, Object>();
				JSONObject jsonObject = (JSONObject) arr.get(i);
				list.put("UserId", jsonObject.getString("UserId"));
				list.put("UserName", jsonObject.getString("UserName"));
				list.put("UserPhone", jsonObject.getString("UserPhone"));
				list.put("UserOpenId", jsonObject.getString("UserOpenId"));
				list.put("UserHeadImg", jsonObject.getString("UserHeadImg"));
				list.put("IMSDKUserId", jsonObject.getString("IMSDKUserId"));
				listItems2.add(list);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public int getCount() {
		return listItems2.size();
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_item,null);
				viewHolder.friendname = (TextView) convertView.findViewById(R.id.friendname);
				viewHolder.headphoto = (CircularImage) convertView.findViewById(R.id.headphoto);
				viewHolder.listfriend = (LinearLayout) convertView.findViewById(R.id.listfriend);
				convertView.setTag(viewHolder);
			}  else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.friendname.setText((String) listItems2.get(position).get("UserName"));
			ImageLoader.getInstance().displayImage((String) listItems2.get(position).get("UserHeadImg"), viewHolder.headphoto);
			
			// The listener is replaced on each bind, so a recycled row opens the chat for its
			// current position, not for the one it first showed.
			viewHolder.listfriend.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ChatActivity.class);
					// The chat screen gets the friend's IMSDKUserId under the CustomUserID key,
					// along with the head image URL and the name.
					intent.putExtra("CustomUserID",(String) listItems2.get(position).get("IMSDKUserId"));
					intent.putExtra("UserHeadImg",(String) listItems2.get(position).get("UserHeadImg"));
					intent.putExtra("UserName",(String) listItems2.get(position).get("UserName"));
					context.startActivity(intent);
				}
			});
		
		return convertView;
	}
	public class ViewHolder{
		TextView friendname;
		CircularImage headphoto;
		LinearLayout listfriend;
	}
}
