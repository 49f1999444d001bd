/*
 * Holds a user's id and token; the userId and userToken accessors read and write the public id and
 * token fields.
 */
package com.valvatro.app.android.model;

public class User {
	public String id;
	public String token;

	public String getUserId() {
		return id;
	}
	public void setUserId(String userId) {
		this.id = userId;
	}
	public String getUserToken() {
		return token;
	}
	public void setUserToken(String userToken) {
		this.token = userToken;
	}
	
}
