/*
 * Feeds JSON text as UTF-8 streams to the shared processor instance and checks what each reply
 * becomes. The user info reply becomes a LoginResult, a created-envelope reply an EnvelopeStatus,
 * and an error status a DocusignServiceException. The login case also turns the first account into
 * DocusignCredentials, the form in which an account is offered and used.
 */
package com.pelvaren.javaforms.ws.docusign.rest;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.ws.docusign.Account;
import com.pelvaren.javaforms.ws.docusign.DocusignServiceException;
import com.pelvaren.javaforms.ws.docusign.EnvelopeStatus;
import com.pelvaren.javaforms.ws.docusign.EnvelopeStatusCode;
import com.pelvaren.javaforms.ws.docusign.LoginResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** DocuSign REST replies as DocusignServiceRest hands them to the processor. */
class DocusignRestResponseProcessorTest {

	/**
	 * All tests share this one instance.
	 */
	private final DocusignRestResponseProcessor processor = DocusignRestResponseProcessor.getInstance();

	private static InputStream json(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void userinfoGivesTheAccountsDefaultFirst() {
		// A2 is listed second but flagged as the default.
		LoginResult result = processor.processLoginResponse(json("{\"sub\":\"u-1\",\"name\":\"Ann Agent\",\"email\":\"ann@example.com\","
				+ "\"accounts\":[{\"account_id\":\"A1\",\"account_name\":\"Office\",\"base_uri\":\"https://one.example\",\"is_default\":false},"
				+ "{\"account_id\":\"A2\",\"account_name\":\"Home\",\"base_uri\":\"https://two.example\",\"is_default\":true}]}"));
		assertTrue(result.isSuccess());
		Account[] accounts = result.getAccounts();
		assertEquals(2, accounts.length);
		// The default account is moved to the front, so index 0 is A2, not A1.
		assertEquals("A2", accounts[0].getAccountID());
		// Every account carries the reply's sub value as its user ID.
		assertEquals("u-1", accounts[0].getUserID());

		// what FrameSign offers and DocusignServiceRest.setCredentials uses
		DocusignCredentials creds = new DocusignCredentials(accounts[0]);
		// The credentials show the account name and take their base URL and ID from the account.
		assertEquals("Home", creds.toString());
		assertEquals("https://two.example", creds.getBaseUrl());
		assertEquals("A2", creds.getAccountId());
	}

	@Test
	void userinfoErrorIsNoSuccess() {
		// A reply with only an error field is no success: the code is kept and no accounts are
		// built.
		LoginResult result = processor.processLoginResponse(json("{\"error\":\"invalid_token\"}"));
		assertFalse(result.isSuccess());
		assertEquals("invalid_token", result.getErrorCode());
		assertNull(result.getAccounts());
	}

	@Test
	void createdEnvelopeGivesIdAndStatus() throws Exception {
		EnvelopeStatus status = processor.processCreateEnvelopeResponse(json("{\"envelopeId\":\"e-42\",\"status\":\"sent\"}"));
		assertEquals("e-42", status.getEnvelopeID());
		// The lowercase status text maps to the matching EnvelopeStatusCode.
		assertEquals(EnvelopeStatusCode.SENT, status.getStatus());
		assertEquals(EnvelopeStatusCode.CREATED,
				processor.processCreateEnvelopeResponse(json("{\"envelopeId\":\"e-43\",\"status\":\"created\"}")).getStatus());
	}

	@Test
	void errorRepliesBecomeExceptions() {
		// With a JSON body, the exception message is the body's message field, not its error code.
		DocusignServiceException e = assertThrows(DocusignServiceException.class, () -> processor.processError(400,
				json("{\"errorCode\":\"INVALID_EMAIL_ADDRESS_FOR_RECIPIENT\",\"message\":\"The email address for the recipient is invalid.\"}")));
		assertEquals("The email address for the recipient is invalid.", e.getMessage());

		// A 503 with no body gives the fixed message below.
		e = assertThrows(DocusignServiceException.class, () -> processor.processError(503, null));
		assertEquals("The DocuSign service is not available at the moment. Please try again later.", e.getMessage());
	}
}
