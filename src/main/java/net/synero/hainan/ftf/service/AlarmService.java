/*
 * A started service that shows a long warning toast each time it is started, then stops itself.
 */
package net.synero.hainan.ftf.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

/**
 * 报警服务：程序不是由用户操作而转入后台时提醒用户
 */
public class AlarmService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Toast.makeText(this, "警告：程序已被切换到后台运行，并非您的操作，请注意！", Toast.LENGTH_LONG).show();
		stopSelf();
		// If the process is killed, the system does not recreate the service to repeat the
		// warning.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
