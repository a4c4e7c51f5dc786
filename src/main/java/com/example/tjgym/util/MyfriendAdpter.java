/*
 * Groups friends under index letters. Each row shows a letter heading and a nested MyListView,
 * whose own ItemFriendAdapter is built from that group's JSON friend string. The two section
 * methods map between row positions and the character codes of the group letters.
 */
package com.example.tjgym.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tjgym.R;
import com.example.tjgym.widget.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyfriendAdpter extends BaseAdapter{
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
    private Context mContext;
    private Map<String, Object> list;
   
	public MyfriendAdpter(Context mContext,List<Map<String, Object>> List){
		this.mContext=mContext;
	    this.listItems2=List;
	}
	@Override
	public int getCount() {
		return listItems2 == null ? 0 : listItems2.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems2.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend, null);
			
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.friend = (MyListView) convertView.findViewById(R.id.friend);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		String arr=(String) listItems2.get(position).get("friend");
		
		// A new child adapter, and so a new JSON parse, is created on every bind, so a recycled
		// row switches fully to its new group.
		ItemFriendAdapter imAdapter = new ItemFriendAdapter(mContext,arr);
		
		viewHolder.friend.setAdapter(imAdapter);
	    
	    viewHolder.tvLetter.setText((String) listItems2.get(position).get("letter"));
		
		return convertView;
	}
	public int getSectionForPosition(int position) {
		String sortStr = (String) listItems2.get(position).get("letter");
        // Returns the character code of the first letter as stored, without uppercasing, so "B"
        // gives 66.
        return sortStr.charAt(0);
    }
	/**
	 * Scans the rows in order and returns the first one whose uppercased first letter equals
	 * section, or -1 if none does. With letters "A" and "c" and section 67, it returns 1.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = (String) listItems2.get(i).get("letter");
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	public Object[] getSections() {
		return null;
	}

	static final class ViewHolder {
		TextView tvLetter;
		MyListView friend;
	}
}
