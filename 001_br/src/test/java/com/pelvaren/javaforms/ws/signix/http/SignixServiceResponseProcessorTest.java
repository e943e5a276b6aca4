package com.pelvaren.javaforms.ws.signix.http;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvaren.javaforms.ws.signix.DocumentStatus;
import com.pelvaren.javaforms.ws.signix.SignixServiceException;
import com.pelvaren.javaforms.ws.signix.SubmissionStatusCode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Signix QueryDocumentStatus replies as SignixService hands them to the processor. */
class SignixServiceResponseProcessorTest {

	private final SignixServiceResponseProcessor processor = SignixServiceResponseProcessor.getInstance();

	private static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void statusReplyGivesOneRowPerDocumentSet() throws Exception {
		DocumentStatus status = processor.processQueryDocumentStatusResponse(xml("<QueryDocumentStatusResponse>"
				+ "<Status><StatusCode>0</StatusCode><StatusDesc>OK</StatusDesc></Status>"
				+ "<DocumentSetInfo><DocumentSetID>D1</DocumentSetID><Phase>Complete</Phase></DocumentSetInfo>"
				+ "<DocumentSetInfo><DocumentSetID>D2</DocumentSetID><Phase>Pending</Phase><Signer>b@example.com</Signer></DocumentSetInfo>"
				+ "</QueryDocumentStatusResponse>"));
		assertEquals(SubmissionStatusCode.SC_OK, status.getStatus());
		assertEquals(2, status.getRowCount());
		assertEquals(3, status.getColumnCount());
		assertEquals("Phase", status.getColumnName(1));
		assertEquals("Complete", status.getValueAt(0, 1));
		assertEquals("", status.getValueAt(0, 2));
		assertEquals("b@example.com", status.getValueAt(1, 2));
	}

	@Test
	void refusedQueryKeepsItsCodeAndNoRows() throws Exception {
		DocumentStatus status = processor.processQueryDocumentStatusResponse(xml("<R><StatusCode>102</StatusCode>"
				+ "<StatusDesc>Unauthorized</StatusDesc><DocumentSetInfo><DocumentSetID>D1</DocumentSetID></DocumentSetInfo></R>"));
		assertEquals(SubmissionStatusCode.SC_UNAUTHORIZED, status.getStatus());
		assertEquals("Unauthorized", status.getStatusDesc());
		assertEquals(0, status.getRowCount());
	}

	@Test
	void httpRefusalsAreReportedWithTheirMessages() {
		SignixServiceException e = assertThrows(SignixServiceException.class, () -> processor.processError(400, null));
		assertEquals("The Signix service refused the request.", e.getMessage());
		e = assertThrows(SignixServiceException.class, () -> processor.processError(401, null));
		assertEquals(SignixErrorHandler.getServiceUnavailableMessage(), e.getMessage());
	}
}
