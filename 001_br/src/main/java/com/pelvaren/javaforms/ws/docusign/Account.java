/*
 * Plain holder of one account's login data, filled through setters with no checks; every field is
 * null until its setter is called. SimpleDocusignClientImp turns each Account of a LoginResult
 * into one DocusignCredentials.
 */
package com.pelvaren.javaforms.ws.docusign;

/**
 * One DocuSign account of the logged in user, as the login reply lists it.
 */
public class Account {
	private String accountID;
	private String accountName;
	private String baseUrl;
	private String email;
	private String userID;
	private String userName;

	public String getAccountID() { return accountID; }
	public void setAccountID(String value) { accountID = value; }

	public String getAccountName() { return accountName; }
	public void setAccountName(String value) { accountName = value; }

	public String getBaseUrl() { return baseUrl; }
	public void setBaseUrl(String value) { baseUrl = value; }

	public String getEmail() { return email; }
	public void setEmail(String value) { email = value; }

	public String getUserID() { return userID; }
	public void setUserID(String value) { userID = value; }

	public String getUserName() { return userName; }
	public void setUserName(String value) { userName = value; }
}
