/*
 * Empty event type; its class alone identifies the event.
 */
package com.valvatro.app.android.model.EventBusModel;

public class NoUseEvent {
	public NoUseEvent()
	{
	}
}
