/*
 * Turns the system broadcast for closing system dialogs into a call to
 * MonitorListener.onUserLeave. start registers the receiver on the given context and stop
 * unregisters it, so stop must come after start.
 */
package net.synero.hainan.ftf.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听Home键和最近任务键：系统按下它们时发出ACTION_CLOSE_SYSTEM_DIALOGS广播，onKeyDown收不到
 */
public class LifecycleWatcher {
	private Context context;
	private MonitorListener listener;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast that arrives before setListener, or after it is set to null, is ignored.
			if (listener != null) {
				listener.onUserLeave();
			}
		}
	};

	public LifecycleWatcher(Context context) {
		this.context = context;
	}

	public void setListener(MonitorListener listener) {
		this.listener = listener;
	}

	public void start() {
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stop() {
		context.unregisterReceiver(receiver);
	}
}
