/*
 * Initialises shared services once per process. It keeps the Application in a static field for
 * getInstance, starts IMSDK with the key read from manifest meta-data, and sets up ImageLoader
 * with its default configuration, which the screens' displayImage calls depend on.
 */
package com.example.tjgym;

import android.app.Application;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import imsdk.data.IMSDK;

/**
 * 应用启动：初始化IMSDK（appKey取自清单的meta-data IMSDK_APPKEY）和图片加载框架
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance returns this object during the initialisation below.
		instance = this;
		try {
			String appKey = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("IMSDK_APPKEY");
			IMSDK.init(this, appKey);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Runs even if the package lookup above failed and IMSDK was not started.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
