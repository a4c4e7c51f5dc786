/*
 * Shows a pageable list of experience cards loaded from a server with Volley, lets the user pick
 * one with a radio button, and passes the chosen card's fields to BuyInfo. inData requests page
 * PageNo, and its response appends one map per card to listItems and puts the explanation text in
 * the list header. The first load reaches the screen through message 1 on HandlerList, which
 * builds the adapter. Pull-to-refresh resets the list and page, load-more advances the page, and
 * message 2 stops the load-more spinner. The adapter's radio click writes the chosen card into the
 * activity's fields, which buy() reads.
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	体验卡购买页面
 */
public class BuyTiyan extends Activity implements View.OnClickListener, XListView.IXListViewListener
{
	/**
	 * Created once in onCreate before initView, so the first inData call already has a queue;
	 * Volley runs each response callback on the main thread.
	 */
	private RequestQueue mRequestQueue;
	private MyAdapter mAdapter;
	private String pack_title = "";//套餐包说明
	private Map<String, Object> item;//列表单项数据
	/**
	 * The adapter holds this same list object, so rows added or cleared here show up after
	 * notifyDataSetChanged; a page with no cards sets it to null.
	 */
	private List<Map<String, Object>> listItems = new ArrayList<Map<String,Object>>();//列表多项数据
	private XListView listview;
	/**
	 * Only used to delay a pull-to-refresh by one second on the main thread.
	 */
	private Handler mHandler;//延时刷新
	/**
	 * Handles message 1 (first page ready, build the adapter) and message 2 (load-more finished).
	 */
	private Handler HandlerList;  
	/**
	 * One-based page number sent with each request; refresh sets it back to 1 and load-more adds
	 * 1.
	 */
	private Integer PageNo = 1;//列表页数
	private ProgressDialog dialog = null;
	private TextView tiyan_rule;
	
	/**
	 * Stays empty until a radio button is checked; buy() refuses to continue while it is empty.
	 */
	private String Id = "";//选择的体验卡ID
	private String CardType;						// 类型（0—优选卡、1—精选卡、2-VIP卡）
	private String CardName;						// 名称
	private String CardPrice;						// 价格
	private String CardImg;						// 图片
	private String CardIntro;						// 简介
	/**
	 * Static reference to the most recently created instance, set at the end of onCreate.
	 */
	public static BuyTiyan instance = null;
	@SuppressLint({ "InflateParams", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_tiyan);
		mRequestQueue = Volley.newRequestQueue(this);     
		initView();
		LayoutInflater inflater; 
		inflater = LayoutInflater.from(this);
		// The header is inflated after initView has queued the first request, but the response
		// callback runs on the main thread after onCreate returns, so tiyan_rule is set by then.
		View layout = inflater.inflate(R.layout.item_tag2, null);
		listview.addHeaderView(layout);
		
		tiyan_rule = (TextView) layout.findViewById(R.id.tiyan_rule);
		Button btn = (Button) findViewById(R.id.but_buy);
		btn.setOnClickListener(this);
		ImageButton go_back = (ImageButton) findViewById(R.id.go_back);//返回
		go_back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.top_title);//页头title
		title.setText(R.string.title_buyTiyan);
		// Lets the layout extend under the status and navigation bars.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        instance = this;
	}
	@SuppressLint("HandlerLeak")
	private void initView()
	{
		//生成动态数组，并且转载数据
		dialog = new ProgressDialog(BuyTiyan.this);
		dialog.setTitle("提示");
		dialog.setMessage("正在加载,请稍后...");
		// The dialog can't be dismissed by the user; only message 1 closes it.
		dialog.setCancelable(false);
		dialog.show();
		listview = (XListView) findViewById(R.id.buytiyan);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		mHandler = new Handler();  
		// The page is loaded off the UI thread, and the list is shown from a message sent when
		// the response arrives.
		new Thread(){
			public void run() {
				inData();
			};
		}.start();
		// Assigned after the thread starts, but messages 1 and 2 come from the response callback
		// or the load-more thread, both after initView has returned.
		HandlerList = new Handler(){
			public void handleMessage(Message msg) {
 				super.handleMessage(msg);
 				switch (msg.what) {
				// Sent once per first load, on success or failure; on failure the adapter is built
				// over whatever the list holds.
				case 1 :
					dialog.dismiss();
					if(listItems != null)
					{
						mAdapter = new MyAdapter(BuyTiyan.this,listItems);
						listview.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "暂无数据" , Toast.LENGTH_LONG).show();
					}
					break;
				case 2 :
					// This reuses the adapter built by message 1 or by onRefresh; before either
					// has run there is nothing to refresh.
					if(mAdapter != null)
					{
						mAdapter.notifyDataSetChanged();
					}
					onLoad();
					break;
				default:
					break;
				}
			};
		};
	}
	private void inData()
	{
		// The page number goes into the query string, so PageNo 3 asks for the third page.
		String url = "http://fitclub.example/index.php?g=home&m=card&a=cate&PageNo="+PageNo;
		Log.e("----url-----", url);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						JSONArray jsonArray;
						try {
							// The body must be a JSON array whose element 0 holds CardExplanation
							// and the CardArray of cards; any other shape ends in the catch below.
							jsonArray = new JSONArray(response);
							JSONObject jsonObject= (JSONObject) jsonArray.get(0);
							pack_title = jsonObject.getString("CardExplanation");//套餐包说明
							tiyan_rule.setText(pack_title);
							JSONArray ja = new JSONArray();
							ja = jsonObject.getJSONArray("CardArray");
							if(ja.length() > 0)
							{
								for(int i=0;i<ja.length();i++)
								{
									// A fresh map per card, storing every field as a string under
									// the same key the adapter and click handler read.
									item = new HashMap<String, Object>();
									JSONObject job = (JSONObject) ja.get(i);
									item.put("Id", job.getString("Id"));
									item.put("CardType",job.getString("CardType"));
									item.put("CardName", job.getString("CardName"));
									item.put("CardPrice", job.getString("CardPrice"));
									item.put("CardImg", job.getString("CardImg"));
									item.put("CardIntro", job.getString("CardIntro"));
									// Appended, not replaced, so a load-more page lands after the
									// rows already shown.
									listItems.add(item);
									}
							}
							else
							{
								listItems = null;
							}
						} 
						catch (JSONException e) 
						{
							// Cards parsed before the failing one stay in the list, and the code
							// below still runs.
							e.printStackTrace();
						}
						// Before any adapter exists this hands off to message 1 to build one;
						// afterwards the existing adapter just redraws the grown list.
						if(mAdapter == null)
						{
							HandlerList.sendEmptyMessage(1);
						}
						else
						{
							mAdapter.notifyDataSetChanged();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", "失败StringRequest");
						// Only the first load needs this, so the loading dialog still closes when
						// the request fails.
						if(mAdapter == null)
						{
							HandlerList.sendEmptyMessage(1);
						}
					}
				});

		mRequestQueue.add(stringRequest);	  
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			case R.id.go_back:
				this.finish();
				break;
			case R.id.but_buy:
				buy();
				break;
		default:
			break;
		}
	}
	private void buy()
	{
		// Id is set only by a checked radio button, so this branch needs a prior selection.
		if(Id != "")//选中体验卡
		{
			Intent intent = new Intent(BuyTiyan.this,BuyInfo.class);
			Bundle bundle = new Bundle();
			
			bundle.putString("Id", Id);
			bundle.putString("CardName", CardName);
			bundle.putString("CardImg", CardImg);
			bundle.putString("CardPrice", CardPrice);
			bundle.putString("CardIntro", CardIntro);
			bundle.putString("CardType", CardType);
			
			// Tags the extras with the screen they came from.
			bundle.putString("from_act", "tiyan");
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "请选择体验卡" , Toast.LENGTH_SHORT).show();
		}
	}
	/**
	* 停止刷新
	*/
	@SuppressLint("SimpleDateFormat")
	private void onLoad()
	{
		// Stops both the header refresh and footer load-more spinners, then stamps the current
		// time as the last refresh time.
		listview.stopRefresh();
		listview.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listview.setRefreshTime(" " + df.format(new Date()));
	}  
	
	@Override
	public void onRefresh() 
	{
		Log.i("----onRefresh-----", "刷新最新");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Cleared in place when possible so the same list object is reused; recreated if
				// an empty page had set it to null.
				if(listItems != null )
				{
					listItems.clear();
				}
				else
				{
					listItems = new ArrayList<Map<String,Object>>();
				}
	
				PageNo = 1;
				inData();
				// The adapter is given the list before inData's response fills it, and the
				// response notifies it once the rows are in.
				mAdapter = new MyAdapter(BuyTiyan.this,listItems);
				listview.setAdapter(mAdapter);
				// Called at once, so the refresh spinner stops before the new page has arrived.
				onLoad();
			}
		}, 1000);
	}
	@Override
	public void onLoadMore() 
	{
		// The thread only queues the request and waits; the one-second sleep is a fixed delay, not
		// a wait for the response, which notifies the adapter itself when it arrives.
		new Thread(){
			public void run() {
				PageNo ++;
				inData();
				Message msg = new Message();
				msg.what = 2;
				try {
					Thread.sleep(1000);
					HandlerList.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	public class MyAdapter extends BaseAdapter 
	{
		/**
		 * Same list object as the activity's listItems, so the adapter always sees its current
		 * contents; it must not be null when the adapter is built.
		 */
		private List<Map<String, Object>> listItems;
		private LayoutInflater listContainer;
		/**
		 * Keyed by row position as a string; after a click at most one entry is true.
		 */
		private HashMap<String, Boolean> states = new HashMap<String, Boolean>(); //保存每一个单选框选中状态
		/**
		 * Filled with one false per row present when the adapter is built.
		 */
		private List<Boolean> mchecked = new ArrayList<Boolean>();  // 用于保存单选框的状态
		public MyAdapter(Context context,List<Map<String, Object>> listItems)
		{
				this.listItems = listItems;
				listContainer = LayoutInflater.from(context);
				for (int i = 0; i < listItems.size(); i++) {
					mchecked.add(false);
				}
		}
	
		@Override
		public int getCount() 
		{
			return listItems.size();
		}
		
		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// Row position doubles as the id.
			return position;
		}
	
		@SuppressLint({ "InflateParams", "CutPasteId" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			
			ViewHolder holder = null;
			// Inflates a row only when there is no view to recycle, caching its child views in a
			// ViewHolder tag.
			if (convertView == null) 
			{
	 			//获得容器   
	            holder=new ViewHolder();  
	             //生成自定义组件 
				convertView = listContainer.inflate(R.layout.item_tiyan_info, null);
				holder.tiyan_name = (TextView) convertView.findViewById(R.id.tiyan_name); 
				holder.tiyan_type = (TextView) convertView.findViewById(R.id.tiyan_type);
				holder.tiyan_money = (TextView) convertView.findViewById(R.id.tiyan_money);
				holder.tiyan_choice = (RadioButton) convertView.findViewById(R.id.tiyan_choice);
				convertView.setTag(holder);
			} 
			else 
			{
				//将缓存的holder取出来
	            holder = (ViewHolder) convertView.getTag(); 
			}
			// Maps CardType 0, 1 and 2 to a label; any other value leaves the type text null.
			String type = (String) listItems.get(position).get("CardType");//类型（0—优选卡、1—精选卡、2-VIP卡）
			String type_str = null;
			if(type.equals("0"))
			{
				type_str = "优选";
			}
			else if(type.equals("1"))
			{
				type_str = "精选";
			}else if(type.equals("2"))
			{
				type_str = "VIP";
			}
			holder.tiyan_name.setText((String) listItems.get(position).get("CardName"));
			holder.tiyan_type.setText(type_str);
			holder.tiyan_money.setText("￥"+(String) listItems.get(position).get("CardPrice"));
			holder.tiyan_choice.setVisibility(View.VISIBLE);  //显示单选按钮
			// The same radio button as holder.tiyan_choice for this row.
			final RadioButton  radio = (RadioButton) convertView.findViewById(R.id.tiyan_choice);
			// Replaced on every bind, so the listener always refers to the row's current position.
			holder.tiyan_choice.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					RadioButton ra = (RadioButton) v;

                    // Every stored state is set to false first, so only the clicked row can end up
                    // checked, giving single selection across the list.
                    for (String key : states.keySet()) {  
                        states.put(key, false);
                      }  
                    states.put(String.valueOf(position), radio.isChecked());  
                    // Copies the checked card's fields into the activity, where buy() reads them.
                    if(ra.isChecked()){
                    	Id = (String) listItems.get(position).get("Id");
						CardType = (String) listItems.get(position).get("CardType");
            			CardName = (String) listItems.get(position).get("CardName");
						CardPrice =	(String) listItems.get(position).get("CardPrice");
						CardImg = (String) listItems.get(position).get("CardImg");
						CardIntro = (String) listItems.get(position).get("CardIntro");
                    }
                     
                    // Rebinds every visible row so the other radio buttons show unchecked.
                    MyAdapter.this.notifyDataSetChanged();  
 
					
				}               
            });  
           boolean res=false;  
           // A position with no stored state is recorded as false; after clicking row 2, key "2"
           // is true and every other key false.
           if(states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false){  
               res=false;  
               states.put(String.valueOf(position), false);  
           }  
           else  
           res = true;  
 
           // Set on every bind because a recycled row keeps the check mark of the row it last
           // showed.
           holder.tiyan_choice.setChecked(res);  
			return convertView;
		}
	
		public final class ViewHolder {
			public TextView tiyan_name;			// 名字
			public TextView tiyan_type;			// 类型
			public TextView tiyan_money;		// 价格，“￥”
			public RadioButton tiyan_choice;	// 单选框
			
		}
	}
}
