/*
 * Sends the forms of the open transaction to Signix for e-signature and keeps a record of each
 * submission in that transaction. The engine is one shared instance. Its FormMembers object, built
 * by getRecipientPanel, holds the signers and signature fields that showPreview,
 * createAddendumSignatures and sendDocuments read, so getRecipientPanel has to run before them.
 * proceedWithSigning first stamps each selected form's sign fields with a 1-based document id and
 * with whether their page is sent. sendDocuments then numbers the files and active signers and
 * submits them through SignixService; only on an OK status does it record the submission and
 * possibly open the submitter link in the browser.
 */
package com.pelvaren.javaforms.ws.signix;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.i32.GSignature;
import br.com.sylabex.components.i32.I32;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.RainierObject;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.SignixSubmission;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SigActionListener;
import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.esignatures.preview.FormCreateField;
import com.pelvaren.javaforms.esignatures.preview.SignixFormPreview;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.ws.docusign.Account;
import com.pelvaren.javaforms.ws.signix.http.SignixServiceHtmlFactory;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Signix e-signatures: the signers and fields of the forms are set in FormMembers
 * (and the preview), then the forms go to Signix in one SubmitDocument request and
 * the submission is remembered in the transaction. Signix needs no user login: its
 * account is in the service templates, so sign-in gives one unnamed account.
 */
public class SignixEngine implements ESignaturesEngine {

	/**
	 * Created by the first getInstance call; every later call returns the same engine, so members
	 * and canceled carry over between calls.
	 */
	private static SignixEngine instance = null;
	/**
	 * Replaced on each getRecipientPanel call and null until the first one, so the methods that
	 * read it throw NullPointerException if called before it.
	 */
	private FormMembers members;
	/**
	 * Cleared at the start of each recipient panel and otherwise changed only through setCanceled.
	 */
	private boolean canceled = false;

	private SignixEngine() {
	}

	public static SignixEngine getInstance() {
		if (instance == null)
			instance = new SignixEngine();
		return instance;
	}

	@Override
	public DocusignCredentials[] signIn(DocusignLogin login) throws Exception {
		// The login is not read: each call returns one credentials entry around a new Account.
		return new DocusignCredentials[] { new DocusignCredentials(new Account()) };
	}

	@Override
	public JPanel getRecipientPanel(SigActionListener listener, List<ClsFormDetail> trans) {
		// Starts a new signing session: the cancel flag, the Signix groups, the remembered field
		// values and each form's sign fields are reset, so nothing from an earlier session carries
		// into the new members.
		canceled = false;
		SignixGroups.clear();
		FormCreateField.clearLastValues();
		for (ClsFormDetail form : trans)
			form.clearSignFields();
		// The members object is built over the frame owner and the same forms, and the caller's
		// listener is registered on it before its panel is returned.
		members = new FormMembers(MainPanel.getInstance()._FrameOwner, trans);
		members.addSigActionListener(listener);
		return members.getJPanelMain();
	}

	@Override
	public JPanel getOtherPdfPanel() {
		return null;
	}

	@Override
	public void showPreview(JDialog parent, List<TransactionFormsSelector.FormSelection> forms) {
		SignixFormPreview preview = new SignixFormPreview(parent, forms, members.getSigns(), members.getMembers());
		preview.setVisible(true);
		// Runs after setVisible returns, so the members list picks up what the preview changed in
		// the shared signs and members.
		members.updateMembers();
	}

	@Override
	public boolean sendDocuments(DocusignCredentials credentials, String subject, Map<String, String> filesMap,
			List<TransactionFormsSelector.FormSelection> forms) throws Exception {
		MainPanel mp = MainPanel.getInstance();
		UserProfile up = mp.currentUser.userProfile;

		Submission submission = new Submission();
		submission.setSubject(subject);
		submission.setSenderName(members.getSenderName());
		submission.setSenderEmail(members.getSenderEmail());
		submission.setSenderMessage(members.getSenderMessage());
		// Only users without unlimited Signix use are charged for the submission.
		submission.setCharge(!up._attrSignixUnlimited);

		int i = 0;
		// Forms get ids 1..n in the map's iteration order, with the map key as description and the
		// value as file name; two entries give ids 1 and 2.
		for (Map.Entry<String, String> file : filesMap.entrySet()) {
			SignForm form = new SignForm();
			form.setId(i + 1);
			form.setDesc(file.getKey());
			form.setFileName(file.getValue());
			submission.addForm(form);
			i++;
		}

		// the signers are numbered 1..n in the order sent; the signature lines refer to them
		List<RecipientBase> signers = new ArrayList<RecipientBase>();
		for (RecipientBase rec : members.getMembers()) {
			if (rec.isActive()) {
				signers.add(rec);
				// The id is the list size just after adding, so with members A (active), B
				// (inactive) and C (active), A gets 1 and C gets 2, while B keeps whatever id it
				// had.
				rec.setId(signers.size());
			}
		}
		submission.setMemberInfos(signers);
		submission.setSignInfos(members.getSigns());

		SignixService service = new SignixService(new SignixServiceHtmlFactory());
		SubmissionStatus status = service.submitDocument(submission, members.getPreviewMyDox());
		// A null status ends the send with false and nothing recorded; any status other than SC_OK
		// becomes an exception carrying its description.
		if (status == null)
			return false;
		if (status.getStatus() != SubmissionStatusCode.SC_OK)
			throw new SignixServiceException(status.getStatusDesc());

		// Reached only after an OK status, so failed sends leave the transaction unchanged.
		recordSubmission(mp._Document, status, signers, filesMap);

		// The browser opens only when the sender asked to preview and Signix returned a non-empty
		// submitter link.
		if (members.getPreviewMyDox() && status.getSubmitterLink() != null && status.getSubmitterLink().length() > 0)
			DesktopBrowserLauncher.openUrl(status.getSubmitterLink());
		return true;
	}

	// the fields of a form go with its document when their page is sent
	private void includeFields(TransactionFormsSelector.FormSelection selection, int documentId) {
		ClsFormDetail form = selection.getForm();
		for (SignField field : form.getSignFields()) {
			int page = field.getPageNumber();
			// Page numbers here are 1-based while the selected page indices are 0-based, hence
			// page - 1. A field past the form's last page, as createAddendumSignatures makes, is
			// always counted as sent. For a two-page form with pages [0] selected, a page 2 field
			// is left out and a page 3 field is kept.
			boolean sent = page > form.getPagesCount() || selection.getPages().contains(page - 1);
			// The document id is set on every field and its children, whether or not the field is
			// included.
			field.setDocumentID(documentId);
			field.setIncluded(sent);
			for (SignField child : field.getChildren())
				child.setDocumentID(documentId);
		}
	}

	private void recordSubmission(ClsXmlDocument doc, SubmissionStatus status, List<RecipientBase> signers, Map<String, String> filesMap) {
		List<SignixSubmission> submissions = doc.getSubmissions();
		SignixSubmission sub = new SignixSubmission(new Date());
		// Token ids count from 1 within the transaction: with two earlier submissions this one
		// gets 3.
		sub.setTokenId(submissions.size() + 1);
		sub.add(SignixSubmission.Names.ADDRESS, doc.getDatumValue(401));
		sub.add(SignixSubmission.Names.TRANS, doc.oTransDetail._strGuId);
		sub.add(SignixSubmission.Names.DOC, status.getDocumentSetID());
		String link = status.getSubmitterLink();
		// The pickup link is used instead when the submitter link is null or empty.
		sub.add(SignixSubmission.Names.LINK, link != null && link.length() > 0 ? link : status.getPickupLink());
		StringBuilder data = new StringBuilder();
		for (RecipientBase rec : signers) {
			// Signers become role=email pairs joined by ';' in sending order, with no separator
			// before the first: two signers give role1=email1;role2=email2.
			if (data.length() > 0)
				data.append(';');
			data.append(rec.getRole()).append('=').append(rec.getEmail());
		}
		sub.add(SignixSubmission.Names.DATA, data.toString());
		for (String name : filesMap.keySet())
			sub.addForm(name);
		submissions.add(sub);
		ClsTransactionDetail detail = doc.oTransDetail;
		// Flagging the status and marking the document modified lets it be saved with the new
		// submission.
		detail.setHasSubmissionStatus(true);
		doc.setModified(true);
		// the status of the submissions can be viewed now
		SwingUtilities.invokeLater(() -> MainPanel.getInstance().setToolbarButtonStatus());
	}

	@Override
	public void setCanceled(boolean b) {
		canceled = b;
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void afterSigning(DocusignCredentials credentials) throws Exception {
		// Clears the Signix groups once signing is over, as getRecipientPanel also does at the
		// start.
		SignixGroups.clear();
	}

	@Override
	public boolean isFormEligible(ClsFormDetail form) {
		return true;
	}

	@Override
	public void setReview(boolean review) {
	}

	@Override
	public void showFailMessage(Frame mainFrame) {
		JOptionPane.showMessageDialog(mainFrame, Resources.global.getString("NO_VALID_ENVELOPE_ID"),
				Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
	}

	// Signix document set ids are made from the transaction GUID
	@Override
	public boolean mustSave() {
		ClsTransactionDetail transDetail = MainPanel.getInstance()._Document.oTransDetail;
		String guid = transDetail._strGuId;
		// True when the GUID is null, empty or only whitespace; the transaction must then be saved
		// before sending.
		return guid == null || guid.trim().length() == 0;
	}

	/**
	 * Without unlimited use, sending needs a Signix token: an account whose token
	 * count is known to be used up is stopped.
	 */
	@Override
	public boolean isRestricted() {
		UserProfile up = MainPanel.getUserProfile();
		// No profile, unlimited use, or any token count other than zero lets sending go ahead; the
		// message is shown only when sending is stopped.
		if (up == null || up._attrSignixUnlimited || up._attrSignixTokensCount != 0)
			return false;
		JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, Resources.global.getString("SIGNIX_NO_TOKENS"));
		return true;
	}

	@Override
	public boolean proceedWithSigning(List<TransactionFormsSelector.FormSelection> forms, DocusignCredentials credentials) {
		// before the PDFs are made: the fields of the pages sent are drawn into them
		for (int i = 0; i < forms.size(); i++)
			includeFields(forms.get(i), i + 1);
		return true;
	}

	@Override
	public boolean approveForms(ArrayList<TransactionFormsSelector.FormSelection> forms, Frame owner) {
		// An empty selection is refused with an alert instead of sending nothing.
		if (forms.size() == 0) {
			JOptionPane.showMessageDialog(owner, Resources.global.getString("NO_SELECTED_DOCUMENT_FOR_SIGNING"),
					Resources.global.getString("ALERT"), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	@Override
	public void createAddendumSignatures(ClsFormDetail addendum, ClsFormDetail form) {
		for (int p = 0; p < addendum.getPagesCount(); p++) {
			JLanPage page = addendum.getPage(p);
			// 28 is the signature object type
			ArrayList<RainierObject> signFields = page.getObjects(I32.gSignature);
			// Pages without signature objects are skipped.
			if (signFields == null)
				continue;
			for (RainierObject obj : signFields) {
				GSignature sig = (GSignature) obj;
				// Each addendum field is placed on the page after the form's last page, e.g. page
				// 3 for a two-page form, which includeFields then always counts as sent.
				SignInfo info = new SignInfo(form.getPagesCount() + 1);
				sig.setSignField(info);
				// Signature and initials fields join the members' signatures and the form's sign
				// fields, and they are tied to every member with the same role. With several such
				// members, the field's recipient ends as the last one matched. Date fields and all
				// other types go only to their own members lists, not to the form.
				if (info.getType().equals("signature") || info.getType().equals("initials")) {
					members.addSignature(info);
					form.addSignField(info);
					for (RecipientBase rec : members.getMembers()) {
						if (rec.getRole().equals(info.getRole())) {
							rec.addSignField(info);
							info.setRecipient(rec);
						}
					}
				} else if (info.getType().equals("date")) {
					members.addDate(info);
				} else {
					members.addOther(info);
				}
			}
		}
		// Matching runs once, after every addendum page, over all of the form's sign fields.
		members.matchAddendumFields(form.getSignFields());
	}
}
