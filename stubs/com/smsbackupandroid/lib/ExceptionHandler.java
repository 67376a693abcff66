// Stand-in for the maker's error-report library (com.smsbackupandroid.lib), written from its callers:
// it reports the error with its tag to the log.
package com.smsbackupandroid.lib;

import android.util.Log;

public class ExceptionHandler {

	public ExceptionHandler(Throwable error, String tag) {
		Log.e(tag, String.valueOf(error), error);
	}
}
