/*
 * Static helpers that read this app's own package info, check external storage, and hand an APK to
 * the system installer.
 */
package org.synero.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 应用版本、SD卡和安装程序的工具
 */
public class AndroidUtil {

	/**
	 * 当前应用的版本号，取不到时为0
	 */
	public static int getAppVersionCode(Context context) {
		try {
			// Flag 0 asks for no extra package details; the version fields are there without it.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 当前应用的版本名，取不到时为""
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * SD卡是否可读
	 */
	public static boolean hasSDcardRead() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡根目录，无SD卡时为""
	 */
	public static String getSDCardPath() {
		// The mount state is checked first, so callers get "" rather than a path to unmounted
		// storage.
		return hasSDcardRead() ? Environment.getExternalStorageDirectory().getPath() : "";
	}

	/**
	 * 打开系统安装程序安装apk
	 */
	public static void installAPK(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.fromFile gives a file URI, and the package-archive MIME type routes the intent to
		// the installer.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK lets the installer be started from a context that is not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
