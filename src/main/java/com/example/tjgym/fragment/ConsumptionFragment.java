/*
 * Shows the user's coin order records in an XListView that supports pull-to-refresh and load-more.
 * While page 1 is requested a ProgressDialog is shown. A background thread calls inData, which
 * enqueues a Volley request, then sleeps and posts message 1 so the handler builds the adapter
 * over Items1. Each response appends its records to Items1. Pull-down clears the list and resets
 * PageNo to 1. Load-more increments PageNo and posts message 2 to refresh the list and stop the
 * footer spinner. A response that arrives after its message still shows up, because the listener
 * calls notifyDataSetChanged whenever an adapter exists.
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
import com.example.tjgym.util.ConsumptionAdapter;
import com.example.tjgym.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionFragment extends Fragment implements
		XListView.IXListViewListener {
	// 消費记录
	private XListView recordlist;
	/**
	 * Adapter over Items1; stays null until message 1 is handled or onRefresh runs.
	 */
	private ConsumptionAdapter MyConsumption;
	private String UserID;
	private final String TAG = "XListViewActivity";
	private Handler mHandler;
	private XListView mListView;
    private View v;
	private Map<String, Object> list1;
	/**
	 * Records gathered across all loaded pages. It becomes null when a page comes back empty, and
	 * onRefresh recreates it.
	 */
	private List<Map<String, Object>> Items1 = new ArrayList<Map<String, Object>>();

	private ProgressDialog dialog = null;
	private Handler handlist = null;
	private RequestQueue mRequestQueue;
	/**
	 * 1-based page number sent as PageNo. It is raised by onLoadMore and lowered by one on a
	 * failed request, never going below 1.
	 */
	private int PageNo = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.mylistview, container, false);

		UserService service = new UserDao(getActivity());
		Map<String, Object> data = service.vewUser(new String[] { "1" });
		UserID = (String) data.get("UserID");

		initView();
		return v ;
	}

	private void initView() {
		Log.i(TAG, "initview()");
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle("提示");
		dialog.setMessage("正在加载,请稍后...");
		dialog.setCancelable(false);
		// Not cancelable by the user; only message 1 dismisses it.
		dialog.show();
		recordlist = (XListView)  v.findViewById(R.id.list);
		recordlist.setPullLoadEnable(true);
		recordlist.setXListViewListener(this);
		mHandler = new Handler();
		// inData only enqueues the request. The 2-second sleep gives page 1 time to arrive before
		// message 1 builds the adapter.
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

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 1 is the first load; what 2 is the end of a load-more.
				switch (msg.what) {
				case 1:
					dialog.dismiss();
					// A null Items1 means page 1 came back empty, so an alert is shown instead of
					// a list.
					if (Items1 != null) {
						System.out.println(Items1.size()+"qqqqqq");
						MyConsumption = new ConsumptionAdapter(getActivity(), Items1);
						recordlist.setAdapter(MyConsumption);
						// 通知获取数据
						MyConsumption.notifyDataSetChanged();
					} else {
						Tishi("无记录");
					}
					break;
				case 2:
					if (MyConsumption != null) {
						MyConsumption.notifyDataSetChanged();
					}
					onLoad();
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Shows a one-button alert with the given text; the button only closes it.
	 */
	public void Tishi(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(str);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		});
		AlertDialog Captchabuilder = builder.create();
		Captchabuilder.show();
	}

	private void inData() {
		// 创建一个请求队列
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		StringRequest stringbanner = new StringRequest(
				"http://gym-app.example/index.php?g=home&m=coin&a=order&UserId="
						+ UserID + "&PageNo=" + PageNo,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", response + "qqq");
						try {
							JSONArray arr = new JSONArray(response);
							// Each record copies five string fields. A missing field throws
							// JSONException, which ends the page after the rows already appended.
							if (arr.length() > 0) {
								for (int i = 0; i < arr.length(); i++) {
									list1 = new HashMap<String, Object>();
									JSONObject jsonObject = (JSONObject) arr
											.get(i);
									list1.put("Pay_T_Type",
											jsonObject.getString("Pay_T_Type"));
									list1.put("Pay_T_Name",
											jsonObject.getString("Pay_T_Name"));
									list1.put("Pay_T_Money",
											jsonObject.getString("Pay_T_Money"));
									list1.put("Pay_T_Time",
											jsonObject.getString("Pay_T_Time"));
									list1.put("Pay_T_Img",
											jsonObject.getString("Pay_T_Img"));
									System.out.println(jsonObject.getString("Pay_T_Img"));
									Items1.add(list1);
								}
								if (MyConsumption != null) {
									MyConsumption.notifyDataSetChanged();
								}
							} else {
								// Any empty page, including one past the last, sets Items1 to
								// null.
								Items1 = null;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 错误的操作
						Log.e("TAG", "失败banner");
						// Rolls the page back so the next load-more asks for the same page again.
						// For example, a failed page 3 sets PageNo to 2, and the next onLoadMore
						// requests 3 again.
						if (PageNo > 1) {
							PageNo--;
						}
					}
				});
		mRequestQueue.add(stringbanner);
	}

	private void onLoad() {
		recordlist.stopRefresh();
		recordlist.stopLoadMore();
		// Stops both the header and footer spinners and sets the "last refreshed" label.
		recordlist.setRefreshTime("刚刚");
	}

	@Override
	public void onDestroy() {
		// Stopping the queue halts its dispatcher threads. Nulling the field makes any later
		// inData build a new queue.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Runs on the main thread after 2 seconds. It rebuilds the adapter over the emptied list,
		// and page 1 refills it asynchronously through the listener's notify.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Items1 != null) {
					Items1.clear();
				} else {
					Items1 = new ArrayList<Map<String, Object>>();
				}
				PageNo = 1;
				inData();
				MyConsumption = new ConsumptionAdapter(getActivity(), Items1);
				recordlist.setAdapter(MyConsumption);
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		// PageNo is raised before inData builds the URL, so the request asks for the next page.
		// Message 2 follows after 3 seconds.
		new Thread() {
			public void run() {
				PageNo++;
				inData();
				Message msg = new Message();
				msg.what = 2;
				try {
					Thread.sleep(3000);
					handlist.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

}
