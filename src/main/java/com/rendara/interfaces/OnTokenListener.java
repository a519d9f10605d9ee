/*
 * Callback that receives a map of request header names to their values.
 */
package com.rendara.interfaces;

import androidx.collection.ArrayMap;

public interface OnTokenListener {
	void onToken(ArrayMap<String, String> headers);
}
