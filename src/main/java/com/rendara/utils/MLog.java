package com.rendara.utils;

import android.util.Log;

/**
 * Log lines under the library's tag prefix.
 */
public class MLog {
	public static void d(String tag, String msg) {
		Log.d(VAL.APP_TAG + "/" + tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(VAL.APP_TAG + "/" + tag, String.valueOf(msg));
	}
}
