/*
 * Sends each debug message to Android's Log.d under the caller's tag.
 */
package org.synero.android.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
