/*
 * Provides static lookups into the resources/service-config properties bundle, which is loaded
 * once when the class initializes. A missing key prints a message and returns null instead of
 * throwing, so callers must cope with null values. The optional arguments are substituted through
 * MessageFormat. The constants are the key names used for service endpoints, the application home
 * directory and SOAP template fragments.
 */
package com.pelvaren.javaforms.ws.docusign;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class ServiceConfig {			
		
	/**
	 * If the bundle cannot be found, class initialization fails, and any later use of
	 * ServiceConfig fails with it.
	 */
	private static PropertyResourceBundle resources = (PropertyResourceBundle) ResourceBundle.getBundle("resources/service-config");
	
	/**
	 * Keys for service endpoints and the application home directory.
	 */
	public static final String DOCUSIGN_API_SERVICE_URL = "docusign.api.service.url";
	public static final String DOCUSIGN_CREDENTIALS_SERVICE_URL = "docusign.credentials.service.url";
	public static final String DOCUSIGN_NOTIFICATION_URL = "docusign.notification.url";
	public static final String DOCUSIGN_API_SERVICE_DYNAMIC_ENDPOINT = "docusign.api.service.dynamic.endpoint";
	public static final String APP_HOME_DIR = "app.home.dir";

	/**
	 * Keys for fragments of SOAP message templates.
	 */
	public static final String SOAP_TEMPLATE_SOAPENVSTART = "soap.template.soapenvstart";
	public static final String SOAP_TEMPLATE_SOAPENVEND = "soap.template.soapenvend";
	public static final String SOAP_TEMPLATE_INTEGRATOR = "soap.template.integrator";
	public static final String SOAP_TEMPLATE_SECURITY_HEADER = "soap.template.security.header";	
	public static final String SOAP_TEMPLATE_PING_BODY = "soap.template.ping.body";
	public static final String SOAP_TEMPLATE_GET_ACCOUNT_MEMBERSHIP_FEATURES_BODY = "soap.template.getaccountmembershipfeatures.body";
	public static final String SOAP_TEMPLATE_CREATEENVELOPE_DOCUMENTS_START = "soap.template.createenvelope.documents.start";
	public static final String SOAP_TEMPLATE_CREATEENVELOPE_DOCUMENTS_END = "soap.template.createenvelope.documents.end";
	public static final String SOAP_TEMPLATE_CREATEENVELOPE_DOCUMENT_START = "soap.template.createenvelope.document.start";
	public static final String SOAP_TEMPLATE_CREATEENVELOPE_DOCUMENT_END = "soap.template.createenvelope.document.end";
	public static final String SOAP_TEMPLATE_CREATEENVELOPE_END = "soap.template.createenvelope.end";
	public static final String SOAP_TEMPLATE_CREATEANDSENDENVELOPE_DOCUMENTS_START = "soap.template.createandsendenvelope.documents.start";
	public static final String SOAP_TEMPLATE_CREATEANDSENDENVELOPE_DOCUMENTS_END = "soap.template.createandsendenvelope.documents.end";
	public static final String SOAP_TEMPLATE_CREATEANDSENDENVELOPE_RECIPIENT = "soap.template.createandsendenvelope.recipient";
	public static final String SOAP_TEMPLATE_CREATEANDSENDENVELOPE_RECIPIENTS_END = "soap.template.createandsendenvelope.recipients.end";
	public static final String SOAP_TEMPLATE_CREATEANDSENDENVELOPE_TAB = "soap.template.createandsendenvelope.tab";
	public static final String SOAP_TEMPLATE_CREATEANDSENDENVELOPE_TABS_END = "soap.template.createandsendenvelope.tabs.end";
	public static final String SOAP_TEMPLATE_CREATEANDSENDENVELOPE_END = "soap.template.createandsendenvelope.end";
	public static final String SOAP_TEMPLATE_NOTIFICATION = "soap.template.notification";
	public static final String SOAP_TEMPLATE_LOGIN = "soap.template.login";
	public static final String SOAP_TEMPLATE_LOGIN_RETURN_URL = "soap.template.login.return.url";
	public static final String SOAP_TEMPLATE_GET_AUTHENTICATION_TOKEN_BODY = "soap.template.getauthenticationtoken.body";
		
	/**
	 * A call with just a key resolves to this overload rather than the varargs one, and a missing
	 * key yields null.
	 */
	public static final String getProperty(String key) {		
		String property = null;
		try {
			property = resources.getString(key);
		} catch (MissingResourceException e) {
			System.out.println(("Error in ServiceConfig - could not find property: " + key));
		}
		return property;		
	}
	
	/**
	 * MessageFormat replaces {0}, {1} and so on, so "{0}/x/{1}/" with "a" and "7" gives "a/x/7/".
	 * A single quote in the property is treated as an escape, so a literal apostrophe must be
	 * written twice. Number arguments get locale grouping, so 1234 becomes "1,234"; passing IDs as
	 * strings avoids this.
	 */
	public static String getProperty(String key, Object ...objects) {
		String property = null;
		try {
			property = resources.getString(key);
			property = MessageFormat.format(property, objects);
		} catch (MissingResourceException e) {
			System.out.println(("Error in ServiceConfig - could not find property: " + key));
		}
		return property;		
	}

}
