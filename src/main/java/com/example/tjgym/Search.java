/*
 * Search screen that shows a grid of up to eight tags from the server and a keyword box. A tag tap
 * opens SearchKeyDynamic with the tag's FitnessId and FitnessName. The search button opens
 * SearchMain when the what_int extra is 1, the default, and SearchVenue otherwise. inData enqueues
 * the tag request, and its listener refills listItems_default before sending message 1. The
 * handler then builds a fresh adapter over that list. A second message comes from the startup
 * thread after a one-second sleep, so the grid may be built twice.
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends Activity {
	private ImageButton go_back;
	private TextView btn_next;
	private GridView mygrid;

	private MyAdapter myAdapter;
	private List<Map<String, Object>> itemgrid = new ArrayList<Map<String, Object>>();// grid模拟数据
	private Map<String, Object> grid;

	private HashMap<String, Object> list;
	private List<Map<String, Object>> listItems_default = new ArrayList<Map<String, Object>>();
	private EditText search_keyword;// 搜索关键字
	/**
	 * Read once from the intent with default 1, so a caller that passes nothing gets the dynamic
	 * search.
	 */
	private int what_int;// 1：动态 其他：场馆
	private String keyword_text;
	private String str_id="";
	private String str_name="";
	private Handler handler=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.activity_search);
		initView();
	}

	@SuppressLint("HandlerLeak")
	private void initView() {
		mygrid = (GridView) findViewById(R.id.keygrid);
		search_keyword = (EditText) findViewById(R.id.search_keyword);
		what_int = getIntent().getIntExtra("what_int", 1);
		System.out.println( what_int);
		// inData only enqueues the request, so after the one-second sleep the list may still be
		// empty; the grid is then set up empty and rebuilt when the listener's own message
		// arrives.
		new Thread() {
			public void run() {
				inData();
				Message msg = new Message();
				msg.what = 1;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();

		// Every message wraps the current listItems_default in a new adapter, so it shows the list
		// as it is at that moment, or nothing if it is null.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				myAdapter = new MyAdapter(Search.this, listItems_default);
				mygrid.setAdapter(myAdapter);
			}
		};
		btn_next = (TextView) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyword is passed on as typed, with no trimming, and may be empty.
				keyword_text = search_keyword.getText().toString();
				System.out.println("---keyword_text="+keyword_text);
				if(what_int==1){
				Intent intent = new Intent(Search.this, SearchMain.class);
				intent.putExtra("search_keyword", keyword_text);
				startActivity(intent);
				}else{
					Intent intent = new Intent(Search.this, SearchVenue.class);
					intent.putExtra("search_keyword", keyword_text);
					startActivity(intent);
				}
			}
		});
		go_back = (ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		for (int i = 0; i < 7; i++) {
			grid = new HashMap<String, Object>();
			grid.put("1", i);
			itemgrid.add(grid);
		}
	}

	private void inData() {
		RequestQueue mRequestQueue = Volley.newRequestQueue(Search.this);
		// Asks for the first page of tags, with a page size of 8 and Type=0, so the grid holds at
		// most eight entries.
		String strUrl = "http://gym-api.example/index.php?g=home&m=tag&a=tag_list&PageNo=1&PageSize=8&Type=0";
		StringRequest stringRequest = new StringRequest(strUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {															
							// The list is cleared in place rather than replaced, so an adapter
							// already holding this reference sees the new contents.
							if (listItems_default != null) {// 判断有没有数据
								listItems_default.clear();
							} else {
								listItems_default = new ArrayList<Map<String, Object>>();
							}	
							JSONArray arr = new JSONArray(response);
							if (arr != null && arr.length() > 0) {
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonObject = (JSONObject) arr
											.get(i);
									// 封装到hashmap中
									list = new HashMap<String, Object>();
									list.put("FitnessName",
											jsonObject.getString("FitnessName"));
									list.put("FitnessId",
											jsonObject.getString("FitnessId"));
									listItems_default.add(list);//将封装好的数据插入原来的集合中
								}
							} else {
								// An empty array sets the list to null; getCount then reports 0
								// and the grid shows nothing.
								listItems_default = null;// 没有数据
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sent even after a JSONException, so the grid shows whatever entries were
						// added before parsing failed.
						handler.sendEmptyMessage(1);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", "失败StringRequest");
					}
				});

		// 添加到队列
		mRequestQueue.add(stringRequest);
	}

	/**
	 * Binds each map in the list to one grid cell showing FitnessName. It reads the list by
	 * reference rather than copying it, and getItem and getItemId return fixed placeholders.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private List<Map<String, Object>> data;
		private List<Boolean> mchecked;
		private Context mContext;

		public MyAdapter(Context context, List<Map<String, Object>> data) {
			mchecked = new ArrayList<Boolean>();
			this.mContext = context;
			this.data = data;
			listContainer = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (data != null) {
				for (int i = 0; i < data.size(); i++) {
					mchecked.add(false);
				}
			}
		}

		@Override
		public int getCount() {
			// A null list, which inData sets for an empty reply, is treated as zero items.
			return (data == null) ? 0 : data.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell is only inflated when no recycled view is given; otherwise the ViewHolder
			// stored in the tag saves repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_seach_key,
						null);
				holder.motionname = (TextView) convertView
						.findViewById(R.id.motionname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.motionname.setText((String) data.get(position).get("FitnessName"));
			final int p=position;
			// The click listener is replaced on every bind, so a recycled cell always opens the
			// tag now at its position p.
			holder.motionname.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// The tag's id and name are stored in the activity fields and then passed
						// as the str_id and str_name extras.
						str_id=(String) data.get(p).get("FitnessId");
						str_name=(String) data.get(p).get("FitnessName");
						System.out.println("--FitnessId@"+str_id);
						Intent intent=new Intent(mContext,SearchKeyDynamic.class);
						intent.putExtra("str_id", str_id);
						intent.putExtra("str_name", str_name);
						startActivity(intent);
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		private TextView motionname;
	}
}
