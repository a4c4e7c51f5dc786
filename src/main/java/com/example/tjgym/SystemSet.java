/*
 * Settings screen. UserID from the local user row decides the login state: null hides the logout
 * button and makes password change and account binding show a toast. The clear-cache option
 * empties both ImageLoader caches, and the version label comes from the package info. Logout ends
 * the IM session, deletes the local user row and restarts ShowMain in a fresh task.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.nostra13.universalimageloader.core.ImageLoader;

import imsdk.data.IMMyself;

/**
 * 系统设置：修改密码、账号绑定、清除缓存、版本号、退出登录
 */
public class SystemSet extends Activity implements View.OnClickListener {
	private UserService service;
	private String UserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_set);
		service = new UserDao(this);
		String[] selectionArgs = { "1" };
		UserID = (String) service.vewUser(selectionArgs).get("UserID");
		((TextView) findViewById(R.id.top_title)).setText("系统设置");
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.modifypassword).setOnClickListener(this);
		findViewById(R.id.accountbinding).setOnClickListener(this);
		findViewById(R.id.clearcache).setOnClickListener(this);
		Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		// Logout is offered only when a local user row supplied a UserID.
		login.setVisibility(UserID == null ? View.GONE : View.VISIBLE);
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version_code)).setText("V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.modifypassword:
			if (UserID == null) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, BackPassword.class);
			intent.putExtra("BP", "SetP");
			startActivity(intent);
			break;
		case R.id.accountbinding:
			if (UserID == null) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				break;
			}
			startActivity(new Intent(this, SetAccount.class));
			break;
		case R.id.clearcache:
			ImageLoader.getInstance().clearMemoryCache();
			// Both the memory cache and the disk cache are cleared, so images are downloaded
			// again.
			ImageLoader.getInstance().clearDiskCache();
			Toast.makeText(this, "缓存已清除", Toast.LENGTH_SHORT).show();
			break;
		case R.id.login:
			// 退出登录：删除本地用户，退出 IM，回到首页
			IMMyself.logout();
			String[] whereArgs = { "1" };
			// Removes the row that other screens read with the selection "1".
			service.delUser("ID = ?", whereArgs);
			Intent main = new Intent(this, ShowMain.class);
			// NEW_TASK with CLEAR_TASK removes every activity in the back stack, so back from
			// ShowMain cannot return to screens of the logged-out user.
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(main);
			finish();
			break;
		}
	}
}
