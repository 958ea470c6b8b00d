package com.briroro.waiqintong.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one shared open helper per helper class, so all the database services use the same
 * SQLiteOpenHelper (and the same connection) instead of one each.
 */
public class DatabasesHelperManager {

	private static final Map<Class<?>, SQLiteOpenHelper> helpers = new HashMap<Class<?>, SQLiteOpenHelper>();
	/** The application each helper was made for. */
	private static final Map<Class<?>, Context> contexts = new HashMap<Class<?>, Context>();

	/**
	 * Returns the shared helper of the class, made on first use through its (Context)
	 * constructor with the application context. A new application (a new process, or a new test
	 * run in the same JVM) gets a new helper.
	 */
	public static synchronized SQLiteOpenHelper getHelper(Class<?> helperClass, Context context) {
		Context app = context.getApplicationContext();
		SQLiteOpenHelper helper = helpers.get(helperClass);
		if (helper == null || contexts.get(helperClass) != app) {
			try {
				helper = (SQLiteOpenHelper) helperClass.getConstructor(Context.class).newInstance(app);
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot create " + helperClass.getName(), e);
			}
			helpers.put(helperClass, helper);
			contexts.put(helperClass, app);
		}
		return helper;
	}
}
