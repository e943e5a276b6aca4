/*
 * Declares what a signing-service client offers the engine: credential setup, service checks,
 * sending files for signature, and building the signature fields, recipients and recipient table
 * model that the engine later reads. ESignaturesManagerImp calls initialize before
 * collectSignatures, and setCredentials right before sendFiles and afterSigning.
 */
package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.ws.docusign.RecipientTableModel;

import java.util.List;
import java.util.Map;

public interface DocusignClient {
	public void setCredentials(DocusignCredentials credentials);
	public boolean checkService() throws Exception;
	public String getAccountInfo() throws Exception;
	boolean sendFiles(String subject, Map<String, String> filesMap, List<TransactionFormsSelector.FormSelection> forms) throws Exception;
	public DocusignCredentials[] getApiCredentials(DocusignLogin credentials) throws Exception;
	public String getAuthenticatedUrl(String envelopeId) throws Exception;
	public void initialize();
	public void setReview(boolean review);
	public void afterSigning() throws Exception;

	public RecipientTableModel getRecipientTableModel();
	public List<SignField> getSignatures();
	public List<RecipientBase> getRecipients();

	public void collectSignatures(List<ClsFormDetail> transaction);
	public void addSignature(SignField sig);
	public void addOther(SignField other);
	public void matchAddendumFields(List<SignField> signHereTabs);
}
