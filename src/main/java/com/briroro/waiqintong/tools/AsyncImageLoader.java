package com.briroro.waiqintong.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads portraits in the background. A portrait is cached on external storage as
 * LocalMemory.PORTRAIT/&lt;id&gt; (the folder the contact refresh wipes); only when that file is
 * missing is it downloaded from its URL and saved there. The picture is then set on the target
 * view on the UI thread.
 */
public class AsyncImageLoader {

	private static AsyncImageLoader instance;

	/** One worker, so two loads of the same id never write the cache file at the same time. */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The latest request of each view; a list row reused for another person drops older ones. */
	private final Map<ImageView, Object> requests =
			Collections.synchronizedMap(new WeakHashMap<ImageView, Object>());

	private AsyncImageLoader() {
	}

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * Loads the portrait of id into target; a null target only fills the cache.
	 */
	public void loadPortrait(final Long id, final URL url, final ImageView target) {
		final Object token = new Object();
		if (target != null) {
			requests.put(target, token);
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(String.valueOf(id), url);
				if (bitmap == null || target == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						if (requests.get(target) == token) {
							requests.remove(target);
							target.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * The cached file if it decodes, else the downloaded picture, which is then cached.
	 */
	private Bitmap load(String name, URL url) {
		File file = new File(Environment.getExternalStorageDirectory(),
				LocalMemory.PORTRAIT + "/" + name);
		if (file.exists()) {
			Bitmap cached = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (cached != null) {
				return cached;
			}
		}
		Bitmap bitmap = download(url);
		if (bitmap != null) {
			new LocalMemory().saveTopDrawable(new BitmapDrawable(bitmap), name, LocalMemory.PORTRAIT);
		}
		return bitmap;
	}

	private Bitmap download(URL url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
