package com.pelvaren.javaforms.ws.docusign;

/**
 * Reply of the DocuSign login: success flag, error code and the user's accounts.
 */
public class LoginResult {
	/**
	 * When success is false, getApiCredentials throws with errorCode. Null or empty accounts make
	 * it return null.
	 */
	private boolean success;
	private String errorCode;
	private Account[] accounts;

	public boolean isSuccess() { return success; }
	public void setSuccess(boolean value) { success = value; }

	public String getErrorCode() { return errorCode; }
	public void setErrorCode(String value) { errorCode = value; }

	public Account[] getAccounts() { return accounts; }
	public void setAccounts(Account[] value) { accounts = value; }
}
