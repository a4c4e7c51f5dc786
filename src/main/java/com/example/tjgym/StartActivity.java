/*
 * Shows the splash layout under a translucent status bar, then after two seconds opens ShowMain
 * with a slide animation and finishes itself.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

/*
 * 启动页
 */
public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sartactivity); // 设置启动页布局
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);		// 设置状态栏透明
		// The Handler is bound to the main looper, so the delayed runnable runs on the UI thread.
		new Handler().postDelayed(new Runnable() {
					@Override
					public void run() { // 启动了一个定时器
						Intent intent = new Intent(StartActivity.this, ShowMain.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_translate_in_right,
								R.anim.activity_translate_out_left); // 切换动画
						finish();
					}
				}, 2000); // 2s后跳转
	}
}
