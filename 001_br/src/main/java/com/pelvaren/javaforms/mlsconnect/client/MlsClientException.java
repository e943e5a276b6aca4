/*
 * Checked exception for MLS client failures, offering the four standard Exception constructors.
 */
package com.pelvaren.javaforms.mlsconnect.client;

public class MlsClientException extends Exception{

	private static final long serialVersionUID = -3890176811870239058L;

	public MlsClientException() {
		super();
	}

	public MlsClientException(String message, Throwable cause) {
		super(message, cause);
	}

	public MlsClientException(String message) {
		super(message);
	}

	public MlsClientException(Throwable cause) {
		super(cause);
	}

}
