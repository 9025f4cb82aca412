/*
 * Abstract, field-less base class that event types such as ChooseTypeEvent extend.
 */
package com.quarelor.app.hybridapp.event;

public abstract class BaseEvent {
	
	
	public BaseEvent() {
		super();
	}
	

}
