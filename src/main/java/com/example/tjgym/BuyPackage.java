/*
 * Shows a paged list of gym packages fetched with Volley, lets the user pick one with a radio
 * button, and passes the chosen package's fields to BuyInfo when the buy button is pressed.
 * initView starts a worker thread that queues the page request through inData and, after a
 * one-second sleep, posts message 1 so the main-thread handler installs the adapter.
 * Pull-to-refresh resets PageNo to 1 and rebuilds the adapter; load-more increments PageNo and
 * posts message 2. The response listener appends rows to the shared listItems, and the adapter's
 * radio listener fills the T_ fields that buy reads.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back and buy buttons and as the XListView listener for
 * pull-to-refresh and load-more.
 */
public class BuyPackage extends Activity implements View.OnClickListener, XListView.IXListViewListener{
	/**套餐说明控件**/
	private TextView package_rule;
	/**顶部listview全部变量**/
	private Map<String, Object> item;
	private XListView listview;
	/**
	 * Used here only by onRefresh, to run its reload one second later on the main thread.
	 */
	private Handler mHandler;
	/**
	 * Receives what == 1 after the first load and what == 2 after a load-more, both sent from
	 * worker threads.
	 */
	private Handler HandlerList;
	private RequestQueue mRequestQueue;
	private MyAdapter mAdapter;
	private String pack_title = "";
	/**
	 * The adapter holds this same list object, so rows the response listener appends show up after
	 * a notify; it becomes null when a response carries an empty T_PackageArray.
	 */
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	/**定义请求第几页的数据**/
	private int PageNo = 1;
	/**加载提示框**/
	private ProgressDialog dialog = null;
	/**给消费传递的参数**/
	private String T_Id = "";
	/**
	 * These fields and T_Id are filled by the adapter's radio listener when a row is checked; T_Id
	 * keeps its initial "" until then.
	 */
	private String T_Name;
	private String T_Img;
	private String T_Money;
	private String T_Content;
	private String T_UseState;
    /**
     * Assigned the current activity at the end of onCreate.
     */
    public static BuyPackage instance = null;//定义静态实例
	@SuppressLint({ "InflateParams", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_package);
		// Must exist before initView, because the worker thread started there calls inData, which
		// adds to this queue.
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
		// The header holds the package rules text; package_rule is looked up here and written
		// later by the response listener.
		View view = LayoutInflater.from(this).inflate(R.layout.item_tag, null);
		listview.addHeaderView(view);
		package_rule = (TextView) view.findViewById(R.id.package_rule);
		
		Button btn = (Button) findViewById(R.id.but_buy);
		btn.setOnClickListener(this);
		ImageButton go_back = (ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(this);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.title_buyPackage);

		// Lets the layout draw under the status and navigation bars.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		instance =this;
	}
	
	@SuppressLint("HandlerLeak")
	private void initView(){
		//设置进度框
		dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("正在加载,请稍后...");
        // Not cancelable, so the dialog stays until message 1 dismisses it.
        dialog.setCancelable(false);
        dialog.show();
		
		listview = (XListView) findViewById(R.id.buypack);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		// HandlerList is assigned below, after this thread starts; the thread reads it only after
		// its one-second sleep.
		mHandler = new Handler();
		//子线程处理从服务器获取数据信息
		new Thread(){
			@Override
			public void run() {
				//在此构造数据信息
				inData();
				Message msg = new Message();
				msg.what = 1;

				// The request queued by inData() returns asynchronously; the one-second wait gives
				// it time before the UI is told to draw, but a slower response arrives after the
				// message and notifies the adapter itself.
				try{
					Thread.sleep(1000L);
					HandlerList.sendMessage(msg);
		
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		//Handler主线程处理，处理信息后，通过通知适配器，重新绘图
		HandlerList = new Handler() {
			@Override
	        public void handleMessage(Message msg) { 
	            super.handleMessage(msg); 
	            switch (msg.what) { 
	            case 1://初次加载
	            	// Dismissal is timed, not tied to the response, so it happens even when the
	            	// request fails.
	            	dialog.dismiss();
	            	if(listItems != null){
	            		// The adapter wraps the shared list, so rows that arrive after this point
	            		// appear when the listener notifies it.
	            		mAdapter = new MyAdapter(BuyPackage.this, listItems);
	                    listview.setAdapter(mAdapter);
	            		mAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_LONG).show();
					}
	            	break;
	            case 2://加载更多
	            	// Relies on mAdapter having been set by message 1 or by onRefresh.
	            	mAdapter.notifyDataSetChanged();
	            	onLoad();
	                break; 
	            } 
	        } 
		};
	}
	private void inData() {
		// PageNo is read when inData runs; after one load-more it is 2, so the URL ends in
		// PageNo=2.
		String url = "http://gym.example/index.php?g=home&m=combo&a=cate&PageNo="+PageNo;
		StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("TAG", "成功StringRequest");
				JSONObject jsonObject;
				try {
					// The response must be a JSON array whose first element carries T_Directions
					// and T_PackageArray.
					jsonObject = (JSONObject) new JSONArray(response).get(0);
					pack_title = jsonObject.getString("T_Directions");
					// Volley delivers responses on the main thread, so the header text can be set
					// directly.
					package_rule.setText(pack_title);
					
					JSONArray jsonArray = new JSONArray();
					jsonArray = jsonObject.getJSONArray("T_PackageArray");
					
					if(jsonArray.length() >0){
						for (int i = 0; i < jsonArray.length(); i++) {
							// A new map per row keeps each list entry distinct; every value is
							// stored as a String, which the adapter casts back.
							item = new HashMap<String, Object>();
							JSONObject job = (JSONObject) jsonArray.get(i);
							item.put("T_Id", job.getString("T_Id"));
							item.put("T_Type", job.getString("T_Type"));
							item.put("T_Name", job.getString("T_Name"));
							item.put("T_Img", job.getString("T_Img"));
							item.put("T_Money", job.getString("T_Money"));
							item.put("T_Content", job.getString("T_Content"));
							item.put("T_UseState", job.getString("T_UseState"));
							listItems.add(item);
						}
						// During the first load mAdapter is still null, and message 1 builds it
						// over the list already filled.
						if(mAdapter != null){
							mAdapter.notifyDataSetChanged();
						}
					}else{
						listItems = null;
					}
				} catch (JSONException e) {
					// A malformed response leaves the list as it was.
					e.printStackTrace();
				}
				
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failure is only logged; the list keeps its current rows.
				Log.e("TAG", "失败StringRequest");
			}
		});
		mRequestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.but_buy:
			buy();
			break;
		}
	}

	//设置点击传参
	private void buy() {
		// With a package chosen, its fields go to BuyInfo along with from_act "package"; otherwise
		// the user is asked to choose one.
		if (T_Id != "") {
			Intent intent = new Intent(BuyPackage.this,BuyInfo.class);
			intent.putExtra("T_Id", T_Id);
			intent.putExtra("T_Name", T_Name);
			intent.putExtra("T_Img", T_Img);
			intent.putExtra("T_Money", T_Money);
			intent.putExtra("T_Content", T_Content);
			intent.putExtra("T_UseState", T_UseState);
			intent.putExtra("from_act", "package");
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), "请选择套餐", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void onLoad() {
		// Stops both header and footer indicators, so one helper serves refresh and load-more.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clearing in place keeps the list object the listener appends to; a fresh list
				// replaces a null one.
				if(listItems != null){
					listItems.clear();
				}
				else {
					listItems = new ArrayList<Map<String, Object>>();
				}
				//数据集所有信息清空，跳转初始第一页，重新加载第一页信息
				PageNo=1;
				// The request is asynchronous, so the new adapter starts empty and fills when the
				// response notifies it.
				inData();
				// A new adapter also starts with an empty selection map, so no radio button is
				// drawn checked after a refresh.
				mAdapter = new MyAdapter(BuyPackage.this, listItems);
				listview.setAdapter(mAdapter);
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		//子线程处理从服务器获取数据信息
		new Thread(){
			@Override
			public void run() {
				// Incremented on the worker thread before inData reads it, so each load-more asks
				// for the next page and appends its rows.
				PageNo++;
				inData();
				Message msg = new Message();
				msg.what = 2;

				try{
					Thread.sleep(1000L);
					HandlerList.sendMessage(msg);
		
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	
	/**
	 * Draws one package row per list entry and keeps single-choice radio state keyed by position
	 * string.
	 */
	public class MyAdapter extends BaseAdapter {
		/** 列表项数据 */
		private List<Map<String, Object>> listItems;
		/** 视图容器 */
		private LayoutInflater listContainer = null;
		/**设置item是否选中的容器**/
		private HashMap<String, Boolean> states = new HashMap<String, Boolean>();  
	    /**设置radio是否选中的容器**/
	    private List<Boolean> mchecked = new ArrayList<Boolean>();

		public MyAdapter(Context context, List<Map<String, Object>> data) {
			this.listItems = data;
			listContainer = LayoutInflater.from(context);
			//listview 中每一个item 的状态
			  for (int i = 0; i < data.size(); i++) {
			        mchecked.add(false);
			    }
		}

		@Override
		public int getCount() {
			// Counts the shared list, so appended rows are included at the next notify.
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * ListView Item设置
		 */
		@SuppressLint({ "InflateParams", "CutPasteId" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 自定义视图
		    final ViewHolder holder;//class ViewHolder 自定义类
			// Recycled rows reuse the ViewHolder stored in the tag instead of looking the views up
			// again.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = listContainer.inflate(R.layout.item_package_info,null);

		
				holder.package_class = (TextView) convertView.findViewById(R.id.package_class);
				holder.package_money = (TextView) convertView.findViewById(R.id.package_money);
				holder.package_img = (ImageView) convertView.findViewById(R.id.package_img);
				holder.package_choice = (RadioButton) convertView.findViewById(R.id.package_choice);
				holder.package_info = (TextView) convertView.findViewById(R.id.package_info);
				holder.package_time = (TextView) convertView.findViewById(R.id.package_time);

				convertView.setTag(holder);// 给View添加一个格外的数据
			} else {
				holder = (ViewHolder) convertView.getTag();// 把数据取出来
			}
			
			final String money = "￥"+(String) listItems.get(position).get("T_Money");
			final String info = (String) listItems.get(position).get("T_Content");
			// For T_UseState "30" this reads "使用有效期：30天".
			final String state = "使用有效期：" + (String) listItems.get(position).get("T_UseState")+"天";
			String specie = (String) listItems.get(position).get("T_Type");
			// T_Type "0", "1" and "2" get the 【优选】, 【精选】 and 【VIP】 labels; any other value leaves
			// the title empty.
			String Class = "";
			//控制套餐列表，不同类型的套餐信息，显示不同的内容
			if(specie.equals("0")){
				Class = "【优选】"+(String) listItems.get(position).get("T_Name");
			}else if(specie.equals("1")){
				Class = "【精选】"+(String) listItems.get(position).get("T_Name");
			}else if(specie.equals("2")){
				Class = "【VIP】"+(String) listItems.get(position).get("T_Name");
			}
			final String t_Name_str = Class;
			holder.package_class.setText(t_Name_str);
			holder.package_money.setText(money);
			ImageLoader.getInstance().displayImage((String) listItems.get(position).get("T_Img"),holder.package_img);
			holder.package_info.setText(info);
			holder.package_time.setText(state);
			holder.package_choice.setVisibility(View.VISIBLE);
			// Same RadioButton as holder.package_choice for this row.
			final RadioButton radio = (RadioButton) convertView.findViewById(R.id.package_choice);
			//监听radio控件的点击事件
		    holder.package_choice.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View v) {   
		        	// Marks every stored position false, then records this one, so after the
		        	// redraw only one row reads as checked; choosing row 2 after row 0 leaves
		        	// {"0": false, "2": true}.
		        	RadioButton ra = (RadioButton) v;
		        	//先将其他状态全部清空（设置为false）  
		            for (String key : states.keySet()) {  
		                states.put(key, false);  
		            }
		            states.put(String.valueOf(position), radio.isChecked());
		            
		            if(ra. isChecked()){
						// T_Name gets the labelled title, such as "【VIP】" plus the package name,
						// not the raw T_Name.
						T_Id =  (String) listItems.get(position).get("T_Id");
						T_Name = t_Name_str;
						T_Img =  (String) listItems.get(position).get("T_Img");
						T_Money =  (String) listItems.get(position).get("T_Money");
						T_Content =  (String) listItems.get(position).get("T_Content");
						T_UseState=  (String) listItems.get(position).get("T_UseState");
		            }
		            MyAdapter.this.notifyDataSetChanged();  
		        }  
		    }); 
			boolean res = false;  

		    // A position with no entry counts as unchecked and is stored as false.
		    if (states.get(String.valueOf(position))== null || states.get(String.valueOf(position)) == false) {  
		        res = false;  
		        states.put(String.valueOf(position), false);  
		    }  
		    else  
		        res = true;  

			// setChecked does not fire the click listener, so redrawing does not change the
			// selection.
			holder.package_choice.setChecked(res);
			return convertView;
		}

		/**
		 * Caches a row's views so getView looks them up only when it inflates a new row.
		 */
		public final class ViewHolder {

			public TextView package_class;
			public TextView package_money;
			public ImageView package_img;
			public RadioButton package_choice;
			public TextView package_info;
			public TextView package_time;
		}

	}

}
