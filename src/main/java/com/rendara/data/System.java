package com.rendara.data;

/**
 * The request's system part: who sends it, and its sign, time and nonce.
 */
public class System {
	private String from;
	private String version;
	private String sign;
	private String time;
	private String nonce;

	public void setFrom(String from) {
		this.from = from;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
}
