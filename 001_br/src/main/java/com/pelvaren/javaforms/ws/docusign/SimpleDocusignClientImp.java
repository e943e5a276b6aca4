/*
 * getApiCredentials must run first: it picks the REST or SOAP service from the login, and
 * setCredentials, sendFiles, getAuthenticatedUrl and checkService all go through that service.
 * collectSignatures turns each signature object of every page into a SignTab. It keeps sign and
 * initial tabs as signatures and hangs other tabs under a matching signature. sendFiles renumbers
 * the tabs per document, then creates the envelope and either sends it or opens its view.
 * initialize and afterSigning clear the collected lists but keep the service and credentials.
 */
package com.pelvaren.javaforms.ws.docusign;

import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.i32.GSignature;
import br.com.sylabex.components.i32.I32;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.RainierObject;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.esignatures.DocusignClient;
import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.ESignaturesUtil;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The DocuSign client: logs in (OAuth through REST, or e-mail and password through
 * SOAP), collects the signature tabs of the forms, and sends an envelope with one
 * document per form. In review mode the envelope is only created and its sender
 * view opens in the browser.
 */
public class SimpleDocusignClientImp implements DocusignClient {

	/**
	 * Null until getApiCredentials chooses an implementation.
	 */
	private DocusignService service;
	private DocusignCredentials credentials;
	private boolean review = false;
	private List<SignField> signatures = new ArrayList<SignField>();
	private List<RecipientBase> recipients = new ArrayList<RecipientBase>();
	/**
	 * Tabs added with addOther, held until matchAddendumFields attaches them.
	 */
	private List<SignField> addendumOthers = new ArrayList<SignField>();
	private RecipientTableModel tableModel;

	@Override
	public DocusignCredentials[] getApiCredentials(DocusignLogin login) throws Exception {
		// A null login, or one with neither OAuth nor credentials, gives null and leaves the
		// service unset.
		if (login == null)
			return null;
		// OAuth wins when the login has both.
		if (login.hasOauth())
			service = new DocusignServiceRest();
		else if (login.hasCredentials())
			service = new DocusignServiceImp();
		else
			return null;
		LoginResult result = service.login(login);
		// A null reply or no accounts gives null, while a failed login throws with its error code.
		if (result == null)
			return null;
		if (!result.isSuccess())
			throw new DocusignServiceException(result.getErrorCode());
		Account[] accounts = result.getAccounts();
		if (accounts == null || accounts.length == 0)
			return null;
		DocusignCredentials[] creds = new DocusignCredentials[accounts.length];
		// One credential per account, in the reply's order.
		for (int i = 0; i < accounts.length; i++)
			creds[i] = new DocusignCredentials(accounts[i]);
		return creds;
	}

	@Override
	public void initialize() {
		// New lists rather than clear(), so lists handed out earlier keep their contents.
		signatures = new ArrayList<SignField>();
		recipients = new ArrayList<RecipientBase>();
		addendumOthers = new ArrayList<SignField>();
		tableModel = null;
	}

	@Override
	public void collectSignatures(List<ClsFormDetail> transaction) {
		for (ClsFormDetail form : transaction) {
			List<SignField> others = new ArrayList<SignField>();
			form.getLanForm().loadPages(true);
			for (int p = 0; p < form.getPagesCount(); p++) {
				JLanPage page = form.getPage(p);
				// 28 is the signature object type
				ArrayList<RainierObject> signFields = page.getObjects(I32.gSignature);
				if (signFields == null)
					continue;
				for (RainierObject obj : signFields) {
					GSignature sig = (GSignature) obj;
					// Tab page numbers are 1-based.
					SignTab tab = new SignTab(p + 1);
					sig.setSignField(tab);
					// Sign and initial tabs also go into the form's own list; all other tabs wait
					// in others.
					if (isSignature(tab)) {
						signatures.add(tab);
						form.addSignField(tab);
					} else {
						others.add(tab);
					}
				}
			}
			// Runs once all pages of the form are scanned, and only against this form's sign
			// fields, so a tab never joins another form's signature.
			matchOthers(others, form.getSignFields());
		}
		// Built once, after every form is collected.
		tableModel = new RecipientTableModel(recipients, signatures);
	}

	private static boolean isSignature(SignTab tab) {
		return tab.getTabType() == SignTab.TabTypeCode.SIGNHERE || tab.getTabType() == SignTab.TabTypeCode.INITIALHERE;
	}

	// date and other tabs go with the nearest signature of the same role on their page
	private void matchOthers(List<SignField> others, List<SignField> fields) {
		for (SignField other : others) {
			SignField match = ESignaturesUtil.findMatch(other, fields);
			// The child takes its signature's recipient; an unmatched tab is only logged and kept
			// in no list.
			if (match != null) {
				((SignTab) match).addChild(other);
				other.setRecipient(match.getRecipient());
			} else {
				System.out.println("Could not match field to signature");
			}
		}
	}

	@Override
	public RecipientTableModel getRecipientTableModel() {
		return tableModel;
	}

	@Override
	public List<SignField> getSignatures() {
		return signatures;
	}

	@Override
	public List<RecipientBase> getRecipients() {
		return recipients;
	}

	@Override
	public void addSignature(SignField sig) {
		signatures.add(sig);
		for (RecipientBase rec : recipients) {
			// Matched by role string; every recipient with that role gets the field, and the last
			// one becomes its recipient.
			if (rec.getRole().equals(sig.getRole())) {
				rec.addSignField(sig);
				sig.setRecipient(rec);
			}
		}
	}

	@Override
	public void addOther(SignField other) {
		addendumOthers.add(other);
	}

	@Override
	public void matchAddendumFields(List<SignField> signHereTabs) {
		matchOthers(addendumOthers, signHereTabs);
		// Cleared whether matched or not, so each addendum starts empty.
		addendumOthers.clear();
	}

	@Override
	public void setCredentials(DocusignCredentials credentials) {
		this.credentials = credentials;
		// Stored either way, but passed to the service only if one exists, so call after
		// getApiCredentials.
		if (service != null)
			service.setCredentials(credentials);
	}

	@Override
	public void setReview(boolean review) {
		this.review = review;
	}

	@Override
	public boolean sendFiles(String subject, Map<String, String> filesMap, List<TransactionFormsSelector.FormSelection> forms) throws Exception {
		Envelope envelope = new Envelope();
		envelope.setAccountId(credentials.getAccountId());
		envelope.setSubject(subject);
		// Document ids start at 1 and the i-th file takes forms.get(i), so filesMap's iteration
		// order must follow forms.
		int i = 0;
		for (Map.Entry<String, String> file : filesMap.entrySet()) {
			Document doc = new Document();
			doc.setID(i + 1);
			doc.setName(file.getKey());
			doc.setFileName(file.getValue());
			envelope.getDocuments().add(doc);
			placeTabs(forms.get(i), i + 1);
			i++;
		}
		envelope.setTabs(signatures);
		envelope.setRecipients(recipients);

		// Review only creates the envelope; otherwise it is created and sent.
		EnvelopeStatus status = review ? service.createEnvelope(envelope) : service.createAndSendEnvelope(envelope);
		// A missing or empty envelope id counts as failure.
		if (status == null || status.getEnvelopeID() == null || status.getEnvelopeID().length() == 0)
			return false;
		if (review) {
			// The service's authentication token is used as the URL opened.
			String url = getAuthenticatedUrl(status.getEnvelopeID());
			if (url == null || url.length() == 0)
				return false;
			DesktopBrowserLauncher.openUrl(url);
		}
		return true;
	}

	/**
	 * The tabs of a form go in its document, on the page's place among the pages
	 * sent; tabs on pages not sent stay out. Addendum pages follow the form's pages.
	 */
	private void placeTabs(TransactionFormsSelector.FormSelection selection, int documentId) {
		ClsFormDetail form = selection.getForm();
		List<Integer> pages = selection.getPages();
		for (SignField tab : form.getSignFields()) {
			int page = tab.getPageNumber();
			// Example: a 4-page form sending pages [0, 2]. A tab on page 3 gives indexOf(2) = 1,
			// so page 2. A tab on page 2 gives -1 and is excluded. An addendum tab on page 5 gives
			// 2 + 5 - 4 - 1 = 2, so page 3.
			int index = page > form.getPagesCount() ? pages.size() + page - form.getPagesCount() - 1 : pages.indexOf(page - 1);
			// Only parent tabs get the included flag.
			tab.setIncluded(index >= 0);
			tab.setDocumentID(documentId);
			// Overwrites the form page with the document page, so the form page is gone after
			// this.
			tab.setPageNumber(index + 1);
			for (SignField child : tab.getChildren()) {
				int childPage = child.getPageNumber();
				int childIndex = childPage > form.getPagesCount() ? pages.size() + childPage - form.getPagesCount() - 1 : pages.indexOf(childPage - 1);
				child.setDocumentID(documentId);
				child.setPageNumber(childIndex + 1);
			}
		}
	}

	@Override
	public String getAuthenticatedUrl(String envelopeId) throws Exception {
		return service.getAuthenticationToken(envelopeId);
	}

	@Override
	public boolean checkService() throws Exception {
		// False without a service, without pinging.
		return service != null && service.ping();
	}

	@Override
	public void afterSigning() throws Exception {
		initialize();
	}

	@Override
	public String getAccountInfo() throws Exception {
		// Empty text when no credentials are set.
		return credentials == null ? "" : credentials.getAccountName();
	}
}
