/*
 * Checks a server for a newer app version and hands the result to a ShowUpdateDialog. checkUpdate
 * limits checks to once per given number of days, using a timestamp stored in the "update"
 * preferences. update runs the request on AsyncNetWork: the server call and version comparison
 * happen in the background, and afterwards the dialog receives the VersionModel followed by
 * onFinishCheck.
 */
package org.synero.android.updateapp;

import android.content.Context;

import java.util.Calendar;

import org.synero.android.updateapp.model.VersionModel;
import org.synero.android.updateapp.model.VersionResult;
import org.synero.android.util.AndroidUtil;
import org.synero.android.util.AsyncNetWork;
import org.synero.android.util.DateUtil;
import org.synero.android.util.SharePreferenceUtil;

public class CheckNewVersion {

	private Context mContext;
	private int mOldVersionCode = 0;
	private CheckServer mCheckServer;
	/**
	 * Static, so each new instance replaces the preferences helper shared by all instances.
	 */
	private static SharePreferenceUtil mPreferenceUtil;
	private ShowUpdateDialog mDialog;

	public CheckNewVersion(Context context, String url, ShowUpdateDialog dialog) {
		mContext = context;
		mOldVersionCode = AndroidUtil.getAppVersionCode(context);
		mCheckServer = new CheckServer(url);
		mPreferenceUtil = new SharePreferenceUtil(context, "update");
		mDialog = dialog;
	}

	/**
	 * 检测升级 day指定超过day时，就升级 并会刷新建立当前时间到lasttime里
	 * 
	 * @param day
	 */
	public void checkUpdate(int day) {
		Calendar updateplan = Calendar.getInstance();
		String lastdate = mPreferenceUtil.getString("lasttime", "");
		if (lastdate.equals("")) {
			mPreferenceUtil.setValue("lasttime", DateUtil.dateToString(
					updateplan.getTime(), "yyyy-MM-dd HH:mm:ss"));
		}
		updateplan.setTime(DateUtil.stringToDate(lastdate,
				updateplan.getTime()));
		// The due date is the stored time plus day days, and compareTo returns -1 once that date
		// is past. For example, a last check on the 1st with day 7 runs a silent check on the 9th
		// and resets the stored time.
		updateplan.add(Calendar.DAY_OF_YEAR, day);
		if (updateplan.compareTo(Calendar.getInstance()) == -1) {
			mPreferenceUtil.setValue(
					"lasttime",
					DateUtil.dateToString(Calendar.getInstance().getTime(),
							"yyyy-MM-dd HH:mm:ss"));
			update(false, false);
		}
	}

	/**
	 * 调用升级
	 */
	public void update() {
		update(true, true);
	}

	/**
	 * 调用升级
	 */
	public void update(final boolean showWaitDialog,
			final boolean showResDialog) {
		new AsyncNetWork<Void, Void, VersionModel>(mContext)
		.setNetWorkListen(new AsyncNetWork.AsyncNetWorkListen<Void, Void, VersionModel>() {

			@Override
			public void onPreExecute() {
				if (showWaitDialog)
					mDialog.onPreCheck();
			}

			@Override
			public VersionModel doInBackground(Void... params) {
				VersionModel version = new VersionModel();
				try {
					VersionResult model = mCheckServer.getUpdateMessage();
					// The server's RESULT is returned even when STATU is not "success", with
					// hasNew left unset. If the request throws, the empty VersionModel created
					// above is returned instead.
					version = model.RESULT;
					if (model.STATU.equals("success")) {// 处理结果

						int newVersionCode = model.RESULT.VERSIONCODE;

						if (newVersionCode > mOldVersionCode) {
							version.hasNew = true;
						} else {
							version.hasNew = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return version;
			}

			@Override
			public void onPostExecute(VersionModel result) {
				mDialog.setVersion(result);
				mDialog.onFinishCheck();
			}

			@Override
			public void onProgressUpdate(Void... values) {
			}

		}).execute();

	}
}
