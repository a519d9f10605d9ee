package com.rendara.data;

import com.google.gson.annotations.Since;

/**
 * The request's params. LoginManager.toJson2 picks a Gson version for each method, so a field
 * marked @Since goes only into the requests of that version and later: the account with 1.2
 * (login with id and password), the token with 1.3 (heartbeat), the card with 1.4 (pay).
 */
public class Params {
	private String device_id;
	private String sn;
	private int version;
	private String hardware;
	@Since(1.2)
	private String client_id;
	@Since(1.2)
	private String password;
	@Since(1.3)
	private String token;
	@Since(1.4)
	private String card_sn;
	@Since(1.4)
	private String card_pwd;

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setCard_sn(String card_sn) {
		this.card_sn = card_sn;
	}

	public void setCard_pwd(String card_pwd) {
		this.card_pwd = card_pwd;
	}
}
