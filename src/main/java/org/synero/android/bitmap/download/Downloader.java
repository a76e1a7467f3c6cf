package org.synero.android.bitmap.download;

import java.io.OutputStream;

public interface Downloader {
	/**
	 * 根据Url下载文件输出到outputstream流中
	 * @param urlString
	 * @param outputStream
	 * @return
	 */
	boolean downloadToLocalStreamByUrl(String urlString,
			OutputStream outputStream);

}
