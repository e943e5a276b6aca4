/*
 * Builds the body of each service request as a temporary file in the tmpsoap directory under
 * MainPanel._strZipForm. Every public builder opens a PrintWriter on a fixed file name for its
 * request type. It prints a parameters line naming the operation, the XML header, the operation's
 * start, a customer-info block, its own body and the closing fragment, then closes the writer and
 * returns the file for SignixService to send and delete. Every fragment is a ServiceConfig
 * template filled with positional arguments, so the order of the prints here is what keeps the XML
 * nested. User text passes through doubleEncode, and document data is base64- and URL-encoded
 * before printing.
 */
package com.pelvaren.javaforms.ws.signix.http;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.ws.docusign.ServiceConfig;
import com.pelvaren.javaforms.ws.signix.Section;
import com.pelvaren.javaforms.ws.signix.SignForm;
import com.pelvaren.javaforms.ws.signix.SignInfo;
import com.pelvaren.javaforms.ws.signix.Submission;
import com.pelvaren.javaforms.ws.signix.ViewItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import java.util.Base64;

public class SignixServiceHtmlFactory {
		
	public File getSubmitDocumentHtml(Submission submission, boolean previewMyDox) throws FileNotFoundException {
		String tmpHtmlPath = MainPanel._strZipForm + File.separator + "tmpsoap";
		File htmlDir = new File(tmpHtmlPath);
		// The result of mkdir is ignored: an existing directory is fine, and if the directory
		// cannot be made, the PrintWriter below throws FileNotFoundException to the caller.
		htmlDir.mkdir();
		// The file name is fixed, so each call overwrites the previous submit request file.
		File htmlFile = new File(tmpHtmlPath + File.separator + "submitDocument.html");
		PrintWriter pw = new PrintWriter(htmlFile);
		
		String text = ServiceConfig.getProperty("html.template.parameters", "SubmitDocument");
		pw.print(text);
		
		text = ServiceConfig.getProperty("xml.template.header");
		pw.print(text);
		
		text = ServiceConfig.getProperty("xml.template.submitdocument.start");
		pw.print(text);
		
		text = ServiceConfig.getProperty("xml.template.custinfo.start"); 
		pw.print(text);
		
		// put customer info password
		text = ServiceConfig.getProperty("xml.template.custinfo.pswd");
		pw.print(text);
		
		// put customer info billing reference - value is contact and association ids
		LocalUser currentUser = MainPanel.getInstance().currentUser;
		// The billing reference template takes the user's contact id and association id, in that
		// order.
		text = ServiceConfig.getProperty("xml.template.custinfo.billref", 
				currentUser.userProfile._strContactId, currentUser.userProfile._strAssociationId);
		pw.print(text);
		
		// put sender message
		text = doubleEncode(submission.getSenderMessage());
		text = ServiceConfig.getProperty("xml.template.custinfo.supp", text);
		pw.print(text);
		
		text = ServiceConfig.getProperty("xml.template.custinfo.end");
		pw.print(text);
		
		// put document set information (id, subject, sender info)
		text = doubleEncode(submission.getSubject());
		String eml = doubleEncode(submission.getSenderEmail());
		String name = doubleEncode(submission.getSenderName());
		String info = "";
		// getID builds and caches the submission id here if needed; info passes an empty fifth
		// argument to the template.
		text = ServiceConfig.getProperty("xml.template.data.start", submission.getID(), text, eml, name, info);
		pw.print(text);
		
		// The suspend fragment is added only in preview mode, between the data start and the
		// distribution fragment.
		if (previewMyDox) {
			text = ServiceConfig.getProperty("xml.template.suspend");
			pw.print(text);			
		}
		
		// put submitted text
		text = ServiceConfig.getProperty("xml.template.distribute.submitter");
		pw.print(text);
		
		// put use execute parameter
		text = ServiceConfig.getProperty("xml.template.usenewexecute");
		pw.print(text);
		
		// put use new/old myDox client preference
		String myDoxClient = currentUser.userProfile._attrUseMyDoxClientPref;
		// Written only when the profile holds a non-empty preference; null or empty leaves the
		// element out.
		if (myDoxClient != null && myDoxClient.length() > 0) {
			text = ServiceConfig.getProperty("xml.template.usemydoxclient", myDoxClient);
			pw.print(text);			
		}
				
		// put members content
		writeMembers(submission, htmlFile, pw);
		
		// put documents content
		writeDocuments(submission, htmlFile, pw);
		
		text = ServiceConfig.getProperty("xml.template.submitdocument.end");
		pw.print(text);
		
		pw.close();
		
		return htmlFile;
	}
	
	public File getQueryDocumentStatusHtml(String phase, String docId, String transId) throws FileNotFoundException {
		// create the html directory to store the file
		String tmpHtmlPath = MainPanel._strZipForm + File.separator + "tmpsoap";
		File htmlDir = new File(tmpHtmlPath);
		htmlDir.mkdir();
		File htmlFile = new File(tmpHtmlPath + File.separator + "queryDocStatus.html");
		PrintWriter pw = new PrintWriter(htmlFile);
		
		// put the parameters line
		String text = ServiceConfig.getProperty("html.template.parameters", "QueryDocumentStatus");
		pw.print(text);
		
		// put the xml header
		text = ServiceConfig.getProperty("xml.template.header");
		pw.print(text);
		
		// put xml header for doc status request
		text = ServiceConfig.getProperty("xml.template.querystatus.start");
		pw.print(text);
		
		// put customer info
		text = ServiceConfig.getProperty("xml.template.custinfo.start"); 
		pw.print(text);
		
		// put customer info password
		text = ServiceConfig.getProperty("xml.template.custinfo.pswd");
		pw.print(text);
		
		text = ServiceConfig.getProperty("xml.template.custinfo.end");
		pw.print(text);
		
		// put phase, docId, or transId
		if (phase != null) {  
			text = ServiceConfig.getProperty("xml.template.querystatus.phase", phase);
		}
		
		if (docId != null) { 
			text = ServiceConfig.getProperty("xml.template.querystatus.docid", docId);
		}
		
		if (transId != null) { 
			text = ServiceConfig.getProperty("xml.template.querystatus.transid", transId);
		}
		pw.print(text);
		
		text = ServiceConfig.getProperty("xml.template.querystatus.end");
		pw.print(text);
		
		pw.close();
		
		return htmlFile;
	}
	
	public File getAccessLinkHtml(String id) throws FileNotFoundException {
		// create the html directory to store the file
		String tmpHtmlPath = MainPanel._strZipForm + File.separator + "tmpsoap";
		File htmlDir = new File(tmpHtmlPath);
		htmlDir.mkdir();
		File htmlFile = new File(tmpHtmlPath + File.separator + "getAccessLink.html");
		PrintWriter pw = new PrintWriter(htmlFile);
		
		// put the parameters line
		String text = ServiceConfig.getProperty("html.template.parameters", "GetAccessLink");		
		pw.print(text);
		
		// put the xml header
		text = ServiceConfig.getProperty("xml.template.header");
		pw.print(text);
		
		// put xml header for access link request
		text = ServiceConfig.getProperty("xml.template.getlink.start");
		pw.print(text);
		
		// put customer info
		text = ServiceConfig.getProperty("xml.template.custinfo.start"); 
		pw.print(text);
		
		// put customer info password
		text = ServiceConfig.getProperty("xml.template.custinfo.pswd");
		pw.print(text);
				
		text = ServiceConfig.getProperty("xml.template.custinfo.end");
		pw.print(text);
		
		UserProfile userProfile = MainPanel.getInstance().currentUser.userProfile;
		
		// put document id and edit link enabled property
		text = ServiceConfig.getProperty("xml.template.getlink.body", id, 
				userProfile._attrMyDoxEditable);
		pw.print(text);
		
		// put use myDox wizard property if selected by user
		if (userProfile._attrUseMyDoxWizard != null) {
			text = ServiceConfig.getProperty("xml.template.getlink.body.wizard", 
					userProfile._attrUseMyDoxWizard);
			pw.print(text);
		}
		text = ServiceConfig.getProperty("xml.template.getlink.body.end");
		pw.print(text);
		
		// put end tag for xml
		text = ServiceConfig.getProperty("xml.template.getlink.end");
		pw.print(text);
		
		pw.close();
		
		return htmlFile;
	}
	
	/**
	 * Same layout as the other builders, with only the document id in the body.
	 */
	public File getDownloadHtml(String id) throws FileNotFoundException {
		// create the html directory to store the file
		String tmpHtmlPath = MainPanel._strZipForm + File.separator + "tmpsoap";
		File htmlDir = new File(tmpHtmlPath);
		htmlDir.mkdir();
		File htmlFile = new File(tmpHtmlPath + File.separator + "downloadDoc.html");
		PrintWriter pw = new PrintWriter(htmlFile);
		
		// put the parameters line
		String text = ServiceConfig.getProperty("html.template.parameters", "DownloadDocument");
		pw.print(text);
		
		// put the xml header
		text = ServiceConfig.getProperty("xml.template.header");
		pw.print(text);
		
		// put header for doc download request
		text = ServiceConfig.getProperty("xml.template.download.start");
		pw.print(text);
		
		// put customer info
		text = ServiceConfig.getProperty("xml.template.custinfo.start"); 
		pw.print(text);
		
		// put customer info password
		text = ServiceConfig.getProperty("xml.template.custinfo.pswd");
		pw.print(text);
		
		text = ServiceConfig.getProperty("xml.template.custinfo.end");
		pw.print(text);
		
		// put data header with doc id
		text = ServiceConfig.getProperty("xml.template.download.body", id);
		pw.print(text);
		
		text = ServiceConfig.getProperty("xml.template.download.end");
		pw.print(text);
		
		pw.close();
		
		return htmlFile;
	}
	
	private void writeMembers(Submission submission, File htmlFile, PrintWriter pw) {
		RecipientBase info;
		
		List<RecipientBase> members = submission.getMemberInfos();
		
		// Prints recipients in list order; a null list fails here with a NullPointerException.
		Iterator<RecipientBase> it = members.iterator();
		
		while (it.hasNext()) {
			info = it.next();
			pw.print(info.toXml());
		}
	}
	
	private void writeDocuments(Submission submission, File htmlFile, PrintWriter pw) {
		List<SignForm> forms = submission.getForms();
		
		Iterator<SignForm> it = forms.iterator();		
		
		while (it.hasNext()) {			
			SignForm form = it.next();
			String refID = form.getRefID();
			String desc = doubleEncode(form.getDesc());
			// The file name is built from the raw description with file-name characters stripped,
			// and is encoded only after .pdf is appended.
			String fname = ClsFormDetail.stripFileChars(form.getDesc());
			fname = doubleEncode(fname + ".pdf");
			String text;
			
			// Without a reference id the template takes description and file name; with one, the
			// refid template takes the id as its first argument.
			if (refID == null) {
				text = ServiceConfig.getProperty("xml.template.form.start", desc, fname);
			}
			else {
				text = ServiceConfig.getProperty("xml.template.form.start.refid", refID, desc, fname);				
			}
			pw.print(text);

			String detail = form.getDetail();			
			// The password fragment is written only for a non-empty detail string.
			if (detail != null && detail.length() > 0) {
				text = ServiceConfig.getProperty("xml.template.form.password", form.getDetail());
				pw.print(text);
			}
			
			// Signer Sections
			pw.print(structure(submission.getSignInfos(), form.getId()));

			// Signature Fields
			List<SignField> infos = submission.getSignInfos();
			if (infos != null) {
				// Sorts the submission's own list in place by SignField's natural order, so fields
				// print in that order and the list stays sorted for later forms.
				Collections.sort(infos);

				Iterator<SignField> fit = infos.iterator();
				while (fit.hasNext()) {
					SignField info = fit.next();
					// Only fields whose document id matches this form are written; the rest belong
					// to other forms in the same submission.
					if (info.getDocumentID() == form.getId()) {
						String val = info.toXml();
						pw.print(val);
					}
				}
			}
			
			// Views
			Map<RecipientBase, ViewItem> views = form.getViews();
			if (views != null) {
				for (RecipientBase key: views.keySet()) {
					ViewItem vi = views.get(key);
					// Views whose value is "none" are left out entirely.
					if (!vi.toXml().equals("none")) {
						pw.print(ServiceConfig.getProperty("xml.template.view", key.getId(), vi.toXml()));
					}
				}
			}
			
			byte[] pdfBytes = form.getPDFBytes();
			// The length is that of the raw PDF bytes, not of the encoded text: a 3000-byte PDF
			// gives 3000, while its base64 text is 4000 characters plus a CRLF after every 76.
			String len = String.valueOf(pdfBytes.length);
			pw.print(ServiceConfig.getProperty("xml.template.form.data", len));
			String data = Base64.getMimeEncoder().encodeToString(pdfBytes);

			// URL encoding turns base64's +, / and = and the CRLF breaks into %2B, %2F, %3D and
			// %0D%0A, so form decoding restores them exactly.
			pw.print(htmlEncode(data));
			
			pw.print(ServiceConfig.getProperty("xml.template.form.end"));
		}
	}

	/**
	 * Wraps the sections of this form's active sign fields in one FormStructure element, or
	 * returns an empty string when none has a section, so no empty element is printed. Each active
	 * field of the form must be a SignInfo, since it is cast before getSection.
	 */
	private String structure(List<SignField> infos, int formId) {
		boolean found = false;
		StringBuilder sb = new StringBuilder();
		if (infos != null) {
			sb.append("<FormStructure>");
			for (SignField aSignInfo : infos) {
				if ((!aSignInfo.isActive()) || (aSignInfo.getDocumentID() != formId)) {
					//not active or not the correct formId
					continue;
				}
				Section s = ((SignInfo) aSignInfo).getSection();
				if (s != null) {
					found = true;
					sb.append(s.toXml());
				}
			}
			sb.append("</FormStructure>");
		}

		return (found ? sb.toString() : "");
	}

	/**
	 * Form-URL-encodes as UTF-8, so "a b&c" becomes "a+b%26c"; every Java platform supports UTF-8,
	 * so the catch never runs in practice.
	 */
	private String htmlEncode(String input) {
		try {
			input = URLEncoder.encode(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return input;
	}
	
	/**
	 * XML-escapes first and URL-encodes the result, so form decoding on the server gives back
	 * XML-escaped text that fits inside an element.
	 */
	private String doubleEncode(String input) {
		input = XmlUtil.xmlEncode(input, false);
		input = htmlEncode(input);

		return input;
	}
}
