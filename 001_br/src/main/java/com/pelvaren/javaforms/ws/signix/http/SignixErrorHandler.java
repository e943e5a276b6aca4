package com.pelvaren.javaforms.ws.signix.http;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class SignixErrorHandler {
	/**
	 * Loaded once when the class initializes, so a missing bundle fails class initialization. The
	 * cast fails unless the bundle is properties-based, and each getter throws
	 * MissingResourceException if its key is absent.
	 */
	private static PropertyResourceBundle errorMessages = 
		(PropertyResourceBundle) ResourceBundle.getBundle("resources/errors");
	
	public static String getGenericErrorMessage() {
		return errorMessages.getString("SIGNIX_GENERIC_ERROR");
	}
	
	// message when there is a problem connecting to the service
	public static String getConnectionFailedMessage() {
		return errorMessages.getString("SIGNIX_CONNECTION_ERROR");		
	}
	
	// message when there is a service issue on the server side
	public static String getServiceUnavailableMessage() {
		return errorMessages.getString("SIGNIX_SERVICE_ERROR");		
	}
	
	// message when there is a problem with the request
	public static String getInvalidRequestMessage() {
		return errorMessages.getString("SIGNIX_REQUEST_ERROR");		
	}
}
