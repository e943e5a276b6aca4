/*
 * Holds the account id, name, base URL and user id read once from a DocuSign Account at
 * construction; the values do not change afterwards.
 */
package com.pelvaren.javaforms.esignatures;

import com.pelvaren.javaforms.ws.docusign.Account;

/**
 * One DocuSign account the user can send envelopes from.
 */
public class DocusignCredentials {
	private String accountId;
	private String accountName;
	private String baseUrl;
	private String userId;

	public DocusignCredentials(Account account) {
		accountId = account.getAccountID();
		accountName = account.getAccountName();
		baseUrl = account.getBaseUrl();
		userId = account.getUserID();
	}

	public String getAccountId() { return accountId; }

	public String getAccountName() { return accountName; }

	public String getBaseUrl() { return baseUrl; }

	public String getUserId() { return userId; }

	/**
	 * The account name is the text a list or combo shows for this entry.
	 */
	public String toString() {
		return accountName;
	}
}
