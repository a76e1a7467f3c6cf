/*
 * Ties LifecycleWatcher to one StartActivity and clears that activity's alarmAllowed flag.
 */
package net.synero.hainan.ftf.main;

/**
 * 用户按下Home键或最近任务键时由LifecycleWatcher调用
 */
public class MonitorListener {
	private StartActivity activity;

	public MonitorListener(StartActivity activity) {
		this.activity = activity;
	}

	/**
	 * 用户自己离开程序，随后的onPause不报警
	 */
	public void onUserLeave() {
		activity.alarmAllowed = false;
	}
}
