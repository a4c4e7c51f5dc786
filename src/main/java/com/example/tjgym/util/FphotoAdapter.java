/*
 * Parses a JSON array of people into maps of id and head-image URL, and shows the head images as
 * circular photos in item_fphoto rows. Parsing happens once, in the constructor. A JSONException
 * stops it and keeps only the entries read before the bad one, so a bad first element leaves the
 * adapter empty.
 */
package com.example.tjgym.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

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

public class FphotoAdapter extends BaseAdapter{
	private Context context;
	private Map<String, Object> list;
	/**
	 * Each entry gets its own new HashMap; the list field only points at the latest one.
	 */
	private List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	private String str;
    public FphotoAdapter(Context context,String str){
		super();
		this.context=context;
		this.str=str;
		try {
			JSONArray arr = new JSONArray(str);
			for(int i=0;i<arr.length();i++){
	    		JSONObject jb = (JSONObject) arr.get(i);
	    		list = new HashMap<String, Object>();
	    		list.put("People_Id", jb.getString("People_Id"));
	    		list.put("People_HeadImg", jb.getString("People_HeadImg"));
	    		listitem.add(list);
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public int getCount() {
		// at most four photos are shown
		return listitem.size() <= 4 ? listitem.size() : 4;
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
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fphoto,null);
			viewHolder.fphoto = (CircularImage) convertView.findViewById(R.id.fphoto);
			convertView.setTag(viewHolder);
		}  else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// timestamp query bypasses the image cache
		String times = "?" + String.valueOf(System.currentTimeMillis());
		ImageLoader.getInstance().displayImage((String) listitem.get(position).get("People_HeadImg") + times, viewHolder.fphoto);
	
		return convertView;
	}
	
	public class ViewHolder{
	
		private CircularImage fphoto;
	}
}
