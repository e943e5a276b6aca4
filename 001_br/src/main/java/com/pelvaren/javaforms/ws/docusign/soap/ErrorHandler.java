package com.pelvaren.javaforms.ws.docusign.soap;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class ErrorHandler {
	private static PropertyResourceBundle errorMessages = 
		(PropertyResourceBundle) ResourceBundle.getBundle("resources/errors");
	
	public static String getGenericErrorMessage() {
		return errorMessages.getString("DOCUSIGN_GENERIC_ERROR");
	}
	
	// message when there is a problem connecting to the service
	public static String getConnectionFailedMessage() {
		return errorMessages.getString("DOCUSIGN_CONNECTION_ERROR");		
	}
	
	// message when there is a service issue on the server side
	public static String getServiceUnavailableMessage() {
		return errorMessages.getString("DOCUSIGN_SERVICE_ERROR");		
	}
}
