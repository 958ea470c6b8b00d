package com.briroro.waiqintong;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's list of running services, as Android gives it: an ArrayList (the app casts it), with
 * the services that Host started.
 */
@Implements(ActivityManager.class)
public class ShadowRunningServices extends ShadowActivityManager {
	static final List<String> running = new ArrayList<String>();
	/** The application whose services the list holds: each test is a new device with none running. */
	private static Application owner;

	static List<String> running() {
		if (owner != RuntimeEnvironment.getApplication()) {
			owner = RuntimeEnvironment.getApplication();
			running.clear();
		}
		return running;
	}

	@Implementation
	@Override
	protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
		ArrayList<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : running()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName("com.briroro.waiqintong.activity", name);
			list.add(info);
		}
		return list;
	}
}
