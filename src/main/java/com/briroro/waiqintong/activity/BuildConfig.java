package com.briroro.waiqintong.activity;

public final class BuildConfig {
	// 是否debug模式
	public static final boolean DEBUG = true;
}
