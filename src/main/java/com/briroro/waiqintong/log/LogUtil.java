/*
 * Appends timestamped messages to log.txt in a folder on external storage, but only while DEBUG is
 * true. Each call opens the file in append mode, writes one entry and closes it. The method is
 * synchronized, so concurrent calls do not interleave their writes.
 */
package com.briroro.waiqintong.log;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

	public static boolean DEBUG = false;

	/** 配置文件存放目录 */
	public static final String CONFIG_FILE_PATH = "waiqintong/";

	public static synchronized void info(String info) {
		if (!DEBUG)
			return;

		// Only the unmounted state is skipped here; other failures to write end in the catch
		// below.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
			return;
		}

		FileWriter out = null;
		try {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			// CONFIG_FILE_PATH为该APP的配置文件目录
			File clientLog = new File(path + "/" + CONFIG_FILE_PATH);
			if (!clientLog.exists())
				clientLog.mkdirs();

			out = new FileWriter(path + "/" + CONFIG_FILE_PATH + "/" + "log.txt", true);
			out.write(sysTime() + ":" + info);
			out.write("\r\n");
			// The separator has no line ending, so the next entry's timestamp follows it on the
			// same line.
			out.write("----------------------------------------------------------------------");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
					out = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static String sysTime() {
		// A new formatter is made per call, using the 24-hour clock and the device's time zone.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(new Date());
	}
}
