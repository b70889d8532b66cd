/*
 * Downloads a day's package and reports it, all on a new thread. It requests the package for
 * theDay and writes the body to qb_<day>.zip under qiushibaike/zip on external storage. It then
 * counts records by reading pages 1, 2, ... through ZipFileRead until one is missing, summing each
 * JSON array's length. Only then does it build a ZipContent and call the callback, on that worker
 * thread, so callers must reach the main thread themselves before touching views. Any exception is
 * logged and the callback is skipped.
 */
package com.daldevio.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.daldevio.entity.ZipContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * Downloads a day's package from the app server to qiushibaike/zip/qb_&lt;day&gt;.zip on external
 * storage, then reports it with its record count.
 */
public class DownFileManager {
	/**
	 * theDay fills %s as given, without URL encoding.
	 */
	private static final String URL_FORMAT = "http://203.0.113.10/actions/QiuShiZip.action?theday=%s";
	/**
	 * One shared instance; it keeps no state between downloads.
	 */
	private static final DownFileManager INSTANCE = new DownFileManager();

	public interface FileCallback {
		void callback(ZipContent zipContent);
	}

	public static DownFileManager getDownFileManager() {
		return INSTANCE;
	}

	/**
	 * Downloads on its own thread. The callback runs on that thread, and only when the server has
	 * a package for the day.
	 */
	public void downFile(Context context, final String theDay, final FileCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String fileName = "qb_" + theDay + ".zip";
					File dir = new File(Environment.getExternalStorageDirectory() + "/qiushibaike/zip/");
					// The result of mkdirs is ignored; a folder that can't be written shows up as
					// an exception when the file is opened, caught below.
					dir.mkdirs();
					File file = new File(dir, fileName);
					HttpURLConnection conn = (HttpURLConnection) new URL(String.format(URL_FORMAT, theDay))
							.openConnection();
					// A status other than 200 returns before any file is opened, so no file is
					// written for that day.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						Log.i("jack", "no package for " + theDay + ": " + conn.getResponseCode());
						return;
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					// Copies until read reports the end of the stream.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					int total = 0;
					String page;
					// For pages of 20, 20 and 7 records, total becomes 47, and the loop stops when
					// page 4 returns null.
					for (int i = 1; (page = ZipFileRead.getZipFileRead().getRecord(file.getPath(), i)) != null; i++) {
						total += new JSONArray(page).length();
					}
					ZipContent zipContent = new ZipContent();
					zipContent.setTheday(theDay);
					zipContent.setTotalrecord(String.valueOf(total));
					zipContent.setFilename(fileName);
					// Called on the worker thread, not the main thread.
					callback.callback(zipContent);
				} catch (Exception e) {
					Log.e("jack", "download failed: " + theDay, e);
				}
			}
		}).start();
	}
}
