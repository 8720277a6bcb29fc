/*
 * Publishes the application and its context through static getters, sets up the shared image
 * loader, and installs a process-wide crash handler at startup. It also keeps weak references to
 * activities so that exit() can finish them before killing the process. The constructor sets app
 * before onCreate runs, but context is set only in onCreate, so getJRApplicationContext() returns
 * null until then. Only activities that call addActivity are finished by exit().
 */
package com.mellatro.student.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.lanraria.common.util.AsyncTaskExecutor;
import com.lanraria.common.util.JrExceptionCash;
import com.mellatro.student.common.util.JLog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JingRuiApp extends Application {

	private static JingRuiApp app;
	private static Context context;

	/**
	 * Weak references let finished activities be collected. Entries are never removed one by one;
	 * the list is cleared only in exit().
	 */
	private static List<WeakReference<Activity>> ctxs = new ArrayList<WeakReference<Activity>>();

	public JingRuiApp() {
		super();
		app = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		initImageLoader();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// The Pictures folder is created on a background thread so that disk work does not
				// hold up startup. The result of mkdirs is ignored.
				String sDStateString = Environment.getExternalStorageDirectory().getAbsolutePath();
				File myFile = new File(sDStateString + "/Pictures");
				if (!myFile.exists()) {
					myFile.mkdirs();
				}
			}
		};
		AsyncTaskExecutor.getExecutor().execute(run);
	}

	public void initImageLoader() {
		int memoryCacheSize;
		// maxMemory is the heap limit in bytes, and one eighth of it goes to the in-memory image
		// cache. For example, a 256 MB limit gives a 32 MB (33,554,432-byte) LRU cache.
		int memClass = (int) Runtime.getRuntime().maxMemory();
		memoryCacheSize = memClass / 8;

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(3) // 设置线程的优先级
				.threadPoolSize(3) // 设置线程池大小
				.tasksProcessingOrder(QueueProcessingType.LIFO) // 设置图片队列处理方式
				.denyCacheImageMultipleSizesInMemory()
				// 防止内存中缓存同一图片的多个尺寸
				// 磁盘缓存大小，单位bytes，即50M
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).memoryCache(new LruMemoryCache(memoryCacheSize)).diskCacheSize(50 * 1024 * 1024)
				.build();

		ImageLoader.getInstance().init(config);
		
		// The default uncaught-exception handler is replaced only after the image loader is
		// initialised. From then on, a crash on any thread reaches JrExceptionCash.
		JrExceptionCash crashHandler = JrExceptionCash.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// 捕捉异常
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}

	public static JingRuiApp getApplication() {
		return app;
	}

	public static Context getJRApplicationContext() {
		return context;
	}

	/**
	 * 退出应用
	 */
	public static void exit() {
		// Activities that were collected or are already finishing are skipped. After that the list
		// is cleared and the process is killed, so nothing after this call runs.
		for (WeakReference<Activity> ctx : ctxs) {
			if (null != ctx.get()) {
				if (!ctx.get().isFinishing()) {
					ctx.get().finish();
				}
			}
		}
		ctxs.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Each call adds a new entry, so an activity that is registered twice appears twice.
	 */
	public static void addActivity(Activity context) {
		JLog.d("px", "activity add " + context.getClass().getSimpleName());
		ctxs.add(new WeakReference<Activity>(context));
	}
}
