/*
 * Shows a pageable list of courtesy-code records fetched by the stored user's phone number with
 * status 1. onCreateView reads UserID and UserPhone from the local store and creates the request
 * queue. initView shows a blocking dialog, binds an adapter over listitem and starts MyHave.
 * MyHave's response appends rows and sends a code: 1 or 2 for the first page (data or none), 3 or
 * 4 for later pages, and 0 on parse or network failure. Refresh and load-more wait 2 s, adjust
 * PageNo and run MyHave again.
 */
package com.example.tjgym.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.R;
import com.example.tjgym.adapter.PreCodeAdapter;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已使用优惠码
 */
public class UsePreCode extends Fragment implements XListView.IXListViewListener{
	private RequestQueue mRequestQueue;
	private XListView uselist;
	private View view;
	private Map<String, Object> itemMap;
	/**
	 * The same list object is appended to by every response and handed to the page-one adapter
	 * through msg.obj.
	 */
	private List<Map<String, Object>> listitem =new ArrayList<Map<String,Object>>();
	private String UserID,UserPhone;
	private int PageNo=1;
	private Handler handler;
	private Handler mHandler;
	private PreCodeAdapter MyAdapter;
	private ProgressDialog dialog=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.mylistview, container, false);
		mRequestQueue = Volley.newRequestQueue(getActivity());
		UserService service1=new UserDao(getActivity());
		String[] selectionArgs={"1"};
		Map<String, Object> map=service1.vewUser(selectionArgs);
		UserID=(String) map.get("UserID");
		UserPhone=(String) map.get("UserPhone");
		
		mHandler=new Handler();
		initView();
		return view;
	}

	private void initView() {
		dialog=new ProgressDialog(getActivity());
		dialog.setTitle("提示");
		dialog.setMessage("正在加载,请稍后...");
		dialog.setCancelable(false);
		dialog.show();
		
		uselist=(XListView) view.findViewById(R.id.list);
		uselist.setPullLoadEnable(true);
		uselist.setXListViewListener(this);
		MyAdapter=new PreCodeAdapter(getActivity(), listitem,1);
		uselist.setAdapter(MyAdapter);
		// The thread only builds and queues the request, so it ends quickly, and the response is
		// handled by Volley's listener.
		new Thread(new MyHave()).start();

		// Every message dismisses the dialog first, including 0 from failures. Code 1 binds a new
		// adapter, and code 3 notifies the current one because the rows were already added to its
		// list.
		handler=new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dialog.dismiss();
				switch (msg.what) {
				case 1:
					List<Map<String, Object>>listitem1=(List<Map<String, Object>>) msg.obj;
					System.out.println("---listitem1="+listitem1);
					MyAdapter=new PreCodeAdapter(getActivity(), listitem1, 1);
					uselist.setAdapter(MyAdapter);
					break;
				case 2:
					Toast.makeText(getActivity(), "暂无记录", 3).show();
					break;
				case 3:
					MyAdapter.notifyDataSetChanged();
					onLoad();
					break;
				case 4:
					Toast.makeText(getActivity(), "暂无数据", 3).show();
					onLoad();
					break;
				default:
					break;
				}
			}      
		};
	}
	
	private void onLoad() {
		uselist.stopRefresh();
		uselist.stopLoadMore();
		uselist.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The list is cleared and notified before fetching page one so old rows disappear
				// at once. onLoad stops the indicator before the response arrives.
				PageNo=1;
				listitem.clear();
				MyAdapter.notifyDataSetChanged();
				new Thread(new MyHave()).start();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // PageNo is raised before the fetch reads it. Codes 3 and 4 call onLoad again when
                // the response arrives.
                PageNo++;
                new Thread(new MyHave()).start();
                onLoad();
            }
        }, 2000);
	}
	
	public class MyHave implements Runnable{
		@Override
		public void run() {
			// UserPhone and PageNo are read when run executes, so the page reflects any change
			// made before the thread started.
			String url = "http://gym-app.example/index.php?g=home&m=index&a=getCourtesyInfo&userPhone="+UserPhone+"&status=1"+"&PageNo="+PageNo;
			System.out.println("----url="+url);
			StringRequest strRequest=new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					Message msg=Message.obtain();
					try {
						JSONObject jb=new JSONObject(arg0);
						String result=jb.getString("Result");
						System.out.println("---result="+result);
						// Only Result "1000" reads the Data array; any other value counts as no
						// records. For example, PageNo 2 with "1000" sends 3, while PageNo 1
						// without it sends 2.
						if(result.equals("1000")){
							JSONArray arr=jb.getJSONArray("Data");
							for(int i=0;i<arr.length();i++){
								JSONObject jsonObject=(JSONObject) arr.get(i);
								itemMap=new HashMap<String, Object>();
								itemMap.put("price", jsonObject.getString("price"));
								// endTime is stored as a Long, whereas price stays a String.
								itemMap.put("endTime", jsonObject.getLong("endTime"));
								listitem.add(itemMap);
							}
							msg.obj=listitem;
							msg.what=1;
							if(PageNo>1){
								msg.what=3;
							}
						}else{
							msg.what=2;
							if(PageNo>1){
								msg.what=4;
							}
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						// Code 0 matches only the default case, so the only effect is closing the
						// dialog.
						handler.sendEmptyMessage(0);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					handler.sendEmptyMessage(0);
				}
			});
			mRequestQueue.add(strRequest);
		}
	}
}
