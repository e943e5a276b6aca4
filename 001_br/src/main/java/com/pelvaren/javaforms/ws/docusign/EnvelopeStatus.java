package com.pelvaren.javaforms.ws.docusign;

/**
 * Reply to the creation of an envelope: its id and status.
 */
public class EnvelopeStatus {
	/**
	 * sendFiles takes a null or empty envelope ID as failure.
	 */
	private String envelopeID;
	private EnvelopeStatusCode status;

	public String getEnvelopeID() { return envelopeID; }
	public void setEnvelopeID(String value) { envelopeID = value; }

	public EnvelopeStatusCode getStatus() { return status; }
	public void setStatus(EnvelopeStatusCode value) { status = value; }
}
