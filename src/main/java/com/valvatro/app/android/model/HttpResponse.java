package com.valvatro.app.android.model;

/**
 * The upload service's reply, filled by fastjson from {"status":..,"errmsg":..,"data":..}.
 */
public class HttpResponse {
	/**
	 * Tests set status directly; only "success" counts as a successful reply.
	 */
	public String status;
	public String errmsg;
	public String data;

	public String getStatus() {
		return status;
	}
	public String getErrmsg() {
		return errmsg;
	}
	public String getData() {
		return data;
	}
}
