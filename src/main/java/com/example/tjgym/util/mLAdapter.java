/*
 * Shows one image per course map, loaded from "Class_OtherImg". Tapping the image opens
 * MyLessDetails with the whole map under "class" and its "Class_Id" as a separate String extra.
 */
package com.example.tjgym.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.tjgym.MyLessDetails;
import com.example.tjgym.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class mLAdapter extends BaseAdapter{
	private Context mContext;
	private List<Map<String, Object>> data;
	private ImageLoader mImageLoader;
	public mLAdapter(Context context, List<Map<String, Object>> data){
		mContext=context;
		this.data=data;
	}
	public int getCount() {
		// A null list yields zero rows.
		return data==null?0:data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewlist viewlist = null;
		if(convertView==null){
			viewlist=new Viewlist();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_lesscenter_my, null);
			viewlist.image=(ImageView)convertView.findViewById(R.id.image);
			convertView.setTag(viewlist);
		}else{
			viewlist=(Viewlist)convertView.getTag();
		}
		// Fetches the ImageLoader singleton on every bind; the field only keeps the most recent
		// reference.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.displayImage((String)data.get(position).get("Class_OtherImg"), viewlist.image);
		
		final int p = position;
		viewlist.image.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent_LessDetails = new Intent(mContext, MyLessDetails.class);
				// The map must be a Serializable implementation such as HashMap, or this cast
				// throws ClassCastException when the image is tapped.
				intent_LessDetails.putExtra("class",(Serializable) data.get(p));
				intent_LessDetails.putExtra("Class_Id", (String)data.get(p).get("Class_Id"));
				mContext.startActivity(intent_LessDetails);
			}
		});
		
		return convertView;
	}
	
	public class Viewlist{
		private ImageView image;
	}
}
