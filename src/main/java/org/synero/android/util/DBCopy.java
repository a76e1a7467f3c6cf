/*
 * Copies an app database file from its database path into a folder on external storage, by default
 * /sdcard/DBCopy/ plus the package name, creating the folders first and leaving the byte copy to
 * FileUtil.copyFile.
 */
package org.synero.android.util;

import android.content.Context;

import java.io.File;

public class DBCopy {

	public final static String COPY_ROOT = "/sdcard/DBCopy/";

	public static boolean copyDBToSdcard(Context c, String dbName) {
		return copyDBToSdcard(c, dbName, getDefPath(c));
	}

	public static boolean copyDBToSdcard(Context c, String dbName, String desSavePath) {
		String dbPath = c.getDatabasePath(dbName).getPath();
		String desPath = desSavePath + File.separator + dbName;
		File srcFile = new File(dbPath);
		File desPFile = new File(desPath);
		// Parent folders are created only when the target file is absent.
		if (!desPFile.exists()) {
			desPFile.getParentFile().mkdirs();
		}
		return FileUtil.copyFile(srcFile, desPFile);
	}

	public static String getDefPath(Context c) {
		File desPath = new File(COPY_ROOT + c.getPackageName() + File.separator);
		if (!desPath.exists()) {
			desPath.mkdirs();
		}
		return desPath.getAbsolutePath();
	}

}
