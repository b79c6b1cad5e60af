/*
 * Application subclass that, when the process starts, sets up the global image loader and the push
 * agent and stores itself in a static field for getApp. The static fields are shared across the
 * whole process; map and isEsc are declared here but never used in this class.
 */
package com.garnetor.jinwangx.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.Map;

public class MyApplication extends Application {
	public  static PushAgent mPushAgent;
	public static Map<String, Long> map;
	private static	MyApplication mAppApplication;
	public static boolean isEsc = false;	
	
	@Override
	public void onCreate() {
		// ImageLoader must be initialized before any other code uses it, so this runs first,
		// before super.onCreate().
		initImageLoader(getApplicationContext());//初始化图片加载器
		//开启友盟消息推送
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setMergeNotificaiton(false);//不合并消息
		mPushAgent.setDebugMode(true);
		
		// getApp returns null until this assignment has run.
		mAppApplication=this;
		super.onCreate();
		
		
		
	}
	public static MyApplication getApp(){
		return mAppApplication;
	}
	/**
	 * The disk cache sits under the given external-storage path, uses MD5-hashed file names and
	 * has no size limit. Three threads at below-normal priority run the most recently queued task
	 * first, and each image is kept in memory at only one size.
	 */
	public static void initImageLoader(Context context) {
		//获取缓存文件夹
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "/mnt/sdcard/JinWang/");
		Log.d("cacheDir", cacheDir.getPath());
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 2)//设置线程优先级 
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.discCache(new UnlimitedDiscCache(cacheDir))//自定义缓存路径
		.writeDebugLogs()
		.build();
		ImageLoader.getInstance().init(config);
	}
	
}
