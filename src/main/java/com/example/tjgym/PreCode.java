/*
 * Shows the coupon fragments HavePreCode and UsePreCode in R.id.mainfragment, switching between
 * them with two tab buttons, while a back image finishes the activity. initView replaces the
 * container with HavePreCode as the default and stores it as newFragment. Tab clicks restyle the
 * buttons, create the target fragment on first use and pass it to addOrShowFragment, which hides
 * the current fragment and adds or shows the target.
 */
package com.example.tjgym;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.example.tjgym.fragment.HavePreCode;
import com.example.tjgym.fragment.UsePreCode;

/**
 * 优惠券
 */
public class PreCode extends Activity implements View.OnClickListener {
	private Button recharge, consumption;
	private ImageView go_back;
	/**
	 * Tracks the visible fragment, which is the one hidden on the next switch.
	 */
	private Fragment newFragment;
	private HavePreCode havefragment;
	private UsePreCode usefragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_pre_code);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
		initView();			
	}

	private void initView() {
		recharge = (Button) this.findViewById(R.id.recharge);//获取按钮
		consumption = (Button) this.findViewById(R.id.consumption);
		recharge.setOnClickListener(this);
		consumption.setOnClickListener(this);
		go_back=(ImageView) this.findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PreCode.this.finish();
			}
		});
		// 放默认的Fragment 
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			//设置页面上默认选中的哪些子页面
			havefragment = new HavePreCode();
			newFragment = havefragment;
			transaction.replace(R.id.mainfragment, havefragment);//把选择的Fragment的实例换上
			transaction.commit();//提交
	}
	
	public void onClick(View v) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.recharge:
			// 设置充值的Fragment
			recharge.setBackgroundResource(R.drawable.u44b);
			// u44b marks the selected tab and u421 the other.
			consumption.setBackgroundResource(R.drawable.u421);
			if (havefragment == null) {//当不存在时应该new一个
				havefragment = new HavePreCode();
			}
			addOrShowFragment(transaction, havefragment);
			break;
		case R.id.consumption:
			// 设置消费的Fragment
			recharge.setBackgroundResource(R.drawable.u421);
			consumption.setBackgroundResource(R.drawable.u44b);
			if (usefragment == null) {
				// Created lazily on the first consumption click, so the first switch adds it and
				// later switches only show it.
				usefragment = new UsePreCode();
			}
			addOrShowFragment(transaction, usefragment);
			break;
		default:
			break;
		}
	}
	private void addOrShowFragment(FragmentTransaction transaction,Fragment fragment) {
		// Re-selecting the visible tab returns without changing anything.
		if (newFragment == fragment)			
			return;
		// A fragment that is not yet attached is added next to the hidden one rather than
		// replacing it, so both keep their views and state.
		if (!fragment.isAdded()) { // 先判断是否被add过
			transaction.hide(newFragment).add(R.id.mainfragment, fragment).commit(); // 隐藏当前的fragment，add下一个到Activity中
		} else {
			transaction.hide(newFragment).show(fragment).commit(); // 隐藏当前的fragment，显示下一个
		}
		newFragment = fragment;
	}
}
