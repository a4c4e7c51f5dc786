/*
 * Shows a pageable, pull-to-refresh list of cards fetched for the locally stored user, each row
 * giving a card name, a type label and a recipient name. initView reads the UserID, shows a
 * blocking progress dialog and starts the first fetch. initData requests the current PageNo,
 * appends parsed rows to the shared listitem and signals handler with 1 for page one or 2 for
 * later pages. Refresh resets PageNo to 1 and empties the list, while load-more raises PageNo and
 * fetches again.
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

public class STiyan extends Fragment implements XListView.IXListViewListener{
	private View v;
	private XListView list;
	/**
	 * Shared by the response callback, the adapter and onRefresh. It becomes null when a response
	 * holds an empty array, and onRefresh replaces null with a fresh list.
	 */
	private List<Map<String, Object>>listitem=new ArrayList<Map<String,Object>>();
	private MyAdapter mAdapter;
	private Handler handler;
	private Map<String, Object> item;
	private String UserID;
	private Handler mHandler;
	/**
	 * Page sent with each request. A value of 1 selects message 1 and any higher value selects
	 * message 2.
	 */
	private int PageNo = 1;
	private ProgressDialog dialog;
	private RequestQueue myRequestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		v=inflater.inflate(R.layout.tiyanka_listview, container, false);
		initView();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(myRequestQueue!=null){
			myRequestQueue.stop();
		}
	}

	@SuppressLint("HandlerLeak")
	private void initView() {
		list=(XListView) v.findViewById(R.id.list);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		
		// Reads the stored user row selected with argument "1"; its UserID goes into every request
		// URL.
		UserService service1=new UserDao(getActivity());
		String[] selectionArgs={"1"};
		Map<String, Object> map=service1.vewUser(selectionArgs);
		UserID=(String) map.get("UserID");
		
		dialog=new ProgressDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setMessage("正在加载,请稍后...");
        dialog.setCancelable(false);
        dialog.show();
		
		mHandler=new Handler();
		new Thread(){
			public void run() {
				super.run();
				initData();
			}
		}.start();
		
		// Message 1 dismisses the dialog and binds a new adapter over listitem, unless a first
		// page that came back empty has nulled the list, in which case only a toast is shown.
		// Message 2 notifies the existing adapter and stops the list's indicators.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					dialog.dismiss();
					if(listitem!=null){
						mAdapter= new MyAdapter(getActivity(), listitem);
						list.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
					onLoad();
				// Case 2 falls through to default, which only breaks.
				default:
					break;
				}
			}
		};
	}

	private void initData() {
		String url="http://gym-app.example/index.php?g=home&m=card&a=card_give&UserId="+UserID+"&PageNo="+PageNo;
		Log.e("------------------", url);
		if(myRequestQueue==null){
			myRequestQueue=Volley.newRequestQueue(getActivity());
		}
		// Fixed before the request is queued, so the signal matches the page that was asked for;
		// for example, PageNo 3 gives 2.
		final int what=PageNo==1?1:2;
		StringRequest request=new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Log.e("--------------------", "request success");
				try {
					JSONArray arr=new JSONArray(arg0);
					// Rows are appended rather than replacing the list, so pages accumulate in the
					// adapter's data.
					if(arr.length()>0){
						for(int i=0;i<arr.length();i++){
							JSONObject obj=(JSONObject) arr.get(i);
							item=new HashMap<String, Object>();
							item.put("Id", obj.getString("Id"));
							item.put("CardName", obj.getString("CardName"));
							item.put("Type", obj.getString("Type"));
							item.put("GetPeopleName", obj.getString("GetPeopleName"));
							listitem.add(item);
						}
					}else{
						// A null list is how message 1 recognises an empty first page.
						listitem=null;
						Log.e("--------------------", "listitem is null");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// dispatchMessage runs handleMessage at once on the calling thread instead of
				// queueing it. It is also reached after a JSON error, so the dialog is still
				// dismissed.
				handler.dispatchMessage(handler.obtainMessage(what));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.e("StringRequest", "StringRequest is Error!!!!!");
				// Failures send the same code, so the dialog closes and the indicators stop.
				handler.dispatchMessage(handler.obtainMessage(what));
			}
		});
		myRequestQueue.add(request);
	}

	@Override
	public void onRefresh() {
		// After a 1 s delay it empties or recreates the list, requests page 1 and binds a new
		// adapter to that same list object so later rows show in it. onLoad stops the indicator
		// before the response arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(listitem!=null){
					listitem.clear();
				}else{
					listitem=new ArrayList<Map<String,Object>>();
				}
				PageNo = 1;
				initData();
				mAdapter = new MyAdapter(getActivity(), listitem);
				list.setAdapter(mAdapter);
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// PageNo is raised before the request is queued. The extra message 2 after 1 s notifies
		// the adapter and stops load-more whether or not the response has arrived, and the
		// response sends its own 2.
		new Thread(){
			public void run() {
				Message msg=new Message();
				PageNo++;
				initData();
				msg.what=2;
				try {
					sleep(1000);
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		list.setRefreshTime(" " + df.format(new Date()));
	}
	
	/**
	 * Reads rows from the list it was given. getItem and getItemId return fixed values, so only
	 * position-based access is used.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context mContext = null;
		private List<Map<String, Object>> data;

		public MyAdapter(Context c, List<Map<String, Object>> data) {
			mContext = c;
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled row's holder from its tag so the views are looked up only once per
			// inflated row.
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_stiyan,null);
				holder.ty_state = (TextView) view.findViewById(R.id.ty_state);
				holder.tyname = (TextView) view.findViewById(R.id.ty_name);
				holder.send_name = (TextView) view.findViewById(R.id.send_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Type "0", "1" and "2" map to three labels. Any other value leaves type_str null, and
			// the state text is set to null.
			String type =(String) data.get(position).get("Type");
			String type_str = null;
			if(type.equals("0")){
				type_str="优选";
			}else if(type.equals("1")){
				type_str="精选";
			}else if(type.equals("2")){
				type_str="VIP";
			}
			holder.tyname.setText((String)data.get(position).get("CardName"));
			holder.ty_state.setText(type_str);
			holder.send_name.setText((String)data.get(position).get("GetPeopleName"));
			return view;
		}
	}
	
	public class ViewHolder{
		private TextView tyname,send_name,ty_state;
	}
}
