/*
 * Builds the side menu: a profile header and a set of entries that each open another activity.
 * onCreateView reads the phone number and ID from local user row "1". initView binds the views and
 * registers this fragment as the click listener for every entry. A background thread then starts
 * getUserInfo, whose Volley response fills the profile fields and signals handler to draw the
 * header. onClick sends each entry to its activity, and some entries add an extra that tells the
 * shared target what to show.
 */
package com.example.tjgym.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.MyActivityCenter;
import com.example.tjgym.MyData;
import com.example.tjgym.MyPackage;
import com.example.tjgym.PreCode;
import com.example.tjgym.R;
import com.example.tjgym.Record;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @类型名称：LeftFragment
 * @功能描述： 左侧边栏
 *
 */
public class LeftFragment extends Fragment implements View.OnClickListener {
	
	private View view;
	private ImageView mydata,myset,coach_photo;
	private FrameLayout mypersonalCenter,recharge_record,consumption,messagecenter,myfriend,mydynamics,
				mypackage,coursecenter,activitycenter,myreservation,myexchange;
	/**
	 * Extra value under key "record" that tells the Record activity which history to list.
	 */
	private String recordclass;
	private RequestQueue mRequestQueue;
	private CircularImage user_photo;
	private TextView user_name,user_gold,user_card;
	private Handler handler;
	/**
	 * UserCoach starts as an empty string, so the coach check in handler compares a non-null
	 * value. All profile fields are written only by getUserInfo's response.
	 */
	private String UserNickName,UserHeadImg,UserGoldNum,UserCardNum,UserPhone,UserCoach = "",UserId;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.left_fragment, container, false);
		
		UserService user = new UserDao(getActivity());
		String selectionArgs[] = {"1"};
		Map<String, Object> map = user.vewUser(selectionArgs);
		UserPhone = (String) map.get("UserPhone");
		UserId = (String) map.get("UserID");
		mRequestQueue = Volley.newRequestQueue(getActivity());
		
		initView();
		return view;
	}

	/**
	 * 方法名称：initView 功能描述：初始化
	 */
	private void initView() {
		//头像框
		mydata = (ImageView) view.findViewById(R.id.mydata);
		myset = (ImageView) view.findViewById(R.id.myset);
		coach_photo = (ImageView) view.findViewById(R.id.coach_photo);
		//我的要点
		mypersonalCenter = (FrameLayout) view.findViewById(R.id.mypersonalCenter);
		recharge_record = (FrameLayout) view.findViewById(R.id.recharge_record);
		consumption = (FrameLayout) view.findViewById(R.id.consumption);
		messagecenter = (FrameLayout) view.findViewById(R.id.messagecenter);
		myfriend = (FrameLayout) view.findViewById(R.id.myfriend);
		mydynamics = (FrameLayout) view.findViewById(R.id.mydynamics);
		mypackage = (FrameLayout) view.findViewById(R.id.mypackage);
		coursecenter = (FrameLayout) view.findViewById(R.id.coursecenter);
		activitycenter = (FrameLayout) view.findViewById(R.id.activitycenter);
		myreservation = (FrameLayout) view.findViewById(R.id.myreservation);
		myexchange = (FrameLayout) view.findViewById(R.id.myexchange);
		//头像显示
		user_photo = (CircularImage) view.findViewById(R.id.user_photo);
		user_name = (TextView) view.findViewById(R.id.user_name);//昵称
		user_gold = (TextView) view.findViewById(R.id.user_gold);//约币数
		user_card = (TextView) view.findViewById(R.id.user_card);//私教卡数
		
		//添加点击事件
		mydata.setOnClickListener(this);
		myset.setOnClickListener(this);
		mypersonalCenter.setOnClickListener(this);
		recharge_record.setOnClickListener(this);
		consumption.setOnClickListener(this);
		messagecenter.setOnClickListener(this);
		myfriend.setOnClickListener(this);
		mydynamics.setOnClickListener(this);
		mypackage.setOnClickListener(this);
		coursecenter.setOnClickListener(this);
		activitycenter.setOnClickListener(this);
		myreservation.setOnClickListener(this);
		myexchange.setOnClickListener(this);
		
		// The thread enqueues the profile request and then, after 500 ms, sends a plain message.
		// If the response has not arrived by then, handler returns early, and the response later
		// sends its own message 0, so the header is drawn in either order.
		new Thread() {
			public void run() {
				super.run();
				getUserInfo();
				try {
					Thread.sleep(500);
					Message msg = new Message();
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// UserCardNum stays null until a response has been parsed; all profile fields are
				// set together, so this one check guards them all.
				if (UserCardNum == null) {
					return;
				}
				// Appending the current time in milliseconds gives each display a distinct URI, so
				// the image loader fetches the head image again instead of reusing an entry cached
				// under an earlier URI.
				String times = "?"+String.valueOf(System.currentTimeMillis());
				ImageLoader.getInstance().displayImage(UserHeadImg + times, user_photo);
				user_name.setText(UserNickName);
				user_gold.setText(UserGoldNum);
				user_card.setText(UserCardNum + "张");
				// Only the value "1" shows the coach badge; any other value, including the initial
				// empty string, hides it.
				if(UserCoach.equals("1")){
					coach_photo.setVisibility(View.VISIBLE);
				}
				else{
					coach_photo.setVisibility(View.GONE);
				}
			}
		};
	}
	
	/** 
	 * 方法名称：getUserInfo
	 * 功能描述：获取用户信息
	 */
	private void getUserInfo() {
		// The user is looked up by phone number as UserNum with Type=0.
		String url = "http://api.example/index.php?g=home&m=user&a=user&UserNum="+UserPhone+"&Type=0";
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					public void onResponse(String response) {
						JSONArray arr = null;
						try {
							// The body must be a JSON array, and only its first object is read. An
							// empty array or a missing key throws JSONException, which leaves the
							// fields unchanged and sends no message, so the header is never
							// filled.
							arr = new JSONArray(response);
							JSONObject jobj = (JSONObject) arr.get(0);
							UserHeadImg = jobj.getString("UserHeadImg");
							UserNickName = jobj.getString("UserNickName");
							UserGoldNum = jobj.getString("UserGoldNum");
							UserCardNum = jobj.getString("UserCardNum");
							UserCoach = jobj.getString("UserCoach");
							// Message 0 triggers the same redraw as the timed message from
							// initView.
							handler.sendEmptyMessage(0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// A network failure is only logged; the header keeps whatever the layout
						// shows by default.
						System.out.println("---没有获取到昵称和头像");
					}
				});
		mRequestQueue.add(request);
	}

	public void inData() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myreservation:
			//我的预约对应的点击事件
			Intent MyReservation = new Intent(getActivity(),
					com.example.tjgym.MyReservation.class);
			startActivity(MyReservation);
			break;
		case R.id.mydata:
			//头像旁的修改图标
			//我的基本资料对应的点击事件
			Intent MyData = new Intent(getActivity(),
					MyData.class);
			// The "nofirst" value under key "MyData" is passed to MyData along with the request to
			// open it.
			String mydata_class = "nofirst";
			MyData.putExtra("MyData", mydata_class);
			startActivity(MyData);
			break;
		case R.id.coursecenter:
			//我的选课中心对应的点击事件
			Intent MyLessonCenter = new Intent(getActivity(),
					com.example.tjgym.MyLessonCenter.class);
			startActivity(MyLessonCenter);
			break;
		case R.id.mypersonalCenter:
			//我的个人中心对应的点击事件
			Intent PersonCenter = new Intent(getActivity(),
					com.example.tjgym.PersonCenter.class);
			startActivity(PersonCenter);
			break;
		case R.id.myset:
			//系统设置对应的点击事件
			Intent systemset = new Intent(getActivity(),
					com.example.tjgym.SystemSet.class);
			startActivity(systemset);
			break;
		case R.id.recharge_record:
			//充值记录对应的点击事件
			Intent record_recharge = new Intent(getActivity(),
					Record.class);
			// Recharge and consumption both open Record; only the "record" extra differs between
			// them.
			recordclass = "recharge";
			record_recharge.putExtra("record", recordclass);
			startActivity(record_recharge);
			break;
		case R.id.consumption:
			//消费记录对应的点击事件
			Intent record_consumption = new Intent(getActivity(),
					Record.class);
			recordclass = "consumption";
			record_consumption.putExtra("record", recordclass);
			startActivity(record_consumption);
			break;
		case R.id.messagecenter:
			//客户通信对应的点击事件
			Intent MessageCenter = new Intent(getActivity(),
					com.example.tjgym.MessageCenter.class);
			startActivity(MessageCenter);
			break;
		case R.id.myfriend:
			//我的小伙伴对应的点击事件
			Intent MyFriends = new Intent(getActivity(),
					com.example.tjgym.MyFriends.class);
			startActivity(MyFriends);
			break;
		case R.id.mydynamics:
			//我的运动动态对应的点击事件
			Intent MyDynamic = new Intent(getActivity(),
					com.example.tjgym.MyDynamic.class);
			// The current user's ID goes to MyDynamic as PersonId, so the dynamics shown are the
			// user's own.
			MyDynamic.putExtra("PersonId", UserId);
			startActivity(MyDynamic);
			break;
		case R.id.mypackage:
			//我的套餐对应的点击事件
			Intent mypackage = new Intent(getActivity(),MyPackage.class);
			// The "from" extra tells MyPackage it was opened from this menu, with the value
			// "main".
			mypackage.putExtra("from", "main");
			startActivity(mypackage);
			break;
		case R.id.activitycenter:
			//活动中心对应的点击事件
			Intent ActivityCenter = new Intent(getActivity(),MyActivityCenter.class);
			startActivity(ActivityCenter);
			break;
		case R.id.myexchange:
			//我的兑换对应的点击事件
			Intent MyPreCode = new Intent(getActivity(),
					PreCode.class);
			startActivity(MyPreCode);
			break;
		}
	}
}
