package org.synero.android.bitmap.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.synero.android.bitmap.core.BitmapDisplayConfig;

public interface Displayer {

	/**
	 * 加载完图片后显示
	 * @param imageView
	 * @param bitmap
	 * @param config
	 */
	void loadCompletedisplay(ImageView imageView, Bitmap bitmap,
			BitmapDisplayConfig config);

	/**
	 * 加载完图片后显示
	 * @param imageView
	 * @param resid
	 * @param config
	 */
	void loadCompletedisplay(ImageView imageView, int resid,
			BitmapDisplayConfig config);

	/**
	 * 加载失败时显示
	 * @param imageView
	 * @param bitmap
	 */
	void loadFailDisplay(ImageView imageView, Bitmap bitmap);

	/**
	 * 加载失败时显示
	 * @param imageView
	 * @param resid
	 */
	void loadFailDisplay(ImageView imageView, int resid);
}
