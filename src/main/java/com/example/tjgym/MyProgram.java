/*
 * Shows a grid of fitness-project checkboxes loaded from a tag-list endpoint, lets the user toggle
 * them, and sends the chosen IDs to a user-update endpoint. onCreate reads the local UserID, then
 * initView starts a thread that calls inData; the Volley response fills listItems_default and
 * posts it to handler, which builds a MyAdapter for the grid. Checkbox clicks in MyAdapter edit
 * the activity's shared strings str_text (space-separated names shown in text) and pro_id_all
 * (comma-terminated IDs). Pressing save runs SaveData and creates handler_save; a Result of "5000"
 * returns the name text to MyData and finishes.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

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
 * mydata页面的健身项目
 */
public class MyProgram extends Activity {

	TextView text;
	GridView gridview;
	/**
	 * Name of the checkbox most recently toggled; the click listener reuses it as scratch.
	 */
	private String str = "";// checkbox文本
	/**
	 * Starts as the current text of the mypro view and grows by "name " for each checked box, e.g.
	 * "Yoga Run ".
	 */
	private String str_text = "";// 文本框内容
	private String pro_id = "";// 选中的ID
	/**
	 * Comma-terminated ID list, e.g. "3,7," after checking IDs 3 then 7; SaveData strips the last
	 * comma into pro_id_all_new.
	 */
	private String pro_id_all = "";
	/**
	 * Only reassigned when pro_id_all is non-empty; otherwise it keeps its previous value,
	 * initially "".
	 */
	private String pro_id_all_new = "";// 全部ID

	// 本地数据库获取用户ID
	private String UserID;
	private String UserNum;

	List<Map<String, Object>> listItems_result;
	MyAdapter mAdapter;

	private Handler handler = null;
	private List<Map<String, Object>> listItems_default = new ArrayList<Map<String, Object>>();
	private HashMap<String, Object> list;
	/**
	 * PageNo, PageSize and Type are not changed anywhere in this class, so inData always requests
	 * page 1 with 8 items of type 1.
	 */
	private int PageNo = 1;// 页码
	private int PageSize = 8;// 每页显示条数
	private int Type = 1;// 类型

	private Handler handler_save = null;// 保存成功

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mydata_program);

		// 获取用户信息
		UserService service = new UserDao(this);
		// Looks up the local user record with selection argument "1"; only its UserID is kept, for
		// the save URL.
		String[] selectionArgs = { "1" };
		HashMap<String, Object> map = service.vewUser(selectionArgs);
		UserID = (String) map.get("UserID");

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initView();
	}

	private void initView() {
		text = (TextView) findViewById(R.id.mypro);
		// Captures the label's initial text so checked names are appended after it.
		str_text = text.getText().toString();
		gridview = (GridView) findViewById(R.id.pro_grid);

		// inData only queues a Volley request; its listener runs later and posts the parsed list
		// to handler.
		new Thread() {
			@Override
			public void run() {
				inData();
			};
		}.start();

		// msg.obj is listItems_default, which is null when the server returned an empty array;
		// MyAdapter treats null as zero items.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				System.out.println("--what@" + msg.what);
				listItems_result = new ArrayList<Map<String, Object>>();

				listItems_result = (List<Map<String, Object>>) msg.obj;
				System.out.println("--maye@" + listItems_result);

				mAdapter = new MyAdapter(MyProgram.this, listItems_result);
				gridview.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			};
		};

		// 返回
		ImageButton btn_back = (ImageButton) findViewById(R.id.go_back);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 保存
		Button btn_ok = (Button) findViewById(R.id.keep);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Snapshot of str_text at the moment save is pressed; this is what goes back to
				// MyData.
				String back_pgm = str_text;

				new Thread() {
					@Override
					public void run() {
						SaveData();
					};
				}.start();
				handler_save = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						System.out.println("--what=" + msg.what);
						System.out.println("--what=" + msg.obj);
						// Only the result string "5000" closes the page; any other value is just
						// printed.
						if ("5000".equals(msg.obj)) {
							System.out.println("--what=" + msg.obj);
							// 返回个人资料页
							Intent intent = new Intent(MyProgram.this, MyData.class);
							intent.putExtra("myprogram", back_pgm);
							// Result code 30 carries the selected names under the "myprogram"
							// extra.
							setResult(30, intent);
							finish();
						}
					};
				};
			}
		});
	}

	/* 获取数据 */
	private void inData() {
		RequestQueue mRequestQueue = Volley.newRequestQueue(this);

		String strUrl = "http://gym-api.example/index.php?g=home&m=tag&a=tag_list&PageNo=" + PageNo + "&PageSize=" + PageSize
				+ "&Type=" + Type;
		StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray arr = new JSONArray(response);
					// Rows are appended to listItems_default, which is never cleared, so repeated
					// calls add to the same list; an empty array replaces it with null instead.
					if (arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = (JSONObject) arr.get(i);
							list = new HashMap<String, Object>();
							list.put("progrom_text", jsonObject.getString("FitnessName"));
							list.put("progrom_id", jsonObject.getString("FitnessId"));
							listItems_default.add(list);
						}
					} else {
						listItems_default = null;
					}
					// 数据加载完毕，使用Handler发送消息
					Message msg = new Message();
					msg.what = 1;
					msg.obj = listItems_default;
					// Parse errors and network errors send no message, so the grid never gets an
					// adapter in those cases.
					handler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", "失败StringRequest");
			}
		});

		mRequestQueue.add(stringRequest);
	}

	private void SaveData() {
		RequestQueue mRequestQueue = Volley.newRequestQueue(this);
		System.out.println("--pro_id_all!!!=" + pro_id_all);
		// Drops the trailing comma, e.g. "3,7," becomes "3,7".
		if (!pro_id_all.isEmpty()) {
			// 去掉末尾的逗号
			pro_id_all_new = pro_id_all.substring(0, pro_id_all.length() - 1);
		}
		String strUrl = "http://gym-api.example/index.php?g=home&m=user&a=update_user&Id=" + UserID
				+ "&UserFitnessProject=" + pro_id_all_new;
		StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray arr = new JSONArray(response);
					// Only the first object's Result is read; an empty array sends nothing, so
					// handler_save never fires.
					if (arr.length() > 0) {
						JSONObject jsonObject = (JSONObject) arr.get(0);
						String Result = jsonObject.getString("Result");
						Message msg = new Message();
						msg.what = 1;
						msg.obj = Result;
						handler_save.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", "失败StringRequest");
			}
		});

		mRequestQueue.add(stringRequest);

	}

	// 适配器
	public class MyAdapter extends BaseAdapter {
		private Context mContext;

		private List<Map<String, Object>> listItems;
		private LayoutInflater listContainer; // 视图容器
		// 用来控制CheckBox的选中状况
		private List<Boolean> mchecked;

		public MyAdapter(Context context, List<Map<String, Object>> data) {
			mchecked = new ArrayList<Boolean>();
			mContext = context;
			listItems = data;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			// A null list leaves mchecked empty, matching getCount's 0.
			if (listItems != null) {
				for (int i = 0; i < listItems.size(); i++)
					mchecked.add(false);
			}

		}

		@Override
		public int getCount() {
			return listItems == null ? 0 : listItems.size(); // 返回数组的长度

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// convertView为null的时候初始化convertView。
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item3, null);// 加载布局
				holder.progrom_text = (CheckBox) convertView.findViewById(R.id.progrom_text);
				// 设置控件集到convertView
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final int p = position;
			// The listener is replaced on every bind so p always refers to the row the recycled
			// cell currently shows.
			holder.progrom_text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					// Records the new state first, so a later rebind of this position shows it.
					mchecked.set(p, cb.isChecked());
					if (cb.isChecked()) {
						str = (String) listItems.get(p).get("progrom_text");
						// Appends "name " so each entry ends in a space, which the removal branch
						// relies on.
						str_text += new StringBuilder().append(str).append(" ").toString();
						cb.setTextColor(Color.parseColor("#ffffff"));
						text.setText(str_text);
						pro_id = (String) listItems.get(p).get("progrom_id");
						pro_id_all += new StringBuilder().append(pro_id).append(",").toString();
					} else {
						str = (String) listItems.get(p).get("progrom_text");
						// Prefixing a space lets the first name match " name " too: "Yoga Run "
						// minus Run gives " Yoga Run " → " Yoga " → "Yoga ". replace removes every
						// occurrence of that name.
						str_text = (" " + str_text).replace(new StringBuilder().append(" ").append(str).append(" ").toString(), " ").substring(1);
						text.setText(str_text);
						cb.setTextColor(Color.parseColor("#a7aeaf"));
						pro_id = (String) listItems.get(p).get("progrom_id");
						// Same trick for IDs: "3,7," minus 3 gives ",3,7," → ",7," → "7,".
						pro_id_all = ("," + pro_id_all).replace(new StringBuilder().append(",").append(pro_id).append(",").toString(), ",").substring(1);
					}
				}
			});
			// 设置文字。
			holder.progrom_text.setText((String) listItems.get(position).get("progrom_text"));
			// setChecked does not fire the OnClickListener, so restoring state here leaves
			// str_text and pro_id_all untouched.
			holder.progrom_text.setChecked(mchecked.get(position));

			return convertView;
		}
	}

	/* 存放控件 */
	public final class ViewHolder {
		public CheckBox progrom_text;
		public String progrom_id;
	}
}
