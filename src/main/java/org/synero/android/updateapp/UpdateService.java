/*
 * Background service that downloads an update APK and reports progress in a notification.
 * startService packs the URL, file name and notification settings into the intent. onStartCommand
 * prepares an empty download folder, builds the notification and starts AsyncDownloadFile. That
 * download's listener updates the progress bar; on finish it either installs the APK or makes a
 * tap on the notification launch the installer, then stops the service.
 */
package org.synero.android.updateapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import java.io.File;

import org.synero.android.R;
import org.synero.android.updateapp.model.NotifyModel;
import org.synero.android.util.AndroidUtil;
import org.synero.android.util.AsyncDownloadFile;
import org.synero.android.util.FileUtil;

public class UpdateService extends Service {
	private String mUpdateDir = "strongpda_soft";
	private AsyncDownloadFile mDownloadFile;
	private String mFileUrl;
	private File mUpdateFile = null;
	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;
	private Intent mIntent = null;
	private PendingIntent mPendingIntent = null;
	private int mIcon;
	private String mTickTitle;
	private String mAction;
	private String mApkName;
	private boolean mAutoInstall = false;
	/**
	 * True while a download runs; a start request arriving meanwhile refreshes the settings fields
	 * but does not begin a second download.
	 */
	private boolean mHasStart = false;
	public static final String INTENT_FILEURL = "fileurl";
	public static final String INTENT_FILENAME = "filename";
	public static final String INTENT_AUTOINSTALL = "autoinstall";
	public static final String INTENT_ACTION = "action";
	public static final String INTENT_UPDATETITLE = "updatetitle";
	public static final String INTENT_ICON = "icon";
	private Resources mResources;

	public static void startService(Context context, NotifyModel nofity,
			String url) {
		// The file name is guessed from the URL. Auto-install is always sent as false, so a
		// finished download is offered through the notification.
		String filename = URLUtil.guessFileName(url, "", "");
		Intent it = new Intent(context, UpdateService.class);
		it.putExtra(INTENT_AUTOINSTALL, false);
		it.putExtra(INTENT_FILEURL, url);
		it.putExtra(INTENT_FILENAME, filename);
		it.putExtra(INTENT_ICON, nofity.icon);
		it.putExtra(INTENT_ACTION, nofity.action);
		it.putExtra(INTENT_UPDATETITLE, nofity.updateTitle);
		context.startService(it);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void initFile(String apkName) {
		File file;
		// An empty SD card path means no external storage, so the app-private updatefile directory
		// is used instead. The update folder is wiped and recreated each time so that only the new
		// APK is in it.
		if (AndroidUtil.getSDCardPath().equals("")) {
			file = getDir("updatefile", Context.MODE_PRIVATE);
		} else {
			file = new File(AndroidUtil.getSDCardPath());
		}
		File app = new File(file, mUpdateDir);
		// 删除之前文件夹
		FileUtil.deleteFiles(app.getAbsolutePath());
		// 新建空的下载文件夹
		app.mkdirs();
		// 下载的目标文件
		mUpdateFile = new File(app, apkName);
	}

	@Override
	public void onCreate() {
		mResources = getResources();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 被系统杀死后重启时intent为null，没有可下载的文件
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		mApkName = intent.getStringExtra(INTENT_FILENAME);
		mAction = intent.getStringExtra(INTENT_ACTION);
		mTickTitle = intent.getStringExtra(INTENT_UPDATETITLE);
		mIcon = intent.getIntExtra(INTENT_ICON, 0);
		mFileUrl = intent.getStringExtra(INTENT_FILEURL);
		// These are read on every start, so a later request overwrites values the running
		// download's listener uses, such as mAutoInstall.
		mAutoInstall = intent.getBooleanExtra(INTENT_AUTOINSTALL, false);

		if (!mHasStart) {
			initFile(mApkName);
			mDownloadFile = new AsyncDownloadFile(mFileUrl,
					mUpdateFile.getAbsolutePath(), true);
			mDownloadFile.setAsyncDownloadFileListener(mAsyncDownloadFileListener);
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotification = new Notification();
			mNotification.tickerText = mTickTitle;
			mNotification.when = System.currentTimeMillis();
			mNotification.icon = mIcon;
			mNotification.contentView = new RemoteViews(getPackageName(),
					R.layout.notify_ui);
			mNotification.contentView.setTextViewText(R.id.content_view_text1,
					mTickTitle);
			mNotification.contentView.setImageViewResource(
					R.id.content_view_image, mIcon);
			mIntent = new Intent(mAction);
			// Until the download finishes, tapping the notification opens an activity for the
			// caller's action string.
			mPendingIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
			mNotification.contentIntent = mPendingIntent;
			// The icon resource id doubles as the notification id, so every later notify call
			// replaces this same notification.
			mNotificationManager.notify(mIcon, mNotification);
			mHasStart = true;
			mDownloadFile.start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private AsyncDownloadFile.AsyncDownloadFileListener mAsyncDownloadFileListener = new AsyncDownloadFile.AsyncDownloadFileListener() {

		@Override
		public void onPreDownload() {
			mNotificationManager.notify(mIcon, mNotification);
		}

		@Override
		public void onFinishDownload(boolean result) {
			// On success without auto-install, only the tap target changes, to the installer
			// intent; on failure the text shows the failure message. In both cases the flag is
			// cleared and the service stops.
			if (result) {
				if (mAutoInstall) {
					// 自动安装应用
					AndroidUtil.installAPK(UpdateService.this,
							mUpdateFile.getAbsolutePath());
				} else {
					mIntent = AndroidUtil.installApkIntent(UpdateService.this,
							mUpdateFile.getAbsolutePath());
					mPendingIntent = PendingIntent.getActivity(
							UpdateService.this, 0, mIntent, 0);
					mNotification.contentIntent = mPendingIntent;
				}
			} else {
				mNotification.contentView.setTextViewText(
						R.id.content_view_text1,
						mResources.getString(R.string.faildownload));
			}
			mHasStart = false;
			mNotificationManager.notify(mIcon, mNotification);
			UpdateService.this.stopSelf();
		}

		@Override
		public void onDownloading(int percent) {
			// 更新进度信息
			mNotification.contentView.setTextViewText(R.id.content_view_text2,
					percent + "%");
			// Percent is shown against a fixed maximum of 100; for example, 42 shows "42%" with
			// the bar at 42 of 100.
			mNotification.contentView.setProgressBar(R.id.content_view_progress,
					100, percent, false);
			mNotificationManager.notify(mIcon, mNotification);
		}

		@Override
		public void onErrorDownload(String errorInfo) {

		}
	};

}
