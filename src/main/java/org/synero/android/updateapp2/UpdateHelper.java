/*
 * Checks a remote server for a newer app version, then offers, downloads and installs the update
 * APK. A public entry method starts an AsynCheckUpdate task, which fetches and parses the JSON
 * status response in the background. On the UI thread it compares the server's version code with
 * the installed one. It then either shows a prompt, downloads at once, or reports that no update
 * is needed. The result reaches an optional CheckAfterListener, and the time of each successful
 * check is stored in SharedPreferences.
 */
package org.synero.android.updateapp2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.synero.android.util.AndroidUtil;
import org.synero.android.util.ApacheHttpUtil;

public class UpdateHelper {
	/**
	 * Preference file name and key under which setLastAutoUpdateTime stores the last successful
	 * check time in milliseconds.
	 */
	public static final String APPNAME = "APP_UPDATE";
	public static final String PRE_LAST_CHECK_TIME = "last_check_time";
	public static final String UPDATE_APPCODE = "D_UPDATA";

	/**
	 * Top-level keys of the check response; the check counts as successful only when the STATU
	 * value matches JSON_SUCCESS.
	 */
	public static final String JSON_STATU = "STATU";
	public static final String JSON_SUCCESS = "success";
	public static final String JSON_NODATA = "nodata";
	public static final String JSON_RESULT = "RESULT";
	public static final String JSON_MESSAGE = "MESSAGE";

	/**
	 * Keys of the update result object: msg, versionCode, versionName, updateurl
	 */
	public static final String MSG = "MSG";
	public static final String VERSIONCODE = "VERSIONCODE";
	public static final String VERSIONNAME = "VERSIONNAME";
	public static final String UPDATEURL = "UPDATEURL";

	/**
	 * Appended to the SD card path, followed by the package name, to build the folder that
	 * downloaded APKs are written to.
	 */
	private static final String UPDATE_DIR = "/SyneRo/Update/";
	private final String updateApkName = "update.apk";
	private Activity mActivity;

	private CheckAfterListener mChkListener;

	public UpdateHelper(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Built on the first showUpdateMsgDialog call and then reused; autoUpdate and autoSilentUpdate
	 * start no new check while it is showing.
	 */
	private Dialog updateAlertDialog;

	public String updateServiceUrl;

	/**
	 * Shows the waiting dialog and the update prompt but not the "already latest" message; throws
	 * if setUpdateUrl was never given a non-empty URL.
	 */
	public void autoUpdate() {
		if (updateAlertDialog == null || !updateAlertDialog.isShowing()) {
			if (TextUtils.isEmpty(updateServiceUrl)) {
				throw new RuntimeException("错误：更新地址为空");
			}
			new AsynCheckUpdate(true, true, false).execute(updateServiceUrl);
		}
	}

	/**
	 * Same as autoUpdate but without the waiting dialog, so the check runs unseen unless an update
	 * is found.
	 */
	public void autoSilentUpdate() {
		if (updateAlertDialog == null || !updateAlertDialog.isShowing()) {
			if (TextUtils.isEmpty(updateServiceUrl)) {
				throw new RuntimeException("错误：更新地址为空");
			}
			new AsynCheckUpdate(false, true, false).execute(updateServiceUrl);
		}
	}

	public void setUpdateUrl(String updateUrl) {
		updateServiceUrl = updateUrl;
	}

	/**
	 * Shows every dialog and, unlike the auto methods, neither checks for an empty URL nor skips
	 * when a prompt is already showing.
	 */
	public void manualUpdate() {
		new AsynCheckUpdate(true, true, true).execute(updateServiceUrl);
	}

	public void checkUpdate(boolean isShowWaitingDialog, boolean isShowMsgDialog,
			boolean isShowNoneUpdateDialog) {
		new AsynCheckUpdate(isShowWaitingDialog, isShowMsgDialog,
				isShowNoneUpdateDialog).execute(updateServiceUrl);
	}

	/**
	 * The three flags choose the dialogs: the progress spinner, the update prompt (when false, the
	 * download starts directly), and the no-update message.
	 */
	class AsynCheckUpdate extends AsyncTask<String, Void, Object> {
		boolean isShowWaitingDialog = true;
		boolean isShowMsgDialog = true;
		boolean isShowNoneUpdateDialog = true;

		AsynCheckUpdate(boolean isShowWaitingDialog, boolean isShowMsgDialog,
				boolean isShowNoneUpdateDialog) {
			this.isShowWaitingDialog = isShowWaitingDialog;
			this.isShowMsgDialog = isShowMsgDialog;
			this.isShowNoneUpdateDialog = isShowNoneUpdateDialog;
		}

		ProgressDialog waitingDialog = null;

		@Override
		protected void onPreExecute() {
			// Created even when it is not shown, so onPostExecute can always cancel it.
			waitingDialog = new ProgressDialog(mActivity);
			waitingDialog.setMessage("正在检查更新...");
			if (isShowWaitingDialog) {
				waitingDialog.show();
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			String checkUrl = params[0];
			ResultDataBody body = new ResultDataBody();
			String results = ApacheHttpUtil.methodGet(checkUrl);
			if (!TextUtils.isEmpty(checkUrl)) {
				JSONObject statuAndResult;
				try {
					// RESULT is read with optString and parsed again, so the server may send it
					// either as a nested object or as a JSON-encoded string.
					statuAndResult = new JSONObject(results);
					String statu = statuAndResult.optString(UpdateHelper.JSON_STATU);
					String message = statuAndResult.optString(UpdateHelper.JSON_MESSAGE, "");
					body.setSTATU(statu);
					body.setMSG(message);
					ResultDataBody.RESULTBean resultBean = new ResultDataBody.RESULTBean();
					if (statu.equalsIgnoreCase(UpdateHelper.JSON_SUCCESS)) {
						String result = statuAndResult.optString(UpdateHelper.JSON_RESULT, "");
						JSONObject obj = new JSONObject(result);
						String msg = obj.optString(UpdateHelper.MSG, "");

						// Defaults of "0" make a missing version code parse to 0, which never
						// exceeds the installed code, so no update is offered.
						String versionCode = obj.optString(UpdateHelper.VERSIONCODE, "0");
						String versionName = obj.optString(UpdateHelper.VERSIONNAME, "0");
						String updateurl = obj.optString(UpdateHelper.UPDATEURL, "");
						resultBean.setMSG(msg);
						resultBean.setVERSIONCODE(versionCode);
						resultBean.setVERSIONNAME(versionName);
						resultBean.setUPDATEURL(updateurl);
					}
					// Set even when the status is not success, so getRESULT is non-null whenever
					// the response parsed.
					body.setRESULT(resultBean);

				} catch (JSONException e) {
					e.printStackTrace();
					// RESULT缺失或格式不对时不算检查成功
					body.setSTATU(null);
				}
			}
			return body;
		}

		@Override
		protected void onPostExecute(Object results) {
			super.onPostExecute(results);
			if (waitingDialog != null) {
				waitingDialog.cancel();
			}
			ResultDataBody body = (ResultDataBody) results;
			if (!TextUtils.isEmpty(body.getSTATU())
					&& body.getSTATU().equals(
							UpdateHelper.JSON_SUCCESS)) {

				// Recorded before the version comparison, so a successful check updates the
				// timestamp whether or not a newer version exists.
				setLastAutoUpdateTime(mActivity, new Date());

				String msg = body.getRESULT().getMSG();
				String versionCode = body.getRESULT().getVERSIONCODE();
				String versionName = body.getRESULT().getVERSIONNAME();
				String updateurl = body.getRESULT().getUPDATEURL();
				// For example, server "12" against installed 11 takes the update path; "12"
				// against 12 takes the no-update path.
				int vCode = Integer.parseInt(versionCode);
				int nowCode = AndroidUtil.getAppVersionCode(mActivity);
				if (vCode > nowCode) {
					if (mChkListener != null) {
						mChkListener.updateVersionCode(vCode);
					}
					if (isShowMsgDialog) {
						showUpdateMsgDialog(msg, versionName, updateurl);
					} else {
						// The download runs with no progress dialog, matching the silent mode in
						// which no prompt was shown.
						startDownLoadAsync(updateurl, false);
					}
				} else {
					if (isShowNoneUpdateDialog) {
						String vName = AndroidUtil.getAppVersionName(mActivity);
						int versioncode = AndroidUtil.getAppVersionCode(mActivity);
						// Joins the name and code, e.g. name "1.2" and code 12 give "1.2.12".
						String versionMsg = vName + "." + versioncode;
						showMsgDialog("当前系统版本号为" + versionMsg + ",已经是最新版本");
					}
					if (mChkListener != null) {
						mChkListener.afterCheck(body);
					}
				}
			} else {
				if (mChkListener != null) {
					mChkListener.afterCheck(body);
				}
			}
		}
	}

	public void setCheckListener(CheckAfterListener chkListener) {
		this.mChkListener = chkListener;
	}

	/**
	 * Downloads the file to the path from getApkPath; on success the first callback parameter is
	 * the saved path, which is passed to the installer; on failure the first parameter is shown as
	 * a toast.
	 */
	public void startDownLoadAsync(String downFileUrl, boolean showProcessDialog) {
		DownloadFileAsync downLoadFileAsync = new DownloadFileAsync(mActivity);
		DownloadFileAsync.OnDownSuccess downSuc = new DownloadFileAsync.OnDownSuccess() {
			@Override
			public void complete(Object... params) {
				String apkPath = (String) params[0];
				AndroidUtil.installAPK(mActivity, apkPath);
			}
		};

		DownloadFileAsync.OnDownFail downfail = new DownloadFileAsync.OnDownFail() {
			@Override
			public void uncomplete(Object... params) {
				Toast.makeText(mActivity, (String) params[0],
						Toast.LENGTH_SHORT).show();
			}
		};
		downLoadFileAsync.setOnSucComplete(downSuc);
		downLoadFileAsync.setOnFailComplete(downfail);
		downLoadFileAsync.setShowDialog(showProcessDialog);
		System.out.println("更新地址："+downFileUrl);
		// The task receives the source URL first and the destination file path second.
		downLoadFileAsync.execute(downFileUrl, getApkPath(downFileUrl));
	}

	public void showUpdateMsgDialog(String updateMsg, final String versionName,
									final String updateurl) {
		if (updateAlertDialog == null) {
			AlertDialog.Builder updateBuilder = new AlertDialog.Builder(mActivity);
			// Without SD card read access, the dialog only informs the user and offers no download
			// button.
			if (AndroidUtil.hasSDcardRead()) {
				updateBuilder.setTitle("更新说明");
				updateBuilder.setMessage("检测到有新的版本，系统将升级至" + versionName + "版，此次的更新内容有："
						+ updateMsg);
				updateBuilder.setPositiveButton("立即更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startDownLoadAsync(updateurl,true);
							}
						});
				updateBuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			} else {
				updateBuilder.setTitle("更新说明");
				updateBuilder.setMessage("您的手机无SD卡，无法更新升级。");
				updateBuilder.setPositiveButton("确定", null);
			}
			updateAlertDialog = updateBuilder.create();
			updateAlertDialog.setCancelable(true);
		}
		// Avoids showing the cached dialog twice when repeated checks find the same update.
		if (!updateAlertDialog.isShowing()) {
			updateAlertDialog.show();
		}
	}

	public static Date getLastAutoUpdateTime(Context c) {
		SharedPreferences share = c.getSharedPreferences(APPNAME, 0);
		// The deprecated constructor counts years from 1900, so Date(0, 0, 1) is 1 January 1900. A
		// device never checked therefore reports a very large number of days in checkBetweenDays.
		long lastTime = share.getLong(PRE_LAST_CHECK_TIME, new Date(0, 0, 1)
				.getTime());
		return new Date(lastTime);
	}

	public static void setLastAutoUpdateTime(Context c, Date dateTime) {
		SharedPreferences share = c.getSharedPreferences(APPNAME, 0);
		SharedPreferences.Editor editor = share.edit();
		editor.putLong(PRE_LAST_CHECK_TIME, dateTime.getTime());
		editor.commit();
	}

	public static long checkBetweenDays(Context c) {
		Date lastChkDate = getLastAutoUpdateTime(c);
		Date now = new Date();
		// Integer division truncates to whole days, e.g. 36 hours since the last check gives 1.
		return (now.getTime() - lastChkDate.getTime()) / 1000 / 3600 / 24;
	}

	public void showMsgDialog(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle("提示");
		alert.setMessage(msg);
		alert.setPositiveButton("确定", null);
		alert.show();
	}

	private String getAPPUpdateDirRoot() {
		// Yields <sdcard>/SyneRo/Update/<package>/ and creates the folder if it is missing, before
		// the download writes into it.
		String dir = AndroidUtil.getSDCardPath() + UPDATE_DIR
				+ mActivity.getPackageName() + "/";
		File destDir = new File(dir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return dir;
	}

	private String getApkPath(String downFileUrl) {
		String apkName = updateApkName;
		if (!TextUtils.isEmpty(downFileUrl)) {
			String name = ApacheHttpUtil.getFileName(downFileUrl);
			// The name taken from the URL is used only if it ends in ".apk"; otherwise, or for an
			// empty URL, the file is saved as update.apk.
			if (!TextUtils.isEmpty(name) && name.endsWith(".apk")) {
				apkName = name;
			}
		}
		return getAPPUpdateDirRoot() + apkName;
	}

	/**
	 * For one check, either updateVersionCode runs (a newer version was found) or afterCheck runs
	 * with the ResultDataBody (no newer version, or the check failed), never both.
	 */
	public interface CheckAfterListener {
		void afterCheck(Object result);

		void updateVersionCode(int newVersionCode);
	}
}
