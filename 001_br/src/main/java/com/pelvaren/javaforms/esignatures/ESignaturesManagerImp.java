/*
 * Signature engine that owns one lazily created instance and one client, passing most requests to
 * that client. getRecipientPanel starts a session by resetting the client and the cancel flag,
 * recollecting signature fields and building the recipient table. showPreview and
 * proceedWithSigning read what that call left, and the error, empty-selection and restriction
 * dialogs are shown here.
 */
package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.i32.GSignature;
import br.com.sylabex.components.i32.I32;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.RainierObject;
import br.com.sylabex.javaformsapplication.zipform.FormRecipientTable;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionDetail;

import com.pelvaren.javaforms.esignatures.preview.SignatureFormPreview;
import com.pelvaren.javaforms.ws.docusign.RecipientTableModel;
import com.pelvaren.javaforms.ws.docusign.SignTab;
import com.pelvaren.javaforms.ws.docusign.SimpleDocusignClientImp;

import java.awt.Frame;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ESignaturesManagerImp implements ESignaturesEngine {

	/**
	 * Created on the first getInstance call and reused afterwards, so the client and the recipient
	 * table last across signing sessions.
	 */
	private static ESignaturesManagerImp	instance	= null;
	private DocusignClient client;
	private boolean canceled = false;
	/**
	 * Set by getRecipientPanel and left null when the client has no table model.
	 */
	private FormRecipientTable recipientTable;

	private ESignaturesManagerImp() {
		client = new SimpleDocusignClientImp();
	}

	public static ESignaturesManagerImp getInstance() {
		if (instance == null) {
			instance = new ESignaturesManagerImp();
		}
		return instance;
	}

	@Override
	public DocusignCredentials[] signIn(DocusignLogin login) throws Exception {

		if (login == null) {
			return null;
		}

		DocusignCredentials[] apiCredentials	= client.getApiCredentials(login);

		return apiCredentials;

	}

	@Override
	public JPanel getRecipientPanel(SigActionListener listener, List<ClsFormDetail> trans) {

		// The client is initialized and every form's sign fields are cleared before any
		// collecting, so no fields from an earlier call remain on the forms.
		client.initialize();
		canceled = false;

		for (ClsFormDetail form : trans)
			form.clearSignFields();

		// When the profile hides the Docusign button, nothing is collected and the panel is built
		// from the client's model as it stands.
		if (MainPanel.getInstance().currentUser.userProfile.showDocusignButton())
			client.collectSignatures(trans);

		// Reset first, so a null model leaves no table from an earlier call for proceedWithSigning
		// to read.
		recipientTable = null;
		RecipientTableModel tm = client.getRecipientTableModel();
		if (tm != null) {
			recipientTable = new FormRecipientTable(MainPanel.getInstance()._FrameOwner, tm);
			recipientTable.addSigActionListener(listener);
			return recipientTable.getJMainPanel();
		}
		return null;
	}

	@Override
	public JPanel getOtherPdfPanel() {
		// no other panel for now
		return null;
	}

	@Override
	public void showPreview(JDialog parent, List<TransactionFormsSelector.FormSelection> forms) {
		// Reads the fields and recipients gathered by the last getRecipientPanel call.
		List<SignField> signInfos = client.getSignatures();
		List<RecipientBase> memberInfos = client.getRecipients();
		SignatureFormPreview sfp = new SignatureFormPreview(parent, forms, signInfos, memberInfos);
		sfp.setVisible(true);
	}

	@Override
	public boolean sendDocuments(DocusignCredentials credentials, String subject, Map<String, String> filesMap, List<TransactionFormsSelector.FormSelection> forms) throws Exception {

		// Credentials are handed to the client just before the call that uses them; afterSigning
		// does the same.
		client.setCredentials(credentials);
		return client.sendFiles(subject, filesMap, forms);
	}

	@Override
	public void afterSigning(DocusignCredentials credentials) throws Exception {

		client.setCredentials(credentials);
		client.afterSigning();

	}

	@Override
	public void setReview(boolean b) {
		client.setReview(b);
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
	public boolean isFormEligible(ClsFormDetail form) {
		return true;
	}

	@Override
	public void showFailMessage(Frame mainFrame) {
		JOptionPane.showMessageDialog(mainFrame, Resources.global.getString("NO_VALID_ENVELOPE_ID"), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public boolean mustSave() {
		// In designer mode a blank GUID is filled with a random UUID, so saving is never demanded.
		// Otherwise a null or whitespace-only GUID means the transaction must be saved first.
		ClsTransactionDetail transDetail = MainPanel.getInstance()._Document.oTransDetail;
		if (MainPanel.inDesignerMode) {
			String guid = transDetail._strGuId;
			if (guid == null || guid.trim().length() == 0) {
				transDetail._strGuId = UUID.randomUUID().toString();
			}
			return false;
		} else {
			String _strGuId = transDetail._strGuId;
			return _strGuId == null || _strGuId.trim().length() == 0;
		}
	}

	@Override
	public boolean proceedWithSigning(List<TransactionFormsSelector.FormSelection> forms, DocusignCredentials credentials) {
		// Takes the review choice from the recipient table, defaulting to true when none was
		// built, and overrides any earlier setReview.
		boolean review = recipientTable != null ? recipientTable.isReview() : true;
		client.setReview(review);
		return true;
	}

	@Override
	public boolean approveForms(ArrayList<TransactionFormsSelector.FormSelection> forms, Frame owner) {
		if (forms.size() == 0) {
			String message = Resources.global.getString("NO_SELECTED_DOCUMENT_FOR_SIGNING");
			JOptionPane.showMessageDialog(owner, message, Resources.global.getString("ALERT"), JOptionPane.INFORMATION_MESSAGE);
			return false;
		} else
			return true;
	}

	@Override
	public boolean isRestricted() {
		UserProfile up = MainPanel.getUserProfile();
		if (up == null)
			return false;

		// A flag of 0 always shows a dialog. Before the grace end, the date is shown and false is
		// returned; at or after it, or with no grace date, the account message is shown and true
		// is returned. Any other flag, or no profile, gives false.
		int accountThroughUs = up._attrDocusignFlag;
		if (accountThroughUs == 0) {
			Calendar now = up.getServerTime();
			Calendar grace = up._attrDocusignGraceEnd;

			if (grace != null && now.before(grace)) {
				String graceEnd = DateFormat.getDateInstance(DateFormat.MEDIUM).format(grace.getTime());

				Frame owner = MainPanel.getInstance()._FrameOwner;
				String message = MessageFormat.format(Resources.global.getString("DOCUSIGN_GRACE_MESSAGE"), graceEnd);
				JOptionPane.showMessageDialog(owner, message);
				return false;
			} else {
				Frame owner = MainPanel.getInstance()._FrameOwner;
				String message = Resources.global.getString("DOCUSIGN_ACCT_MESSAGE");
				JOptionPane.showMessageDialog(owner, message);
				return true;
			}
		}

		return false;
	}

	@Override
	public void createAddendumSignatures(ClsFormDetail addendum, ClsFormDetail form) {
		// Each signature object becomes an inactive tab built from one more than the main form's
		// page count. Sign-here and initial-here tabs go to both the client and the main form, and
		// other types only to the client. Matching runs once after all pages.
		for (int p = 0; p < addendum.getPagesCount(); p++) {
			JLanPage page = addendum.getPage(p);
			// 28 is the signature object type
			ArrayList<RainierObject> signFields = page.getObjects(I32.gSignature);
			if (signFields != null && signFields.size() > 0) {
				for (RainierObject obj : signFields) {
					GSignature sig = (GSignature) obj;
					// For now, simply create "dummy" fields
					SignTab tab = new SignTab(form.getPagesCount() + 1);
					tab.setActive(false);
					sig.setSignField(tab);
					if (tab.getTabType() == SignTab.TabTypeCode.SIGNHERE ||
								tab.getTabType() == SignTab.TabTypeCode.INITIALHERE) {
						client.addSignature(tab);
						form.addSignField(tab);
					} else {
						client.addOther(tab);
					}
				}
			}
		}
		// Match fields to members
		client.matchAddendumFields(form.getSignFields());
	}
}
