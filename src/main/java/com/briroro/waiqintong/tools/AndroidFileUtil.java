package com.briroro.waiqintong.tools;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the intent that opens a local file in an app that can show its type.
 */
public class AndroidFileUtil {

	/** Types of the files the knowledge base offers, by extension. */
	private static final Map<String, String> TYPES = new HashMap<String, String>();
	static {
		TYPES.put("doc", "application/msword");
		TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		TYPES.put("xls", "application/vnd.ms-excel");
		TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		TYPES.put("ppt", "application/vnd.ms-powerpoint");
		TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		TYPES.put("pdf", "application/pdf");
		TYPES.put("txt", "text/plain");
		TYPES.put("htm", "text/html");
		TYPES.put("html", "text/html");
		TYPES.put("chm", "application/x-chm");
		TYPES.put("jpg", "image/jpeg");
		TYPES.put("jpeg", "image/jpeg");
		TYPES.put("png", "image/png");
		TYPES.put("gif", "image/gif");
		TYPES.put("bmp", "image/bmp");
		TYPES.put("mp3", "audio/mpeg");
		TYPES.put("wav", "audio/x-wav");
		TYPES.put("amr", "audio/amr");
		TYPES.put("mp4", "video/mp4");
		TYPES.put("3gp", "video/3gpp");
		TYPES.put("avi", "video/x-msvideo");
		TYPES.put("apk", "application/vnd.android.package-archive");
		TYPES.put("zip", "application/zip");
		TYPES.put("rar", "application/x-rar-compressed");
	}

	/**
	 * A VIEW intent for the file at filePath, typed by its extension; an unknown extension gives
	 * the wildcard type, so the user can pick any app.
	 */
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		String name = file.getName();
		String ext = "";
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			ext = name.substring(dot + 1).toLowerCase(Locale.US);
		}
		String type = TYPES.get(ext);
		if (type == null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}
