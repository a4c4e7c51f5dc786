/*
 * Shows the details of one reservation, all taken from intent extras: club name, time, address and
 * a status. The status code is turned into a label, a time colour and a stamp picture. Tapping the
 * buttons goes back, calls the club's phone number directly, or opens MipcaActivityCapture with
 * classid "venue".
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class ReservationState extends Activity implements View.OnClickListener{
    /**
     * Filled from the starting intent in initView; none of these values is ever fetched from the
     * network.
     */
    private String clubName,toTime,state,codeNum,codePic,clubAddress,clubTel;
	private TextView ClubName, ToTime,State,CodeNum,clubname,clubadress,button_erweima;
	private ImageView CodePic,ClubTel,State_pic,go_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_state);
		button_erweima =  (TextView)findViewById(R.id.button_erweima);
		button_erweima.setOnClickListener(this);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("预约订单详情");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		clubName=getIntent().getStringExtra("ClubName");//健身房名称
		toTime=getIntent().getStringExtra("ToTime");//预约时间
		state=getIntent().getStringExtra("State");//预约状态
		codeNum=getIntent().getStringExtra("CodeNum");//核销码
		codePic=getIntent().getStringExtra("CodePic");//核销码图片
		clubAddress=getIntent().getStringExtra("ClubAddress");//地址
		clubTel=getIntent().getStringExtra("ClubTel");//电话
		ClubName=(TextView) findViewById(R.id.ClubName);
	    ToTime=(TextView) findViewById(R.id.ToTime);
	    State=(TextView) findViewById(R.id.State);
	    State_pic=(ImageView) findViewById(R.id.State_pic);
	    clubname=(TextView) findViewById(R.id.clubname);
	    clubadress=(TextView) findViewById(R.id.clubadress);
	    go_back=(ImageView) findViewById(R.id.go_back);
	    ClubTel=(ImageView) findViewById(R.id.ClubTel);
	    go_back.setOnClickListener(this);
	    ClubTel.setOnClickListener(this);
	    ClubName.setText(clubName);
	    ToTime.setText(toTime);
	    String str_state;
	    // The "State" extra must be present, because equals is called on it. "0" shows the time in
	    // the highlight colour and hides the stamp, "1" shows the stamp, and any other value is
	    // labelled as absent.
	    if(state.equals("0")){//0：未完成，1：已完成，其他：旷课
	    	str_state="未完成";
	    	ToTime.setTextColor(Color.parseColor("#eb6878"));
	    	State_pic.setVisibility(View.GONE);
	    }else if(state.equals("1")){
	    	str_state="已完成";
	    	State_pic.setVisibility(View.VISIBLE);
	    	ToTime.setTextColor(Color.parseColor("#464b4c"));
	    }else{
	    	str_state="旷课";
	    	ToTime.setTextColor(Color.parseColor("#464b4c"));
	    }
	    State.setText(str_state);
	    clubname.setText(clubName);
	    clubadress.setText(clubAddress);
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back://返回
			finish();
			break;
		case R.id.ClubTel://健身房电话
			// ACTION_CALL dials at once rather than opening the dialer, so the app needs the
			// CALL_PHONE permission; clubTel comes straight from the extra.
			Intent intent2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+clubTel));
		    startActivity(intent2);
			break;

		case R.id.button_erweima://核销码
			Intent Mipca = new Intent(ReservationState.this,MipcaActivityCapture.class);
			// Tells the scanner activity which kind of code this screen is scanning for.
			Mipca.putExtra("classid", "venue");
			startActivity(Mipca);
			break;
		default:
			break;
		}
	}

}
