/*
 * Event that carries a code string, set once and read through getCode.
 */
package com.valvatro.app.android.model.EventBusModel;

public class WXLoginSuccessEvent {
	private String code;
	
	public WXLoginSuccessEvent(String code)
	{
		this.code = code;
	}
	
	public String getCode(){
		return this.code;
	}
}
