/*
 * Shows the user's coupons that the request marks with status=0 in a paged pull-to-refresh list.
 * onCreateView reads the phone number from local user row "1", and initView shows a blocking
 * progress dialog and starts a MyHave thread. MyHave sends a Volley request for the current PageNo
 * and appends the parsed rows to the shared listitem. It then posts a code to handler: 1 or 2 for
 * a first page with or without data, 3 or 4 for a later page. onRefresh resets the page and the
 * list, and onLoadMore moves to the next page.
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
import android.widget.ImageView;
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
 * 
 * @类型名称：HavePreCode
 * @功能描述：有效的优惠卷
 *
 */
public class HavePreCode extends Fragment implements XListView.IXListViewListener{
	private XListView havelist;
	private View view;
	private RequestQueue mRequestQueue;
	private PreCodeAdapter MyAdapter;
	
	private String UserID, UserPhone;
	private ProgressDialog dialog = null;
	/**
	 * Page to request next; it is 1 for the first load and after a refresh, and onLoadMore raises
	 * it. It also picks the message code: with PageNo 2, a successful response sends 3 instead of
	 * 1.
	 */
	private int PageNo;
	
	private Handler mHandler;
	/**
	 * Shared list that every page is appended to; only onRefresh clears it. Adapters built in
	 * cases 1 and 3 are bound to this same list object.
	 */
	private List<Map<String,Object>> listitem = new ArrayList<Map<String,Object>>();
	private Handler handler; 
	private Map<String, Object> itemMap;
	private ImageView imageView_nohaveprecode;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mylistview, container, false);
		
		mRequestQueue = Volley.newRequestQueue(getActivity());
		
		UserService user = new UserDao(getActivity());
		// Selects the locally stored user row keyed by "1", the source of UserPhone for every
		// request URL.
		String selectionArgs[] ={"1"};
		Map<String,Object> map =user.vewUser(selectionArgs);
		UserID  = (String) map.get("UserID");
		UserPhone = (String) map.get("UserPhone");
		
		mHandler   = new Handler();
		initView();
		return view;
	}

	private void initView() {
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle("提示");
		dialog.setMessage("正在加载,请稍后...");
		dialog.setCancelable(false);
		dialog.show();
		
		PageNo = 1;
		havelist = (XListView) view.findViewById(R.id.list);
		imageView_nohaveprecode = (ImageView) view.findViewById(R.id.imageView_nohaveprecode);
		havelist.setPullLoadEnable(true);
		havelist.setXListViewListener(this);//刷新
		
		// The thread only enqueues the request. Volley delivers the listener on the main thread,
		// so it cannot run until initView has returned and handler is assigned.
		new Thread(new MyHave()).start();
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dialog.dismiss();
				switch (msg.what) {
				case 1:
					// msg.obj is listitem itself, so this adapter shares the list that later pages
					// append to.
					List<Map<String, Object>> listitem1 = (List<Map<String, Object>>) msg.obj;
					System.out.println("---listitem1="+ listitem1);
					MyAdapter = new PreCodeAdapter(getActivity(), listitem1, 0);
					havelist.setAdapter(MyAdapter);
					break;
				case 2:
					Toast.makeText(getActivity(), "暂无数据", 3).show();
					break;
				case 3:
					// A first page with no data never builds an adapter, so one is created here
					// before the first later-page rows are shown.
					if (MyAdapter == null) {
						MyAdapter = new PreCodeAdapter(getActivity(), listitem, 0);
						havelist.setAdapter(MyAdapter);
					}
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
	private void onLoad() {//刷新的结束
		havelist.stopRefresh();
		havelist.stopLoadMore();
		havelist.setRefreshTime("刚刚");
	}

	public void onRefresh() {//刷新的开始
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	PageNo = 1;
        		// Old rows are cleared and the list is redrawn before the new request, so stale
        		// coupons are not shown while page 1 reloads; its result comes back as code 1 and
        		// binds a new adapter.
        		listitem.clear();
        		if (MyAdapter != null) {
        			MyAdapter.notifyDataSetChanged();
        		}
            	new Thread(new MyHave()).start();
            	 
                // Ends the header animation right away rather than when the response arrives.
                onLoad();
            }
        }, 2000);
	}

	public void onLoadMore() {//加载更多的开始
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// The page is raised before the thread reads it, so after the first load the URL
            	// carries PageNo=2 and the reply is code 3 or 4.
            	PageNo++;
            	new Thread(new MyHave()).start();
            }
        }, 2000);
	}
	public class MyHave implements Runnable{

		public void run() {
			// PageNo is read when run executes, so it reflects the value set just before the
			// thread started.
			String url = "http://api.example/index.php?g=home&m=index&a=getCourtesyInfo&userPhone="+ UserPhone + "&status=0&PageNo=" + PageNo;
			System.out.println("----url="+ url);
			StringRequest strRequest = new StringRequest(url,
					new Response.Listener<String>() {
						public void onResponse(String response) {
							Message msg = Message.obtain();
							try {
								JSONObject jb = new JSONObject(response);
								String result = jb.getString("Result");
								System.out.println("---result="+ result);
								// Only result "1000" carries rows in "Data"; any other result is
								// treated as no data and shows the empty-state image.
								if(result.equals("1000"))
								{
									JSONArray arr = jb.getJSONArray("Data");
									for(int i = 0; i < arr.length(); i++){
										JSONObject jsonObject = (JSONObject) arr.get(i);
										
										itemMap = new HashMap<String, Object>();
			                    		itemMap.put("price", jsonObject.getString("price"));
			                    		itemMap.put("endTime", jsonObject.getLong("endTime"));
			                    		listitem.add(itemMap);
									}
									msg.obj = listitem;
									msg.what = 1;
									if(PageNo > 1){//两种情况 是否是刷新出来的
										msg.what = 3;
									}
								}else
								{
									imageView_nohaveprecode.setVisibility(View.VISIBLE);
									msg.what = 2;
									if(PageNo > 1){//两种情况 是否是刷新出来的
										msg.what = 4;
									}
								}
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed body is reported like an empty result, with code 4
								// for later pages and 2 otherwise.
								handler.sendEmptyMessage(PageNo > 1 ? 4 : 2);
							}
							
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							handler.sendEmptyMessage(PageNo > 1 ? 4 : 2);
						}
					});
			mRequestQueue.add(strRequest);
		}
		
	}
}
