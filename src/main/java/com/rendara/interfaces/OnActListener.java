/*
 * Callback contract for reporting progress and results to the caller, each carried as a file,
 * text, URL list or success flag with a message.
 */
package com.rendara.interfaces;

import java.io.File;
import java.util.List;

public interface OnActListener {
	void onUpdate(File file, String tips);

	void onInfo(String info, long time);

	/**
	 * 初始化代理是否成功
	 */
	void onInitProxyOver(boolean ok);

	void onGetDataOver();

	void onImg(List<String> imgUrls);

	void onAct(boolean ok, String msg);
	void onPay(boolean ok, String msg);
}
