/*
 * Loads images from URLs on a pool of five worker threads, keeping a file copy under a cache
 * directory and reusing that copy when it exists. Each public loadDrawable call submits one task
 * that either reads the cached file or downloads it through saveImageFile, decodes a Bitmap, and
 * posts the result or the failure to an ImageCallback through a Handler. With an empty directory
 * path, no file is written and the image is decoded straight from the network stream. The
 * directory path is joined directly to file names, so it should end with a separator.
 */
package org.synero.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.synero.android.util.FileUtil;

/**
 * 异步加载图片，并以文件方式保存到特定的目录下
 * 
 * 图片加载思路：1.当网络图片加载时，异步加载图片，2.如果该图片已存在，则直接本地加载，否则从网络加载并缓存
 * 
 * <pre>
 * 
 * 使用异步线程池进行加载
 * 
 * 
 * AsyncImageLoader imageLoader = new AsyncImageLoader(filepath);
 * 
 * imageLoader.loadDrawable(imageUrl,
 * new ImageCallback() {
 * public void imageLoaded(Bitmap imageDrawable) {
 * imageView.setImageBitmap(imageDrawable);
 * }
 * 
 * public void imageError() {
 * }
 * });
 * </pre>
 * 
 * 
 */
public class AsyncImageLoader {
	/**
	 * At most five downloads run at the same time; further tasks wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * A Handler created this way is tied to the constructing thread's Looper, so callbacks run on
	 * that thread and the loader needs to be created on a thread with a Looper, such as the main
	 * thread.
	 */
	private final Handler handler = new Handler();
	private String filePath = "";

	public AsyncImageLoader(String filepath) {
		this.filePath = filepath;
		File file = new File(filepath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 缓存文件夹大小超过 maxDirSize 且 isfulldelete 为 true 时清空缓存文件夹
	 */
	public AsyncImageLoader(String filepath, long maxDirSize,
			boolean isfulldelete) {
		this.filePath = filepath;
		File file = new File(filepath);
		if (!file.exists()) {
			file.mkdirs();
		}

		long fileSize = FileUtil.getFileSize(file);
		if (fileSize > maxDirSize && isfulldelete) {
			FileUtil.deleteFiles(this.filePath);
			// The directory is created again so that it exists even if the deletion removed it.
			file.mkdirs();
		}

	}

	/**
	 * Uses the cached copy whenever one exists.
	 */
	public void loadDrawable(final String imageUrl, final ImageCallback callback) {
		loadDrawable(imageUrl, callback, true);
	}

	/**
	 * 下载图片.
	 * 
	 * @param imageUrl
	 *            图片地址
	 * @param callback
	 *            回调函数
	 * @param usecache
	 *            是否使用已缓存的图片 如果设置为false，重新下载图片
	 */
	public void loadDrawable(final String imageUrl,
			final ImageCallback callback, final boolean usecache) {
		executorService.submit(new Runnable() {
			Bitmap drawable = null;

			public void run() {
				try {
					String filepath;
					if (!getRoot().equals("")) {
						// The cached name is the last URL segment, so a root ending in img/ and a
						// URL ending in /a/b.png give img/b.png; two URLs with the same last
						// segment share one file.
						filepath = getRoot() + getFile(imageUrl);
						// The download is skipped only when the file exists and the cache is
						// allowed.
						if (!hasImageFile(filepath) || !usecache) {
							filepath = saveImageFile(imageUrl);
						}
						drawable = BitmapFactory.decodeFile(filepath);
					} else {
						InputStream is = new URL(imageUrl).openStream();
						drawable = BitmapFactory.decodeStream(is);
						is.close();
					}

					// The result is posted to the Handler thread, so the callback never runs on
					// the worker thread.
					handler.post(new Runnable() {
						public void run() {
							if (null != callback) {
								callback.imageLoaded(drawable);
							}
						}
					});
				} catch (Exception e) {
					// The error callback is posted before the exception is rethrown, so the caller
					// is told of the failure.
					handler.post(new Runnable() {
						public void run() {
							if (null != callback) {
								callback.imageError();
							}
						}
					});
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * 下载图片.
	 * 
	 * @param imageUrl
	 *            图片地址
	 * @param saveFile
	 *            保存的文件名
	 * @param callback
	 *            回调函数
	 */
	public void loadDrawable(final String imageUrl, final String saveFile,
			final ImageCallback callback) {
		executorService.submit(new Runnable() {
			Bitmap drawable = null;

			public void run() {
				try {
					String filepath;
					if (!getRoot().equals("")) {
						// This variant always downloads again and writes to the given name instead
						// of the URL's last segment.
						filepath = saveImageFile(imageUrl, saveFile);
						drawable = BitmapFactory.decodeFile(filepath);
					} else {
						InputStream is = new URL(imageUrl).openStream();
						drawable = BitmapFactory.decodeStream(is);
						is.close();
					}

					handler.post(new Runnable() {
						public void run() {
							if (null != callback) {
								callback.imageLoaded(drawable);
							}
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							if (null != callback) {
								callback.imageError();
							}
						}
					});
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * 获取URL中的文件名
	 * 
	 */
	private String getFile(String url) {
		// With no slash, lastIndexOf gives -1 and the whole URL becomes the file name.
		int f = url.lastIndexOf("/") + 1;

		return url.substring(f);
	}

	private String getRoot() {
		return filePath;
	}

	/**
	 * 保存文件到本地
	 * 
	 * @param url
	 * @param file
	 *            根目录下的文件名
	 * @throws Exception
	 */
	private String saveImageFile(String url, String file) throws Exception {
		// The stream is opened before the try block, so a failure to connect leaves no file
		// behind.
		InputStream is = new URL(url).openStream();
		String descFile = getRoot() + file;

		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream(descFile);
			// Copies in 128-byte chunks until read returns no more data.
			byte[] buf = new byte[128];
			int numread;
			while ((numread = is.read(buf)) > 0) {
				fs.write(buf, 0, numread);
			}
			fs.flush();
		} catch (Exception e) {
			// 不留下写了一半的图片，否则以后一直从缓存读到残缺的图片
			new File(descFile).delete();
			throw e;
		} finally {
			// Both streams are closed whether the copy succeeds or fails.
			is.close();
			if (fs != null)
				fs.close();
		}
		return descFile;

	}

	/**
	 * 保存到根目录下文件
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	private String saveImageFile(String url) throws Exception {
		String fileName = getFile(url);
		return saveImageFile(url, fileName);
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param file
	 * @return
	 */
	private boolean hasImageFile(String file) {
		File f = new File(file);
		return f.exists();
	}

	/**
	 * Decodes a Drawable straight from the network without caching and wraps any failure in a
	 * RuntimeException.
	 */
	protected Drawable loadImageFromUrl(String imageUrl) {
		try {
			InputStream is = new URL(imageUrl).openStream();
			Drawable drawable = Drawable.createFromStream(is, "image.png");
			is.close();
			return drawable;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Receives either the decoded Bitmap or an error signal on the Handler thread, never both for
	 * one request.
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable);

		public void imageError();
	}

}
