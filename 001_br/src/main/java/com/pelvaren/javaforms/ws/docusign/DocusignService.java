package com.pelvaren.javaforms.ws.docusign;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.EmailException;

/**
 * Envelope, account and login calls against the e-signature SOAP API. Failures reach callers as
 * DocusignServiceException, except ping, which reports failure as false.
 */
public interface DocusignService {
	
	/**
	 * creates an envelope
	 * @param envelope
	 * @return the status of the created envelope
	 */
	public EnvelopeStatus createEnvelope(Envelope envelope) throws DocusignServiceException, EmailException;
	
	/**
	 * creates an envelope and sends it
	 * @param envelope
	 * @return the status of the created envelope
	 */
	public EnvelopeStatus createAndSendEnvelope(Envelope envelope) throws DocusignServiceException, EmailException;
	
	/**
	 * returns the membership features of an account
	 * @param accountId
	 * @return the account's membership features
	 */
	public AccountMembershipFeaturesList getAccountMembershipFeaturesList(String accountId) throws DocusignServiceException;
	
	/**
	 * checks whether the service is reachable
	 * @return the ping result, false on failure
	 */
	public boolean ping();
	
	/**
	 * logs in with the given email and password
	 * @param dsLogin
	 */
	public LoginResult login(DocusignLogin dsLogin) throws DocusignServiceException;
	/**
	 * returns an authentication token for an envelope
	 * @return
	 */
	public String getAuthenticationToken(String envelopeId) throws DocusignServiceException;
	
	/**
	 * Supplies the user and base URL that later envelope and account calls use.
	 */
	public void setCredentials(DocusignCredentials credentials);
}
