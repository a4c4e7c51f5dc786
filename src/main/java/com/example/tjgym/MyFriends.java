/*
 * Loads the current user's friends once when the screen opens and shows them through
 * MyfriendAdpter. UserID from the local user row is sent as both UserId and PersonId. Each array
 * element adds a map of its letter and friend strings to listItems, which the adapter shares, and
 * an empty array shows a toast.
 */
package com.example.tjgym;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.util.MyfriendAdpter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的小伙伴：按首字母分组的好友，点击好友进入聊天
 */
public class MyFriends extends Activity {
	/**
	 * The same list instance is given to the adapter, so appending and then notifying is enough to
	 * show new rows.
	 */
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	private MyfriendAdpter mAdapter;
	private String UserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfriend_center);
		UserService service = new UserDao(this);
		String[] selectionArgs = { "1" };
		Map<String, Object> map = service.vewUser(selectionArgs);
		UserID = (String) map.get("UserID");
		((TextView) findViewById(R.id.top_title)).setText(R.string.title_myFriends);
		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAdapter = new MyfriendAdpter(this, listItems);
		((ListView) findViewById(R.id.country_lvcountry)).setAdapter(mAdapter);
		inData();
	}

	private void inData() {
		RequestQueue mRequestQueue = Volley.newRequestQueue(this);
		String strUrl = "http://gym-api.example/index.php?g=home&m=user&a=friend&UserId=" + UserID + "&PersonId=" + UserID;
		StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray arr = new JSONArray(response);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jsonObject = arr.getJSONObject(i);
						Map<String, Object> list = new HashMap<String, Object>();
						// A missing key throws JSONException and ends the loop; rows added before
						// it stay in the list.
						list.put("letter", jsonObject.getString("letter"));
						list.put("friend", jsonObject.getString("friend"));
						listItems.add(list);
					}
					// The toast appears only when the server returns an empty array, not after a
					// parse failure.
					if (arr.length() == 0) {
						Toast.makeText(MyFriends.this, "还没有小伙伴", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a parse failure too, so any rows parsed before it are still shown.
				mAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", "失败StringRequest");
				Toast.makeText(MyFriends.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
		mRequestQueue.add(stringRequest);
	}
}
