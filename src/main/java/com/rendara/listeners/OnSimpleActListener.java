/*
 * Implements every callback of OnActListener with an empty body, so a subclass overrides only the
 * callbacks it cares about and the others are ignored.
 */
package com.rendara.listeners;

import com.rendara.interfaces.OnActListener;

import java.io.File;
import java.util.List;

public class OnSimpleActListener implements OnActListener {
	@Override
	public void onUpdate(File file, String tips) {}

	@Override
	public void onInfo(String info, long time) {}

	@Override
	public void onInitProxyOver(boolean ok) {}

	@Override
	public void onGetDataOver() {}

	@Override
	public void onImg(List<String> imgUrls) {}

	@Override
	public void onAct(boolean ok, String msg) {

	}

	@Override
	public void onPay(boolean ok, String msg) {

	}
}
