/*
 * Hosts two fragments in R.id.mainfragment and switches between them with two tab buttons, next to
 * back and buy actions. initView places GTiyan with replace as the default and records it in
 * newFragment. Later tab clicks restyle both buttons and call addOrShowFragment, which hides the
 * current fragment and adds or shows the chosen one, so each fragment keeps its state between
 * switches. The buy button opens BuyTiyan.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.example.tjgym.fragment.GTiyan;
import com.example.tjgym.fragment.STiyan;

/**
 * 我的体验
 */
public class MyTiYan extends Activity implements View.OnClickListener {
	private Button recharge, consumption;
	/**
	 * The fragment currently visible. addOrShowFragment hides it before showing another, so it
	 * must be set by initView before any tab click.
	 */
	private Fragment newFragment;
	private GTiyan Gtiyan;
	private STiyan Stiyan;
	/**
	 * Set to this activity in onCreate, so it refers to the most recently created MyTiYan.
	 */
	public static MyTiYan instance = null; 
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_tiyan);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
        instance=MyTiYan.this;
		initView();
	}

	private void initView() {
		recharge = (Button) this.findViewById(R.id.recharge);//获取按钮
		consumption = (Button) this.findViewById(R.id.consumption);
		ImageButton go_back = (ImageButton) this.findViewById(R.id.go_back);
		Button but_buy = (Button) this.findViewById(R.id.but_buy);
		recharge.setOnClickListener(this);
		consumption.setOnClickListener(this);
		go_back.setOnClickListener(this);
		but_buy.setOnClickListener(this);
		// 放默认的Fragment
		FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			//设置页面上默认选中的哪些子页面
			Gtiyan = new GTiyan();
			newFragment = Gtiyan;
			transaction.replace(R.id.mainfragment, Gtiyan);// 把选择的Fragment的实例换上
			transaction.commit();//提交
	}

	
	@Override
	public void onClick(View v) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.but_buy:
			Intent buytiyan = new Intent(this, BuyTiyan.class);
			startActivity(buytiyan);
			break;
		case R.id.recharge:
			// 设置充值的Fragment

			recharge.setBackgroundResource(R.drawable.u44b);
			// Swapping the two backgrounds marks the selected tab: u44b goes on the chosen button
			// and u421 on the other.
			consumption.setBackgroundResource(R.drawable.u421);
			if (Gtiyan == null) {
				Gtiyan = new GTiyan();
			}
			addOrShowFragment(transaction, Gtiyan);
			break;
		case R.id.consumption:
			// 设置消费的Fragment
			recharge.setBackgroundResource(R.drawable.u421);
			consumption.setBackgroundResource(R.drawable.u44b);
			if (Stiyan == null) {
				// STiyan is created on the first consumption click, so the first switch adds it
				// and later switches only show it.
				Stiyan = new STiyan();
			}
			addOrShowFragment(transaction, Stiyan);
			break;
		default:
			break;
		}
	}
	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		// Example: with GTiyan shown, pressing consumption adds STiyan and hides GTiyan. Pressing
		// recharge then finds GTiyan already added and only shows it. Pressing the tab that is
		// already shown returns here with no change.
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
