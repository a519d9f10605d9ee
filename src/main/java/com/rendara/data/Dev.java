package com.rendara.data;

import android.content.Context;
import android.os.Build;

import com.rendara.utils.Utils;

/**
 * The device and the app's configuration, as MainActivity sets it once per process.
 */
public class Dev {
	private static Dev ins;
	private int devType;
	private String appID;
	private String appKey;
	private String provider;
	private String contentTag;
	private boolean showTips;
	private String hardware;
	private int verCode;

	public static Dev Ins() {
		if (ins == null) {
			synchronized (Dev.class) {
				if (ins == null) {
					ins = new Dev();
				}
			}
		}
		return ins;
	}

	/**
	 * Reads the hardware name and the app's installed version code.
	 */
	public void checkHardware(Context context) {
		hardware = Build.HARDWARE;
		verCode = Utils.getVerCode(context, context.getPackageName());
	}

	public String getHardware() {
		return hardware;
	}

	public int getVerCode() {
		return verCode;
	}

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getContentTag() {
		return contentTag;
	}

	public void setContentTag(String contentTag) {
		this.contentTag = contentTag;
	}

	public void setShowTips(boolean showTips) {
		this.showTips = showTips;
	}
}
