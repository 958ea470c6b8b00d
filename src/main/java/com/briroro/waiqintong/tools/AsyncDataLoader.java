package com.briroro.waiqintong.tools;

import android.os.AsyncTask;

/**
 * Runs one load in three steps: onPrepare before the work (on the thread that calls execute,
 * normally the UI thread), onStart in the background, then onFinish on the UI thread.
 */
public class AsyncDataLoader extends AsyncTask<Void, Void, Void> {

	/**
	 * The three steps of a load.
	 */
	public interface Callback {
		/** Before the work, e.g. to show a progress dialog. */
		void onPrepare();

		/** The work itself, on a background thread (network, database). */
		void onStart();

		/** After the work, on the UI thread, e.g. to fill a list. */
		void onFinish();
	}

	private final Callback callback;

	public AsyncDataLoader(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		callback.onPrepare();
	}

	@Override
	protected Void doInBackground(Void... params) {
		callback.onStart();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		callback.onFinish();
	}
}
