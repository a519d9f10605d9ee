/*
 * Holds one shared pair of duplicate-free host lists, API hosts and data hosts, and rotates
 * through each round-robin. Adding a host also bumps a separate count, which the switch methods
 * use as the list length. The get methods pick a host lazily on first use, and switching moves to
 * the next host, wrapping after the last. release also drops the instance, so the next Ins call
 * starts fresh.
 */
package com.rendara.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class HostUtil {
	private static HostUtil ins;
	private        String   curApiHost;
	private        String   curDataHost;
	private        String   vodUrl;
	private        int      curDataHostIndex;
	private        int      curApiHostIndex;
	private        List<String> apiHosts;
	private        List<String> dataHosts;
	private        int          apiHostNum;
	private        int          dataHostNum;

	private HostUtil() {
		// reset runs before the lists exist, so it gets null lists here; they are created just
		// after.
		reset();
		apiHosts = new ArrayList<>();
		dataHosts = new ArrayList<>();
	}

	public static HostUtil Ins() {
		if (ins == null) {
			synchronized (HostUtil.class) {
				if (ins == null) {
					ins = new HostUtil();
				}
			}
		}
		return ins;
	}

	public void addApiHost(String host) {
		if (!TextUtils.isEmpty(host)) {
			// Only hosts containing "api" are taken, and a host already in the list is ignored.
			if (host.contains("api") && apiHosts != null && apiHosts.indexOf(host) < 0) {
				apiHosts.add(host);
				apiHostNum++;
			}
		}
	}

	public void addDataHost(String host) {
		if (!TextUtils.isEmpty(host)) {
			if (dataHosts != null && dataHosts.indexOf(host) < 0) {
				dataHosts.add(host);
				// Unlike the API index, the data index becomes 0 once a host exists, and switching
				// increments before reading. With [a, b] the first getCurDataHost moves 0 to 1 and
				// returns b; with only [a], 1 wraps to 0 and returns a.
				if (curDataHostIndex < 0) {
					curDataHostIndex = 0;
				}
				dataHostNum++;
			}
		}
	}

	public String getCurApiHost() {
		// Returns null when no API host has been added, since switching then does nothing.
		if (TextUtils.isEmpty(curApiHost)) {
			switchNextApiHost();
		}
		return curApiHost;
	}

	public String getCurDataHost() {
		if (TextUtils.isEmpty(curDataHost)) {
			switchNextDataHost();
		}

		return curDataHost;
	}

	public void release() {
		reset();
		dataHosts = null;
		apiHosts = null;
		ins = null;
	}

	public void reset(){
		curDataHostIndex = -1;
		curApiHostIndex = -1;

		Utils.releaseList(apiHosts);
		Utils.releaseList(dataHosts);

		curDataHost = null;
		curApiHost = null;
		apiHostNum = 0;
		dataHostNum = 0;
	}

	public void resetDataHosts() {
		Utils.releaseList(dataHosts);
		// getCurDataHost treats this empty string like null, so its next call selects again from
		// newly added hosts.
		curDataHost = "";

		curDataHostIndex = -1;
		dataHostNum = 0;
	}

	public void switchNextApiHost() {
		if (apiHostNum <= 0) {
			return;
		}
		// With three hosts and index 2, the index becomes 3, wraps to 0 and the first host is
		// chosen.
		curApiHostIndex++;
		if (curApiHostIndex >= apiHostNum) {
			curApiHostIndex = 0;
		}
		curApiHost = apiHosts.get(curApiHostIndex);
	}

	public void switchNextDataHost() {
		if (dataHostNum <= 0) {
			return;
		}
		curDataHostIndex++;
		if (curDataHostIndex >= dataHostNum) {
			curDataHostIndex = 0;
		}
		curDataHost = dataHosts.get(curDataHostIndex);
	}

	public void addApiHost(int index, String host) {
		if (!TextUtils.isEmpty(host)) {
			if (host.contains("api") && apiHosts != null && apiHosts.indexOf(host) < 0 && index >= 0) {
				// Inserts at the given position, or last when an earlier host was not taken.
				apiHosts.add(Math.min(index, apiHosts.size()), host);
				apiHostNum++;
			}
		}
	}

	/**
	 * index must not exceed the current list size, otherwise List.add throws; unlike the API
	 * variant it is not clamped.
	 */
	public void addDataHost(int index, String host) {
		if (!TextUtils.isEmpty(host) && index >= 0) {
			if (dataHosts != null && dataHosts.indexOf(host) < 0) {
				dataHosts.add(index,host);
				if (curDataHostIndex < 0) {
					curDataHostIndex = 0;
				}
				dataHostNum++;
			}
		}
	}

	public int getApiHostNum() {
		return apiHostNum;
	}

	/**
	 * Returns the live list, not a copy, so adding to it directly would leave the host count
	 * behind.
	 */
	public List<String> getApiHosts() {
		return apiHosts;
	}

	public int getCurApiHostIndex() {
		return curApiHostIndex;
	}

	public int getDataHostNum() {
		return dataHostNum;
	}

	public List<String> getDataHosts() {
		return dataHosts;
	}

	public String getVodUrl() {
		return vodUrl;
	}

	public void setVodUrl(String vodUrl) {
		this.vodUrl = vodUrl;
	}
}
