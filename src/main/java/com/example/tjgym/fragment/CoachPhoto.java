/*
 * Shows a coach's photos in a grid. It reads the local user's ids and the saved coach id, then
 * fetches a JSON array of picture objects from the server through Volley. The array fills
 * listItems and photourls, and a message to a main-thread Handler switches between the grid and
 * the empty-text view. Tapping a cell opens ImagePagerActivity with the whole raw response and the
 * tapped position. The response listener calls handler.sendMessage, so handler must already be
 * assigned when the response arrives.
 */
package com.example.tjgym.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.R;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.util.ImagePagerActivity;
import com.example.tjgym.widget.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练风采剧照
 */
public class CoachPhoto extends Fragment{
	
	private MyGridView pic_view;
	private View view;
	private RequestQueue req;
	private Handler handler;
	/**
	 * Scratch map for the row being parsed; each loop pass assigns a fresh HashMap, so rows never
	 * share one map.
	 */
	private Map<String, Object> list1;
	/**
	 * One map per photo, keyed "pic". It is cleared before each refill and handed to PhotoAdapter
	 * by reference.
	 */
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	/**
	 * Parallel to listItems and sized to the response length, so index i holds the same URL as
	 * grid position i.
	 */
	private String[] photourls;
	private String coach_id;
	private String UserID;
	private String IMSDKUserId;
	private TextView textView_null;
	//返回得json数据,包含所有的连接地址
	private String photoJson;



	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_photo, container, false);
		req = Volley.newRequestQueue(getActivity());
		UserService service = new UserDao(getActivity());
		// Reads the stored user record selected with argument "1"; its UserID is sent as user_id
		// in the request.
		Map<String, Object> data = service.vewUser(new String[]{"1"});
		UserID = (String) data.get("UserID");
		IMSDKUserId = (String) data.get("IMSDKUserId");
		SharedPreferences sp = getActivity().getSharedPreferences("coach_id", Context.MODE_PRIVATE);
		// Falls back to "0" when no coach id has been saved, and that value is still sent to the
		// server.
		coach_id = sp.getString("coach_id","0");
		pic_view = (MyGridView) view.findViewById(R.id.pic_view);
		textView_null = (TextView) view.findViewById(R.id.textView_null);
		pic_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				System.out.println(position);
				// Passes the full response JSON rather than one URL, so the pager gets every image
				// and the index only picks the first one shown. photoJson stays null until a
				// response arrives.
				imageBiger(position,photoJson);
			}
		});
		
		// The thread only enqueues the Volley request. Network work runs on Volley's threads, and
		// its listener is delivered on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				initData();
			}
		}).start();
		
		
		// Created on the main thread, so handleMessage updates views on the UI thread. what 1
		// means rows were parsed; what 2 means the server returned an empty array.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				//成功
				case 1:
					boolean flag = (listItems != null | listItems.size() != 0);
					if(flag){
						pic_view.setVisibility(View.VISIBLE);
						textView_null.setVisibility(View.GONE);
						//初始化数据成功并且进行显示
						PhotoAdapter mygridview = new PhotoAdapter(pic_view.getContext(), listItems);
						pic_view.setAdapter(mygridview);
					}else{
						pic_view.setVisibility(View.GONE);
						textView_null.setVisibility(View.VISIBLE);
					}
					break;
				//null
				case 2:
					pic_view.setVisibility(View.GONE);
					textView_null.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
			
		};
		
		
		
		return view;
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// coach_id and UserID are concatenated into the query without URL encoding.
		String strUrl = "http://gym-app.example/index.php?g=home&m=coach&a=picture&coach_id="
				+ coach_id + "&user_id=" + UserID;
		
		System.out.println("---inData@strUrl@" + strUrl);
		
		StringRequest request = new StringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("测试数据1"+response);
						// The raw body is kept for the image pager before parsing, so it is stored
						// even if parsing later fails.
						photoJson = response;
						Message msg = Message.obtain();
						try {
							JSONArray arr = new JSONArray(response);
							System.out.println("测试数据2"+arr);
							// For a non-empty array, both collections are rebuilt from each
							// object's "pic" field. If any object lacks "pic" or the body is not
							// an array, the JSONException is only printed and no message is sent,
							// so the views keep their inflated state.
							if (arr.length() > 0) {
								photourls = new String[arr.length()];
								listItems.clear();
								for (int i = 0; i < arr.length(); i++) {
									list1 = new HashMap<String, Object>();
									JSONObject jsonObject = (JSONObject) arr.get(i);
									list1.put("pic", jsonObject.getString("pic"));
									System.out.print(jsonObject.getString("pic"));
									photourls[i] = jsonObject.getString("pic");
									listItems.add(list1);
								}
								msg.what = 1;
								handler.sendMessage(msg);
							}else {
								listItems.clear();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Failures are only logged, so no message is sent and the grid is left
						// unchanged.
						Log.e("TAG555", "失败StringRequest");
					}
				});
		req.add(request);
	}
	
	private void imageBiger(int position2,String str) {
		// The pager receives the JSON string under image_urls and the starting position under
		// image_index.
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls",str);
		intent.putExtra("image_index", position2);
		intent.putExtra("image_value", "2");
		startActivity(intent);
	}
	
	/**
	 * Binds each map's "pic" URL to an ImageView. It keeps the caller's list reference, so it
	 * shows whatever that list holds when the grid asks for views.
	 */
	public class PhotoAdapter extends BaseAdapter {
		
		private Map<String, Object> list;
		private Context mContext;
		private List<Map<String, Object>> listItems2;
		private LayoutInflater listContainer;

		public PhotoAdapter(Context mContext, List<Map<String, Object>> data) {
			this.mContext = mContext;
			this.listItems2 = data;
			this.listContainer = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as zero cells.
			return listItems2 == null ? 0 : listItems2.size();
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not exposed; the click listener works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Inflates a cell only when no recycled view is supplied, and caches its ImageView in
			// the tag for later reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_mygridview, null);
				viewHolder.show_photo = (ImageView) convertView.findViewById(R.id.show_photo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Starts an asynchronous load of this position's URL into the cached view; a recycled
			// cell is simply given the new URL.
			ImageLoader.getInstance().displayImage((String) listItems2.get(position).get("pic"), viewHolder.show_photo);
			viewHolder.show_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return convertView;
		}

		public final class ViewHolder {
			private ImageView show_photo;
		}		
	}

}
