/*
 * Prepares shared image loading when the process starts. onCreate creates the storage directory,
 * builds display options with memory and disk caching, and wraps them as the defaults of a loader
 * configuration. It then initialises the ImageLoader singleton with that configuration, so
 * subclasses must call super.onCreate before any image is shown.
 */
package com;

import java.io.File;

import android.app.Application;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 聊天模块的Application：初始化图片加载器，并给出下载文件/拍照的存放目录。
 */
public class TCApplication extends Application {

	/** 图片加载器的配置，onCreate里建好并交给ImageLoader */
	public static ImageLoaderConfiguration config;
	/** 显示图片的选项（内存和磁盘缓存） */
	public static DisplayImageOptions options;
	/** 聊天文件、图片下载和拍照的存放目录 */
	public static String photoPath;

	@Override
	public void onCreate() {
		super.onCreate();
		photoPath = Environment.getExternalStorageDirectory() + "/AndroidMobile";
		new File(photoPath).mkdirs();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}
}
