/*
 * Shows the profile as two lists of title/info rows and lets each row be edited in a child screen.
 * onCreate reads IMSDKUserId from the local user row, initView builds the rows with empty info and
 * wires the clicks, and inData fills the rows from the server. Editors are opened for a result,
 * and onActivityResult writes the returned text into the row that matches the resultCode. In
 * first-login mode the next button is shown, and it requires a nickname and a phone number before
 * moving on.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料。"MyData"为"first"时是首次登录完善资料，完成后进入选择健身部位；为"nofirst"时从侧边栏进入
 * 各项资料在子页面修改，按子页面的 resultCode 取回：0 昵称，20 性别，30 健身项目，40 个性签名，50 手机号
 */
public class MyData extends Activity implements View.OnClickListener {
	/**
	 * Row order fixes the indices used everywhere: list1 holds 0 nickname, 1 sex, 2 age; list2
	 * holds 0 fitness program, 1 signature, 2 phone.
	 */
	private static final String[] TITLES1 = { "昵称", "性别", "年龄" };
	private static final String[] TITLES2 = { "健身项目", "个性签名", "手机号" };
	private List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();
	/**
	 * Each adapter holds the same row maps as list1/list2, so putting a new info value and
	 * notifying is enough to update the screen.
	 */
	private SimpleAdapter adapter1, adapter2;
	private String mydata_class, IMSDKUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydata_main);
		mydata_class = getIntent().getStringExtra("MyData");
		UserService service = new UserDao(this);
		String[] selectionArgs = { "1" };
		Map<String, Object> map = service.vewUser(selectionArgs);
		IMSDKUserId = (String) map.get("IMSDKUserId");
		initView();
		inData();
	}

	private void initView() {
		((TextView) findViewById(R.id.top_title)).setText("个人资料");
		findViewById(R.id.go_back).setOnClickListener(this);
		Button next = (Button) findViewById(R.id.mydata3);
		next.setOnClickListener(this);
		// Only the extra "first" shows the button; null or any other value hides it.
		next.setVisibility("first".equals(mydata_class) ? View.VISIBLE : View.GONE);
		for (String title : TITLES1) {
			list1.add(row(title));
		}
		for (String title : TITLES2) {
			list2.add(row(title));
		}
		String[] from = { "title", "info" };
		int[] to = { R.id.textView1, R.id.textView2 };
		adapter1 = new SimpleAdapter(this, list1, R.layout.activity_mydata_listview1, from, to);
		adapter2 = new SimpleAdapter(this, list2, R.layout.activity_mydata_listview1, from, to);
		ListView listview1 = (ListView) findViewById(R.id.listview1);
		ListView listview2 = (ListView) findViewById(R.id.listview2);
		listview1.setAdapter(adapter1);
		listview2.setAdapter(adapter2);
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 2 (age) has no branch, so age cannot be edited from here.
				if (position == 0) {
					// The current value is passed to the editor. onActivityResult switches on
					// resultCode, not on these request codes, so each editor must return the
					// matching result code.
					open(MyName.class, 0, list1.get(0).get("info"));
				} else if (position == 1) {
					open(MySex.class, 20, null);
				}
			}
		});
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					open(MyProgram.class, 30, null);
				} else if (position == 1) {
					open(MySignature.class, 40, list2.get(1).get("info"));
				} else {
					open(MyPhone.class, 50, list2.get(2).get("info"));
				}
			}
		});
	}

	private static Map<String, String> row(String title) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		// Rows start empty, so titles appear before the network answers and the next-step check
		// treats unfilled rows as missing.
		map.put("info", "");
		return map;
	}

	private void open(Class<?> child, int requestCode, String Extra_key) {
		Intent intent = new Intent(this, child);
		// Extra_key is null for editors that get no current value.
		intent.putExtra("Extra_key", Extra_key);
		startActivityForResult(intent, requestCode);
	}

	// 从服务器取个人资料
	private void inData() {
		RequestQueue mRequestQueue = Volley.newRequestQueue(this);
		String strUrl = "http://gym-api.example/index.php?g=home&m=user&a=user&UserNum=" + IMSDKUserId + "&Type=2";
		StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Only the first array element is read, and nothing changes unless its Result
					// is "1000".
					JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
					if (!jsonObject.getString("Result").equals("1000")) {
						return;
					}
					list1.get(0).put("info", text(jsonObject.getString("UserNickName")));
					// UserSex "1" shows 女; any other value shows 男.
					list1.get(1).put("info", jsonObject.getString("UserSex").equals("1") ? "女" : "男");
					list1.get(2).put("info", text(jsonObject.getString("UserAge")));
					list2.get(0).put("info", text(jsonObject.getString("UserFitnessProject")));
					list2.get(1).put("info", text(jsonObject.getString("UserSynopsis")));
					list2.get(2).put("info", text(jsonObject.getString("UserPhone")));
					adapter1.notifyDataSetChanged();
					adapter2.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", "失败StringRequest");
				Toast.makeText(MyData.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
		mRequestQueue.add(stringRequest);
	}

	private static String text(String value) {
		// Both null and the text "null" display as an empty string.
		return value == null || value.equals("null") ? "" : value;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回键退出子页面时 data 为空，resultCode 为 0（与昵称页相同），不做修改
		if (data == null) {
			return;
		}
		// For example, MySex returns resultCode 20 with mysex "女", so list1 row 1 is updated.
		switch (resultCode) {
		case 0:
			list1.get(0).put("info", data.getStringExtra("myname"));
			break;
		case 20:
			list1.get(1).put("info", data.getStringExtra("mysex"));
			break;
		case 30:
			list2.get(0).put("info", data.getStringExtra("myprogram"));
			break;
		case 40:
			list2.get(1).put("info", data.getStringExtra("mysignature"));
			break;
		case 50:
			list2.get(2).put("info", data.getStringExtra("myphone"));
			break;
		default:
			// Unknown codes change nothing and skip the refresh below.
			return;
		}
		// Both adapters are notified because a case may change either list.
		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.mydata3:
			// 首次登录：昵称和手机号都填好后进入选择健身部位
			if (TextUtils.isEmpty(list1.get(0).get("info")) || TextUtils.isEmpty(list2.get(2).get("info"))) {
				Toast.makeText(this, "请完善昵称和手机号", Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(this, ChoiceBody.class));
				// Finishing keeps back navigation from returning to this form.
				finish();
			}
			break;
		}
	}
}
