/*
 * Downloads one URL to one local file on AsyncTask's background thread and reports the outcome on
 * the UI thread, with an optional horizontal progress dialog. execute takes the URL and the save
 * path. doInBackground fills a single android.os.Message with a what code, a text and a
 * percentage, publishes it during the copy and returns it. onPostExecute turns that code into the
 * success or failure callback or a toast. Stopping from the dialog sets mCancelUpdate and cancels
 * the task, and onCancelled then reuses onPostExecute to close the dialogs.
 */
package org.synero.android.updateapp2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 
 * 异步加载文件类，用以下载文件
 */
public class DownloadFileAsync extends AsyncTask<String, Object, Object> {

	/**
	 * Starts at Integer.MAX_VALUE and is replaced by the response's content length before any
	 * percentage is computed.
	 */
	private int updateSize = Integer.MAX_VALUE;
	private Context context; // 环境变量
	private String downFileUrl = null; // 下载文件路径
	private String fileSavePath = null; // 文件保存路径
	ProgressDialog proDialog = null; //下载过程滚动进度条
	
	/**
	 * Kept so that onPostExecute can close the confirmation if the task ends while it is still
	 * open.
	 */
	AlertDialog mAltdialog=null;
	InputStream is = null;
	FileOutputStream fos = null;
	int nowdlsize = 0;
	private OnDownSuccess onDownSuccess;
	private OnDownFail onDownFail;
	
	/**
	 * onPostExecute switches on these codes: 0 is progress, 1 failure, 2 success, 3 a stop through
	 * mCancelUpdate.
	 */
	public final int MSG_WHAT_DOWNLOADING = 0;
	public final int MSG_WHAT_DOWNLOAD_FAIL = 1;
	public final int MSG_WHAT_DOWNLOAD_Suc = 2;
	public final int MSG_WHAT_DOWNLOAD_CANCEL=3;

	/**
	 * The copy loop checks this after each chunk, so setting it, from the dialog or through
	 * setmCancelUpdate, stops the copy.
	 */
	public boolean mCancelUpdate=false;//是否手动取消下载
	
	/**
	 * Read only in onPreExecute, so it has to be set before execute.
	 */
	public  boolean mIsShowDialog=true;//默认显示进度条
	
	/*
	 * 
	 * 下载完成之后进行的操作
	 */
	public interface OnDownSuccess {
		void complete(Object... params);
	}
	
	/**
	 * 
	 * 下载失败之后进行的操作
	 */
	public interface OnDownFail {
		void uncomplete(Object... params);
	}
	
	
	/**
	 * 
	 * 设置是否展示 下载进度条
	 */
	public void setShowDialog(boolean isShow){
		mIsShowDialog=isShow;
	}

	public DownloadFileAsync(Context context) {
		this.context = context;
	}
	
	

	public boolean ismCancelUpdate() {
		return mCancelUpdate;
	}




	public void setmCancelUpdate(boolean mCancelUpdate) {
		this.mCancelUpdate = mCancelUpdate;
	}




	/**
	 * With no callback set, the matching outcome is skipped. complete receives the save path and
	 * uncomplete receives the failure text.
	 */
	public void setOnSucComplete(OnDownSuccess onDownSuccess){
		this.onDownSuccess=onDownSuccess;
	}
	
	public void setOnFailComplete(OnDownFail onDownFail){
		this.onDownFail=onDownFail;
	}
	
	@Override
	protected void onPreExecute() {
		if (mIsShowDialog){
			proDialog = new ProgressDialog(context);
			proDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			proDialog.setProgress(0);
			proDialog.setTitle("请稍候...");
			proDialog.setMessage("开始下载文件...");
			// Back closes the progress dialog, which opens the confirmation below instead of
			// stopping the download.
			proDialog.setCancelable(true);
			proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					AlertDialog.Builder altDialog = new AlertDialog.Builder(
							context);
					altDialog
							.setTitle("提示")
							.setMessage("当前文件正在下载中是否中断下载？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											mCancelUpdate=true;//取消更新
											// cancel(true) also interrupts the background thread,
											// and the flag ends the copy loop at its next check.
											DownloadFileAsync.this.cancel(true);
										}
									})
							.setNegativeButton("取消",new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling the progress dialog dismissed it, so choosing to
									// go on shows it again.
									if (proDialog!=null&&!proDialog.isShowing()){
										proDialog.show();										
									}
								}
							});

					mAltdialog = altDialog.create();
					mAltdialog.show();

				}
			});
			proDialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {

		// 下载完成，将进度对话框清除
		if (proDialog!= null && proDialog.isShowing()) {
			proDialog.dismiss();
			proDialog = null;
		}
		
		//清空对话框
		if (mAltdialog!=null){
			mAltdialog.cancel();
			mAltdialog=null;
		}
		// After cancel this is reached through onCancelled, where isCancelled is true and the
		// Message is not read.
		if (isCancelled()) {
			
			Toast.makeText(context, "您取消了下载啦！", Toast.LENGTH_SHORT).show();
		} else {

			Message msgObj = (Message) result;
			String msgStr = (String) msgObj.obj;
			switch (msgObj.what) {
			case MSG_WHAT_DOWNLOAD_FAIL:
				System.out.println(msgStr);
				if (onDownFail!=null){
					onDownFail.uncomplete(msgStr);
				}
				break;
			case MSG_WHAT_DOWNLOAD_Suc:
					if (onDownSuccess!=null){
						// The success callback gets the save path, not the message text.
						onDownSuccess.complete(fileSavePath);
					}
					break;
			case MSG_WHAT_DOWNLOAD_CANCEL:
				Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
				break;
			}

			super.onPostExecute(result);
		}
	}

	// cancel(true)之后系统不调用onPostExecute，改由这里清除对话框并提示
	@Override
	protected void onCancelled(Object result) {
		onPostExecute(result);
	}

	@Override
	protected Object doInBackground(String... params) {

		if (isCancelled()) {
			mCancelUpdate = true;
		}
		// One Message is reused for every progress update and for the final result, so its last
		// what code decides the outcome.
		Message msgObj = new Message();
		msgObj.obj = "下载文件...";
		msgObj.what = MSG_WHAT_DOWNLOADING;
		// params[0] is the URL and params[1] the save path; any further values are ignored.
		if (params.length < 2) {
			msgObj.obj = "下载文件，传入的参数不对...";
			msgObj.what = MSG_WHAT_DOWNLOAD_FAIL;
		} else {
			InputStream is = null;
			FileOutputStream fos = null;
			
			 //初始化下载的地址和文件保存的地址
			downFileUrl = params[0];
			fileSavePath = params[1];
			File myTempFile = new File(fileSavePath);

			// 如果文件已经存在则删除
			if (myTempFile.exists()){
				myTempFile.delete();
			}
			// 查询文件保存路径是否存在
			boolean blnResult = BExistFolder(myTempFile.getParent());

			if (!blnResult) {
				// 保存地址不可用

				message = "无法将文件写入到指定的文件!";
				msgObj.obj = message;
				msgObj.what = MSG_WHAT_DOWNLOAD_FAIL;

				return msgObj;
			}

			// 检查下载地址是否为网络地址
			if (!URLUtil.isNetworkUrl(downFileUrl)) {
				// 下载地址无效

				message = "网络连接失败或无效的下载地址!";
				msgObj.obj = message;
				msgObj.what = MSG_WHAT_DOWNLOAD_FAIL;
				return msgObj;
			}

			
			int nowdlsize=0;//目前下载的文件大小
			try {
				URL url = new URL(downFileUrl);

				URLConnection conn = url.openConnection();
				conn.connect();

				is = conn.getInputStream();

				if (is == null)// 服务器端文件不存在
				{
					message = "服务器端文件不存在!";

					msgObj.obj = message;
					msgObj.what = MSG_WHAT_DOWNLOAD_FAIL;
					return msgObj;
				}
				updateSize = conn.getContentLength();
				fos = new FileOutputStream(myTempFile);

				// Each 1024-byte chunk that is read publishes one progress update.
				byte[] buf = new byte[1024];

				int numread;
				while ((numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					nowdlsize += numread; // 每次循环中，累计已下载的字节数
					// Widening to long keeps nowdlsize * 100 from overflowing: 30,000,000 * 100 =
					// 3,000,000,000, which is above Integer.MAX_VALUE. For example, 512,000 of
					// 1,024,000 bytes gives 50.
					total = (int) (((long) nowdlsize * 100) / updateSize);
					// More bytes than the declared length would give a value over 100, so that
					// value is held at 99.
					if (total > 100) {
						total = 99;
					}
					
					message = "文件下载中...\n[" + Formatter.formatFileSize(context, nowdlsize)
							+ "/" + Formatter.formatFileSize(context, updateSize)
							+ "]";
					msgObj.obj = message;
					msgObj.arg1 = total;
					msgObj.what = MSG_WHAT_DOWNLOADING;

					publishProgress(msgObj);

					// The check comes after the chunk is written and published, so the bytes
					// already copied stay in the file.
					if (mCancelUpdate) {
						Log.e("------", " Cancel  Break");
						break;
					}
				}
				fos.flush();

				fos.close();
				is.close();
			} catch (MalformedURLException ex) {
				message = "网络连接失败或无效的下载地址!" + "异常信息:" + ex.toString();
				msgObj.obj = message;
				msgObj.what = MSG_WHAT_DOWNLOAD_FAIL;
				return msgObj;
			} catch (FileNotFoundException ex) {
				message = "服务端文件不存在，文件存储失败!"+ " 异常信息:" + ex.toString();
				msgObj.obj = message;
				msgObj.what = MSG_WHAT_DOWNLOAD_FAIL;
				return msgObj;
			} catch (IOException ex) {
				message = "网络连接失败或无效的下载地址!" + "异常信息:" + ex.toString();
				msgObj.obj = message;
				msgObj.what = MSG_WHAT_DOWNLOAD_FAIL;
				return msgObj;
			} finally {
				// Closing a stream again after the try body has closed it is harmless, and errors
				// here are dropped.
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception ex) {

				}
			}

			// A stop still ends the loop normally, so only this flag turns the result into the
			// cancel code.
			if (mCancelUpdate) {

				message = "取消下载,下载中断";
				msgObj.obj = message;
				msgObj.arg1 = total;
				msgObj.what = MSG_WHAT_DOWNLOAD_CANCEL;

				return msgObj;
			}
			message = "文件下载完毕";

			msgObj.obj = message;
			msgObj.arg1 = total;
			msgObj.what = MSG_WHAT_DOWNLOAD_Suc;

			return msgObj;
		}

		// Only the too-few-parameters case reaches here, carrying the failure code.
		return msgObj;
	}

	@Override
	protected void onProgressUpdate(Object... values) {

		// 更新进度
		Message msgObj = (Message) values[0];
		// Only the progress code updates the dialog; other codes pass through.
		switch (msgObj.what) {
		case MSG_WHAT_DOWNLOADING:
			//展示文件下载进度
			if (proDialog != null && proDialog.isShowing()) {
				// The text and percentage come from the message and total fields, not from the
				// Message passed in.
				proDialog.setMessage(message);
				proDialog.setProgress(total);
			}
			break;

		default:
			break;
		}
		
		super.onProgressUpdate(values);
	}

	/**
	 * doInBackground writes these and onProgressUpdate reads them.
	 */
	private String message;
	private int total;

	// 判断目录是否存在，参数指定父目录名
	public boolean BExistFolder(String strFolder) {
		// A null name means a path with no directory, for example "app.apk", and counts as usable.
		if (strFolder == null) {
			// 传入的目录名为null
			return true;
		}
		// create the destination directory if it does not exist
		File f = new File(strFolder);
		if (!f.exists()) {
			// mkdirs creates every missing parent; if it returns false, the download fails before
			// connecting.
			return f.mkdirs();
		}
		return true;
	}
}
