/*
 * Lists card records for the local user in an XListView; each record has Id, CardName, Type and
 * CardNum. A background thread enqueues a Volley request, waits one second and posts message 1 so
 * the handler builds MyAdapter over listitem. The URL carries no page number, so refresh and
 * load-more both clear listitem and fetch the whole list again. Each row shows a text label for
 * the card's Type and a button that toasts the card Id.
 */
package com.example.tjgym.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.R;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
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

public class GTiyan extends Fragment implements XListView.IXListViewListener {

	private View v;
	private XListView list;
	private MyAdapter mAdapter;
	private String UserID;
	private ProgressDialog dialog;
	private Handler mHandler;
	private Handler handler;
	private Map<String, Object> item;
	/**
	 * Card rows shared with MyAdapter. It is set to null when the server returns an empty array,
	 * and recreated by onRefresh or onLoadMore.
	 */
	private List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	private RequestQueue myRequestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.tiyanka_listview, container, false);

		initView();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers but keeps the reference.
		if (myRequestQueue != null) {
			myRequestQueue.stop();
		}
	}

	@SuppressLint("HandlerLeak")
	private void initView() {
		list = (XListView) v.findViewById(R.id.list);
		// Load-more is enabled, but it refetches the same full list because the request has no
		// paging.
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		UserService service = new UserDao(getActivity());
		Map<String, Object> data = service.vewUser(new String[] { "1" });
		// Reads the stored user record selected with argument "1"; its UserID is appended to the
		// request URL.
		UserID = (String) data.get("UserID");
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle("提示");
		dialog.setMessage("正在加载,请稍后...");
		dialog.setCancelable(false);
		dialog.show();
		mHandler = new Handler();
		// Same enqueue-then-wait pattern as the other loads; the one-second sleep gives the
		// response time to arrive before message 1.
		new Thread() {
			@Override
			public void run() {
				super.run();
				initData();
				Message msg = new Message();
				msg.what = 1;
				try {
					Thread.sleep(1000);
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 1 comes from the first load; what 2 comes from onLoadMore.
				switch (msg.what) {
				case 1:
					dialog.dismiss();
					// listitem is null only after an empty response, so a toast replaces the list.
					if (listitem != null) {
						mAdapter = new MyAdapter(getActivity(), listitem);
						list.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_LONG)
								.show();
					}
					break;
				case 2:
					mAdapter.notifyDataSetChanged();
					onLoad();
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * 获得数据
	 */
	private void initData() {
		// No page parameter, so every call returns the full card list for this user.
		String url = "http://gym-app.example/index.php?g=home&m=card&a=card_self&UserId="
				+ UserID;
		Log.e("---url---", url);
		// 创建一个请求队列
		if (myRequestQueue == null) {
			myRequestQueue = Volley.newRequestQueue(getActivity());
		}
		// 用volleu框架中的StringRequest来请求数据
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						// 这一块表示的是如果服务器访问成功，则会执行的代码
						Log.e("--------------------", "request success");
						try {
							JSONArray arr = new JSONArray(arg0);
							Log.e("---arr.length---",String.valueOf(arr.length()));
							// Every element must contain Id, CardName, Type and CardNum. A missing
							// key throws JSONException, which is only printed and leaves the rows
							// added so far.
							if (arr.length() > 0) {
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = (JSONObject) arr.get(i);
									item = new HashMap<String, Object>();
									item.put("Id", obj.getString("Id"));
									item.put("CardName",
											obj.getString("CardName"));
									item.put("Type", obj.getString("Type"));
									item.put("CardNum",
											obj.getString("CardNum"));
									listitem.add(item);
								}
								// Lets rows that arrive after the adapter was built appear without
								// waiting for another message.
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
							}else {
								// An empty array drops the list reference altogether rather than
								// leaving an empty list.
								listitem = null;
								Log.e("--------------------", "listitem is null");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e("StringRequest", "StringRequest is Error!!!!!");
					}
				});
		myRequestQueue.add(request);
	}

	@Override
	public void onRefresh() {
		// Runs on the main thread after one second. It empties or recreates the list, refetches it
		// and attaches a new adapter over the same list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listitem != null) {
					listitem.clear();
				} else {
					listitem = new ArrayList<Map<String, Object>>();
				}
				initData();
				mAdapter = new MyAdapter(getActivity(), listitem);
				list.setAdapter(mAdapter);
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Clears first so the refetched rows replace the old ones instead of being appended twice.
		// The notify shows the empty state until the data returns.
		if (listitem != null) {
			listitem.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			listitem = new ArrayList<Map<String, Object>>();
			mAdapter = new MyAdapter(getActivity(), listitem);
			list.setAdapter(mAdapter);
		}
		// Message 2 is sent one second after the request is enqueued, to notify the adapter and
		// stop the footer spinner.
		new Thread() {
			public void run() {
				initData();
				Message msg = new Message();
				msg.what = 2;
				try {
					Thread.sleep(1000);
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Stops both spinners and stamps the current local time as "yyyy-MM-dd HH:mm:ss", with a
	 * leading space.
	 */
	@SuppressLint("SimpleDateFormat") private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		list.setRefreshTime(" " + (df.format(new Date())));
	}

	/**
	 * 自定义适配器
	 */
	public class MyAdapter extends BaseAdapter {

		private Context mContext;
		private List<Map<String, Object>> data;

		/**
		 * Keeps the list reference it is given. Every construction here passes a non-null list, so
		 * getCount never sees null.
		 */
		public MyAdapter(Context context, List<Map<String, Object>> data) {
			mContext = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewholder;
			// Inflates a row only when no recycled view is supplied, and caches its four views in
			// the tag.
			if (convertView == null) {
				// 没有可复用的convertView时加载xml
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_gtiyan, null);
				viewholder.ty_state = (TextView) convertView
						.findViewById(R.id.ty_state);
				viewholder.tyname = (TextView) convertView
						.findViewById(R.id.tyname);
				viewholder.tynum = (TextView) convertView
						.findViewById(R.id.tynum);
				viewholder.send_card = (Button) convertView
						.findViewById(R.id.send_card);
				convertView.setTag(viewholder);
			} else {
				// 如果convertView当前位置上有值则直接取出来
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Reads the row fields from the fragment's listitem. Type maps "0", "1" and "2" to
			// three labels; any other value leaves type_str null, which setText shows as empty
			// text.
			String type = (String) listitem.get(position).get("Type");
			String type_str = null;
			if(type.equals("0")){
				type_str = "优选";
			}else if (type.equals("1")) {
				type_str = "精选";
			}else if (type.equals("2")) {
				type_str = "VIP";
			}
			// Final copy of this row's Id for the click listener. The listener is replaced on
			// every getView, so a recycled button never keeps an earlier row's id.
			final String ty_id = (String) listitem.get(position).get("Id");
			viewholder.send_card.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), ty_id, Toast.LENGTH_SHORT).show();
					
				}
			});
			viewholder.tyname.setText((String) listitem.get(position).get(
					"CardName"));
			viewholder.ty_state.setText(type_str);
			viewholder.tynum.setText((String) listitem.get(position).get(
					"CardNum"));
			return convertView;
		}
	}

	/**
	 * Caches a row's views in the row's tag so getView skips findViewById on reuse.
	 */
	public class ViewHolder {
		private TextView tyname; // 名字
		private TextView tynum; // 数量
		private TextView ty_state; // 状态
		private Button send_card;  // 赠送按钮
	}

}
