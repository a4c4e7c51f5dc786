/*
 * Lists the user's recharge records in a paged pull-to-refresh list. onCreateView reads the user
 * ID from local user row "1". inData requests page PageNo and appends each record to the shared
 * Items2, or sets Items2 to null when the page is an empty array. The first load and load-more run
 * inData on a thread and then, after a fixed wait of 2 and 3 seconds, post codes 1 and 2 to
 * handlist. Refresh waits 2 seconds on mHandler, resets the list and page, and binds a new adapter
 * at once.
 */
package com.example.tjgym.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.R;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.util.RechargeAdpater;
import com.example.tjgym.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**    
 * 类名称：RechargeFragment    
 * 类描述：充值记录    
 */
public class RechargeFragment extends Fragment implements XListView.IXListViewListener {

	private XListView recordlist;
	private RequestQueue mRequestQueue;
	private View v;
	private ProgressDialog dialog = null;
	/**
	 * handlist receives code 1, which binds the first page, and code 2, which ends load-more;
	 * mHandler only delays the refresh work.
	 */
	private Handler handlist = null,mHandler;// 取出数据的handler
	private int PageNo = 1;
	/**
	 * Shared record list: pages are appended to it, and an empty page replaces it with null, which
	 * case 1 reports as "无记录" and onRefresh recreates.
	 */
	private List<Map<String, Object>> Items2 = new ArrayList<Map<String, Object>>();;
	private RechargeAdpater MyRecharge;
	private Map<String, Object> list2;
	private String UserID;
	private XListView mListView;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.mylistview, container, false);
		
		UserService user = new UserDao(getActivity());
		String selectionArgs[] = {"1"};
		Map<String, Object> map = user.vewUser(selectionArgs);
		UserID = (String) map.get("UserID");
		
		mRequestQueue = Volley.newRequestQueue(getActivity());
	
		initView();
		return v;
	}
	private void initView() {
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle("提示");
		dialog.setMessage("正在加载,请稍后...");
		dialog.setCancelable(false);
		dialog.show();
		
		recordlist = (XListView)v.findViewById(R.id.list);
		//添加更多
		recordlist.setPullLoadEnable(true);
		recordlist.setXListViewListener(this);
		mHandler = new Handler();
		
		// inData only enqueues the request, so the 2000 ms sleep is a fixed wait rather than a
		// signal that data arrived. Rows parsed later still appear through the notify in the
		// response listener once MyRecharge exists.
		new Thread() {
			public void run() {
				inData();
				Message msg = new Message();
				msg.what = 1;
				try {
					Thread.sleep(2000);
					handlist.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		handlist = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					dialog.dismiss();
					// Items2 is null only when the first page came back as an empty array.
					if (Items2 != null) {
						MyRecharge = new RechargeAdpater(getActivity(),Items2);
						recordlist.setAdapter(MyRecharge);
						MyRecharge.notifyDataSetChanged();
					} else {
						Tishi("无记录");
					}
					break;
				case 2:
					// Load-more rows were already appended to Items2, so a redraw shows them, and
					// onLoad resets the footer.
					if (MyRecharge != null) {
						MyRecharge.notifyDataSetChanged();
					}
					onLoad();
					break;
				}
			}
		};
		mHandler = new Handler();
	}
	
	/**
	 * Shows str in a dialog whose single confirm button only closes it.
	 */
	public void Tishi(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(str);
		builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		AlertDialog Captchabuilder = builder.create();
		Captchabuilder.show();
	}
	public void inData() {
		// Each call builds the URL from UserID and the PageNo value at call time; callers must set
		// PageNo first.
		String strUrl = "http://api.example/index.php?g=home&m=coin&a=log&UserId="+UserID+"&PageNo="+ PageNo;
		System.out.println("--++strUrl" + strUrl);
		StringRequest stringbanner = new StringRequest(strUrl,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.i("TAG", response+ "qqq");
						try {
							JSONArray arr =  new JSONArray(response);
							// An empty array means no records on this page; it replaces the whole
							// list with null rather than appending nothing.
							if (arr.length() > 0) {
								for (int i = 0; i < arr.length(); i++) {
										list2 = new HashMap<String, Object>();
									JSONObject jsonObject = (JSONObject) arr.get(i);
									list2.put("Recharge_Time", jsonObject.getString("Recharge_Time"));
									list2.put("Recharge_State",jsonObject.getString("Recharge_State"));
									list2.put("Recharge_Coin",jsonObject.getString("Recharge_Coin"));
									list2.put("Recharge_Money",jsonObject.getString("Recharge_Money"));
									Items2.add(list2);
								}
								System.out.println("----+++Items2="+ String.valueOf(Items2));
							} else {
								Items2 = null;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Redraws after parsing, so rows that arrive after the fixed wait in the
						// calling thread are still shown.
						if (MyRecharge != null) {
							MyRecharge.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", "失败banner");
					}
				});
		mRequestQueue.add(stringbanner);
	}
	private void onLoad() {
		recordlist.stopRefresh();
		recordlist.stopLoadMore();
		recordlist.setRefreshTime("刚刚");
	}
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The list may be null after an empty page, so it is recreated instead of cleared.
				if (Items2 != null) {
					Items2.clear();
				} else {
					Items2 = new ArrayList<Map<String, Object>>();
				}
				PageNo = 1;
				inData();
				System.out.println("---Items2=" + String.valueOf(Items2));
				// A new adapter is bound to the emptied list right away. The page 1 rows from
				// inData fill it when the response arrives and the listener calls
				// notifyDataSetChanged.
				MyRecharge = new RechargeAdpater(getActivity(),Items2);
				recordlist.setAdapter(MyRecharge);
				onLoad();
			}
		}, 2000);
	}

	public void onLoadMore() {

		new Thread() {
			public void run() {
				// The page is raised before inData reads it, so after the first load the next
				// request carries PageNo=2 and its rows are appended after page 1.
				PageNo++;
				inData();
				Message msg = new Message();
				msg.what = 2;
				try {
					// 暂停三秒
					Thread.sleep(3000);
					handlist.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
