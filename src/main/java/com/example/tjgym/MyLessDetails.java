/*
 * Shows one course's detail screen. The course fields arrive through the launching Intent and fill
 * a list header, while the course's movements are fetched as JSON and shown as list rows. A
 * background thread queues the Volley request, whose listener fills the shared listItems_default
 * list and sends it as a Message to handler. handler then builds a new mldAdapter over that list
 * and attaches it to the XListView. onScroll fades the title bar's background as the header
 * scrolls away, and onClick either closes the screen or opens LessonVideo with the course's video
 * path.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLessDetails extends Activity implements View.OnClickListener,AbsListView.OnScrollListener{
	
	private ImageView go_back,start_less,class_img;
	private FrameLayout title;
	private XListView XListView;
	private View top1;
	/**
	 * Height in pixels of the first visible child, re-read on every onScroll call so the fade
	 * ratio follows the real header size.
	 */
	private int headerHeight;
	private TextView class_name, class_cycle, class_content;
	private String Class_Content, Class_Cycle, Class_Img, Class_Name, Class_Id,Class_VideoPath;
    private HashMap<String,Object> list;
    private Handler handler = null;
    /**
     * One list instance, reused for every response, which becomes both the Message payload and the
     * adapter's backing data.
     */
    private List<Map<String, Object>> listItems_default = new ArrayList<>();
    private List<Map<String, Object>> listItems_result;
    private mldAdapter mAdapter;
    private ImageLoader mImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_less_details);
		// Translucent status and navigation bars let the content draw under them, so the title
		// bar's own background alpha decides what shows there.
		MyLessDetails.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		MyLessDetails.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initView();
	}
	@SuppressLint("HandlerLeak")
	private void initView() {
		title = (FrameLayout) findViewById(R.id.title);
		XListView= (XListView) findViewById(R.id.list);
		top1 = LayoutInflater.from(this).inflate(R.layout.item_lesson_details, null);
		// Passing false for isSelectable keeps the header from being clicked or focused like an
		// ordinary movement row.
		XListView.addHeaderView(top1, null, false);
		XListView.setPullRefreshEnable(false);
		XListView.setPullLoadEnable(false);
		XListView.setOnScrollListener(this);
		// Class_Id is read from the Intent here and read again in SetHeader from the "class" map;
		// inData only queues a Volley request, so the network work itself runs on Volley's
		// threads.
		new Thread(){
			public void run() {
				Class_Id=getIntent().getStringExtra("Class_Id");
				inData();
			};
		}.start();
	    // msg.what is never checked, so the non-empty (1) and empty (2) responses are both handled
	    // here; an empty response passes null, which mldAdapter.getCount turns into zero rows.
	    handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			   listItems_result = new ArrayList<>();
			   listItems_result =  (List<Map<String, Object>>) msg.obj;
			   System.out.println("--handler@"+String.valueOf(listItems_result));
			   mAdapter = new mldAdapter(MyLessDetails.this,listItems_result);
			   XListView.setAdapter(mAdapter);
			   mAdapter.notifyDataSetChanged();
			}
		};	
		SetHeader();
	}
	
	
	private void SetHeader() {
		// The map is the HashMap that MyLessList puts under "class" when a course image is tapped,
		// with keys such as Class_Name and Class_Img.
		Map<String, String> mylist = (HashMap<String, String>) getIntent().getSerializableExtra("class");
		System.out.println("--mylist@"+mylist);
		Class_Id =mylist.get("Class_Id");
		Class_Name = mylist.get("Class_Name");
		Class_Content = mylist.get("Class_Content");
		Class_Cycle = mylist.get("Class_Cycle");
		// A null cycle becomes an empty string so the TextView shows nothing for it.
		if (Class_Cycle == null) {
			Class_Cycle = "";
		}
		Class_Img = mylist.get("Class_Img");
		Class_VideoPath=mylist.get("Class_VideoPath");
		System.out.println("--Class_VideoPath@"+Class_VideoPath);
		class_content = (TextView) findViewById(R.id.class_content);
		class_cycle = (TextView) findViewById(R.id.class_cycle);
		class_name = (TextView) findViewById(R.id.class_name);
		class_img=(ImageView) findViewById(R.id.class_img);
		class_content.setText(Class_Content);
		class_cycle.setText(Class_Cycle);
		class_name.setText(Class_Name);
		
		mImageLoader = ImageLoader.getInstance();
		// ImageLoader.getInstance returns the shared loader, which loads Class_Img asynchronously
		// into class_img.
		mImageLoader.displayImage(Class_Img, class_img);
		
	start_less=(ImageView) findViewById(R.id.start_less);
	go_back=(ImageView) findViewById(R.id.go_back);
	start_less.setOnClickListener(this);
	go_back.setOnClickListener(this);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			            int visibleItemCount, int totalItemCount) {
		// Fade the title bar in while the header scrolls out of view
		if (firstVisibleItem == 1) {
			// Example: header height 400 px scrolled up by 100 px gives top = 100, f = 0.25 and
			// alpha (int)(255 * 0.25) = 63; at 400 px the bar is fully opaque.
			View view1 = view.getChildAt(0); 
			if (view1 != null) {
				// getTop is zero or negative once the child moves up past the list's top edge, so
				// it is negated to get a scrolled distance.
				int top = -view1.getTop();
				headerHeight=view1.getHeight();
				if (top <= headerHeight&& top >= 0) {
					float f=top/(float)headerHeight;
					title.getBackground().setAlpha((int)(0xff*f));
					title.invalidate();
				}
			}
		}else if (firstVisibleItem > 1) {
			// Past position 1 the header is fully gone, so the bar stays opaque; before it
			// (position 0) the bar is transparent.
			title.getBackground().setAlpha(0xff);
		}else{
			title.getBackground().setAlpha(0x00);
		}
	}
	private void inData() {
		System.out.println("--maye@Class_Id@"+Class_Id);
		// A new RequestQueue is created on every call rather than shared.
		RequestQueue mRequestQueue = Volley.newRequestQueue(this);		
		String strUrl = "http://api.gym.example/index.php?g=home&m=course&a=movement&ClassId="+Class_Id;
		StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
				try {
					// Clearing keeps a repeated response from appending to rows already held by
					// the adapter built from the same list.
					listItems_default.clear();
					JSONArray arr = new JSONArray(response);
					// Each array element must be an object holding Move_Name and Move_Time
					// strings; getString throws JSONException if either key is missing.
					if(arr.length()>0){
						for(int i=0;i<arr.length();i++){
							JSONObject jsonObject= (JSONObject) arr.get(i);
							list = new HashMap<>();
							list.put("Move_Name", jsonObject.getString("Move_Name"));
							list.put("Move_Time", jsonObject.getString("Move_Time"));
							listItems_default.add(list);
						}
						Message msg = new Message();
						msg.what=1;
						msg.obj=listItems_default;
						handler.sendMessage(msg);
					}else{
						listItems_default=null;
						Message msg = new Message();
						msg.what=2;
						msg.obj=listItems_default;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// On a parse failure no Message is sent, so no adapter is set and only the
					// header shows.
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
			
		case R.id.start_less:
			System.out.println("--start_less@进来了");
			// LessonVideo receives the path under the "URL" key; a null Class_VideoPath is passed
			// through as it is.
			Intent intent=new Intent(MyLessDetails.this,LessonVideo.class);
			intent.putExtra("URL", Class_VideoPath);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	/**
	 * Binds each movement map to the item_lesson_dongzuo row layout, with its name and time text.
	 */
	public class mldAdapter extends BaseAdapter {

		private List<Map<String, Object>> data;
		private Context mContext;

		public mldAdapter(Context context,List<Map<String, Object>> data) {
		    this.mContext=context;
			this.data = data;
		}
		

		@Override
		public int getCount() {
			// A null list gives zero rows.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId return placeholders, so callers must read rows through data
			// directly.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_lesson_dongzuo, null);
				holder.dz_name = (TextView) convertView.findViewById(R.id.dz_name);
				holder.dz_time = (TextView) convertView.findViewById(R.id.dz_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
				holder.dz_name.setText((String)data.get(position).get("Move_Name"));
				holder.dz_time.setText((String)data.get(position).get("Move_Time"));
				
			return convertView;
		}

		
	}
	public class ViewHolder {
		private TextView dz_name,dz_time;
		
	}

	/**
	 * Blocking download through HttpURLConnection that decodes the response body into a Bitmap; it
	 * must run off the main thread, and it returns null when an IOException occurs or the stream
	 * cannot be decoded.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
}
