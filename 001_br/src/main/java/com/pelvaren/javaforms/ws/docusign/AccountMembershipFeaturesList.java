/*
 * Two feature flags of an account, filled through setters; both are false until set.
 */
package com.pelvaren.javaforms.ws.docusign;

/**
 * Membership features of a DocuSign account (SOAP GetAccountMembershipFeaturesList).
 */
public class AccountMembershipFeaturesList {
	private boolean emailSubject;
	private boolean enableSignerAttachments;

	public boolean isEmailSubject() { return emailSubject; }
	public void setEmailSubject(boolean value) { emailSubject = value; }

	public boolean isEnableSignerAttachments() { return enableSignerAttachments; }
	public void setEnableSignerAttachments(boolean value) { enableSignerAttachments = value; }
}
