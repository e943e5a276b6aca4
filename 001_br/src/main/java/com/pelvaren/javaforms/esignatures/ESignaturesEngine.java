package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Signature-provider operations used by the UI. ESignaturesFactory chooses the DocuSign or Signix
 * implementation.
 */
public interface ESignaturesEngine {

	/**Calls docusign login service and return a list of client==account in envelope format
	 * @throws Exception */
	public DocusignCredentials[] signIn(DocusignLogin login) throws Exception;

	/**Return a {@link FormRecipientTable} as an special component for multiple transactions forms selected for signing*/
	public JPanel getRecipientPanel(SigActionListener listener, List<ClsFormDetail> transaction);

	/**
	 * May return null when the engine has no extra PDF panel.
	 */
	public JPanel getOtherPdfPanel();

	/**Shows a {@link SignatureFormPreview} as an special component that displays a previews of transactions
	 * prepared for signing*/
	public void showPreview(JDialog parent, List<TransactionFormsSelector.FormSelection> selectedForms);

	/**Ask docusign web service to send a list of documentes accoding to recipientTables.*/
	public boolean sendDocuments(DocusignCredentials credentials, String subject, Map<String, String> filesMap, List<TransactionFormsSelector.FormSelection> transaction) throws Exception;

	/**
	 * The engine keeps the canceled state itself. The DocuSign implementation clears it each time
	 * the recipient panel is built.
	 */
	public void setCanceled(boolean b);

	public boolean isCanceled();

	public void afterSigning(DocusignCredentials credentials) throws Exception;

	/**Return true if this transaction form can be send to docusign to be signed. False otherwise*/
	public boolean isFormEligible(ClsFormDetail formSelection);

	/**Sets whether the signing process goes through review.
	 * @param review */
	public void setReview(boolean review);

	/**Display an error message that user should handle
	 * @param mainFrame */
	public void showFailMessage(Frame mainFrame);

	/**Return true if the current transaction has no identifier yet and must be saved first*/
	public boolean mustSave();

	/**
	 * True when the user's account may not use signing. The DocuSign implementation also shows a
	 * dialog, so call it from the Swing event thread.
	 */
	public boolean isRestricted();

	/**Allows presentation layer to tweak the forms selected by user before engine start the process of
	 * requesting the signature process at docusign. This way special conditions can be tested*/
	boolean proceedWithSigning(List<TransactionFormsSelector.FormSelection> forms, DocusignCredentials credentials);

	/**Allows presentation layer to tweak the forms selected by user before presenting the selection at the
	 * review panel */
	boolean approveForms(ArrayList<TransactionFormsSelector.FormSelection> selectedForms, Frame mainFrame);

	/**
	 * Turns the addendum's signature objects into sign fields on the main form and matches them to
	 * recipients.
	 */
	public void createAddendumSignatures(ClsFormDetail addendumForm, ClsFormDetail mainForm);



}
