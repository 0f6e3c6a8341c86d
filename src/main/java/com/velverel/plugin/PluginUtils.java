package com.velverel.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PluginUtils {

	// The host takes the plug-ins' results through this.
	public interface PluginResultListener {
		void onPluginResult(int requestCode, int ret, String msg);
	}

	private static final PluginUtils instance = new PluginUtils();
	private Activity mainActivity;
	private PluginResultListener resultListener;

	public static PluginUtils getInstance() {
		return instance;
	}

	public void setMainActivity(Activity activity, PluginResultListener listener) {
		mainActivity = activity;
		resultListener = listener;
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	// ret 0 done, 2 cancelled, 4 error; the host gets it later on the main thread.
	public static void onPluginResultAsync(final int requestCode, final int ret, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				instance.resultListener.onPluginResult(requestCode, ret, msg);
			}
		});
	}
}
