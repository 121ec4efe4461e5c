/*
 * Fetches HTTP resources with Apache HttpClient and streams each response body into a file,
 * returning the saved path. Every method builds its own DefaultHttpClient, so cookies are shared
 * only between requests inside one method, as when download logs in and then fetches with the same
 * client. The instance methods sendByPost and downloadJC report progress to the listener set
 * through setDownloaderListener, and the static ones report nothing. Errors are logged, never
 * thrown, and partly written files are deleted, so callers get either a path or a null or empty
 * result.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.xml;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.sytavik.wbpalmstar.plugin.uexjc.utils.LogUtil;

public class Downloader {

	private static final String TAG = "Downloader";

	/**
	 * Receives a whole percent and a status: STATUS_DOWNLOADING, or 1 from sendByPost while the
	 * percent still rounds to 0. Calls arrive on the thread running the download.
	 */
	public interface DownloaderListener {
		static final int STATUS_DOWNLOADING= 0;
		void download(int percentum, int status);
	}

	private DownloaderListener mDownloaderListener;

	public void setDownloaderListener(DownloaderListener downloaderListener) {
		this.mDownloaderListener = downloaderListener;
	}

	/**
	 * Sends arr as a UTF-8 JSON body and saves a 200 response under saveFileFolderUrl as
	 * <millis>.tmp, returning its absolute path. Any other status creates no file, so the result
	 * is null.
	 */
	public String sendByPost(String url, String arr, String saveFileFolderUrl) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		File zipFile = null;
		FileOutputStream fos = null;
		InputStream in = null;
		try {
			StringEntity input = new StringEntity(arr, "UTF-8");
			input.setContentType("application/json");
			input.setContentEncoding("UTF-8");
			httpPost.setEntity(input);
			HttpResponse response = httpClient.execute(httpPost);
			int code = response.getStatusLine().getStatusCode();
			LogUtil.printLog(TAG, "sendByPost", "code=" + code);
			if (HttpStatus.SC_OK == code) {
				HttpEntity entity = response.getEntity();
				long totalSize = entity.getContentLength();
				long downSize = 0;
				in = entity.getContent();
				zipFile = new File(saveFileFolderUrl, System.currentTimeMillis() + ".tmp");
				fos = new FileOutputStream(zipFile);
	            byte[] b = new byte[1024];
	            int len = 0;
	            int duration = 0;
	            while ( (len = in.read(b, 0, b.length)) != -1) {
	            	fos.write(b, 0, len);
	            	downSize += len;
	            	// Float division gives a whole percent, e.g. 512 of 2048 bytes is 25. An
	            	// unknown length of -1 yields a negative value, which the totalSize check
	            	// below keeps from the listener.
	            	duration = (int) (((float) downSize / (float) totalSize) * 100);
	            	if (mDownloaderListener != null && totalSize > 0) {
	            		// 1 marks the start of the download
	            		int status = DownloaderListener.STATUS_DOWNLOADING;
	            		// E.g. the first 1024 bytes of 200000 give 0, so the listener sees status
	            		// 1 until one full percent has arrived.
	            		if (duration == 0) {
	            			status = 1;
	            		}
	            		mDownloaderListener.download(duration, status);
	            	}
	            }
			}
		} catch (Exception e) {
			Log.w("Exception", e);
			// a body cut short is no download
			if (zipFile != null) {
				zipFile.delete();
				zipFile = null;
			}
		} finally {
			// Flushing and closing here runs before the existence check below, so a returned file
			// has all its bytes written.
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
					fos = null;
				}
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (IOException e) {
				Log.w("Exception", e);
			}
		}
		
		// A path is returned only when the file still exists, since the catch deletes it on
		// failure.
		return zipFile != null && zipFile.exists() ? zipFile.getAbsolutePath() : null;
	}

	/**
	 * Posts fixed form credentials, then with the same client fetches a fixed document and writes
	 * whatever body comes back to a fixed file. Failures are only logged.
	 */
	public static void login() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("http://tdms.example:8000/tdms/j_spring_security_check");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("j_username", "demo_user"));
		try {
			nameValuePairs.add(new BasicNameValuePair("j_password", "YOUR_PASSWORD"));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpClient.execute(httpPost);
			int result = response.getStatusLine().getStatusCode();
			LogUtil.printLog(TAG, "login", "result=" + result);
			HttpEntity entity = null;
			HttpGet httpGet = new HttpGet("http://tdms.example:8000/tdms/application/document/09002753800088b1");
			response = httpClient.execute(httpGet);
			entity = response.getEntity();
			InputStream in = entity.getContent();
			FileOutputStream fos = new FileOutputStream(new File("/sdcard/test.zip"));
			byte[] b = new byte[1024];
			int len = 0;
	        while ((len = in.read(b, 0, b.length)) != -1) {
	        	fos.write(b, 0, len);
	        }
	        in.close();
	        fos.flush();
	        fos.close();
		} catch (Exception e) {
			Log.w("Exception", e);
		}		
	}

	/**
	 * 登录
	 * @param loginUrl 登录URL
	 * @param username 用户名
	 * @param password 密码
	 * @return 响应状态码，失败时为 -1
	 */
	public static int login(String loginUrl, String username, String password) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(loginUrl);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("j_username", username));
		nameValuePairs.add(new BasicNameValuePair("j_password", password));
		int result = -1;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpClient.execute(httpPost);
			result = response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			Log.w("Exception", e);
		}
		return result;
	}

	/**
	 * 
	 * @param loginUrl 登录的URL
	 * @param username 登录的用户名
	 * @param password 登录的密码
	 * @param downUrl 下载的URL
	 * @param filePath 下载的文件完整路径
	 */
	public static String download(String loginUrl, String username, String password, String downUrl, String filePath) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(loginUrl);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("j_username", username));
		nameValuePairs.add(new BasicNameValuePair("j_password", password));
		InputStream in = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpClient.execute(httpPost);
			int loginResponseCode = response.getStatusLine().getStatusCode();
			LogUtil.printLog(TAG, "download", "loginResponseCode=" + loginResponseCode);
			// Only 200 or 206 count as a successful login. Any other code, such as a redirect,
			// skips the download and returns an empty string.
			if (loginResponseCode == HttpStatus.SC_OK || loginResponseCode == HttpStatus.SC_PARTIAL_CONTENT) {
				HttpGet httpGet = new HttpGet(downUrl);
				response = httpClient.execute(httpGet);
				if (response == null) {
					return "";
				}
				int downResponseCode = response.getStatusLine().getStatusCode();
				if (downResponseCode != HttpStatus.SC_OK && downResponseCode != HttpStatus.SC_PARTIAL_CONTENT) {
					return "";
				}
				HttpEntity entity = response.getEntity();
				in = entity.getContent();
				file = new File(filePath);
				// filePath must name a parent directory. A bare file name makes parentFile null,
				// and the resulting exception ends in an empty string.
				File parentFile = file.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				fos = new FileOutputStream(new File(filePath));
				byte[] b = new byte[1024];
				int len = 0;
				while ((len = in.read(b, 0, b.length)) != -1) {
					fos.write(b, 0, len);
				}
				if (file.exists())
					return file.getAbsolutePath();
				else
					return "";
			}
		} catch (Exception e) {
			Log.w("Exception", e);
		} finally {
			try {
				if (in != null)
					in.close();
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
				Log.w("Exception", e);
			}
		}
		return "";
	}

	public void downloadJC2(String downUrl, Map<String, String> paramMap,
			String savePath) {
		try {
			URL url = new URL(downUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			OutputStream os = conn.getOutputStream();
			new PrintWriter(os);
			conn.getInputStream();
			conn.connect();
		} catch (MalformedURLException e) {
			Log.w("Exception", e);
		} catch (IOException e) {
			Log.w("Exception", e);
		}
	}

	/**
	 * 项目信息下载、模块包下载
	 * 
	 * @param allProjectUrl
	 *            请求的资源地址
	 * @param paramMap
	 *            请求参数
	 * @param downLoadDirPath
	 *            下载文件存放的目录
	 * @return 下载的临时文件路径，失败时为 null
	 */
	public String downloadJC(String allProjectUrl, Map<String, String> paramMap,
			String downLoadDirPath) {
		// Returns null before any request when either argument is null or empty.
		if(TextUtils.isEmpty(allProjectUrl) || TextUtils.isEmpty(downLoadDirPath)) {
			return null;
		}
		
		HttpClient httpClient = null;
		HttpPost httpPost = null;
		HttpEntity entity = null;
		InputStream in = null;
		FileOutputStream fos = null;
		String savePath = null;
		long totalSize = 0;
		long downSize = 0;
		int percentum = 0;
		try {
			httpClient = new DefaultHttpClient();
			httpPost = new HttpPost(allProjectUrl);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// paramMap must not be null. A null map throws here, inside the try, so the method
			// logs and returns null.
			for (Map.Entry<String, String> entry : paramMap.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				nameValuePairs.add(new BasicNameValuePair(key, value));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"utf-8"));
			HttpResponse response = httpClient.execute(httpPost);
			if (response == null) {
				return null;
			}
			int downResponseCode = response.getStatusLine().getStatusCode();
			if (downResponseCode != HttpStatus.SC_OK) {
				return null;
			}
			entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			// getContentLength gives a negative value when the length is unknown, which turns off
			// progress reporting below.
			totalSize = entity.getContentLength();
			in = entity.getContent();
			File saveDir = new File(downLoadDirPath);
			saveDir.mkdirs();
			savePath = new File(downLoadDirPath, makeFilename() + ".tmp")
					.getAbsolutePath();
			fos = new FileOutputStream(savePath);
			byte[] b = new byte[8 * 1024]; // 8k
			int len = 0;
			while ((len = in.read(b, 0, b.length)) != -1) {
				fos.write(b, 0, len);
				downSize += len;
				if (mDownloaderListener != null && totalSize > 0) {
					// Long arithmetic keeps large sizes exact, e.g. 4096 of 16384 bytes gives 25.
					percentum = (int) (downSize * 100 / totalSize);
					mDownloaderListener.download(percentum, DownloaderListener.STATUS_DOWNLOADING);
				}
			}
			// The body is fully read by now; abort closes the connection rather than leaving it
			// for reuse.
			httpPost.abort();
		} catch (Exception e) {
			Log.w("Exception", e);
			// a body cut short is no download
			if (savePath != null) {
				new File(savePath).delete();
			}
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
					fos = null;
				}
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (Exception e) {
				Log.w("Exception", e);
			}
		}
		// A missing or zero-length file counts as failure. E.g. a 200 response with an empty body
		// leaves an empty .tmp file, which is deleted here.
		if (null != savePath) {
			File downFile = new File(savePath);
			if (downFile.exists()) {
				if (downFile.length() == 0) {
					downFile.delete();
					savePath = null;
				}
			} else {
				savePath = null;
			}
		} else {
			savePath = null;
		}
		return savePath;
	}

	/**
	 * create file name from the current time
	 * 
	 * @return String
	 */
	public static String makeFilename() {
		String strTime = "yyyy_MM_dd_HH_mm_ss_SSS";
		SimpleDateFormat dateFormat = new SimpleDateFormat(strTime);
		String saveName = dateFormat.format(new Date());
		return saveName;
	}

	/**
	 * 文件下载
	 * @param downloadLink 要下载的资源地址
     * @param downLoadDirPath 下载的文件资源放入的路径
	 * @return 返回下载的文件绝对路径
	 */
	public static String download(String downloadLink, String downLoadDirPath) {
		if(TextUtils.isEmpty(downloadLink) || TextUtils.isEmpty(downLoadDirPath)) {
			return null;
		}
		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpEntity entity = null;
		InputStream in = null;
		FileOutputStream fos = null;
		String saveFilePath = null;
		try {
			 httpClient = new DefaultHttpClient();
			 httpGet = new HttpGet(downloadLink);
			 HttpResponse response = httpClient.execute(httpGet);
			 if (response == null) {
			 return null;
			 }
			 int downResponseCode = response.getStatusLine().getStatusCode();
			 if (downResponseCode == HttpStatus.SC_OK ||
			 downResponseCode == HttpStatus.SC_PARTIAL_CONTENT) {
				 entity = response.getEntity();
				 if (entity == null) {
				 return null;
				 }
				 in = entity.getContent();
				 File saveDir = new File(downLoadDirPath);
				 saveDir.mkdirs();
				 // getFileName keeps the leading slash, so a directory /data and a link ending in
				 // /x/f.zip give /data//f.zip, which the file system reads as /data/f.zip.
				 saveFilePath = downLoadDirPath + File.separator + getFileName(downloadLink);
				 fos = new FileOutputStream(saveFilePath);
				 byte[] b = new byte[8 * 1024]; // 8k
				 int len = 0;
				 while ((len = in.read(b, 0, b.length)) != -1) {
					 fos.write(b, 0, len);
				 }
			}
		} catch (Exception e) {
			Log.w("Exception", e);
			// a body cut short is no download
			if (saveFilePath != null) {
				new File(saveFilePath).delete();
				saveFilePath = null;
			}
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
					fos = null;
				}
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (Exception e) {
				Log.w("Exception", e);
			}
		}
		return saveFilePath;
	}
	
	/**
	 * Returns everything from the last slash on, slash included, so a query string stays in the
	 * name, e.g. /f.zip?v=2. With no slash, start stays 0 and the whole link is returned. Only a
	 * null link reaches the timestamp fallback.
	 */
	private static String getFileName(String downUrl) {
		if (downUrl != null) {
			int start = 0;
			if (downUrl.contains("/")) {
				start = downUrl.lastIndexOf("/");
			}
			if (start != -1) {
				return downUrl.substring(start);
			}
		}
		return String.valueOf(System.currentTimeMillis());
	}
}
