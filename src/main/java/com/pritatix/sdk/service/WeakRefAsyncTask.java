/*
 * Base for AsyncTask jobs that take String arguments and return a Map, passing the Map on the main
 * thread to a callback that is held only weakly; once that callback has been collected, results
 * and cancellations are dropped.
 */
package com.pritatix.sdk.service;

import android.os.AsyncTask;

import com.pritatix.sdk.callback.Callable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class WeakRefAsyncTask extends AsyncTask<String, Void, Map> {

	private WeakReference<Callable> mWeakCallback;

	public WeakRefAsyncTask(Callable callable) {
		mWeakCallback = new WeakReference<Callable>(callable);
	}

	@Override
	protected void onPostExecute(Map result) {
		Callable callable = mWeakCallback.get();
		if (null != callable) {
			if (null == result) {
				// A null result is replaced by an error map with status and code, while a
				// cancellation sends only the error status, without a code.
				result = new HashMap();
				result.put("status", "error");
				result.put("code", "lt_err_4");
			}
			callable.call(result);
		}
	}

	@Override
	protected void onCancelled() {
		Callable callable = mWeakCallback.get();
		if (null != callable) {
			Map result = new HashMap();
			result.put("status", "error");
			callable.call(result);
		}
	}

}
