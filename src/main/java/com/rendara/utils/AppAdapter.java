/*
 * Wraps the app's default SharedPreferences in one shared instance with typed reads and writes. A
 * null or empty key makes reads return a fixed fallback (false, -1 or null) and makes writes do
 * nothing. Each write removes the key, puts the value and calls apply, so later reads see it at
 * once while the disk write runs in the background. Host and image URL lists are stored as single
 * delimited strings, and objects as Base64 text of their Java serialized form.
 */
package com.rendara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppAdapter {
	private final String      TAG = this.getClass().getSimpleName();
	private static AppAdapter appAdapter;
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;

	private AppAdapter(final Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
	}

	public static AppAdapter getInstance(final Context context) {
		// Also checks preferences, so after destroy has cleared the statics the next call builds a
		// fresh instance from the given context.
		if (appAdapter == null || preferences == null) {
			synchronized (AppAdapter.class) {
				if (appAdapter == null || preferences == null) {
					appAdapter = new AppAdapter(context);
				}
			}
		}
		return appAdapter;
	}

	public void destroy() {
		editor = null;
		preferences = null;
		appAdapter = null;
	}

	public boolean getB(final String key) {
		if (!TextUtils.isEmpty(key)) {
			return preferences.getBoolean(key, false);
		}
		return false;
	}

	/**
	 * Returns an empty list, never null, when nothing is stored. saveHost ends every host with ";"
	 * and split drops trailing empty strings, so a stored "a;b;" yields [a, b].
	 */
	public List<String> getHost() {
		List<String> hosts = new ArrayList<>();

		String hostKey = preferences.getString(VAL.HOST_KEY, null);
		if (TextUtils.isEmpty(hostKey)) {
			return hosts;
		}
		String[] ips = hostKey.split(";");
		for (String s : ips) {
			hosts.add(s);
		}

		return hosts;
	}

	/**
	 * Unlike getHost, returns null when the key is absent or empty. Lines are trimmed and blank
	 * ones skipped, so "a\n  \nb" yields [a, b].
	 */
	public List<String> getImgUrls() {
		String urls = this.getStr(VAL.KEY_IMG_URLS);
		if (TextUtils.isEmpty(urls)) {
			return null;
		}
		List<String> imgUrls = new ArrayList<>();
		String[]     temps   = urls.split("\n");
		for (String temp : temps) {
			String purlStr = temp.trim();
			if (!TextUtils.isEmpty(purlStr)) {
				imgUrls.add(purlStr);
			}
		}
		return imgUrls;
	}

	public int getInt(final String key) {
		if (!TextUtils.isEmpty(key)) {
			return preferences.getInt(key, -1);
		}
		return -1;
	}

	public long getLong(final String key) {
		if (!TextUtils.isEmpty(key)) {
			return preferences.getLong(key, -1);
		}
		return -1;
	}

	/**
	 * A missing key decodes to zero bytes, and ObjectInputStream fails on an empty stream. That
	 * failure and any other is caught, so null means absent or unreadable.
	 */
	public Object getObj(String keyName) {
		Object o = null;
		try {
			String obString = preferences.getString(keyName, "");

			byte[]               key  = android.util.Base64.decode(obString, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(key);
			ObjectInputStream    ois  = new ObjectInputStream(bais);
			o = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	public String getStr(final String key) {
		if (!TextUtils.isEmpty(key)) {
			return preferences.getString(key, null);
		}
		return null;
	}

	public boolean keyExists(final String key) {
		if (!TextUtils.isEmpty(key)) {
			return preferences.contains(key);
		}
		return false;
	}

	public void remove(final String key) {
		if (!TextUtils.isEmpty(key)) {
			editor.remove(key);
			editor.apply();
		}
	}

	public void saveB(final String key, final boolean value) {
		if (!TextUtils.isEmpty(key)) {
			editor.remove(key);
			editor.putBoolean(key, value);
			editor.apply();
		}
	}

	/**
	 * Writes each host followed by ";", so [a, b] is stored as "a;b;", the form getHost splits
	 * back.
	 */
	public void saveHost(List<String> hosts) {
		editor.remove(VAL.HOST_KEY);

		StringBuilder sb = new StringBuilder();
		for (int i = 0, len = hosts.size(); i < len; i++) {
			sb.append(hosts.get(i));
			sb.append(";");
		}
		editor.putString(VAL.HOST_KEY, sb.toString());
		editor.apply();
	}

	public void saveInt(final String key, final int value) {
		if (!TextUtils.isEmpty(key)) {
			editor.remove(key);
			editor.putInt(key, value);
			editor.apply();
		}
	}

	public void saveLong(final String key, final long value) {
		if (!TextUtils.isEmpty(key)) {
			editor.remove(key);
			editor.putLong(key, value);
			editor.apply();
		}
	}

	/**
	 * m and everything it references must be serializable, or writeObject throws. The exception is
	 * caught, nothing is stored and false is returned.
	 */
	public boolean saveObj(String key, Object m) {
		boolean flag = false;
		ByteArrayOutputStream baos;
		try {
			baos = new ByteArrayOutputStream();
			ObjectOutputStream output = new ObjectOutputStream(baos);
			output.writeObject(m);
			String oAuth_Base64 = new String(android.util.Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			editor.remove(key);
			editor.putString(key, oAuth_Base64);
			editor.apply();
			flag = true;
		} catch (Exception e) {
			e.toString();
		}
		return flag;
	}

	public void saveStr(final String key, final String value) {
		if (!TextUtils.isEmpty(key)) {
			editor.remove(key);
			// A null or empty value leaves the key removed, so getStr then returns null rather
			// than an empty string.
			if (!TextUtils.isEmpty(value)) {
				editor.putString(key, value);
			}
			editor.apply();
		}
	}
}
