/*
 * Displays either the recharge record fragment or the consumption record fragment, chosen once
 * from the "record" intent extra. initView reads that extra and wires the back image to finish. It
 * then places RechargeFragment or ConsumptionFragment in R.id.mainfragment with replace, stores it
 * in newFragment and sets state to 0 or 1. onCreate then reads the stored user's IMSDKUserId and
 * sets translucent status and navigation bars.
 */
package com.example.tjgym;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.example.tjgym.db.UserDao;
import com.example.tjgym.fragment.ConsumptionFragment;
import com.example.tjgym.fragment.RechargeFragment;
import com.example.tjgym.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 充值纪录
 */
public class Record extends Activity implements View.OnClickListener {
	private Button recharge, consumption;
	private String UserId;
	/**
	 * 0 when the recharge record is shown and 1 for consumption. It stays at its default 0 if the
	 * extra matches neither.
	 */
	private int state;
	private List<Map<String, Object>> Items1 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> Items2 = new ArrayList<Map<String, Object>>();
	private Map<String, Object> list,list1,list2,service;
	private ImageView go_back;
	private Fragment newFragment;
	private String recordclass;
	private RechargeFragment rechargefragment;
	private ConsumptionFragment consumptionfragment;
	private Handler mHandler;
	private XListView recordlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_record);
		initView();
		UserDao dao = new UserDao(this);
		String[] str = { "1" };
		// Looks up the stored user with the argument "1" and reads its "IMSDKUserId" entry.
		String imUserId = (String) dao.vewUser(str).get("IMSDKUserId");
		

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 

	}

	private void initView() {
		// The extra must be present, because a null value makes the equals calls below throw
		// NullPointerException. Any other value, such as "all", places no fragment and leaves
		// newFragment null.
		recordclass = getIntent().getStringExtra("record");

		go_back = (ImageView) this.findViewById(R.id.go_back);// 获取按钮
		go_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Record.this.finish();
			}
		});
		mHandler = new Handler();
		if (recordclass.equals("recharge")) {

			// 设置默认的Fragment
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// 设置页面上默认选中的哪些子页面
			rechargefragment = new RechargeFragment();
			newFragment = rechargefragment;
			// replace clears anything already in the container, so the chosen record fragment is
			// the only one shown.
			transaction.replace(R.id.mainfragment, rechargefragment);// 把选择的Fragment的实例换上
			transaction.commit();// 提交
			state = 0;
		} else if (recordclass.equals("consumption")) {
			// 设置默认的Fragment
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// 设置页面上默认选中的哪些子页面
			consumptionfragment = new ConsumptionFragment();
			newFragment = consumptionfragment;
			transaction.replace(R.id.mainfragment, consumptionfragment);// 把选择的Fragment的实例换上
			transaction.commit();// 提交
			state = 1;
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Uses the same hide-then-add-or-show switch as the tab screens. For example, with
	 * RechargeFragment shown, passing ConsumptionFragment hides the first and adds the second, and
	 * passing it again returns at once.
	 */
	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		if (newFragment == fragment)// 如果是当前的Fragment则直接返回
			return;
		if (!fragment.isAdded()) { // 先判断是否被add过
			transaction.hide(newFragment).add(R.id.mainfragment, fragment)
					.commit(); // 隐藏当前的fragment，add下一个到Activity中
		} else {
			transaction.hide(newFragment).show(fragment).commit(); // 隐藏当前的fragment，显示下一个
		}
		newFragment = fragment;
	}
}
