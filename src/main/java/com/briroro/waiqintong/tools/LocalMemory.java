/*
 * Stores and loads images as files under the external storage root, grouped in category
 * directories given by the path constants. The save methods build root/cate/name, create the
 * directory when needed and write the bitmap as PNG at quality 100. The load methods read a file
 * back into a BitmapDrawable, and one of them downsamples toward a target size. Each method first
 * checks that the storage state is not MEDIA_UNMOUNTED, and otherwise does nothing or returns
 * null. I/O errors are printed and swallowed, so callers get null instead of an exception.
 */
package com.briroro.waiqintong.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalMemory {

	/**
	 * Relative directory paths under the external storage root, meant to be passed as the cate
	 * argument; TEMP_WAV_NAME is a file name, not a directory.
	 */
	public static final String VERSION = "waiqintong/version";
	public static final String PORTRAIT = "waiqintong/portrait";
	public static final String WAV = "waiqintong/wav";
	public static final String IMG = "waiqintong/img";
	public static final String TEMP = "waiqintong/temp";
	public static final String PRE = "waiqintong/pre";
	public static final String TEMP_WAV_NAME="temp_wav_file.wav";
	
	/**
	 * Writes only when root/cate/name does not exist yet, so an existing file with the same name
	 * is kept, not overwritten.
	 */
	public void saveDrawable(BitmapDrawable b, String name, String cate){
		// Any storage state other than MEDIA_UNMOUNTED lets the method go ahead; only an unmounted
		// card skips it.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)){

			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();

			File filedir = new File(sdcard + "/" + cate);
			if (!filedir.exists()) {
				filedir.mkdirs();
			}

			File pngfile = new File(sdcard + "/" + cate + "/" + name);
			if (!pngfile.exists()) {
				try {
					pngfile.createNewFile();
					FileOutputStream fos;
					fos = new FileOutputStream(pngfile);
					if (b.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos)) {
						fos.flush();
					}
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					log(e.toString());
				}
			}
		}
	}
	/**
	 * Same steps as saveDrawable except that the file is always rewritten, so a new image replaces
	 * an older one of the same name.
	 */
	public void saveTopDrawable(BitmapDrawable b, String name, String cate){
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)){

			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();

			File filedir = new File(sdcard + "/" + cate);
			if (!filedir.exists()) {
				filedir.mkdirs();
			}

			File pngfile = new File(sdcard + "/" + cate + "/" + name);
			try {
				pngfile.createNewFile();
				FileOutputStream fos;
				fos = new FileOutputStream(pngfile);
				if (b.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					fos.flush();
					System.out.println("头像保存成功");
				}
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				log(e.toString());
			}
		}
	}

	/**
	 * Takes a full path rather than a name and category; returns null when storage is unmounted or
	 * the file cannot be opened.
	 */
	public static BitmapDrawable getDrawable(String filepath){
		BitmapDrawable  bd = null;
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)){
			try {   
				File pngFile = new File(filepath);
				BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(pngFile));   
			    bd = new BitmapDrawable(bufferedInputStream);   
		    } catch (Exception e) {   
		        e.printStackTrace();
		    }
		}
		return bd ;
	}
	
	/**
	 * Reads the whole file into memory, decodes only its bounds, then decodes again with a sample
	 * size chosen from the target w and h. A w or h of 0 throws ArithmeticException, which is
	 * caught, and the method returns null.
	 */
	public static BitmapDrawable getDrawable(String filepath,int w,int h){
		BitmapDrawable  bd = null;
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)){
			try {   
				File pngFile = new File(filepath);
				BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(pngFile));
				ByteArrayOutputStream os = new ByteArrayOutputStream(1024); 
		        byte[] temp = new byte[1024]; 
		        int size = 0; 
		        while ((size = bufferedInputStream.read(temp)) != -1 ) { 
		          os.write(temp, 0, size); 
		        }
		        bufferedInputStream.close();
		        byte[] resource = os.toByteArray();
		        int imageLength = resource.length;
			    BitmapFactory.Options opts = new BitmapFactory.Options();
			    opts.inJustDecodeBounds = true;
			    BitmapFactory.decodeByteArray(resource, 0, imageLength, opts);
			    // These are integer quotients: a 1000x800 image with w=300 and h=300 gives wRatio
			    // 3 and hRatio 2, so inSampleSize becomes 3.
			    int wRatio = (int) Math.ceil(opts.outWidth / w);
			    int hRatio = (int) Math.ceil(opts.outHeight / h);
	
			    // When both ratios are 1 or less, the image is decoded at full size; otherwise the
			    // larger ratio is used.
			    if (wRatio > 1 || hRatio > 1) {
				    if (wRatio > hRatio) {
				    	opts.inSampleSize = wRatio;
				    } else {
				    	opts.inSampleSize = hRatio;
				    }
			    }
			    // The bounds-only pass returns no bitmap, so this flag must be cleared before the
			    // real decode.
			    opts.inJustDecodeBounds = false;
			    Bitmap bitmap = BitmapFactory.decodeByteArray(resource, 0, imageLength, opts);
			    bd = new BitmapDrawable(bitmap);
		    } catch (Exception e) {   
		        e.printStackTrace();
		    }
		}
		return bd ;
	}

	/**
	 * Reads root/cate/name, the same path the save methods write, and returns null if that file is
	 * absent or storage is unmounted.
	 */
	public  BitmapDrawable getDrawable(String name, String cate){
		BitmapDrawable  bd = null;
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)){

			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
			File pngFile = new File(sdcard + "/" + cate + "/" + name);
			if(pngFile.exists()){
				try {
					FileInputStream fos = new FileInputStream(pngFile);
					bd = new BitmapDrawable(fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return bd ;
	}
	
	void log(String content){
		Log.i("weibo", "LocalMemory--"+content);
	}


}
