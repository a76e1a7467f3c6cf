/*
 * Base class for the update UI. CheckNewVersion calls onPreCheck, then setVersion and
 * onFinishCheck. The subclass may then call startDownLoadNewApp, which starts UpdateService with
 * the stored version's URL unless getNotifyModel returns null; setVersion must run before it.
 */
package org.synero.android.updateapp;

import android.content.Context;

import org.synero.android.updateapp.model.NotifyModel;
import org.synero.android.updateapp.model.VersionModel;

public abstract class ShowUpdateDialog {

	protected Context mContext;

	protected VersionModel mVersion;
	public static final int ERROR_NOSDCARD = 1;

	public ShowUpdateDialog(Context context) {
		mContext = context;
	}

	public void setVersion(VersionModel version) {
		mVersion = version;
	}
	
	/**
	 * 开始下载新程序
	 */
	public final void startDownLoadNewApp() {
		String url = mVersion.UPDATEURL;
		NotifyModel notify = getNotifyModel();
		if (notify != null)
			UpdateService.startService(mContext, notify, url);
	}

	/**
	 * 开始检查
	 */
	public abstract void onPreCheck();

	/**
	 * 完成检查
	 */
	public abstract void onFinishCheck();

	/**
	 * 获取下载通知的配置，返回null时不下载
	 */
	public abstract NotifyModel getNotifyModel();
	
	/**
	 * 发生错误
	 */
	public abstract void onError(int errorCode);

}
