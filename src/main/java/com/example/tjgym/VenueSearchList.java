/*
 * Shows a list of placeholder venue rows that supports pull-to-refresh and load-more, and can be
 * switched among three tabs. The current tab key in str drives inData, which appends 20 maps whose
 * "qq" value is the key plus an index. BookingAdapter puts that value into each row's name. A
 * refresh or a tab click clears listItems2, rebuilds it and sets a new adapter. Load-more appends
 * another 20 rows and notifies the existing adapter. Both list callbacks run two seconds later on
 * mHandler and then call onLoad to end the list's loading state.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tjgym.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VenueSearchList extends Activity  implements
	XListView.IXListViewListener, View.OnClickListener{
	private XListView myXlist;
	private Handler mHandler;
	private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
	private BookingAdapter nowbook;
	private LinearLayout btn_nowbook,btn_twobook,btn_threebook;
	private TextView btn_pl,btn_search;
	private EditText edit;
	private Map<String,Object> list;
	private TextView line1,line2,line3;
	private String text;
	private String str;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the layout has a text
		// field.
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_venue_search_list);
		initView();
	}
	
	private void initView() {
		//页面初始标志
		text = (String) getIntent().getStringExtra("searchkey");
				
		// The starting tab key is set before inData runs, so the first rows read one0 through
		// one19.
		str="one";
		btn_nowbook=(LinearLayout)findViewById(R.id.btn_nowbook);
		btn_nowbook.setOnClickListener(this);
		btn_twobook=(LinearLayout)findViewById(R.id.btn_twobook);
		btn_twobook.setOnClickListener(this);
		btn_threebook=(LinearLayout)findViewById(R.id.btn_threebook);
		btn_threebook.setOnClickListener(this);
		
		edit = (EditText) findViewById(R.id.edit);
		btn_search = (TextView) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		
		// Fills listItems2 before the adapter is built below, so the first layout already has 20
		// rows.
		inData(str);
		
		// The handler must exist before the list listener is attached, because onRefresh and
		// onLoadMore both post to it.
		mHandler = new Handler();
		myXlist = (XListView) findViewById(R.id.list);
		myXlist.setPullLoadEnable(true);
		myXlist.setXListViewListener(this);
	    
		nowbook = new BookingAdapter(this,listItems2);
		myXlist.setAdapter(nowbook);
		
		
		line1 = (TextView) findViewById(R.id.line1);
		line2 = (TextView) findViewById(R.id.line2);
		line3 = (TextView) findViewById(R.id.line3);
	}
	
	/**
	 * Appends exactly 20 rows and never clears, so callers that want a replacement clear first. A
	 * fresh map is made on each pass; reusing one map would make every row show the last value.
	 * For example, "two" yields two0 through two19.
	 */
	private void inData(String str){
		for (int i = 0; i != 20; i++) {
			list = new HashMap<String, Object>();
			list.put("qq", str + i);
			listItems2.add(list);
		}
	}

	/**
	 * Called at the end of both delayed callbacks, so whichever indicator was active, refresh or
	 * load-more, is stopped.
	 */
	private void onLoad() {
		myXlist.stopRefresh();
		myXlist.stopLoadMore();
		myXlist.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("1111", "刷新最新111");
				// Clearing before inData resets the list to 20 rows instead of growing it.
				listItems2.clear();
				inData(str);
				nowbook = new BookingAdapter(VenueSearchList.this,listItems2);
				myXlist.setAdapter(nowbook);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("111", "加载更多111");
				// Adds to the same list the adapter holds, so after one load-more the count is 40,
				// with one0 through one19 appearing twice. The notify call makes the list pick up
				// the new size.
				inData(str);
				nowbook.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}
	
	//己约场
	public class BookingAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private List<Map<String, Object>> listItems;
		private Context mContext;

		/**
		 * Keeps the passed list by reference, so later changes to listItems2 appear once the
		 * adapter is notified.
		 */
		public BookingAdapter(Context context,List<Map<String, Object>> data) {
			mContext = context;
			listItems = data;
			listContainer = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listItems.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row already carries its holder in the tag, which avoids repeating the
			// view lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_booking,null);
				
				holder.book_state = (TextView)convertView.findViewById(R.id.book_state);
				holder.venue_name = (TextView)convertView.findViewById(R.id.venue_name);
				holder.distance = (TextView)convertView.findViewById(R.id.distance);
				holder.btn_book = (Button) convertView.findViewById(R.id.btn_book);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the name is bound per row; the other holder views keep their layout text.
			holder.venue_name.setText((String) listItems.get(position).get("qq"));
			// The listener is set on every bind because row views are recycled between positions.
			holder.btn_book.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VenueSearchList.this, BuyPackage.class);
					startActivity(intent);	
				}
				
			});
			return convertView;
		}

		public final class ViewHolder {
  			private TextView book_state;
			private TextView venue_name;
			private TextView distance;
			private Button btn_book;
		}
	}
	
	@Override
	public void onClick(View v) {
		// The three tab cases differ only in the key and in which line gets the selected color;
		// the other two lines get the other color.
		switch (v.getId()) {
		case R.id.btn_nowbook:
			str="one";
			listItems2.clear();
			inData(str);
			nowbook = new BookingAdapter(this,listItems2);
			myXlist.setAdapter(nowbook);
			line1.setBackgroundColor(Color.parseColor("#FFFFFF"));
			line2.setBackgroundColor(Color.parseColor("#00BCD4"));
			line3.setBackgroundColor(Color.parseColor("#00BCD4"));
			break;
		case R.id.btn_twobook:
			str="two";
			listItems2.clear();
			inData(str);
			nowbook = new BookingAdapter(this,listItems2);
			myXlist.setAdapter(nowbook);
			line2.setBackgroundColor(Color.parseColor("#FFFFFF"));
			line1.setBackgroundColor(Color.parseColor("#00BCD4"));
			line3.setBackgroundColor(Color.parseColor("#00BCD4"));
			break;
		case R.id.btn_threebook:
			str="three";
			listItems2.clear();
			inData(str);
			nowbook = new BookingAdapter(this,listItems2);
			myXlist.setAdapter(nowbook);
			line3.setBackgroundColor(Color.parseColor("#FFFFFF"));
			line1.setBackgroundColor(Color.parseColor("#00BCD4"));
			line2.setBackgroundColor(Color.parseColor("#00BCD4"));
			break;
			
		case R.id.btn_search:
			// Opens another instance of this screen with no extras.
			Intent intent = new Intent(VenueSearchList.this, VenueSearchList.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}

}
