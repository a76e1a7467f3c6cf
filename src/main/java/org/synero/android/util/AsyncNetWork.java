/*
 * AsyncTask that checks for a network before running and forwards each stage to an
 * AsyncNetWorkListen, which must be set before execute. With no network, onPreExecute shows a
 * toast instead of calling the listener and onPostExecute drops the result, though doInBackground
 * still runs.
 */
package org.synero.android.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.synero.android.R;

public class AsyncNetWork<P, G, R> extends AsyncTask<P, G, R> {

	private Context mContext;
	private AsyncNetWorkListen<P, G, R> listen;
	private boolean hasNet;

	public AsyncNetWork(Context context) {
		this.mContext = context;
	}

	public AsyncNetWork<P, G, R> setNetWorkListen(AsyncNetWorkListen<P, G, R> value) {
		this.listen = value;
		return this;
	}

	@Override
	protected R doInBackground(P... params) {
		return listen.doInBackground(params);
	}

	@Override
	protected void onPostExecute(R result) {
		if (hasNet) {
			listen.onPostExecute(result);
		}
	}

	@Override
	protected void onPreExecute() {
		hasNet = AndroidUtil.hasNetEnviroment(mContext);

		if (!hasNet) {
			Toast.makeText(mContext, org.synero.android.R.string.nonet, Toast.LENGTH_SHORT).show();
		} else {
			listen.onPreExecute();
		}
	}

	/**
	 * Public entry so listener code, which cannot call the protected publishProgress, can report
	 * progress.
	 */
	public void progressUpdate(G... g) {
		publishProgress(g);
	}

	@Override
	protected void onProgressUpdate(G... values) {
		this.listen.onProgressUpdate(values);
	}

	public static void closeTask(@SuppressWarnings("rawtypes") AsyncNetWork netWork) {
		if (netWork != null)
			netWork.cancel(true);
	}

	public static interface AsyncNetWorkListen<P, G, R> {
		public R doInBackground(P... params);

		public void onPostExecute(R result);

		public void onPreExecute();

		public void onProgressUpdate(G... g);
	}
}
