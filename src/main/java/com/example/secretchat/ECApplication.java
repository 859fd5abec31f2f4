/*
 * Initializes the shared ImageLoader singleton with default settings when the process starts, so
 * any adapter can call ImageLoader.getInstance() to display images.
 */
package com.example.secretchat;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用基类，启动时初始化全局组件（图片加载器）
 */
public class ECApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化图片加载器
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}
}
