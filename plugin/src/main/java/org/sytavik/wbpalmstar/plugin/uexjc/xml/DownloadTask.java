/*
 * Downloads a list of URLs one after another on the AsyncTask background thread, each through
 * Downloader.download into the same directory. It then passes the list of saved paths to the
 * registered OnDownloadListener's onDownloaded on the UI thread. The listener must be set before
 * the task finishes, or the result is dropped. Nothing in this class calls onDownloadProgress.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.xml;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步下载
 * 
 */
@SuppressLint("NewApi")
public class DownloadTask extends AsyncTask<Object, Object, Object> {

	private List<String> mDownloadUrlList;

	private String mDownloadPath;

	public DownloadTask(List<String> downLoadUrlList, String downLoadPath) {
		this.mDownloadUrlList = downLoadUrlList;
		this.mDownloadPath = downLoadPath;
	}
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Stays null for a null or empty URL list, so onDownloaded then receives null rather than
		// an empty list.
		List<String> respFilePathList = null;
		if (mDownloadUrlList != null && mDownloadUrlList.size() > 0) {
			respFilePathList = new ArrayList<String>();
			int size = mDownloadUrlList.size();
			String downUrl, path;
			for (int i = 0; i < size; i++) {
				System.out.println("i===> " + i);
				downUrl = mDownloadUrlList.get(i);
				path = Downloader.download(downUrl, mDownloadPath);
				// A failed download adds null, so indexes still match the URL list.
				respFilePathList.add(path);
			}
		}
		return respFilePathList;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (mOnDownloadedListener != null) {
			mOnDownloadedListener.onDownloaded(result);
		}
	}

	public OnDownloadListener mOnDownloadedListener;

	public interface OnDownloadListener {

		void onDownloadProgress(Object result);

		void onDownloaded(Object result);
		
	}
	
	public void setOnDownloadListener(OnDownloadListener onDownLoadListener) {
		this.mOnDownloadedListener = onDownLoadListener;
	}
}
