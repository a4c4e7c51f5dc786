/*
 * Parses a JSON array of photo albums once, at construction, and shows one row per album with its
 * first photo as the cover, its name and its count. Tapping the cover opens ImagePagerActivity
 * with the album's whole "Photos" array, passed as JSON text, starting at index 0.
 */
package com.example.tjgym.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tjgym.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenuePhotoAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater listContainer; 
	private JSONArray jsonArr;
	private Map<String, Object>  list;
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
	public VenuePhotoAdapter (Context context, String data) {
		mContext = context;
		listContainer = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			// If the string is not a JSON array, jsonArr stays null and getCount reports zero
			// rows.
			jsonArr = new JSONArray(data);
			for(int i=0; i<jsonArr.length(); i++){
					JSONObject str = (JSONObject) jsonArr.get(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public int getCount() {
		// Handles a null array and an empty array alike by returning 0.
		return jsonArr != null && jsonArr.length() > 0 ? jsonArr.length() : 0;
	}

	public Object getItem(int position) {
    	return null;
	}

	public long getItemId(int position) {
		 return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder; 
		if (convertView == null) {
			holder = new ViewHolder();  
			convertView = listContainer.inflate(R.layout.item_venue_infor_photo, null);
			holder.venuephoto = (ImageView)convertView.findViewById(R.id.venuephoto);
			holder.photoname=(TextView)convertView.findViewById(R.id.photoname);
			holder.photonum=(TextView)convertView.findViewById(R.id.photonum);
			convertView.setTag(holder);
		} else {
		holder = (ViewHolder)convertView.getTag();
		}
		
		try {
			// Each album needs a non-empty "Photos" array; if it or any later field is missing,
			// the exception is caught, and the rest of the binding, including the click listener,
			// is skipped for that row.
			String uri = (String) (((JSONObject) jsonArr.get(position)).getJSONArray("Photos").get(0));
			
			ImageLoader.getInstance().displayImage(uri, holder.venuephoto);
			// getString on an array value returns its JSON text, e.g. ["a.jpg","b.jpg"], which is
			// what the pager receives as image_urls.
			final String urls = ((JSONObject) jsonArr.get(position)).getString("Photos");
			holder.photoname.setText(((JSONObject) jsonArr.get(position)).getString("PhotoAblum_Name"));
			holder.photonum.setText(((JSONObject) jsonArr.get(position)).getString("PhotoAblum_Num"));
			holder.venuephoto.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					imageBiger(0,urls);
				}
			});
		}catch (JSONException e) {
			e.printStackTrace();
		}
	
		return convertView;
	}
	/**
	 * Passes the URL list as one JSON string together with the start index; every call here uses
	 * 0, so the pager opens on the first photo.
	 */
	private void imageBiger(int position, String str) {
		Intent intent = new Intent (mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", str);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
	
	public class ViewHolder {
		private ImageView venuephoto;
		private TextView photoname,photonum;
	}
	
}
