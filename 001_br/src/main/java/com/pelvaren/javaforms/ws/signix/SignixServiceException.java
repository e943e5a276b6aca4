/*
 * Checked exception that holds only a message, which SignixService takes from SignixErrorHandler.
 */
package com.pelvaren.javaforms.ws.signix;

public class SignixServiceException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public SignixServiceException(String message) {
		super(message);
	}

}
