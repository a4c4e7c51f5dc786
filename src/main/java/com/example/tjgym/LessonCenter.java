/*
 * Lists recommended lessons for the locally stored user in a pull-to-refresh list. onCreate reads
 * UserID from the user row the DAO gives for argument "1", binds the adapter to listItems and
 * loads once; each pull-to-refresh loads again. Each load replaces listItems with maps of the KEYS
 * fields taken from the server's JSON array, then stops the list's refresh indicator whether the
 * request succeeded or failed.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.util.LessonAdapter;
import com.example.tjgym.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程中心：推荐课程，点击进入课程详情；右上角进入课程分类
 */
public class LessonCenter extends Activity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Every key must be present in each lesson object, because getString throws on a missing one.
	 */
	private static final String[] KEYS = { "Subject_Id", "Subject_Cate", "Subject_Name", "Subject_Img", "Subject_Content",
			"Subject_Money", "Subject_ComNum", "Subject_Cycle", "Subject_VideoPath", "IsBuy" };
	private XListView mListView;
	private LessonAdapter mAdapter;
	/**
	 * Passed to LessonAdapter and only ever changed in place, then announced with
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	private RequestQueue mRequestQueue;
	private String UserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_center);
		mRequestQueue = Volley.newRequestQueue(this);
		UserService service = new UserDao(this);
		String[] selectionArgs = { "1" };
		UserID = (String) service.vewUser(selectionArgs).get("UserID");
		((TextView) findViewById(R.id.top_title)).setText("课程中心");
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.btn_lesson_w).setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.list);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mAdapter = new LessonAdapter(this, listItems, "LessonCenter");
		mListView.setAdapter(mAdapter);
		inData();
	}

	private void inData() {
		String strUrl = "http://gym-api.example/index.php?g=home&m=course&a=recommend&UserId=" + UserID;
		StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The list is cleared before parsing, so if the third of five objects lacks a key,
				// the JSONException stops the loop and the list keeps only the first two. Volley
				// delivers this on the main thread, so the list can be changed here directly.
				listItems.clear();
				try {
					JSONArray arr = new JSONArray(response);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jsonObject = arr.getJSONObject(i);
						HashMap<String, Object> list = new HashMap<String, Object>();
						for (String key : KEYS) {
							list.put(key, jsonObject.getString(key));
						}
						listItems.add(list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", "失败StringRequest");
				Toast.makeText(LessonCenter.this, "网络异常", Toast.LENGTH_SHORT).show();
				onLoad();
			}
		});
		mRequestQueue.add(stringRequest);
	}

	private void onLoad() {
		// Both indicators are stopped whichever one was running, and the time label is set to a
		// fixed text.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		inData();
	}

	@Override
	public void onLoadMore() {
		// Pull-load is disabled in onCreate, so there is nothing more to fetch; this only resets
		// the indicators.
		onLoad();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.btn_lesson_w:
			startActivity(new Intent(this, LessonClass.class));
			break;
		}
	}
}
