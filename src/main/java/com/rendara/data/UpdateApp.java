package com.rendara.data;

/**
 * One update that the server lists: the package, its new version, where to fetch it and its tip.
 */
public class UpdateApp {
	private String packageName;
	private int version;
	private String url;
	private String tips;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	@Override
	public String toString() {
		return "[UpdateApp: " + packageName + " " + version + " " + url + "]";
	}
}
