/*
 * Handles any message on the main looper, whatever it holds, by opening MainActivity and finishing
 * the splash.
 */
package net.synero.hainan.ftf.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 启动页计时结束后进入主页面
 */
public class SplashHandler extends Handler {
	private StartActivity activity;

	public SplashHandler(StartActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// 程序自己离开启动页，随后的onPause不报警
		activity.alarmAllowed = false;
		// alarmAllowed is cleared first, because starting MainActivity leads to this activity's
		// pause.
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.finish();
	}
}
