package com.rendara.utils;

import com.rendara.data.Dev;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Signs API requests.
 */
public class CYUtil {
	/**
	 * {sign, time}: time is now in seconds, sign the MD5 of method, time and the app key.
	 */
	public static String[] genS(String method) {
		String time = String.valueOf(java.lang.System.currentTimeMillis() / 1000);
		String sign;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((method + time + Dev.Ins().getAppKey()).getBytes("UTF-8"));
			sign = String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			sign = "";
		}
		return new String[]{sign, time};
	}
}
