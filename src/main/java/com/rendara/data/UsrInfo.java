package com.rendara.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.net.NetworkInterface;

/**
 * The signed-in user: the login flags, the account, the device and the token. The account is kept
 * in the preferences named by setConfName.
 */
public class UsrInfo {
	private static UsrInfo ins;
	private String confName;
	private boolean loginOk;
	private boolean needPay;
	private boolean needPS;
	private String usrID;
	private String usrPS;
	private String usrSN;
	private String usrTOKEN;
	private String usrMAC;
	private long expireTimeStamp;
	private String expire;
	private String msgStr;

	public static UsrInfo Ins() {
		if (ins == null) {
			synchronized (UsrInfo.class) {
				if (ins == null) {
					ins = new UsrInfo();
				}
			}
		}
		return ins;
	}

	public void setConfName(String confName) {
		this.confName = confName;
	}

	/**
	 * Clears the login state and the account, ahead of readUserInfo.
	 */
	public void reset() {
		loginOk = false;
		needPay = false;
		needPS = false;
		usrID = null;
		usrPS = null;
		usrTOKEN = null;
		expireTimeStamp = 0;
		expire = null;
		msgStr = null;
	}

	public void release() {
		reset();
		usrSN = null;
		usrMAC = null;
		ins = null;
	}

	/**
	 * The stored account and token ("" when none), and the device's serial number and MAC.
	 */
	public void readUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(confName, Context.MODE_PRIVATE);
		usrID = sp.getString("usr_id", "");
		usrPS = sp.getString("usr_ps", "");
		usrTOKEN = sp.getString("usr_token", "");
		usrSN = sp.getString("usr_sn", Build.SERIAL);
		usrMAC = sp.getString("usr_mac", null);
		if (TextUtils.isEmpty(usrMAC)) {
			usrMAC = readMac();
		}
	}

	public void writeUserInfo(Context context) {
		context.getSharedPreferences(confName, Context.MODE_PRIVATE).edit()
				.putString("usr_id", usrID)
				.putString("usr_ps", usrPS)
				.putString("usr_token", usrTOKEN)
				.putString("usr_sn", usrSN)
				.putString("usr_mac", usrMAC)
				.apply();
	}

	/**
	 * The wired, else the wireless interface's hardware address, as "aa:bb:cc:dd:ee:ff".
	 */
	private static String readMac() {
		for (String name : new String[]{"eth0", "wlan0"}) {
			try {
				NetworkInterface ni = NetworkInterface.getByName(name);
				byte[] address = ni == null ? null : ni.getHardwareAddress();
				if (address != null && address.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : address) {
						sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
					}
					return sb.toString();
				}
			} catch (Exception e) {
			}
		}
		return "";
	}

	public boolean isLoginOk() {
		return loginOk;
	}

	public void setLoginOk(boolean loginOk) {
		this.loginOk = loginOk;
	}

	public boolean isNeedPay() {
		return needPay;
	}

	public void setNeedPay(boolean needPay) {
		this.needPay = needPay;
	}

	public boolean isNeedPS() {
		return needPS;
	}

	public void setNeedPS(boolean needPS) {
		this.needPS = needPS;
	}

	public String getUsrID() {
		return usrID;
	}

	public void setUsrID(String usrID) {
		this.usrID = usrID;
	}

	public String getUsrPS() {
		return usrPS;
	}

	public void setUsrPS(String usrPS) {
		this.usrPS = usrPS;
	}

	public String getUsrSN() {
		return usrSN;
	}

	public void setUsrSN(String usrSN) {
		this.usrSN = usrSN;
	}

	public String getUsrTOKEN() {
		return usrTOKEN;
	}

	public void setUsrTOKEN(String usrTOKEN) {
		this.usrTOKEN = usrTOKEN;
	}

	public String getUsrMAC() {
		return usrMAC;
	}

	public void setExpireTimeStamp(long expireTimeStamp) {
		this.expireTimeStamp = expireTimeStamp;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}
}
