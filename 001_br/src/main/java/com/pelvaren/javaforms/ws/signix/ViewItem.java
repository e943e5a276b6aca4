package com.pelvaren.javaforms.ws.signix;

import com.pelvaren.javaforms.esignatures.preview.Messages;

/**
 * Pairs a localized label from Messages, returned by toString, with the raw value that toXml
 * returns.
 */
public class ViewItem {

	private  String display;
	private  String value;
	
	public ViewItem(String key, String value) {
		this.display = Messages.getString(key);
		this.value = value;
	}
	
	public String toString() {
		return display;
	}
	
	public String toXml() {
		return this.value;
	}
}
