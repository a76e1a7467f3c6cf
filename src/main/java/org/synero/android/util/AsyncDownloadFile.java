/*
 * Downloads one URL to a local file on a background thread with HttpURLConnection, reporting
 * start, percent progress, errors and completion to an optional listener. start creates the thread
 * that runs download, which posts each event as a Message to mUIThread; that Handler calls the
 * listener on the Looper of the thread that created the instance. close interrupts the thread and
 * sets mIsClose so messages still queued are dropped.
 */
package org.synero.android.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncDownloadFile implements Runnable {

	private String mFileUrl;
	private String mSavePath;
	private boolean mOverWrite;
	private AsyncDownloadFileListener mAsyncDownloadFileListener;
	private int mBuffer = 1024 * 4;
	private Thread mDownloadThread;
	/**
	 * Set by close and cleared by start; while true, handleMessage ignores every event.
	 */
	private boolean mIsClose = false;
	private static final int HANDLER_ONPREDOWNLOAD = 1;
	private static final int HANDLER_ONDOWNLOADING = 2;
	private static final int HANDLER_ONFINISHDOWNLOAD = 3;
	private static final int HANDLER_ONERRORDOWNLOAD = 4;

	public AsyncDownloadFile(String fileUrl, String savePath, boolean overwrite) {
		this.mFileUrl = fileUrl;
		this.mSavePath = savePath;
		this.mOverWrite = overwrite;
	}

	public void setAsyncDownloadFileListener(AsyncDownloadFileListener value) {
		this.mAsyncDownloadFileListener = value;
	}

	private void download() {
		sendMessageHandler(HANDLER_ONPREDOWNLOAD, null);
		InputStream istream = null;
		FileOutputStream output = null;
		boolean isok = false;
		try {
			File file = new File(mSavePath);
			// if file exits, do not re-download;
			if (!file.exists() || (file.exists() && mOverWrite)) {
				// open connection
				URL u = new URL(mFileUrl);
				HttpURLConnection connection = (HttpURLConnection) u.openConnection();
				// A non-200 response skips the loop and leaves isok false, so the listener gets
				// onFinishDownload(false) with no onErrorDownload.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					int downloaded = 0;
					int j, length = connection.getContentLength();
					istream = connection.getInputStream();
					output = new FileOutputStream(file);
					byte[] buffer = new byte[mBuffer];
					// read stream to local
					while (true) {

						j = istream.read(buffer);
						if (j == -1) {
							break;
						}
						output.write(buffer, 0, j);
						downloaded += j;
						// Progress is sent per chunk only when the server gives a positive
						// Content-Length; the long math keeps downloaded*100 from overflowing,
						// e.g. 512 of 2048 bytes gives 25.
						if (mAsyncDownloadFileListener != null && length > 0) {
							sendMessageHandler(HANDLER_ONDOWNLOADING, (int) ((downloaded * 100L) / length));
						}
					}

					output.flush();
					output.close();
					istream.close();
					isok = true;
				}
			} else {
				sendMessageHandler(HANDLER_ONFINISHDOWNLOAD, true);
				return;
			}
		} catch (Exception e) {
			isok = false;
			sendMessageHandler(HANDLER_ONERRORDOWNLOAD, e.toString());
		}finally{
			try {
				if (istream != null) {
					istream.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 下载中断时删除写了一半的文件，下次不覆盖时也会重新下载
		if (!isok && output != null) {
			new File(mSavePath).delete();
		}
		sendMessageHandler(HANDLER_ONFINISHDOWNLOAD, isok);
	}

	private void sendMessageHandler(int handler, Object obj) {
		if (obj == null) {
			// Only the pre-download event passes null, so it goes as an empty message.
			mUIThread.sendEmptyMessage(handler);
		} else {
			Message message = mUIThread.obtainMessage();
			message.obj = obj;
			message.what = handler;
			mUIThread.sendMessage(message);
		}
	}

	@Override
	public void run() {
		download();
	}

	public void start() {
		mIsClose = false;
		mDownloadThread = new Thread(this);
		mDownloadThread.start();
	}

	public void close() {
		if (mDownloadThread != null) {
			mDownloadThread.interrupt();
			mDownloadThread = null;
			mIsClose = true;
		}
	}

	/**
	 * Built with the no-arg Handler constructor, so it binds to the Looper of the thread that
	 * created this instance.
	 */
	private Handler mUIThread = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mAsyncDownloadFileListener == null || mIsClose) {
				return;
			}
			switch (msg.what) {
			case HANDLER_ONPREDOWNLOAD:
				mAsyncDownloadFileListener.onPreDownload();
				return;
			case HANDLER_ONDOWNLOADING:
				mAsyncDownloadFileListener.onDownloading((Integer) msg.obj);
				return;
			case HANDLER_ONFINISHDOWNLOAD:
				mAsyncDownloadFileListener.onFinishDownload((Boolean) msg.obj);
				return;
			case HANDLER_ONERRORDOWNLOAD:
				mAsyncDownloadFileListener.onErrorDownload((String)msg.obj);
				return;
			}
		}
	};

	public static interface AsyncDownloadFileListener {
		public void onPreDownload();

		public void onDownloading(int percent);

		public void onFinishDownload(boolean isOk);
		
		public void onErrorDownload(String error);
	}

}
