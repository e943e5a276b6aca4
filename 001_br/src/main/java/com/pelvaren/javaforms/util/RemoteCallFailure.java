/*
 * Checked exception that carries a numeric failure type and a message. The one-argument
 * constructor looks up a localized text for the server and connection codes, and the predicates
 * compare the stored type.
 */
package com.pelvaren.javaforms.util;

import br.com.sylabex.components.Resources;

/**
 * Class for remote calls exceptions
 * 
 */
public class RemoteCallFailure extends Exception {

	private static final long serialVersionUID = 79218775536646204L;

	public static final int CONNECTION_ERROR = 1;
	public static final int SERVER_ERROR = 0;
	public static final int SERVER_UPDATE_DELETED = 99;
	public static final int APP_ERROR = 2;
	
	/**
	 * getMessage returns this field; the constructors never pass a detail message to Exception.
	 */
	private String message;
	private int type;
	
	public RemoteCallFailure(int type) {
		this.type = type;
		switch(type) {
			case SERVER_ERROR: 
				message = Resources.global.getString("ERROR_ZFO_SERVICES_COMMUNICATION");
				break;
			case(CONNECTION_ERROR):
				message = Resources.global.getString("ERROR_ZFO_SERVICES_CONNECTION");
				break;
			// APP_ERROR, SERVER_UPDATE_DELETED and unknown codes get an empty message.
			default:
				message = ""; 
		}
		
	}
	
	/**
	 * The type is not checked, so an unlisted code makes every predicate return false.
	 */
	public RemoteCallFailure(int type, String message) {
		this.type = type;
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isConnectionError() {
		return (type == CONNECTION_ERROR);
	}
	
	public boolean isServerError() {
		return (type == SERVER_ERROR);
	}
	
	public boolean isAppError() {
		return (type == APP_ERROR);
	}
	
	public boolean isUpdateDeleted() {
		return (type == SERVER_UPDATE_DELETED);
	}
}
