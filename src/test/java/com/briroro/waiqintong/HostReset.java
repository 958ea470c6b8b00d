package com.briroro.waiqintong;

import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;

import org.acra.ErrorReporter;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Ends the app's "process" after each test, as Robolectric ends its Application: marks the test as
 * over (the app's background threads of that test end at their next sleep, see
 * ShadowHostSystemClock) and clears the static state that Android would lose with the process and
 * that the next test's start relies on. Robolectric calls it after every test through the
 * ShadowProvider service (src/test/resources/META-INF/services); it provides no shadows.
 */
public class HostReset implements ShadowProvider {
	private static final String TEST = "host.test";

	/** Which test is running: it changes when a test ends; shared by every Robolectric sandbox. */
	static String currentTest() {
		return System.getProperty(TEST, "0");
	}

	@Override
	public void reset(ClassTracker tracker) {
		synchronized (HostReset.class) {
			System.setProperty(TEST, String.valueOf(Long.parseLong(currentTest()) + 1));
		}
		finishAsyncTasks();
		ShadowHostSystemClock.speed = ShadowHostSystemClock.DEFAULT_SPEED;
		ShadowRunningServices.running.clear();
		try {
			set("com.briroro.waiqintong.tcp.SocketChannelUtil", "socketUtil", null);
			set("com.briroro.waiqintong.services.BackstageService", "locationThread", null);
			set("com.briroro.waiqintong.services.BackstageService", "tempmark", false);
			((StringBuffer) get("com.briroro.waiqintong.services.BackstageService", "messagebuffer")).setLength(0);
			set("com.briroro.waiqintong.Global", "WINDOW_STATUS", false);
			set("com.briroro.waiqintong.Global", "IS_CONNECT_LINK", false);
			set("com.briroro.waiqintong.activity.ChatActivity", "messageID", null);
			// a push of this test that still waits for its turn goes on, and the next test's pushes
			// take turns anew
			Semaphore turn = (Semaphore) get("com.briroro.waiqintong.services.CommandExecute", "pushTurn");
			set("com.briroro.waiqintong.services.CommandExecute", "pushTurn", new Semaphore(1));
			turn.release();
			// ACRA, which the app starts in its Application, starts again in the next one
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			if (handler instanceof ErrorReporter) {
				Field previous = ErrorReporter.class.getDeclaredField("mDfltExceptionHandler");
				previous.setAccessible(true);
				Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) previous.get(handler));
			}
			for (String name : new String[] { "mApplication", "mReportsCrashes", "errorReporterSingleton", "configProxy" }) {
				set("org.acra.ACRA", name, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Ends the test's app: its own threads end as they would with the app's process (most at their
	 * next sleep; one blocked in a read is woken by an interrupt first), and its AsyncTasks end
	 * before the main looper is reset (this provider runs before Robolectric's own). So no thread or
	 * task of one test reconnects, rewrites Settings or finishes in the next.
	 */
	private static void finishAsyncTasks() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long start = System.currentTimeMillis();
		List<Thread> woken = new ArrayList<Thread>();
		while (System.currentTimeMillis() < start + 10000) {
			boolean tasks = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			List<Thread> threads = appThreads();
			if (!tasks && (threads.isEmpty() || System.currentTimeMillis() > start + 1500)) {
				return;
			}
			if (System.currentTimeMillis() > start + 300) {
				for (Thread thread : threads) {
					if (!woken.contains(thread)) {
						woken.add(thread);
						thread.interrupt();
					}
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The app's own threads that still run (not pooled, not the tests'). */
	private static List<Thread> appThreads() {
		List<Thread> threads = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			boolean app = false;
			for (StackTraceElement e : thread.getValue()) {
				String name = e.getClassName();
				if (name.equals("java.util.concurrent.ThreadPoolExecutor$Worker")
						|| name.startsWith("com.briroro.waiqintong.HostReset")) {
					app = false;
					break;
				}
				app |= name.startsWith("com.briroro.waiqintong.") && !name.matches(".*Test(\\$.*)?")
						&& !name.startsWith("com.briroro.waiqintong.Host");
			}
			if (app && thread.getKey().isAlive()) {
				threads.add(thread.getKey());
			}
		}
		return threads;
	}

	private static Field field(String cls, String name) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object get(String cls, String name) throws Exception {
		return field(cls, name).get(null);
	}

	private static void set(String cls, String name, Object value) throws Exception {
		field(cls, name).set(null, value);
	}

	@Override
	public String[] getProvidedPackageNames() {
		return new String[0];
	}

	@Override
	public Collection<Map.Entry<String, String>> getShadows() {
		return Collections.emptyList();
	}
}
