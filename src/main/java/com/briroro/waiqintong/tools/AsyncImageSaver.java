package com.briroro.waiqintong.tools;

import android.graphics.drawable.BitmapDrawable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Saves pictures to external storage in the background, as PNG at &lt;storage&gt;/dir/name (through
 * LocalMemory.saveTopDrawable), so LocalMemory.getDrawable(name, dir) reads them back. An existing
 * file of that name is overwritten.
 */
public class AsyncImageSaver {

	private static AsyncImageSaver instance;

	/** One worker, so saves are written in the order they were asked for. */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncImageSaver");
			t.setDaemon(true);
			return t;
		}
	});

	private AsyncImageSaver() {
	}

	public static synchronized AsyncImageSaver getInstance() {
		if (instance == null) {
			instance = new AsyncImageSaver();
		}
		return instance;
	}

	/**
	 * Saves a portrait, e.g. as LocalMemory.PORTRAIT/&lt;terminal id&gt;, where AsyncImageLoader
	 * looks for it.
	 */
	public void saveTopImg(BitmapDrawable drawable, String name, String dir) {
		save(drawable, name, dir);
	}

	/**
	 * Saves any picture, e.g. a photo kept with a draft.
	 */
	public void saveImage(BitmapDrawable drawable, String name, String dir) {
		save(drawable, name, dir);
	}

	private void save(final BitmapDrawable drawable, final String name, final String dir) {
		executor.execute(new Runnable() {
			public void run() {
				new LocalMemory().saveTopDrawable(drawable, name, dir);
			}
		});
	}
}
