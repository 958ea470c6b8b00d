package com.briroro.waiqintong;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's SystemClock.sleep. Under Robolectric it only moves the fake clock forward, so the
 * app's loops that pace themselves with it (heartbeat, push reader, location timers) spin. Here a
 * sleep on a background thread also waits in real time, {@link #speed} times shorter than asked:
 * the loops keep their pace, and a run sees minutes of the app's time pass in seconds. The main
 * thread keeps Robolectric's behaviour.
 *
 * The whole suite runs in one JVM, and the app's endless threads outlive the test that started
 * them: a thread that a finished test left behind ends at its next sleep (HostReset marks each
 * test's end), so no test meets the threads of an earlier one. Pooled threads (AsyncTask) serve
 * later tests too; they only lose the task whose sleep a test's end cut short.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowHostSystemClock extends ShadowPausedSystemClock {
	/** How much faster than real time the app's background sleeps run, unless a test says otherwise. */
	public static final long DEFAULT_SPEED = 100;
	public static volatile long speed = DEFAULT_SPEED;
	/** The test in which a (not pooled) background thread first slept. */
	private static final ThreadLocal<String> born = new ThreadLocal<String>();

	@Implementation
	protected static void sleep(long ms) {
		Looper main = Looper.getMainLooper();
		if (main == null || main.getThread() == Thread.currentThread()) {
			ShadowPausedSystemClock.sleep(ms);
			return;
		}
		String test = HostReset.currentTest();
		if (!pooled()) {
			if (born.get() == null) {
				born.set(test);
			} else if (!born.get().equals(test)) {
				throw new ThreadDeath();
			}
		}
		ShadowPausedSystemClock.sleep(ms);
		long end = System.nanoTime() + ms * 1000000L / speed;
		boolean interrupted = false;
		for (long left; (left = end - System.nanoTime()) > 0;) {
			try {
				Thread.sleep(Math.min(20, left / 1000000L + 1));
			} catch (InterruptedException e) {
				// SystemClock.sleep ignores interrupts and keeps the flag
				interrupted = true;
			}
			if (!test.equals(HostReset.currentTest())) {
				throw new ThreadDeath();
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	private static boolean pooled() {
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			if (e.getClassName().equals("java.util.concurrent.ThreadPoolExecutor$Worker")) {
				return true;
			}
		}
		return false;
	}
}
