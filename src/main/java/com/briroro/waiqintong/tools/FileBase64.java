package com.briroro.waiqintong.tools;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileBase64 {

	/**
	 * 
	 * @Title: decoderBase64File
	 * @Description: base64编码的文件解码为本地文件
	 * @param @param base64Code
	 * @param @param targetPath
	 * @return void
	 * @throws
	 */
	public static void decoderBase64File(String base64Code, String targetPath) {
		try {
			// If decoding throws, the target file is never opened or created.
			byte[] buffer = Base64Util.decode(base64Code);
			FileOutputStream out = new FileOutputStream(targetPath);
			out.write(buffer);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: encode
	 * @Description: 将文件内容进行base64编码
	 * @param @param filename
	 * @param @return
	 * @return String
	 * @throws
	 */
	public static String encode(String filename) {
		String buffer = null;
		InputStream in = null;
		try {
			in = new FileInputStream(filename);
			byte[] bt = new byte[in.available()];
			in.read(bt);
			buffer = Base64Util.encode(bt);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closes the stream when reading or encoding throws before the close in the try
				// block.
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		// Null when the file cannot be opened, read or encoded.
		return buffer;
	}

}
