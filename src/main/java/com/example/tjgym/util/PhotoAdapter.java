/*
 * Loads a JSON array of image URLs into one-entry maps and shows each URL as a centre-cropped
 * image in an item_mygridview cell. The constructor parses the array once; on a JSONException the
 * URLs read before the failure are kept. The inflater is fetched either way, so the adapter still
 * works with no photos.
 */
package com.example.tjgym.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.tjgym.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotoAdapter extends BaseAdapter {
	private Map<String, Object> list;
	/**
	 * Maps keyed "url", one per array element, in order.
	 */
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
	private Context mContext;
	private LayoutInflater listContainer;

	public PhotoAdapter(Context context,String data) {
        this.mContext = context;
        try {
			JSONArray arr=new JSONArray(data);

			for(int i=0;i<arr.length();i++){
		   		list = new HashMap<String, Object>();
		   		// arr.get returns the raw element, and getView casts it to String, so the array
		   		// must hold strings, not objects or numbers.
		   		list.put("url", arr.get(i));
		   		listItems2.add(list);
		    }
	   } catch (JSONException e) {
			e.printStackTrace();
		}
        listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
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

	public final class ViewHolder {
        private ImageView show_photo;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
   ViewHolder holder = null;
   //自定义视图
   if (convertView == null) {
            holder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.item_mygridview, null);
            holder.show_photo = (ImageView) convertView.findViewById(R.id.show_photo);//照片
            //设置控件集到convertView
            convertView.setTag(holder);
       } else {
            holder = (ViewHolder) convertView.getTag();
       }
       
              
       ImageLoader.getInstance().displayImage((String) listItems2.get(position).get("url"), holder.show_photo);
       
       // The scale type is reset on each bind; centre crop fills the cell and cuts off whatever
       // overflows.
       holder.show_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return convertView;
 }

}
