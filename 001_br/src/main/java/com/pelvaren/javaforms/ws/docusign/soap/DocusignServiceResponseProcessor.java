/*
 * Turns the XML bodies of DocuSign SOAP replies into the program's result objects. Each process
 * method parses the stream with a DOM parser that does not load external DTDs, then reads named
 * elements and trims their text. Boolean results come from Boolean.parseBoolean, so anything but
 * "true" in any case reads as false. processError maps an HTTP error code and fault body to one of
 * two exception types, taking messages from ErrorHandler when the fault gives no usable text.
 */
package com.pelvaren.javaforms.ws.docusign.soap;

import br.com.sylabex.components.XmlUtil;

import com.pelvaren.javaforms.esignatures.EmailException;
import com.pelvaren.javaforms.ws.docusign.Account;
import com.pelvaren.javaforms.ws.docusign.AccountMembershipFeaturesList;
import com.pelvaren.javaforms.ws.docusign.DocusignServiceException;
import com.pelvaren.javaforms.ws.docusign.EnvelopeStatus;
import com.pelvaren.javaforms.ws.docusign.EnvelopeStatusCode;
import com.pelvaren.javaforms.ws.docusign.LoginResult;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the replies of the DocuSign SOAP API (API 3.0 and Credential service)
 * by element name.
 */
public class DocusignServiceResponseProcessor {

	/**
	 * Created by the first getInstance call and returned by every later one; the class holds no
	 * other state.
	 */
	private static DocusignServiceResponseProcessor instance;

	private DocusignServiceResponseProcessor() {
	}

	public static DocusignServiceResponseProcessor getInstance() {
		if (instance == null)
			instance = new DocusignServiceResponseProcessor();
		return instance;
	}

	private Element parse(InputStream is) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turns off loading of a DOCTYPE's external DTD. If the factory from newInstance does not
		// know this feature, setFeature throws ParserConfigurationException and no reply can be
		// parsed.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(is).getDocumentElement();
	}

	/**
	 * A null from XmlUtil stays null; other content loses surrounding whitespace, e.g. "  Sent\n"
	 * becomes "Sent".
	 */
	private static String text(Node node, String name) {
		String val = XmlUtil.getSingleNodeContent(node, name);
		return val == null ? null : val.trim();
	}

	public EnvelopeStatus processCreateEnvelopeResponse(InputStream is) throws Exception {
		Element xml = parse(is);
		EnvelopeStatus status = new EnvelopeStatus();
		status.setEnvelopeID(text(xml, "EnvelopeID"));
		// If Status is missing or not one of the EnvelopeStatusCode names, fromValue throws
		// IllegalArgumentException out of this method.
		status.setStatus(EnvelopeStatusCode.fromValue(text(xml, "Status")));
		return status;
	}

	public AccountMembershipFeaturesList processGetAccountMembershipFeaturesListResponse(InputStream is) throws Exception {
		Element xml = parse(is);
		AccountMembershipFeaturesList list = new AccountMembershipFeaturesList();
		list.setEmailSubject(Boolean.parseBoolean(text(xml, "EmailSubject")));
		list.setEnableSignerAttachments(Boolean.parseBoolean(text(xml, "EnableSignerAttachments")));
		return list;
	}

	public boolean processPingResponse(InputStream is) throws Exception {
		return Boolean.parseBoolean(text(parse(is), "PingResult"));
	}

	public LoginResult processLoginResponse(InputStream is) throws Exception {
		Element xml = parse(is);
		LoginResult result = new LoginResult();
		result.setSuccess(Boolean.parseBoolean(text(xml, "Success")));
		result.setErrorCode(text(xml, "ErrorCode"));
		// Collects every Account element in document order. When there is none, setAccounts is not
		// called and the result keeps its default.
		NodeList nodes = xml.getElementsByTagName("Account");
		if (nodes.getLength() > 0) {
			Account[] accounts = new Account[nodes.getLength()];
			for (int i = 0; i < accounts.length; i++) {
				Node node = nodes.item(i);
				Account account = new Account();
				account.setAccountID(text(node, "AccountID"));
				account.setAccountName(text(node, "AccountName"));
				account.setUserID(text(node, "UserID"));
				account.setUserName(text(node, "UserName"));
				account.setEmail(text(node, "Email"));
				account.setBaseUrl(text(node, "BaseUrl"));
				accounts[i] = account;
			}
			result.setAccounts(accounts);
		}
		return result;
	}

	public String processGetAuthenticationTokenResponse(InputStream is) throws Exception {
		return text(parse(is), "GetAuthenticationTokenResult");
	}

	/**
	 * A SOAP fault: a recipient's e-mail refused gives an EmailException with the
	 * fault text, other faults a DocusignServiceException.
	 */
	public void processError(int responseCode, InputStream errorStream) throws DocusignServiceException, EmailException {
		// Codes above 500, such as 502 or 503, and a missing body skip parsing. 500 itself, the
		// usual status of a SOAP fault, and 4xx codes go on to read faultstring.
		if (responseCode > 500 || errorStream == null) {
			throw new DocusignServiceException(ErrorHandler.getServiceUnavailableMessage());
		}
		String fault = null;
		try {
			fault = text(parse(errorStream), "faultstring");
		} catch (Exception e) {
			// A body that fails to parse is only logged and leaves fault null, which ends in the
			// generic message below.
			System.out.println("DocusignServiceResponseProcessor.processError() - Failure parsing error stream: " + e.getMessage());
		}
		System.out.println("Error reason: " + fault);
		if (fault == null || fault.length() == 0)
			throw new DocusignServiceException(ErrorHandler.getGenericErrorMessage());
		// Matched anywhere in the text regardless of case, e.g. "Invalid Email address" gives
		// EmailException.
		if (fault.toUpperCase().contains("EMAIL"))
			throw new EmailException(fault);
		throw new DocusignServiceException(fault);
	}
}
