/*
 * Assembles DocuSign API 3.0 SOAP requests as text by filling configured templates with
 * XML-encoded values. makeSecurityHandler must run before the calls that use securityHeader, which
 * is an empty string until then; only Login goes without it. The small calls return the request as
 * a String. The two envelope calls stream the whole request, PDF bytes included, into a UTF-8 file
 * under tmpsoap and return that file.
 */
package com.pelvaren.javaforms.ws.docusign.soap;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.ws.docusign.Document;
import com.pelvaren.javaforms.ws.docusign.Envelope;
import com.pelvaren.javaforms.ws.docusign.ServiceConfig;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Base64;
import java.util.List;

/**
 * Builds the SOAP requests of the DocuSign API 3.0 from the soap.template.* texts of
 * service-config: soapenvstart {0 header} + body + soapenvend; the security header
 * {0 user, 1 password} is a UsernameToken with "[integrator key]user id".
 */
public class DocusignServiceSoapFactory {

	private static final String API = "http://www.docusign.net/API/3.0/";
	public static final String CREATE_ENVELOPE_ACTION = API + "CreateEnvelope";
	public static final String CREATE_AND_SEND_ENVELOPE_ACTION = API + "CreateAndSendEnvelope";
	public static final String GET_ACCOUNT_MEMBERSHIP_FEATURES_LIST_ACTION = API + "GetAccountMembershipFeaturesList";
	public static final String PING_ACTION = API + "Ping";
	public static final String GET_AUTHENTICATION_TOKEN_ACTION = API + "GetAuthenticationToken";
	/**
	 * Login belongs to the Credential service, so its action is not under the API 3.0 base.
	 */
	public static final String LOGIN_ACTION = "http://www.docusign.net/API/Credential/Login";

	private String securityHeader = "";

	public void makeSecurityHandler(String userId, String password) {
		String user = "[" + ServiceConfig.getProperty(ServiceConfig.SOAP_TEMPLATE_INTEGRATOR) + "]" + userId;
		// Both the bracketed user name and the password are XML-encoded before filling the
		// template. The header is then reused by every later call on this instance.
		securityHeader = ServiceConfig.getProperty(ServiceConfig.SOAP_TEMPLATE_SECURITY_HEADER,
				XmlUtil.xmlEncode(user, true), XmlUtil.xmlEncode(password, true));
	}

	private String envelope(String header, String body) {
		return ServiceConfig.getProperty(ServiceConfig.SOAP_TEMPLATE_SOAPENVSTART, header) + body
				+ ServiceConfig.getProperty(ServiceConfig.SOAP_TEMPLATE_SOAPENVEND);
	}

	public String getPingSoap() {
		return envelope(securityHeader, ServiceConfig.getProperty(ServiceConfig.SOAP_TEMPLATE_PING_BODY));
	}

	public String getGetAccountMembershipFeaturesListSoap(String accountId) {
		return envelope(securityHeader, ServiceConfig.getProperty(
				ServiceConfig.SOAP_TEMPLATE_GET_ACCOUNT_MEMBERSHIP_FEATURES_BODY, XmlUtil.xmlEncode(accountId, true)));
	}

	/**
	 * Login sends an empty header; the bracketed e-mail and the password travel in the body
	 * instead.
	 */
	public String getLoginSoap(String email, String password) {
		String user = "[" + ServiceConfig.getProperty(ServiceConfig.SOAP_TEMPLATE_INTEGRATOR) + "]" + email;
		return envelope("", ServiceConfig.getProperty(ServiceConfig.SOAP_TEMPLATE_LOGIN,
				XmlUtil.xmlEncode(user, true), XmlUtil.xmlEncode(password, true)));
	}

	public String getGetAuthenticationTokenSoap(String envelopeId) {
		return envelope(securityHeader, ServiceConfig.getProperty(
				ServiceConfig.SOAP_TEMPLATE_GET_AUTHENTICATION_TOKEN_BODY, XmlUtil.xmlEncode(envelopeId, true)));
	}

	// CreateEnvelope: documents start {0 account, 1 subject}, documents, recipients, tabs, end
	public File getCreateEnvelopeSoap(Envelope envelope) throws IOException {
		return writeEnvelope(envelope, "createEnvelope.xml",
				ServiceConfig.SOAP_TEMPLATE_CREATEENVELOPE_DOCUMENTS_START,
				ServiceConfig.SOAP_TEMPLATE_CREATEENVELOPE_DOCUMENTS_END,
				ServiceConfig.SOAP_TEMPLATE_CREATEENVELOPE_END);
	}

	public File getCreateAndSendEnvelopeSoap(Envelope envelope) throws IOException {
		return writeEnvelope(envelope, "createAndSendEnvelope.xml",
				ServiceConfig.SOAP_TEMPLATE_CREATEANDSENDENVELOPE_DOCUMENTS_START,
				ServiceConfig.SOAP_TEMPLATE_CREATEANDSENDENVELOPE_DOCUMENTS_END,
				ServiceConfig.SOAP_TEMPLATE_CREATEANDSENDENVELOPE_END);
	}

	/**
	 * Writes the parts in the order the templates nest: the envelope start with the security
	 * header, then the document section start with account and subject. Each document, the section
	 * end, the recipients, the tabs, the call's end and the envelope end follow. mkdir creates
	 * only the last directory level. An existing file of the same name is overwritten, so each
	 * call replaces the previous request of that kind.
	 */
	private File writeEnvelope(Envelope envelope, String fileName, String docsStart, String docsEnd, String end) throws IOException {
		File dir = new File(MainPanel._strZipForm + File.separator + "tmpsoap");
		dir.mkdir();
		File file = new File(dir, fileName);
		PrintWriter pw = new PrintWriter(file, "UTF-8");
		pw.print(ServiceConfig.getProperty(ServiceConfig.SOAP_TEMPLATE_SOAPENVSTART, securityHeader));
		pw.print(ServiceConfig.getProperty(docsStart, XmlUtil.xmlEncode(envelope.getAccountId(), true),
				XmlUtil.xmlEncode(envelope.getSubject(), true)));
		for (Document doc : envelope.getDocuments()) {
			pw.print(ServiceConfig.getProperty(ServiceConfig.SOAP_TEMPLATE_CREATEENVELOPE_DOCUMENT_START,
					String.valueOf(doc.getID()), XmlUtil.xmlEncode(doc.getName(), true)));
			// The whole PDF is encoded in one piece with the basic encoder, so the Base64 text has
			// no line breaks.
			pw.print(Base64.getEncoder().encodeToString(doc.getPDFBytes()));
			pw.print(ServiceConfig.getProperty(ServiceConfig.SOAP_TEMPLATE_CREATEENVELOPE_DOCUMENT_END));
		}
		pw.print(ServiceConfig.getProperty(docsEnd));
		List<RecipientBase> recs = envelope.getRecipients();
		// A null recipient or tab list leaves that section empty, but its closing template is
		// still written.
		if (recs != null) {
			for (RecipientBase rec : recs)
				pw.print(rec.toXml());
		}
		// Both envelope calls close the recipient and tab sections with the CreateAndSendEnvelope
		// templates. They open and close each document with the CreateEnvelope ones; only the
		// section start, documents end and call end differ.
		pw.print(ServiceConfig.getProperty(ServiceConfig.SOAP_TEMPLATE_CREATEANDSENDENVELOPE_RECIPIENTS_END));
		List<SignField> tabs = envelope.getTabs();
		if (tabs != null) {
			for (SignField tab : tabs) {
				// A tab that will not be sent is skipped together with all its children.
				if (!tab.willBeSent())
					continue;
				pw.print(tab.toXml());
				for (SignField child : tab.getChildren())
					pw.print(child.toXml());
			}
		}
		pw.print(ServiceConfig.getProperty(ServiceConfig.SOAP_TEMPLATE_CREATEANDSENDENVELOPE_TABS_END));
		pw.print(ServiceConfig.getProperty(end));
		pw.print(ServiceConfig.getProperty(ServiceConfig.SOAP_TEMPLATE_SOAPENVEND));
		pw.close();
		return file;
	}
}
