/*
 * Shows the start layout, runs a LifecycleWatcher from onCreate to onDestroy, and posts a delayed
 * SplashHandler message. Each pause starts AlarmService unless Back or Menu was pressed since the
 * last resume.
 */
package net.synero.hainan.ftf.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import net.synero.hainan.ftf.R;
import net.synero.hainan.ftf.service.AlarmService;

public class StartActivity extends Activity {
	private LifecycleWatcher monitor;
	/**
	 * Cleared by a Back or Menu key press and set again in onResume, so the skip applies only to
	 * the next pause.
	 */
	boolean alarmAllowed = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		monitor = new LifecycleWatcher(this);
		MonitorListener mListener = new MonitorListener(this);
		monitor.setListener(mListener);
		monitor.start();
		// Message 0 reaches the SplashHandler after 4000 ms.
		new SplashHandler(this).sendEmptyMessageDelayed(0, 4000L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		monitor.stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			// The key event still goes to super, so default key handling continues.
			alarmAllowed = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// A pause caused by anything else, such as another window coming to the front, starts the
		// service.
		if (alarmAllowed) {
			// 开启报警服务
			this.startService(new Intent(this, AlarmService.class));
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		alarmAllowed = true;
	}
}
